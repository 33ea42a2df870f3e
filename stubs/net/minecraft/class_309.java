// Stand-in for Minecraft's Keyboard: what goes to the clipboard is printed.
package net.minecraft;

public class class_309 {
    public void method_1455(String text) { System.out.println("[clipboard] " + text); }
}
