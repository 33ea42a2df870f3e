/*
 * Checks aiming and pinging with V: joins a server looking 45° down, connects to a local
 * TeamServer and creates a team, then holds V past the configured hold time and releases it. The
 * aimed block is the PingManager target while V is held and becomes an active ping and a chat line
 * on release.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_V;

import client.team.ModConfig;
import client.team.PingManager;
import client.team.TeamClient;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_638;
import org.junit.jupiter.api.Test;

/** J3: holding V aims at the block looked at; releasing pings it, on a server and in a team. */
class AimPingTest {
    @Test
    void holdingVAimsAtTheGroundLookedAtAndReleasingPingsIt() throws Exception {
        Game.Player player = Game.start("play.example.net", 45);
        TeamServer server = TeamServer.start(0, "3.2");
        System.setProperty("aldelin.teamServer", "localhost:" + server.port());
        TeamClient team = TeamClient.getInstance();
        team.connect("Alex", "play.example.net");
        team.createTeam(null);
        // Up to 100 waits of 50 ms, ticking each time, give the team five seconds to form.
        for (int i = 0; i < 100 && !team.hasTeam(); i++) {
            Thread.sleep(50);
            Game.tick();
        }
        assertTrue(team.hasTeam());

        Game.key(GLFW_KEY_V, true);
        // 50 ms past the hold time, so the tick after it sees V held long enough.
        Thread.sleep(ModConfig.getInstance().getHoldTimeMs() + 50);
        Game.tick();
        // Looking 45° down from eyes 1.62 above the ground: the top block 1.62 ahead.
        class_2338 block = new class_2338(0, class_638.GROUND_Y - 1, 1);
        assertEquals(block, PingManager.getInstance().getTarget());

        Game.key(GLFW_KEY_V, false);
        // Releasing clears the target and turns it into the first active ping.
        assertNull(PingManager.getInstance().getTarget());
        assertEquals(block, PingManager.getInstance().getActivePings().get(0).position);
        assertEquals(List.of("(!) Alex ❤ 20 needs assistance at Gold (0, 63, 1)"), player.said);
        server.close();
    }
}
