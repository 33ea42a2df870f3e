/*
 * Drives the mod's team features end to end against an in-process TeamServer. Alice is the mod,
 * acting through the TeamClient singleton and AldeLinScreen; the other players are Peer sockets
 * speaking raw JSON lines. A request from either side takes effect for Alice only after the reply
 * is read on her reader thread and its queued task runs, so checks go through await, which runs
 * client.runTasks until a condition holds, or Peer.await, which reads that peer's messages. Screen
 * clicks are aimed through reflected click regions and handleSliderMouse, and reset returns Alice
 * to no team and no invite after each test.
 */
package client.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldelin.client.AldeLinClient;
import com.aldelin.screen.AldeLinScreen;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import host.TeamServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * J2 pings, J10 the Team tab, J12 the Acc Sharers tab and the team rules. The mod is Alice; the
 * other players are raw JSON-lines clients of the same in-process team server.
 */
class TeamClientTest {
    static final class_310 client = class_310.method_1551();
    static final TeamClient team = TeamClient.getInstance();
    static final List<Peer> peers = new ArrayList<>();
    static TeamServer server;

    @BeforeAll
    static void start() throws Exception {
        // With the config gone, no team code saved by an earlier run goes out in Alice's hello.
        Files.deleteIfExists(Path.of(System.getProperty("fabric.gameDir"), "config", "aldelin.json"));
        // Port 0 lets the system pick a free port, read back with server.port() for the properties
        // and the peers.
        server = TeamServer.start(0, "3.2");
        // Set before connect, which reads the property on each call.
        System.setProperty("aldelin.teamServer", "localhost:" + server.port());
        System.setProperty("aldelin.versionUrl", "http://localhost:" + server.port() + "/version.json");
        new AldeLinClient().onInitializeClient();
        // Alice stands at y 64, the height the ping test expects her sent ping to carry.
        client.field_1724 = new class_746("Alice", 0, 64, 0);
        client.field_1687 = new class_638(class_2960.method_60654("minecraft:overworld"));
        // "localhost" is the server key the peers send in their hello and under which the saved
        // team code is checked.
        client.serverEntry = new class_642("localhost");
        // connect blocks until the socket is open, so isConnected can be asserted straight away.
        team.connect("Alice", "localhost");
        assertTrue(team.isConnected());
    }

    @AfterAll
    static void stop() { server.close(); }

    /** Every test starts with Alice in no team, no invite pending and the screen closed. */
    @AfterEach
    void reset() throws Exception {
        client.method_1507(null);
        // Peers leave before Alice does; a peer that owns the team disbands it on leaving, which
        // also clears Alice's team.
        for (Peer p : peers) p.close();
        peers.clear();
        if (team.hasTeam()) team.leaveTeam();
        if (team.getInviteCode() != null) team.declineInvite();
        // leaveTeam and declineInvite only send requests, so this waits until the server's replies
        // have cleared both.
        await(() -> !team.hasTeam() && team.getInviteCode() == null);
    }

    // ── J2 / J6 ───────────────────────────────────────────────────────────────

    @Test
    void pingsReachTheTeammateWithTheirMineLine() throws Exception {
        Peer bob = formTeam("Bob").get(0);
        // The key is held across one tick and released on the next, so the tick handler sees a
        // whole press.
        class_304.setKey(GLFW.GLFW_KEY_V, true);
        tick();
        class_304.setKey(GLFW.GLFW_KEY_V, false);
        tick();
        // Alice's ping reaches Bob with her name as sender and y 64 from the player set up in
        // start.
        JsonObject sent = bob.await("ping", m -> true);
        assertEquals("Alice", sent.get("sender").getAsString());
        assertEquals("Gold", sent.get("mine").getAsString());
        assertEquals(64, sent.get("y").getAsInt());

        // Bob names the mine Diamond, so apply finds Diamond's colour 0x44EEFF in the registry for
        // Alice's copy.
        bob.ping(10, 70, -5, "Diamond");
        await(() -> bobsPing() != null);
        Ping p = bobsPing();
        assertEquals(new class_2338(10, 70, -5), p.position);
        assertEquals("Diamond", p.mineDisplay);
        assertEquals(0x44EEFF, p.mineColor);
    }

    // ── J10 ───────────────────────────────────────────────────────────────────

    @Test
    void teamTabCreatesInvitesAndKicks() throws Exception {
        Peer bob = new Peer("Bob");
        AldeLinScreen s = open();
        clickTeam(s, 0);                  // Create Team
        typeAt(s, 165, "secret");
        clickTeam(s, 1);                  // Create
        await(team::hasTeam);
        assertTrue(team.hasTeamPassword());
        assertEquals("owner", team.getMyRole());
        // apply saved the new team's code under server key "localhost".
        assertEquals(team.getTeamCode(), ModConfig.getInstance().getSavedTeamCode("localhost"));

        clickTeam(s, 8);                  // Invite Player
        typeAt(s, 165, "Bob");
        clickTeam(s, 3);                  // Send Invite
        // The team has a password, so Bob's invite reports hasPassword and his accept must send
        // "secret".
        assertTrue(bob.await("invite", m -> !isNull(m, "code")).get("hasPassword").getAsBoolean());
        bob.send("type", "accept", "password", "secret");
        await(() -> team.getMembers().stream().anyMatch(m -> m.username.equals("Bob") && m.online));

        // Bob then gets a team message with no code, and Alice's member list shrinks back to
        // herself.
        clickTeam(s, 11, 0);              // Kick Bob
        bob.await("team", m -> isNull(m, "code"));
        await(() -> team.getMembers().size() == 1);
    }

    @Test
    void afterAJoinErrorTheInviteWithoutPasswordKeepsItsButtonsBelowTheField() throws Exception {
        Peer bob = new Peer("Bob");
        bob.send("type", "create");
        bob.await("team", m -> !isNull(m, "code"));
        bob.send("type", "invite", "name", "Alice");
        await(() -> team.getInviteCode() != null);
        // Bob disbands before Alice accepts, so her accept fails with a join error; the second
        // invite then puts both the invite and the error on one screen.
        bob.send("type", "disband");
        bob.await("team", m -> isNull(m, "code"));
        team.acceptInvite(null);
        await(() -> team.getJoinError() != null);
        bob.send("type", "create");
        bob.send("type", "invite", "name", "Alice");
        await(() -> team.getInviteCode() != null);

        AldeLinScreen s = open();         // the invite, the error and a field to retype in
        int[] accept = TeamClientTest.<List<int[]>>field(s, "teamClickRegions").get(0);
        // Region 0 is Accept; its top edge accept[1] must be at least 190 px below panelTop.
        assertTrue(accept[1] >= at(s, "panelTop") + 190, "Accept below the field");
        clickTeam(s, 6);
        await(team::hasTeam);
    }

    // ── J12 ───────────────────────────────────────────────────────────────────

    @Test
    void usedFriendCodeShowsInTheWhitelistAndCanBeRemoved() throws Exception {
        AldeLinScreen s = openAccSharers();
        // Show asks the server for Alice's friend code, which Bob needs before he can use it.
        press(s, at(s, "wlShowX") + 5, at(s, "wlShowY") + 5);    // Show
        await(() -> team.getFriendCode() != null);

        Peer bob = new Peer("Bob");
        bob.send("type", "useFriendCode", "code", team.getFriendCode());
        await(() -> team.getWhitelist().size() == 1);
        assertEquals("Bob", team.getWhitelist().get(0).username);
        // The entry carries the friendId from Bob's hello.
        assertEquals(bob.friendId, team.getWhitelist().get(0).friendId);

        List<int[]> removes = field(s, "wlRemoveRegions");
        // The +4 offsets aim inside the first row's ✕ region rather than at its corner.
        press(s, removes.get(0)[0] + 4, removes.get(0)[1] + 4);        // ✕
        await(() -> team.getWhitelist().isEmpty());
    }

    // ── Rules ─────────────────────────────────────────────────────────────────

    @Test
    void wrongInvitePasswordGivesTheJoinErrorAndTheInviteStays() throws Exception {
        Peer bob = new Peer("Bob");
        bob.send("type", "create", "password", "pw");
        bob.await("team", m -> !isNull(m, "code"));
        bob.send("type", "invite", "name", "Alice");
        await(() -> team.getInviteCode() != null);
        assertTrue(team.hasInvitePassword());

        // Each new screen opens on the pending invite; the field 180 px below the panel top takes
        // the password, and action 6 accepts.
        clickTeam(typeAt(open(), 180, "wrong"), 6);       // opens on the pending invite
        await(() -> team.getJoinError() != null);
        assertFalse(team.hasTeam());

        clickTeam(typeAt(open(), 180, "pw"), 6);
        await(team::hasTeam);
        assertNull(team.getJoinError());
    }

    @Test
    void memberCannotKickMutedPingsAreDroppedDisbandEmptiesTheTeam() throws Exception {
        Peer bob = new Peer("Bob"), carol = new Peer("Carol");
        bob.send("type", "create");
        bob.await("team", m -> !isNull(m, "code"));
        bob.send("type", "invite", "name", "Alice");
        await(() -> team.getInviteCode() != null);
        team.acceptInvite(null);
        bob.send("type", "invite", "name", "Carol");
        carol.await("invite", m -> !isNull(m, "code"));
        carol.send("type", "accept");
        await(() -> team.getMembers().size() == 3);

        // A plain member gets no Kick button, and the server refuses the request.
        AldeLinScreen s = open();
        // r[4] is each region's action code; a plain member's screen has no region with 11, the
        // Kick action.
        assertTrue(TeamClientTest.<List<int[]>>field(s, "teamClickRegions").stream().noneMatch(r -> r[4] == 11));
        // Sent directly, bypassing the screen, to check the server refuses it too; String.valueOf
        // lets the await cope with a still-null status.
        team.kick("Carol");
        await(() -> String.valueOf(team.getStatusMessage()).contains("kick"));
        assertEquals(3, team.getMembers().size());

        // Muted from the screen: Bob's ping is dropped, Carol's (sent after it) arrives.
        clickTeam(s, 10, 0);
        assertTrue(team.isHighlighted("Bob"));
        // Cleared so only pings from here on are counted.
        PingManager.getInstance().clear();
        bob.ping(1, 2, 3, null);
        // A round trip used as a barrier: once Bob has his reply, Carol's ping is sent only after
        // his.
        bob.send("type", "friendCode");
        bob.await("friendCode", m -> true);
        carol.ping(4, 5, 6, null);
        await(() -> !PingManager.getInstance().getActivePings().isEmpty());
        // Carol's ping alone is active, because apply dropped the muted Bob's.
        assertEquals(List.of("Carol"), PingManager.getInstance().getActivePings().stream().map(p -> p.playerName).toList());

        bob.send("type", "disband");
        carol.await("team", m -> isNull(m, "code"));
        await(() -> !team.hasTeam());
        // The team message without a code made apply delete the saved code.
        assertNull(ModConfig.getInstance().getSavedTeamCode("localhost"));
    }

    @Test
    void unknownFriendCodeGivesAnErrorStatus() throws Exception {
        AldeLinScreen s = openAccSharers();
        // The code field sits 20 px above the Whitelist button.
        s.mouseClicked(at(s, "wlWhitelistX") + 5, at(s, "wlWhitelistY") - 20);   // the code field
        "zzzz2222".chars().forEach(c -> s.charTyped((char) c));
        press(s, at(s, "wlWhitelistX") + 5, at(s, "wlWhitelistY") + 5);          // Whitelist
        // No player has this code, so the server answers with an error status.
        await(() -> String.valueOf(team.getStatusMessage()).contains("Unknown friend code"));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Alice creates a team and the named players join it. */
    static List<Peer> formTeam(String... names) throws Exception {
        // Alice creates the team before inviting anyone, so she is its owner.
        team.createTeam(null);
        await(team::hasTeam);
        List<Peer> joined = new ArrayList<>();
        for (String name : names) {
            Peer p = new Peer(name);
            team.invitePlayer(name);
            p.await("invite", m -> !isNull(m, "code"));
            p.send("type", "accept");
            // Each invitee is confirmed in Alice's member list before the next one is invited.
            await(() -> team.getMembers().stream().anyMatch(m -> m.username.equals(name)));
            joined.add(p);
        }
        return joined;
    }

    static Ping bobsPing() {
        return PingManager.getInstance().getActivePings().stream().filter(p -> p.playerName.equals("Bob")).findFirst().orElse(null);
    }

    static void tick() {
        // One tick as the game would run it: the end-of-tick handlers, then any tasks they or the
        // reader thread queued.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.runTasks();
    }

    /** Runs the client's tasks until the condition holds, for up to five seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms make the five seconds; the condition is checked before each sleep,
        // so one already true returns at once, and the final assertTrue fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            client.runTasks();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean isNull(JsonObject m, String key) { return !m.has(key) || m.get(key).isJsonNull(); }

    static AldeLinScreen open() {
        AldeLinScreen s = new AldeLinScreen(null);
        client.method_1507(s);
        return s;
    }

    static AldeLinScreen openAccSharers() throws Exception {
        AldeLinScreen s = open();
        // The click lands 60 px left of the panel and 128 px below its top (58 + 2 × 30 + 10).
        press(s, at(s, "panelLeft") - 60, at(s, "panelTop") + 58 + 2 * 30 + 10);
        return s;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // Looks the name up on AldeLinScreen only, private fields included.
        Field f = AldeLinScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static int at(AldeLinScreen s, String name) throws Exception { return TeamClientTest.<Integer>field(s, name); }

    /** A click as the screen polls it: the button down for one frame, then up. */
    static void press(AldeLinScreen s, int x, int y) throws Exception {
        // handleSliderMouse is private and reached by reflection; down then up at the same point
        // makes one click.
        Method m = AldeLinScreen.class.getDeclaredMethod("handleSliderMouse", int.class, int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(s, x, y, true);
        m.invoke(s, x, y, false);
    }

    /** Clicks the Team tab region with this action (and member row). */
    static void clickTeam(AldeLinScreen s, int action, int... row) throws Exception {
        List<int[]> regions = field(s, "teamClickRegions");
        // A region's first four entries are x, y, width and height, and the click goes to their
        // centre; the fifth is the action, the sixth the member row. With no row given, the first
        // region of that action is taken, and orElseThrow fails the test if there is none.
        int[] r = regions.stream().filter(g -> g[4] == action && (row.length == 0 || g[5] == row[0])).findFirst().orElseThrow();
        press(s, r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Types into the centred text field whose middle is this far below the panel's top. */
    static AldeLinScreen typeAt(AldeLinScreen s, int dy, String text) throws Exception {
        // Clicking focuses the field, after which each character goes through charTyped.
        s.mouseClicked(at(s, "panelLeft") + 160, at(s, "panelTop") + dy);
        text.chars().forEach(c -> s.charTyped((char) c));
        return s;
    }

    /** Another player: a raw client of the team server on the same server key. */
    static class Peer {
        /**
         * Random per peer; the whitelist test compares it with the entry's friendId.
         */
        final String friendId = UUID.randomUUID().toString();
        final Socket socket;
        final BufferedReader in;
        final Writer out;

        Peer(String name) throws Exception {
            socket = new Socket("localhost", server.port());
            // Reads wait at most 5 s, so Peer.await throws instead of hanging when the expected
            // message never comes.
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            peers.add(this);
            // Only name, server and friendId are sent; server key "localhost" is the same as
            // Alice's.
            send("type", "hello", "name", name, "server", "localhost", "friendId", friendId);
            // The first team message shows the server has handled the hello before the test goes
            // on.
            await("team", m -> true);
        }

        void send(Object... kv) throws Exception {
            JsonObject o = new JsonObject();
            for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
            out.write(o + "\n");
            out.flush();
        }

        void ping(int x, int y, int z, String mine) throws Exception {
            send("type", "ping", "x", x, "y", y, "z", z, "dimension", "Overworld", "health", 12, "direction", "North", "mine", mine);
        }

        /** Reads up to the next message of this type that passes the test (reads time out after 5 s). */
        JsonObject await(String type, Predicate<JsonObject> test) throws Exception {
            while (true) {
                // Messages of other types, or failing the test, are read and thrown away, so a
                // later await never sees them.
                JsonObject m = new Gson().fromJson(in.readLine(), JsonObject.class);
                if (m.get("type").getAsString().equals(type) && test.test(m)) return m;
            }
        }

        /** Leaves (an owner's team is disbanded) and goes offline. */
        void close() throws Exception {
            // reset closes every peer this way before Alice leaves.
            send("type", "leave");
            socket.close();
        }
    }
}
