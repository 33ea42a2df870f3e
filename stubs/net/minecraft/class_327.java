// Stand-in for Minecraft's TextRenderer: every character is 6 pixels wide; § codes take no room.
package net.minecraft;

public class class_327 {
    public static final int CHAR_W = 6;

    public int method_1727(String text) {
        String plain = class_5250.plain(text);
        return plain.codePointCount(0, plain.length()) * CHAR_W;
    }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }
}
