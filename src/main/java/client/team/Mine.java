package client.team;

/**
 * A named mine location on the map, with the emoji and colour used when it is shown.
 */
public class Mine {
    public final String name;
    public final String emoji;
    public final int x;
    public final int z;
    public final int color;

    public Mine(String name, String emoji, int x, int z, int color) {
        this.name = name;
        this.emoji = emoji;
        this.x = x;
        this.z = z;
        this.color = color;
    }

    public String getDisplayName() { return emoji + " " + name; }

    /** Horizontal distance; height is ignored. */
    public double distanceTo(int x, int z) {
        return Math.hypot(this.x - x, this.z - z);
    }
}
