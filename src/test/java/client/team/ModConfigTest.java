/*
 * Checks how ModConfig reads and writes its JSON file in the game directory. Each test writes or
 * deletes the file by hand, builds a new instance through the private constructor so the file is
 * read afresh, and checks the getters or the files left on disk.
 */
package client.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** How the config file is read: clamps, missing keys, an unreadable or missing file. */
class ModConfigTest {
    /**
     * All tests share this one file, so each prepares it before building a config.
     */
    static final Path CONFIG = FabricLoader.getInstance().getGameDir().resolve("config/aldelin.json");

    /** A config not yet loaded, as at the start of the game. */
    static ModConfig fresh() throws Exception {
        Constructor<ModConfig> c = ModConfig.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    void valuesOutOfRangeAreClampedAndBlackIsKept() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Every value is out of range: textScale 9 drops to 3.0, 0 seconds rises to 1, 5 ms to 100
        // and volume -1 to 0, while colour 0 stays black and 1193046 comes back as 0x123456.
        Files.writeString(CONFIG, "{\"textScale\": 9, \"pingLifetimeSeconds\": 0, \"holdTimeMs\": 5,"
            + " \"pingSoundVolume\": -1, \"colorName\": 0, \"colorHpLow\": 1193046}");
        ModConfig cfg = fresh();
        assertEquals(3.0f, cfg.getTextScale());
        assertEquals(1, cfg.getPingLifetimeSeconds());
        assertEquals(100, cfg.getHoldTimeMs());
        assertEquals(0f, cfg.getPingSoundVolume());
        assertEquals(0x000000, cfg.getColorName());
        assertEquals(0x123456, cfg.getColorHpLow());
    }

    @Test
    void missingKeysKeepTheirDefaults() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "{\"holdTimeMs\": 500}");
        ModConfig cfg = fresh();
        assertEquals(1.0f, cfg.getTextScale());
        assertEquals(10, cfg.getPingLifetimeSeconds());
        assertEquals(1.0f, cfg.getPingSoundVolume());
        assertTrue(cfg.isReturnToAllChat());
        assertTrue(cfg.isBeamEnabled());
        assertEquals(0xFFFFFF, cfg.getColorName());
    }

    @Test
    void unreadableFileIsKeptWhenASettingIsSaved() throws Exception {
        // The missing comma after 600 makes this invalid JSON; saving a setting must first copy
        // the text unchanged to aldelin.json.bak, deleted beforehand so a stale copy can't pass.
        String edited = "{\"textScale\": 2.0, \"holdTimeMs\": 600 \"savedTeamCodes\": {\"a.net\": \"ABC123\"}}";
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, edited);
        Files.deleteIfExists(CONFIG.resolveSibling("aldelin.json.bak"));
        fresh().setHoldTimeMs(400);
        assertEquals(edited, Files.readString(CONFIG.resolveSibling("aldelin.json.bak")));
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        // Loading with no file gives the default 350 and writes the file holding it.
        assertEquals(350, fresh().getHoldTimeMs());
        assertTrue(Files.readString(CONFIG).contains("\"holdTimeMs\": 350"));
    }
}
