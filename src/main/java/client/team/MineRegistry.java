/*
 * Keeps one insertion-ordered map of named mine locations, keyed by lower-cased name. It is built
 * once from the built-in list, with coordinates replaced by any matching config override.
 * updateMine replaces an entry and persists its coordinates through ModConfig, so they are
 * restored the next time this registry is built.
 */
package client.team;

import com.aldelin.AldeLin;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of known mine locations, with coordinate overrides taken from the config.
 */
public class MineRegistry {
    /**
     * Built eagerly, and the constructor reads ModConfig's mine overrides, so first use of this
     * class also loads the config.
     */
    private static final MineRegistry INSTANCE = new MineRegistry();
    
    public static MineRegistry getInstance() { return INSTANCE; }
    
    /**
     * Insertion order decides ties in findNearest: on equal distance the earlier-added mine wins,
     * because the comparison is strict.
     */
    private final Map<String, Mine> mines = new LinkedHashMap<>();
    
    private MineRegistry() {
        // Defaults go in first so the loop below can tell a built-in key from one that only
        // updateMine created.
        addDefaultMines();
        // Overrides under any other name are mines added by updateMine(), restored as it makes them.
        for (Map.Entry<String, int[]> e : ModConfig.getInstance().getMineOverrides().entrySet()) {
            if (!mines.containsKey(e.getKey())) {
                // Restored extras get the same pin and gray that updateMine gives unknown names,
                // e.g. key "quarry" shows as "Quarry".
                mines.put(e.getKey(), new Mine(capitalize(e.getKey()), "📍", e.getValue()[0], e.getValue()[1], 0xAAAAAA));
            }
        }
    }
    
    private void addDefaultMines() {
        addMine("Spawn", "🍰", -1374, -660, 0xFFAA00);
        addMine("Coal", "⚫", -1147, -250, 0x555555);
        addMine("Iron", "⚪", -1296, 338, 0xD8C8B8);
        addMine("Lapis", "📘", -574, 366, 0x2255CC);
        addMine("Redstone", "🔴", -310, -470, 0xFF2222);
        addMine("Gold", "🟡", 458, -132, 0xFFD700);
        addMine("Diamond", "💎", 1349, 571, 0x44EEFF);
        addMine("Emerald", "🟢", 1351, -679, 0x11DD55);

        addMine("Badlands: Chain", "⚫", 1189, -13, 0x555555);
        addMine("Badlands: Gold", "🟡", 748, -17, 0xFFD700);
        addMine("Badlands: Iron", "⚪", 748, 403, 0xD8C8B8);
        addMine("Badlands: Diamond", "💎", 1188, 403, 0x44EEFF);
    }
    
    private void addMine(String name, String emoji, int x, int z, int color) {
        // Lower-casing makes "Badlands: Gold" use the key "badlands: gold", the same key the
        // overrides map is searched with.
        String key = name.toLowerCase();
        // Check for custom override
        Map<String, int[]> overrides = ModConfig.getInstance().getMineOverrides();
        if (overrides.containsKey(key)) {
            int[] custom = overrides.get(key);
            mines.put(key, new Mine(name, emoji, custom[0], custom[1], color));
        } else {
            mines.put(key, new Mine(name, emoji, x, z, color));
        }
    }
    
    /** Update a mine's coordinates */
    public void updateMine(String name, int x, int z) {
        // "GOLD" therefore updates the built-in "gold" entry and keeps its display name "Gold".
        String key = name.toLowerCase();
        // Keep existing emoji/color
        Mine existing = mines.get(key);
        String emoji = existing != null ? existing.emoji : "📍";
        String displayName = existing != null ? existing.name : capitalize(name);
        int color = existing != null ? existing.color : 0xAAAAAA;
        mines.put(key, new Mine(displayName, emoji, x, z, color));
        // Persist the override
        ModConfig.getInstance().setMineOverride(key, x, z);
        AldeLin.LOGGER.info("[AldeLin] Mine '{}' set to {}, {}", displayName, x, z);
    }
    
    /** Find the nearest mine to given coordinates */
    public Mine findNearest(int x, int z) {
        // The result is null only if the map is empty, which cannot happen here because the
        // built-in mines are always added.
        Mine nearest = null;
        double bestDist = Double.MAX_VALUE;
        
        for (Mine mine : mines.values()) {
            double dist = mine.distanceTo(x, z);
            if (dist < bestDist) {
                bestDist = dist;
                nearest = mine;
            }
        }
        
        return nearest;
    }
    
    /** Get all mines */
    public Collection<Mine> getMines() {
        return Collections.unmodifiableCollection(mines.values());
    }
    
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
