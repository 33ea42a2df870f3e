// Stand-in for Minecraft's ClientPlayerEntity: position, look and health set by the host; what the
// game would show the player is printed instead.
package net.minecraft;

import java.util.Locale;

public class class_746 extends class_1297 {
    private final String name;
    public double x, y, z;
    public float yaw, pitch, health = 20f;

    public class_746(String name, double x, double y, double z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public class_243 method_33571() { return new class_243(x, y + 1.62, z); }

    /** The unit look vector from pitch and yaw (yaw 0 looks south, +z). */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public float method_36454() { return yaw; }
    public float method_6032() { return health; }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        System.out.printf(Locale.ROOT, "[sound] %s volume %.2f pitch %.2f%n", sound, volume, pitch);
    }

    /** Prints a chat line, or an action-bar line marked as such, with its link if it has one. */
    public void method_7353(class_2561 message, boolean actionBar) {
        String link = message instanceof class_5250 m ? m.link() : null;
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + class_5250.plain(message.getString())
            + (link != null ? " <" + link + ">" : ""));
    }
}
