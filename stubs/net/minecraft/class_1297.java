// Stand-in for Minecraft's Entity: only a type here.
package net.minecraft;

public class class_1297 {
}
