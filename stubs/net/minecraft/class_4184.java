// Stand-in for Minecraft's Camera: first person, at the player's eyes, looking where the player looks.
package net.minecraft;

public class class_4184 {
    private static class_746 player() { return class_310.method_1551().field_1724; }

    public class_243 method_71156() { return player().method_33571(); }
    public float method_19330() { return player().yaw; }
    public float method_19329() { return player().pitch; }
}
