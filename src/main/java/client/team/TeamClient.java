/*
 * Keeps one line-delimited JSON connection to the team server and mirrors what the server reports
 * about the player's team, invites, friend code and whitelist. connect opens the socket, sends a
 * hello while holding the object's lock and starts a daemon reader. read parses each line into a
 * Msg and queues it on class_310.method_1551()'s executor, where apply updates the state fields
 * and then runs the update listener. Requests go out through the synchronized send, which drops
 * them while disconnected, so each request method only asks, and its effect shows up when the
 * server's reply reaches apply.
 */
package client.team;

import com.aldelin.AldeLin;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * The mod's client of its team server: one JSON object per line over a socket. Requests are sent
 * from the caller's thread; what the server reports is applied on the client thread.
 */
public class TeamClient {
    /**
     * The object getInstance hands out; the connection and all mirrored team state live on it.
     */
    private static final TeamClient INSTANCE = new TeamClient();
    private static final Gson GSON = new Gson();

    public static TeamClient getInstance() { return INSTANCE; }

    public static class Member {
        public String username;
        public String role;
        public boolean online;
    }

    public static class WhitelistEntry {
        public String username;
        public String friendId;
    }

    /** Any message from the server; each type fills the fields it needs. */
    private static class Msg {
        String type, code, role, message, sender, dimension, direction, mine;
        boolean hasPassword;
        /**
         * Gson leaves fields absent from a line at 0, false or null, so a team message without
         * hasPassword reads as no password.
         */
        int x, y, z;
        float health;
        List<Member> members;
        List<WhitelistEntry> entries;
    }

    // ── Connection ────────────────────────────────────────────────────────────

    private Socket socket;
    private Writer out;
    private volatile boolean connected;
    private String playerName, serverKey;

    /**
     * Closes any previous connection, then connects to {@code aldelin.teamServer} (host:port) and
     * says who this is. Blocks while connecting, so callers run it on its own thread.
     */
    public void connect(String playerName, String serverKey) {
        // The earlier connection is closed before the new attempt. isConnected is therefore false
        // during the up to 5000 ms the connect may block, and a failed attempt leaves no
        // connection at all.
        close();
        String address = System.getProperty("aldelin.teamServer", "teams.example:8082");
        // Splitting at the last colon separates host and port, e.g. "localhost:8082" gives host
        // "localhost" and port 8082; an address with no colon or a non-numeric port throws inside
        // the try and only logs a warning.
        int colon = address.lastIndexOf(':');
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            ModConfig cfg = ModConfig.getInstance();
            // Built before the lock is taken, so the config reads happen outside it; it carries
            // the team code saved for this server key, if any.
            Object[] hello = { "type", "hello", "name", playerName, "server", serverKey, "deviceId", cfg.getDeviceId(),
                "friendId", cfg.getFriendId(), "teamCode", cfg.getSavedTeamCode(serverKey) };
            synchronized (this) {
                // Another connect may have finished meanwhile: the latest one wins.
                close();
                this.playerName = playerName;
                this.serverKey = serverKey;
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                connected = true;
                // Sent while still holding the lock, so the hello is the first line on the new
                // socket: send synchronizes on the same object, so no other request can slip in
                // between connected = true and this write.
                send(hello);
            }
            // The reader gets this socket and stream rather than the fields, so when it ends it
            // can tell whether its connection is still the current one; as a daemon it doesn't
            // keep the JVM running.
            Thread reader = new Thread(() -> read(s, in), "AldeLin team reader");
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            AldeLin.LOGGER.warn("[AldeLin] Team server {} unreachable: {}", address, e.toString());
        }
    }

    public boolean isConnected() { return connected; }

    private synchronized void close() {
        connected = false;
        // Closing the socket also makes a reader blocked in readLine throw, which ends that
        // reader's loop.
        try { if (socket != null) socket.close(); } catch (Exception ignored) {}
        socket = null;
        out = null;
    }

    /** Reads until EOF or error; each message is applied on the client thread. */
    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // A line Gson cannot parse throws and ends the loop just like a read error,
                // dropping the connection. Parsed messages are queued rather than applied here, so
                // the state fields are written only on the executor's thread.
                Msg m = GSON.fromJson(line, Msg.class);
                class_310.method_1551().execute(() -> apply(m));
            }
        } catch (Exception e) {
            AldeLin.LOGGER.debug("[AldeLin] Team connection lost: {}", e.toString());
        }
        // Only the reader of the current socket closes it: if a newer connect has replaced s,
        // socket != s and the new connection is left alone.
        synchronized (this) { if (socket == s) close(); }
    }

    /** Sends {"key": value, ...}; dropped while not connected. */
    private synchronized void send(Object... kv) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        // kv alternates String keys at even indexes with values, e.g. ("type", "kick", "name",
        // "Bob") gives {"type":"kick","name":"Bob"}; an odd count makes kv[i + 1] throw. Values go
        // through Gson, so ints and floats become JSON numbers.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        try {
            out.write(o + "\n");
            out.flush();
        } catch (Exception e) {
            // A failed write drops the connection, so later requests are ignored until connect
            // runs again; the failed message is not retried.
            close();
        }
    }

    // ── State, as the server reports it ───────────────────────────────────────

    private String teamCode, myRole, inviteCode, joinError, friendCode, statusMessage;
    private boolean teamPassword, invitePassword;
    private List<Member> members = new ArrayList<>();
    private List<WhitelistEntry> whitelist = new ArrayList<>();
    private final Set<String> muted = new HashSet<>();
    private Runnable listener;

    private void apply(Msg m) {
        // String.valueOf turns a missing type into "null", which falls to default and is ignored
        // instead of throwing.
        switch (String.valueOf(m.type)) {
            case "team" -> {
                teamCode = m.code;
                teamPassword = m.hasPassword;
                myRole = m.role;
                // A null list becomes an empty one; members is never null, so getMembers never
                // returns null.
                members = m.members != null ? m.members : new ArrayList<>();
                // Saved on create/join; removed once the team is gone (leave, disband, kick).
                ModConfig cfg = ModConfig.getInstance();
                String saved = cfg.getSavedTeamCode(serverKey);
                // Example: a team message with code "ABC123" while "XYZ" is saved overwrites it
                // with "ABC123"; a later team message with no code deletes the entry, so the next
                // hello carries no team code.
                if (teamCode != null && !teamCode.equals(saved)) cfg.setSavedTeamCode(serverKey, teamCode);
                if (teamCode == null && saved != null) cfg.removeSavedTeamCode(serverKey);
            }
            case "invite" -> {
                inviteCode = m.code;
                invitePassword = m.hasPassword;
            }
            case "joinError" -> joinError = m.message;
            case "ping" -> {
                if (isHighlighted(m.sender)) return;
                // The colour is found by exact name match against the registry; an unknown or null
                // mine name matches nothing and gives 0.
                int color = MineRegistry.getInstance().getMines().stream()
                    .filter(mine -> mine.name.equals(m.mine)).mapToInt(mine -> mine.color).findFirst().orElse(0);
                PingManager.getInstance().addPing(new Ping(UUID.randomUUID(), m.sender, new class_2338(m.x, m.y, m.z),
                    m.health, m.direction, m.dimension, Ping.Stance.GANG, m.mine, color));
                // Nothing the screen shows changed; a rebuild would empty its text fields.
                return;
            }
            case "friendCode" -> friendCode = m.code;
            // Same rule as members: a missing list becomes an empty one.
            case "whitelist" -> whitelist = m.entries != null ? m.entries : new ArrayList<>();
            case "status" -> statusMessage = m.message;
            // Unknown types change nothing and don't wake the listener.
            default -> { return; }
        }
        // Every handled type except ping reaches this line, so the listener runs once per reported
        // change.
        if (listener != null) listener.run();
    }

    // ── Team ──────────────────────────────────────────────────────────────────

    public boolean hasTeam() { return teamCode != null; }
    public String getTeamCode() { return teamCode; }
    public boolean hasTeamPassword() { return teamPassword; }
    public String getMyRole() { return myRole; }
    /**
     * The name passed to the last connect that opened its socket, or null before any.
     */
    public String getDisplayName() { return playerName; }
    public List<Member> getMembers() { return members; }
    /**
     * Each request method only sends; hasTeam, getMembers and the other getters change once the
     * server's reply has been applied.
     */
    public void createTeam(String password) { send("type", "create", "password", password); }
    public void invitePlayer(String name) { send("type", "invite", "name", name); }
    public void leaveTeam() { send("type", "leave"); }
    public void disbandTeam() { send("type", "disband"); }
    public void kick(String name) { send("type", "kick", "name", name); }
    public void promote(String name) { send("type", "promote", "name", name); }

    /** Muted members: local only, their pings are dropped. */
    public boolean isHighlighted(String name) { return muted.contains(name); }
    /**
     * remove returns false when the name wasn't muted, so one call mutes and the next unmutes.
     */
    public void toggleHighlight(String name) { if (!muted.remove(name)) muted.add(name); }

    // ── Invites ───────────────────────────────────────────────────────────────

    public String getInviteCode() { return inviteCode; }
    public boolean hasInvitePassword() { return invitePassword; }
    public void acceptInvite(String password) { send("type", "accept", "password", password); }
    public void declineInvite() { send("type", "decline"); }
    public String getJoinError() { return joinError; }
    /**
     * Clears only the local copy; nothing is sent to the server.
     */
    public void clearJoinError() { joinError = null; }

    // ── Pings ─────────────────────────────────────────────────────────────────

    public void sendPing(int x, int y, int z, String dimension, float health, String direction, String mineName) {
        send("type", "ping", "x", x, "y", y, "z", z, "dimension", dimension, "health", health,
            "direction", direction, "mine", mineName);
    }

    // ── Account sharers ───────────────────────────────────────────────────────

    public String getFriendCode() { return friendCode; }
    public void requestFriendCode() { send("type", "friendCode"); }
    public void resetFriendCode() { send("type", "resetFriendCode"); }
    public void useFriendCode(String code) { send("type", "useFriendCode", "code", code); }
    public List<WhitelistEntry> getWhitelist() { return whitelist; }
    public void requestWhitelist() { send("type", "whitelist"); }
    public void removeWhitelisted(String friendId) { send("type", "unwhitelist", "friendId", friendId); }
    public String getStatusMessage() { return statusMessage; }

    /** Run on the client thread after each change the server reports (pings aside); null clears it. */
    public void setUpdateListener(Runnable listener) { this.listener = listener; }
}
