package host;

import static org.junit.jupiter.api.Assertions.*;

import client.team.Ping;
import client.team.PingManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

/** J4: a card for each ping of the player's dimension, none while the HUD is hidden. */
class PingCardTest {
    @Test
    void cardsShowPingsOfThisDimensionWhileTheHudShows() throws Exception {
        Game.start(null, 0);
        PingManager pings = PingManager.getInstance();
        pings.addPing(new Ping(UUID.randomUUID(), "Bob", new class_2338(0, 64, 40), 15f, "North", "Overworld", Ping.Stance.GANG, "Spawn", 0xFFAA00));
        pings.addPing(new Ping(UUID.randomUUID(), "Cid", new class_2338(0, 64, 40), 15f, "North", "Nether", Ping.Stance.GANG, "Gold", 0xFFD700));

        // Seen from the eyes at (0, 65.62, 0): 40.5 blocks away horizontally.
        assertEquals(List.of("Bob", "41m  ♥ 15.0", "Spawn"), Game.hud().strings());

        Game.client.field_1690.field_1842 = true;
        Game.Ctx hidden = Game.hud();
        assertTrue(hidden.texts.isEmpty());
        assertEquals(0, hidden.fills);
    }
}
