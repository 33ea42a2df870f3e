package client.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** How the config file is read: clamps, colour 0 as default, a missing file written. */
class ModConfigTest {
    static final Path CONFIG = FabricLoader.getInstance().getGameDir().resolve("config/aldelin.json");

    /** A config not yet loaded, as at the start of the game. */
    static ModConfig fresh() throws Exception {
        Constructor<ModConfig> c = ModConfig.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    void valuesOutOfRangeAreClampedAndColourZeroReadsAsDefault() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "{\"textScale\": 9, \"pingLifetimeSeconds\": 0, \"holdTimeMs\": 5,"
            + " \"pingSoundVolume\": -1, \"colorName\": 0, \"colorHpLow\": 1193046}");
        ModConfig cfg = fresh();
        assertEquals(3.0f, cfg.getTextScale());
        assertEquals(1, cfg.getPingLifetimeSeconds());
        assertEquals(100, cfg.getHoldTimeMs());
        assertEquals(0f, cfg.getPingSoundVolume());
        assertEquals(0xFFFFFF, cfg.getColorName());
        assertEquals(0x123456, cfg.getColorHpLow());
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        assertEquals(350, fresh().getHoldTimeMs());
        assertTrue(Files.readString(CONFIG).contains("\"holdTimeMs\": 350"));
    }
}
