// Stand-in for Minecraft's RenderTickCounter: only a type here.
package net.minecraft;

public interface class_9779 {
}
