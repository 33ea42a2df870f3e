/*
 * Starts the mod through HostExample.loadMod and checks one effect of each registration: V and U
 * through key events, the mine list through the dispatcher HostExample.commands builds, and the
 * HUD through a recording draw context. The player joins with no server, so V gives the
 * singleplayer refusal.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import client.team.PingManager;
import com.aldelin.screen.AldeLinScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_5250;
import org.junit.jupiter.api.Test;

/** J1: the entrypoints named in fabric.mod.json register the keys, the commands and the HUD callback. */
class LoadModTest {
    @Test
    void entrypointsRegisterKeysCommandsAndHud() throws Exception {
        Game.Player player = Game.start(null, 0);

        Game.key(GLFW_KEY_V, true);
        Game.key(GLFW_KEY_V, false);
        assertEquals(List.of("[action bar] [AldeLin] Pings only work on multiplayer servers."), player.said);

        Game.key(GLFW_KEY_U, true);
        Game.key(GLFW_KEY_U, false);
        assertInstanceOf(AldeLinScreen.class, Game.client.field_1755);

        List<String> feedback = new ArrayList<>();
        HostExample.commands().execute("aldelin mine list", m -> feedback.add(class_5250.plain(m.getString())));
        // Header plus the twelve default mines, since Game.start deleted the config.
        assertEquals(13, feedback.size());
        assertEquals("[AldeLin] Mines:", feedback.get(0));
        assertEquals("  🍰 Spawn -> -1374, -660", feedback.get(1));

        // With only a target set, the HUD draws just its coordinates.
        PingManager.getInstance().setTarget(new class_2338(3, 63, 20));
        assertEquals(List.of("(3, 63, 20)"), Game.hud().strings());
    }
}
