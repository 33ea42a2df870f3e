package client.team;

import com.aldelin.AldeLin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public class ModConfig {
    /**
     * Built eagerly, but no file is read until the first accessor calls ensureLoaded().
     * Constructing the singleton therefore does no I/O.
     */
    private static final ModConfig INSTANCE = new ModConfig();
    public static ModConfig getInstance() { return INSTANCE; }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The path is resolved once and cached, and both load() and save() use it. If the game
     * directory or its config folder cannot be used, the file falls back to a path relative to the
     * process working directory.
     */
    private Path resolveConfigPath() {
        if (configPath != null) return configPath;
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            Path configDir = gameDir.resolve("config");
            Files.createDirectories(configDir);
            configPath = configDir.resolve("aldelin.json");
            AldeLin.LOGGER.info("[AldeLin] Config file: {}", configPath.toAbsolutePath());
        } catch (Exception e) {
            configPath = Paths.get("aldelin.json");
            AldeLin.LOGGER.warn("[AldeLin] Fallback config path: {}", configPath.toAbsolutePath());
        }
        return configPath;
    }

    // ── Settings ──────────────────────────────────────────────────────────────

    private float textScale = 1.0f;
    private int   pingLifetimeSeconds = 10;
    private boolean returnToAllChat = true;
    private float pingSoundVolume = 1.0f;
    private int   holdTimeMs = 350;       // hold time in milliseconds (100 - 1000)
    private float beamWidth = 1.0f;       // beam width multiplier (0.1 - 3.0)

    // Fallback device ID stored in the config
    // NOTE: Use getDeviceId() to read this
    private String deviceId = null;
    
    // Fallback friend ID, kept only in memory
    private String friendId = null;
    
    // Saved team codes (server key -> code)
    private Map<String, String> savedTeamCodes = new HashMap<>();

    // Element colors (RGB format: 0xRRGGBB)
    private int colorName      = 0xFFFFFF;  // white
    private int colorDistance  = 0xFFFFFF;  // white
    private int colorHpFull    = 0x55FF55;  // green
    private int colorHpHalf    = 0xFFFF55;  // yellow
    private int colorHpLow     = 0xFF5555;  // red
    private int colorLocation  = 0xAAAAAA;  // gray
    private int colorBeam      = 0xFF0000;  // red
    private boolean beamEnabled = true;

    // Chat coordinate display
    private int  chatCoordColor = 0xAAAAAA;  // gray
    private boolean chatCoordBold = false;

    // Custom mine overrides (name -> x,z)
    private Map<String, int[]> mineOverrides = new HashMap<>();

    private ModConfig() {}

    /**
     * Set before load() runs, so the save() inside load() and the fallback ID paths do not
     * re-enter loading. It is never reset, so a failed load is not retried.
     */
    private boolean loaded = false;

    private void ensureLoaded() {
        if (!loaded) {
            // Must come before load(). Otherwise any accessor reached during loading would start
            // another load.
            loaded = true;
            load();
        }
    }

    // ── Settings ──────────────────────────────────────────────────────────────

    public float getTextScale() { ensureLoaded(); return textScale; }
    public void setTextScale(float scale) {
        ensureLoaded();
        // Text scale is kept within 0.5 to 3.0. load() applies the same clamp, so values edited in
        // the file obey it too.
        textScale = Math.max(0.5f, Math.min(3.0f, scale));
        save();
    }

    public int getPingLifetimeSeconds() { ensureLoaded(); return pingLifetimeSeconds; }
    public void setPingLifetimeSeconds(int seconds) {
        ensureLoaded();
        pingLifetimeSeconds = Math.max(1, Math.min(60, seconds));
        save();
    }
    public long getPingLifetimeMillis() { return getPingLifetimeSeconds() * 1000L; }

    public float getPingSoundVolume() { ensureLoaded(); return pingSoundVolume; }
    public void setPingSoundVolume(float volume) {
        ensureLoaded();
        pingSoundVolume = Math.max(0f, Math.min(3.0f, volume));
        save();
    }

    public boolean isReturnToAllChat() { ensureLoaded(); return returnToAllChat; }
    public void setReturnToAllChat(boolean value) {
        ensureLoaded();
        returnToAllChat = value;
        save();
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    private Path configPath = null;

    private void load() {
        Path path = resolveConfigPath();
        // On first run, the current in-memory defaults are written out so the file exists for
        // manual editing.
        if (!Files.exists(path)) {
            AldeLin.LOGGER.info("[AldeLin] No config found, writing defaults.");
            save();
            return;
        }

        try (Reader r = Files.newBufferedReader(path)) {
            // Gson returns null for an empty file, and then every default is kept. Gson builds
            // ConfigData with its no-arg constructor, so any key missing from the file keeps the
            // default of its field initialiser.
            ConfigData data = GSON.fromJson(r, ConfigData.class);
            if (data != null) {
                // An out-of-range value is clamped to its range. For example, a textScale of 9
                // loads as 3.0, and a holdTimeMs of 5 loads as 100.
                textScale = Math.max(0.5f, Math.min(3.0f, data.textScale));
                pingLifetimeSeconds = Math.max(1, Math.min(60, data.pingLifetimeSeconds));
                returnToAllChat = data.returnToAllChat;
                pingSoundVolume = Math.max(0f, Math.min(3.0f, data.pingSoundVolume));
                holdTimeMs = Math.max(100, Math.min(1000, data.holdTimeMs));
                beamWidth = Math.max(0.1f, Math.min(3.0f, data.beamWidth));
                // The loaded map replaces the default one, and later saves write back this same
                // instance.
                if (data.savedTeamCodes != null) savedTeamCodes = data.savedTeamCodes;
                // A blank stored ID is ignored, so getDeviceId() generates a fresh one when it
                // needs the fallback.
                if (data.deviceId != null && !data.deviceId.isEmpty()) deviceId = data.deviceId;
                // A missing colour key keeps its default, and a stored 0x000000 loads as black.
                colorName      = data.colorName;
                colorDistance  = data.colorDistance;
                colorHpFull    = data.colorHpFull;
                colorHpHalf    = data.colorHpHalf;
                colorHpLow     = data.colorHpLow;
                colorLocation  = data.colorLocation;
                chatCoordColor = data.chatCoordColor;
                chatCoordBold  = data.chatCoordBold;
                colorBeam      = data.colorBeam;
                beamEnabled    = data.beamEnabled;
                if (data.mineOverrides != null) mineOverrides = data.mineOverrides;
                AldeLin.LOGGER.info("[AldeLin] Config loaded — scale={} lifetime={}s mines={}",
                    textScale, pingLifetimeSeconds, mineOverrides.size());
            }
        } catch (Exception e) {
            // Nothing has been assigned if parsing throws, so all defaults stay. The unreadable
            // file is kept as aldelin.json.bak, since the next setter's save() overwrites it.
            AldeLin.LOGGER.warn("[AldeLin] Failed to load config: {}", e.getMessage());
            try {
                Files.copy(path, path.resolveSibling("aldelin.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Get or generate the persistent device ID.
     * Stored in ~/.aldelin/device.id, falling back to the config if that file cannot be used.
     */
    public String getDeviceId() {
        // The ID lives under the user's home directory rather than the game directory, so every
        // game instance for that user shares it. A file that is empty after trimming is replaced
        // with a new random UUID.
        Path idFile = Paths.get(
            System.getProperty("user.home"),
            ".aldelin", "device.id"
        );
        try {
            if (Files.exists(idFile)) {
                String id = Files.readString(idFile).trim();
                if (!id.isEmpty()) return id;
            }
            // Generate new ID and persist
            String id = UUID.randomUUID().toString();
            Files.createDirectories(idFile.getParent());
            Files.writeString(idFile, id);
            return id;
        } catch (Exception e) {
            // Fallback to config-based ID
            ensureLoaded();
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
                save();
            }
            return deviceId;
        }
    }

    /** Get or generate the persistent friend ID, stored in ~/.aldelin/friend.id. */
    public String getFriendId() {
        // Stored in the same folder as the device ID
        Path idFile = Paths.get(
            System.getProperty("user.home"),
            ".aldelin", "friend.id"
        );
        try {
            if (Files.exists(idFile)) {
                String id = Files.readString(idFile).trim();
                if (!id.isEmpty()) return id;
            }
            // Generate new ID and persist
            String id = UUID.randomUUID().toString();
            Files.createDirectories(idFile.getParent());
            Files.writeString(idFile, id);
            return id;
        } catch (Exception e) {
            // Fallback to an in-memory ID
            ensureLoaded();
            if (friendId == null || friendId.isEmpty()) {
                friendId = UUID.randomUUID().toString();
                save();
            }
            return friendId;
        }
    }

    /** Get saved team code for a server, or null if none. */
    public String getSavedTeamCode(String serverKey) {
        ensureLoaded();
        return savedTeamCodes.get(serverKey);
    }

    /** Save team code for a server. */
    public void setSavedTeamCode(String serverKey, String code) {
        ensureLoaded();
        savedTeamCodes.put(serverKey, code);
        save();
    }

    /** Remove saved team code for a server. */
    public void removeSavedTeamCode(String serverKey) {
        ensureLoaded();
        savedTeamCodes.remove(serverKey);
        save();
    }

    public float getBeamWidth() { ensureLoaded(); return beamWidth; }
    public void setBeamWidth(float width) {
        ensureLoaded();
        beamWidth = Math.max(0.1f, Math.min(3.0f, width));
        save();
    }

    public int getHoldTimeMs() { ensureLoaded(); return holdTimeMs; }
    public void setHoldTimeMs(int ms) {
        ensureLoaded();
        holdTimeMs = Math.max(100, Math.min(1000, ms));
        save();
    }

    // ── Color Getters/Setters ─────────────────────────────────────────────────

    public int getColorName()     { ensureLoaded(); return colorName; }
    public int getColorDistance() { ensureLoaded(); return colorDistance; }
    public int getColorHpFull()   { ensureLoaded(); return colorHpFull; }
    public int getColorHpHalf()   { ensureLoaded(); return colorHpHalf; }
    public int getColorHpLow()    { ensureLoaded(); return colorHpLow; }
    public int getColorLocation() { ensureLoaded(); return colorLocation; }
    public int getColorBeam()     { ensureLoaded(); return colorBeam; }

    public void setColorName(int c)     { ensureLoaded(); colorName = c;     save(); }
    public void setColorDistance(int c) { ensureLoaded(); colorDistance = c; save(); }
    public void setColorHpFull(int c)   { ensureLoaded(); colorHpFull = c;   save(); }
    public void setColorHpHalf(int c)   { ensureLoaded(); colorHpHalf = c;   save(); }
    public void setColorHpLow(int c)    { ensureLoaded(); colorHpLow = c;    save(); }
    public void setColorLocation(int c) { ensureLoaded(); colorLocation = c; save(); }
    public void setColorBeam(int c)     { ensureLoaded(); colorBeam = c;     save(); }

    public boolean isBeamEnabled() { ensureLoaded(); return beamEnabled; }
    public void setBeamEnabled(boolean v) { ensureLoaded(); beamEnabled = v; save(); }

    public int getChatCoordColor() { ensureLoaded(); return chatCoordColor; }
    public boolean isChatCoordBold() { ensureLoaded(); return chatCoordBold; }
    public void setChatCoordColor(int c) { ensureLoaded(); chatCoordColor = c; save(); }

    public void resetColors() {
        ensureLoaded();
        colorName = 0xFFFFFF; colorDistance = 0xFFFFFF;
        colorHpFull = 0x55FF55; colorHpHalf = 0xFFFF55; colorHpLow = 0xFF5555;
        save();
    }

    /**
     * Returns the live map. Changes made through it are written only when some later call triggers
     * save().
     */
    public Map<String, int[]> getMineOverrides() { ensureLoaded(); return mineOverrides; }

    public void setMineOverride(String name, int x, int z) {
        ensureLoaded();
        // The name is stored exactly as given. Callers must pass the lowercase key that
        // MineRegistry looks up.
        mineOverrides.put(name, new int[]{x, z});
        save();
    }

    public void setChatCoordBold(boolean bold) {
        ensureLoaded();
        this.chatCoordBold = bold;
        save();
    }

    /**
     * Rewrites the whole file from the in-memory fields, and every setter calls it. It does not
     * load first. I/O errors are logged and not thrown, so a failed write leaves the in-memory
     * values changed.
     */
    public void save() {
        Path path = resolveConfigPath();
        try (Writer w = Files.newBufferedWriter(path)) {
            GSON.toJson(new ConfigData(textScale, pingLifetimeSeconds, returnToAllChat, pingSoundVolume, holdTimeMs, beamWidth, colorName, colorDistance, colorHpFull, colorHpHalf, colorHpLow, colorLocation, colorBeam, beamEnabled, chatCoordColor, chatCoordBold, mineOverrides, savedTeamCodes, deviceId), w);
            AldeLin.LOGGER.info("[AldeLin] Config saved — scale={} lifetime={}s", textScale, pingLifetimeSeconds);
        } catch (Exception e) {
            AldeLin.LOGGER.warn("[AldeLin] Failed to save config: {}", e.getMessage());
        }
    }

    /**
     * The JSON shape of the config file: field names are the JSON keys. The initialisers are the
     * defaults of keys missing from the file.
     */
    static class ConfigData {
        float   textScale = 1.0f;
        int     pingLifetimeSeconds = 10;
        boolean returnToAllChat = true;
        float   pingSoundVolume = 1.0f;
        int     holdTimeMs = 350;
        float   beamWidth = 1.0f;
        Map<String, String> savedTeamCodes = new HashMap<>();
        // Element colors
        int     colorName      = 0xFFFFFF;
        int     colorDistance  = 0xFFFFFF;
        int     colorHpFull    = 0x55FF55;
        int     colorHpHalf    = 0xFFFF55;
        int     colorHpLow     = 0xFF5555;
        int     colorLocation  = 0xAAAAAA;
        int     colorBeam      = 0xFF0000;
        boolean beamEnabled    = true;
        // Mine overrides
        Map<String, int[]> mineOverrides = new HashMap<>();
        // Chat coordinate display
        int     chatCoordColor = 0xAAAAAA;
        boolean chatCoordBold  = false;
        // Fallback device ID
        String  deviceId       = null;

        /** Gson reads the file through this, so the initialisers above run first. */
        ConfigData() {}

        /**
         * Arguments are positional and many share the type int, so this order must match the call
         * in save(). A swapped pair still compiles but writes values under the wrong keys.
         */
        ConfigData(float textScale, int pingLifetimeSeconds, boolean returnToAllChat, float pingSoundVolume, int holdTimeMs, float beamWidth, int colorName, int colorDistance, int colorHpFull, int colorHpHalf, int colorHpLow, int colorLocation, int colorBeam, boolean beamEnabled, int chatCoordColor, boolean chatCoordBold, Map<String, int[]> mineOverrides, Map<String, String> savedTeamCodes, String deviceId) {
            this.textScale = textScale;
            this.pingLifetimeSeconds = pingLifetimeSeconds;
            this.returnToAllChat = returnToAllChat;
            this.pingSoundVolume = pingSoundVolume;
            this.holdTimeMs = holdTimeMs;
            this.beamWidth = beamWidth;
            this.colorName = colorName;
            this.colorDistance = colorDistance;
            this.colorHpFull = colorHpFull;
            this.colorHpHalf = colorHpHalf;
            this.colorHpLow = colorHpLow;
            this.colorLocation = colorLocation;
            this.colorBeam = colorBeam;
            this.beamEnabled = beamEnabled;
            this.chatCoordColor = chatCoordColor;
            this.chatCoordBold = chatCoordBold;
            this.mineOverrides = mineOverrides;
            this.savedTeamCodes = savedTeamCodes;
            this.deviceId = deviceId;
        }
    }
}
