package client.team;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Mines: overrides from the config, unknown names, the nearest mine. */
class MineRegistryTest {
    /** A registry built anew, reading the config's overrides as at the start of the game. */
    static MineRegistry fresh() throws Exception {
        Constructor<MineRegistry> c = MineRegistry.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static Mine named(MineRegistry registry, String name) {
        return registry.getMines().stream().filter(m -> m.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void overrideFromTheConfigKeepsNameEmojiAndColour() throws Exception {
        Files.deleteIfExists(ModConfigTest.CONFIG);
        ModConfig.getInstance().setMineOverride("diamond", 7, -8);
        Mine diamond = named(fresh(), "Diamond");
        assertEquals("💎 Diamond", diamond.getDisplayName());
        assertEquals(0x44EEFF, diamond.color);
        assertEquals(7, diamond.x);
        assertEquals(-8, diamond.z);
    }

    @Test
    void unknownNameGetsThePinAndGrey() throws Exception {
        MineRegistry registry = fresh();
        registry.updateMine("quarry", 5, 6);
        Mine quarry = named(registry, "Quarry");
        assertEquals("📍 Quarry", quarry.getDisplayName());
        assertEquals(0xAAAAAA, quarry.color);
        assertEquals(quarry, registry.findNearest(5, 6));
        // Still there when the game starts again.
        Mine again = named(fresh(), "Quarry");
        assertEquals("📍 Quarry", again.getDisplayName());
        assertEquals(6, again.z);
    }

    @Test
    void nearestMineAndItsTie() throws Exception {
        MineRegistry registry = fresh();
        assertEquals("Emerald", registry.findNearest(1300, -600).name);
        // Badlands: Gold and Badlands: Iron are both 210 away: the one declared first wins.
        assertEquals("Badlands: Gold", registry.findNearest(748, 193).name);
    }
}
