// Stand-in for Minecraft's Formatting: the colours AldeLin uses.
package net.minecraft;

public enum class_124 {
    /** GREEN, YELLOW, WHITE, RED. */
    field_1060, field_1054, field_1068, field_1061
}
