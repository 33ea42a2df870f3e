// Stand-in for Minecraft's KeyBinding: bound to one key code; the host reports that key's presses
// and releases to every binding on it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** A category of bindings, shown under its id's translation key. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }

    private static final List<class_304> ALL = new ArrayList<>();

    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
        ALL.add(this);
    }

    /** Takes one pending press, if any. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() { return pressed; }

    /** The host's report of a key going down or up. */
    public static void setKey(int code, boolean down) {
        for (class_304 b : ALL) {
            if (b.code != code) continue;
            if (down && !b.pressed) b.timesPressed++;
            b.pressed = down;
        }
    }
}
