/*
 * Checks that the client's end-of-tick handler connects TeamClient by itself after the grace
 * period. The test starts a TeamServer on a free port, sets up Alice as TeamClientTest does, then
 * fires end-tick events and runs queued tasks every 50 ms for up to 10 s. The connection must
 * appear, but not within the first 5000 ms, and must carry the name Alice.
 */
package client.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldelin.client.AldeLinClient;
import host.TeamServer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** J7: the tick handler connects to the team server once the 5 s grace period has passed. */
class TeamConnectTest {
    @Test
    void tickHandlerConnectsAfterTheGracePeriod() throws Exception {
        TeamServer server = TeamServer.start(0, "3.2");
        try {
            System.setProperty("aldelin.teamServer", "localhost:" + server.port());
            System.setProperty("aldelin.versionUrl", "http://localhost:" + server.port() + "/version.json");
            new AldeLinClient().onInitializeClient();
            class_310 client = class_310.method_1551();
            client.field_1724 = new class_746("Alice", 0, 64, 0);
            client.field_1687 = new class_638(class_2960.method_60654("minecraft:overworld"));
            client.serverEntry = new class_642("localhost");

            TeamClient team = TeamClient.getInstance();
            long start = System.currentTimeMillis();
            // The 10 s cap leaves room past the 5 s grace period; timing by the clock rather than
            // counting loops keeps the bound independent of how long each tick takes.
            while (!team.isConnected() && System.currentTimeMillis() - start < 10_000) {
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                client.runTasks();
                Thread.sleep(50);
            }
            assertTrue(team.isConnected());
            assertTrue(System.currentTimeMillis() - start >= 5000, "not before the grace period");
            assertEquals("Alice", team.getDisplayName());
        } finally {
            // Closed even when an assertion fails, so the server's port doesn't stay open.
            server.close();
        }
    }
}
