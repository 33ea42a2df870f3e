// Stand-in for Minecraft's ButtonWidget: only a type here.
package net.minecraft;

public class class_4185 {
}
