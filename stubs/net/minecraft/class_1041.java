// Stand-in for Minecraft's Window: its GLFW handle and size (GUI scale 1).
package net.minecraft;

public class class_1041 {
    public long handle;
    public int width = 854, height = 480;

    public int method_4486() { return width; }
    public int method_4502() { return height; }
    public long method_4490() { return handle; }
}
