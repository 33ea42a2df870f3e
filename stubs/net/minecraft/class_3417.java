// Stand-in for Minecraft's SoundEvents: the one sound AldeLin plays.
package net.minecraft;

public class class_3417 {
    public static final class_6880<class_3414> field_14622 = () -> new class_3414("field_14622");
}
