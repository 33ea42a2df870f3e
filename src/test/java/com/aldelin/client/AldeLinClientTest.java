/*
 * Drives the mod's client initializer against a live TeamServer on a free local port, then checks
 * HUD trails, the reconnect grace period and the version message by firing END_CLIENT_TICK and
 * running the client's queued tasks by hand. All three tests share one mod instance, one server,
 * the static chat list and the PingManager, TeamClient and ModConfig singletons, so the beam test
 * restores its setting before it asserts. The two session tests first clear field_1724 and tick,
 * so the mod sees a leave before the join they time.
 */
package com.aldelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.team.ModConfig;
import client.team.Ping;
import client.team.PingManager;
import client.team.TeamClient;
import host.TeamServer;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5 trails, the session reset on leaving (J7/J8) and J8 the version check. */
class AldeLinClientTest {
    /**
     * The same object is handed to the tick event and given the world, server entry and player, so
     * the mod sees everything set on it here.
     */
    static final class_310 client = class_310.method_1551();
    /**
     * Copy-on-write, so each stream in count works on a snapshot even if a message is added
     * meanwhile.
     */
    static final List<class_2561> chat = new CopyOnWriteArrayList<>();
    static final class_746 player = new class_746("Alice", 0, 64, 0) {
        @Override public void method_7353(class_2561 message, boolean actionBar) { chat.add(message); }
    };
    static AldeLinClient mod;
    static TeamServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, read back with port(); the later restart reuses
        // that number because the system properties already hold it.
        server = TeamServer.start(0, "3.2");
        // Both properties are set before onInitializeClient runs, so the mod finds the test server
        // whenever it reads them.
        System.setProperty("aldelin.teamServer", "localhost:" + server.port());
        System.setProperty("aldelin.versionUrl", "http://localhost:" + server.port() + "/version.json");
        mod = new AldeLinClient();
        mod.onInitializeClient();
        client.field_1687 = new class_638(class_2960.method_60654("minecraft:overworld"));
        client.serverEntry = new class_642("localhost");
    }

    @AfterAll
    static void stop() { server.close(); }

    /**
     * Fires the tick event first and then runs queued tasks, so work the handler queues completes
     * in the same call; Game.tick runs them in the other order.
     */
    static void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.runTasks();
    }

    /** Ticks until the condition holds, for up to three seconds. */
    static boolean within3s(BooleanSupplier condition) throws InterruptedException {
        // Sixty waits of 50 ms make the three seconds; only queued tasks run here and no tick
        // event fires, so the condition must come from work already started.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            client.runTasks();
        }
        // Checked once more so a condition met during the last wait still counts.
        return condition.getAsBoolean();
    }

    /**
     * Every matching message is counted, so a repeat shows as a higher number; the tests use it to
     * prove a message came exactly once.
     */
    static long count(String text) {
        return chat.stream().filter(m -> m.getString().contains(text)).count();
    }

    /** Lets the tick handler check the version again, as ten minutes later. */
    static void tenMinutesPass() throws Exception {
        // The private field is looked up by name, so renaming it breaks this helper at run time
        // with NoSuchFieldException.
        Field f = AldeLinClient.class.getDeclaredField("lastVersionCheck");
        f.setAccessible(true);
        f.setLong(mod, 0);
    }

    @Test
    void trailsAreDrawnWhileBeamsAreEnabled() {
        client.field_1724 = player;
        PingManager.getInstance().addPing(new Ping(UUID.randomUUID(), "Bob", new class_2338(0, 64, 20), 20f,
            "South", "Overworld", Ping.Stance.GANG, null, 0));
        List<Integer> fills = new ArrayList<>();
        // Only the colours of fills are recorded.
        class_332 context = new class_332(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB)) {
            @Override public void method_25294(int x1, int y1, int x2, int y2, int color) { fills.add(color); }
        };
        new class_329().method_1753(context, null);
        // An opaque red fill, 0xFFFF0000, is taken as the trail.
        assertTrue(fills.contains(0xFFFF0000));

        ModConfig.getInstance().setBeamEnabled(false);
        fills.clear();
        new class_329().method_1753(context, null);
        // Re-enabled before the asserts, so a failing assert cannot leave beams off for the other
        // tests sharing ModConfig.
        ModConfig.getInstance().setBeamEnabled(true);
        assertFalse(fills.isEmpty(), "the card is still drawn");
        assertFalse(fills.contains(0xFFFF0000));
    }

    @Test
    void leavingStartsTheGracePeriodAgain() throws Exception {
        client.field_1724 = null;
        tick();
        client.field_1724 = player;
        tick();
        Thread.sleep(3000);
        // Three seconds after the first join the player leaves and rejoins, which must restart the
        // grace period.
        client.field_1724 = null;
        tick();
        client.field_1724 = player;
        tick();
        Thread.sleep(2200);
        tick();
        // Timed from the rejoin tick, this check falls at 2.2 s and watches until 2.7 s, and the
        // next tick comes at 5.7 s; timed from the first join it falls at 5.2 s, so a grace period
        // of 5.2 s or less counted from the first join fails here.
        assertFalse(connectsWithinHalfASecond(), "5.2 s after joining but 2.2 s after rejoining: no attempt yet");
        Thread.sleep(3000);
        tick();
        assertTrue(within3s(() -> TeamClient.getInstance().isConnected()));
    }

    /** Watches half a second for a connection. */
    static boolean connectsWithinHalfASecond() throws InterruptedException {
        // Only waits: no tick and no tasks run, so any connection must come from work already
        // under way.
        Thread.sleep(500);
        return TeamClient.getInstance().isConnected();
    }

    @Test
    void versionCheckSaysUpToDateOnceAndOutdatedWithTheLink() throws Exception {
        // The player is set without a tick, so the baseline below is read before the join tick
        // starts the check; earlier tests may already have printed the message.
        client.field_1724 = null;
        tick();
        client.field_1724 = player;
        long before = count("AldeLin up to date!");
        tick();
        assertTrue(within3s(() -> count("AldeLin up to date!") == before + 1));
        // A second check with the same server version must print nothing new.
        tenMinutesPass();
        tick();
        Thread.sleep(500);
        client.runTasks();
        assertEquals(before + 1, count("AldeLin up to date!"));

        int port = server.port();
        // Restarted on the same port, where the properties still point, now reporting 3.3.
        server.close();
        server = TeamServer.start(port, "3.3");
        tenMinutesPass();
        tick();
        // Compared with 1 rather than a baseline, as no other test reports an outdated version.
        assertTrue(within3s(() -> count("version outdated!") == 1));
        // Cast to class_5250 to reach link(); getString keeps the § colour codes, as the next
        // assert shows.
        class_5250 outdated = (class_5250) chat.stream().filter(m -> m.getString().contains("outdated")).findFirst().orElseThrow();
        assertTrue(outdated.getString().contains("Latest: §a3.3"));
        assertTrue(outdated.link().startsWith("https://"), "the Update here! link");
    }
}
