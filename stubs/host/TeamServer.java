// Stands in for the mod's team server and its update server: teams, invites, ping relay, friend codes
// and whitelists in memory, one JSON object per line; on the same port, HTTP GET /version.json.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TeamServer {
    private static final Gson GSON = new Gson();
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final ServerSocket server;
    private final String latestVersion;
    private final Random random = new Random();
    private Thread acceptor;

    // ── State (guarded by this) ───────────────────────────────────────────────

    /** Teams by code; each belongs to one server key. */
    private final Map<String, Team> teams = new HashMap<>();
    /** Online players and pending invites (team codes), both by {@link #id}. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> invites = new HashMap<>();
    /** Friend code by friend id, friend id by code, and who used each friend id's code. */
    private final Map<String, String> friendCodes = new HashMap<>();
    private final Map<String, String> codeOwners = new HashMap<>();
    private final Map<String, List<Entry>> whitelists = new HashMap<>();

    private static class Team {
        final String key, code, password;
        /** Name to role: "owner", "trusted" or "member". */
        final Map<String, String> members = new LinkedHashMap<>();

        Team(String key, String code, String password) {
            this.key = key;
            this.code = code;
            this.password = password;
        }
    }

    record Member(String username, String role, boolean online) {}
    record Entry(String username, String friendId) {}

    /** Any message from a client; each type fills the fields it needs. */
    private static class Msg {
        String type, name, server, friendId, password, code, dimension, direction, mine;
        int x, y, z;
        float health;
    }

    private static class Session {
        final Socket socket;
        final Writer out;
        String key, name, friendId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        /** Sends {"key": value, ...}; a failed write is left to the reader to notice. */
        void send(Object... kv) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
            try {
                out.write(o + "\n");
                out.flush();
            } catch (IOException ignored) {}
        }

        void status(String message) { send("type", "status", "message", message); }
    }

    // ── Start / stop ──────────────────────────────────────────────────────────

    private TeamServer(ServerSocket server, String latestVersion) {
        this.server = server;
        this.latestVersion = latestVersion;
    }

    /** Listens on the port (0 = a free one) and serves on background daemon threads. */
    public static TeamServer start(int port, String latestVersion) throws IOException {
        ServerSocket socket = new ServerSocket();
        // A restarted server takes its port back at once.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        TeamServer s = new TeamServer(socket, latestVersion);
        s.acceptor = daemon(() -> {
            try {
                while (true) {
                    Socket c = s.server.accept();
                    daemon(() -> s.serve(c));
                }
            } catch (IOException closed) {}
        });
        return s;
    }

    public int port() { return server.getLocalPort(); }

    /** Returns once the port is free: the socket is only let go when the accepting thread ends. */
    public synchronized void close() {
        try { server.close(); } catch (IOException ignored) {}
        try { acceptor.join(); } catch (InterruptedException ignored) {}
        for (Session s : sessions.values()) try { s.socket.close(); } catch (IOException ignored) {}
    }

    public static void main(String[] args) throws Exception {
        TeamServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082, args.length > 1 ? args[1] : "3.2");
        System.out.println("Team server listening on port " + s.port() + " (latest version " + s.latestVersion + ")");
        Thread.currentThread().join();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "team-server");
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ── Connections ───────────────────────────────────────────────────────────

    private void serve(Socket c) {
        Session s = null;
        try (c) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line != null && line.startsWith("GET ")) {
                http(line, in, c.getOutputStream());
                return;
            }
            s = new Session(c);
            for (; line != null; line = in.readLine()) handle(s, GSON.fromJson(line, Msg.class));
        } catch (Exception e) {
            // Dropped or unreadable: the player goes offline.
        } finally {
            if (s != null) disconnected(s);
        }
    }

    private void http(String request, BufferedReader in, OutputStream out) throws IOException {
        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {}
        boolean found = request.startsWith("GET /version.json ");
        JsonObject o = new JsonObject();
        o.addProperty("version", latestVersion);
        byte[] body = (found ? o.toString() : "Not found").getBytes(StandardCharsets.UTF_8);
        out.write(((found ? "HTTP/1.1 200 OK\r\nContent-Type: application/json" : "HTTP/1.1 404 Not Found")
            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private synchronized void disconnected(Session s) {
        if (s.name == null || sessions.get(id(s.key, s.name)) != s) return;
        sessions.remove(id(s.key, s.name));
        Team t = teamOf(s.key, s.name);
        if (t != null) sendTeam(t);
    }

    // ── Messages ──────────────────────────────────────────────────────────────

    private synchronized void handle(Session s, Msg m) {
        if ("hello".equals(m.type)) {
            s.key = m.server;
            s.name = m.name;
            s.friendId = m.friendId;
            Session old = sessions.put(id(s.key, s.name), s);
            if (old != null) try { old.socket.close(); } catch (IOException ignored) {}
            // Membership is kept by name, so a player whose saved team still lists them is back in
            // it (and shown online); anyone else starts without a team.
            Team t = teamOf(s.key, s.name);
            if (t != null) sendTeam(t); else sendTeamTo(s.key, s.name);
            sendInvite(s);
            return;
        }
        if (s.name == null) return;
        Team t = teamOf(s.key, s.name);
        String role = t == null ? null : t.members.get(s.name);
        boolean mod = "owner".equals(role) || "trusted".equals(role);
        switch (String.valueOf(m.type)) {
            case "create" -> {
                if (t != null) { s.status("You are already in a team"); return; }
                String code;
                do code = code(6); while (teams.containsKey(code));
                Team n = new Team(s.key, code, m.password == null || m.password.isEmpty() ? null : m.password);
                n.members.put(s.name, "owner");
                teams.put(code, n);
                sendTeam(n);
            }
            case "invite" -> {
                Session o = m.name == null ? null : sessions.get(id(s.key, m.name));
                if (!mod) s.status("Only the owner or trusted members can invite");
                else if (o == null) s.status(m.name + " is not online");
                else {
                    invites.put(id(s.key, m.name), t.code);
                    sendInvite(o);
                }
            }
            case "accept" -> {
                Team n = teams.get(invites.get(id(s.key, s.name)));
                if (t != null) s.send("type", "joinError", "message", "You are already in a team");
                else if (n == null) {
                    invites.remove(id(s.key, s.name));
                    sendInvite(s);
                    s.send("type", "joinError", "message", "That team no longer exists");
                } else if (n.password != null && !n.password.equals(m.password)) {
                    s.send("type", "joinError", "message", "Wrong password");
                } else {
                    invites.remove(id(s.key, s.name));
                    sendInvite(s);
                    n.members.put(s.name, "member");
                    sendTeam(n);
                }
            }
            case "decline" -> {
                invites.remove(id(s.key, s.name));
                sendInvite(s);
            }
            case "leave" -> {
                if ("owner".equals(role)) disband(t);
                else if (t != null) remove(t, s.name);
            }
            case "disband" -> {
                if ("owner".equals(role)) disband(t); else s.status("Only the owner can disband the team");
            }
            case "kick" -> {
                String target = t == null ? null : t.members.get(m.name);
                if (!mod || target == null || "owner".equals(target)) s.status("You cannot kick " + m.name);
                else remove(t, m.name);
            }
            case "promote" -> {
                String target = t == null ? null : t.members.get(m.name);
                if (!"owner".equals(role) || target == null || "owner".equals(target)) {
                    s.status("You cannot change " + m.name + "'s role");
                } else {
                    t.members.put(m.name, "member".equals(target) ? "trusted" : "member");
                    sendTeam(t);
                }
            }
            case "ping" -> {
                if (t == null) return;
                for (String name : t.members.keySet()) {
                    Session o = sessions.get(id(s.key, name));
                    if (o != null && o != s) o.send("type", "ping", "sender", s.name, "x", m.x, "y", m.y, "z", m.z,
                        "dimension", m.dimension, "health", m.health, "direction", m.direction, "mine", m.mine);
                }
            }
            case "friendCode" -> s.send("type", "friendCode", "code", friendCode(s.friendId));
            case "resetFriendCode" -> {
                codeOwners.remove(friendCodes.remove(s.friendId));
                s.send("type", "friendCode", "code", friendCode(s.friendId));
            }
            case "useFriendCode" -> {
                String owner = m.code == null ? null : codeOwners.get(m.code.trim().toUpperCase());
                if (owner == null) { s.status("Unknown friend code"); return; }
                List<Entry> list = whitelists.computeIfAbsent(owner, k -> new ArrayList<>());
                list.removeIf(e -> e.friendId().equals(s.friendId));
                list.add(new Entry(s.name, s.friendId));
                s.status("Whitelisted");
                sendWhitelist(owner);
            }
            case "whitelist" -> sendWhitelist(s.friendId);
            case "unwhitelist" -> {
                whitelists.getOrDefault(s.friendId, new ArrayList<>()).removeIf(e -> e.friendId().equals(m.friendId));
                sendWhitelist(s.friendId);
            }
            default -> s.status("Unknown request " + m.type);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String id(String key, String name) { return key + "\n" + name; }

    private String code(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        return b.toString();
    }

    private Team teamOf(String key, String name) {
        for (Team t : teams.values()) if (t.key.equals(key) && t.members.containsKey(name)) return t;
        return null;
    }

    private String friendCode(String friendId) {
        return friendCodes.computeIfAbsent(friendId, k -> {
            String c;
            do c = code(8); while (codeOwners.containsKey(c));
            codeOwners.put(c, k);
            return c;
        });
    }

    private void remove(Team t, String name) {
        t.members.remove(name);
        sendTeam(t);
        sendTeamTo(t.key, name);
    }

    private void disband(Team t) {
        teams.remove(t.code);
        for (String name : t.members.keySet()) sendTeamTo(t.key, name);
    }

    /** The fresh team state to every online member. */
    private void sendTeam(Team t) {
        for (String name : t.members.keySet()) sendTeamTo(t.key, name);
    }

    /** The player's team state (code null: no team), if they are online. */
    private void sendTeamTo(String key, String name) {
        Session s = sessions.get(id(key, name));
        if (s == null) return;
        Team t = teamOf(key, name);
        if (t == null) { s.send("type", "team", "code", null, "members", List.of()); return; }
        List<Member> members = new ArrayList<>();
        t.members.forEach((n, r) -> members.add(new Member(n, r, sessions.containsKey(id(key, n)))));
        s.send("type", "team", "code", t.code, "hasPassword", t.password != null, "role", t.members.get(name),
            "members", members);
    }

    private void sendInvite(Session s) {
        Team t = teams.get(invites.get(id(s.key, s.name)));
        s.send("type", "invite", "code", t == null ? null : t.code, "hasPassword", t != null && t.password != null);
    }

    private void sendWhitelist(String friendId) {
        List<Entry> list = whitelists.getOrDefault(friendId, List.of());
        for (Session s : sessions.values()) if (friendId.equals(s.friendId)) s.send("type", "whitelist", "entries", list);
    }
}
