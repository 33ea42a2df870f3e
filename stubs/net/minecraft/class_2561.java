// Stand-in for Minecraft's Text.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) { return new class_5250(literal); }

    /** The text with its siblings, formatting codes kept. */
    String getString();
}
