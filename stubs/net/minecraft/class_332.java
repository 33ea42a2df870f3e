// Stand-in for Minecraft's DrawContext: paints into a BufferedImage, through a JOML matrix stack,
// with a monospaced font of 6-pixel characters that honours § colour codes.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private static final String CODES = "0123456789abcdef";
    private static final int[] CODE_RGB = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private final Graphics2D g;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(BufferedImage image) {
        g = image.createGraphics();
        g.setFont(FONT);
    }

    public Matrix3x2fStack method_51448() { return matrices; }

    /** Fills the rectangle between two corners with an ARGB colour. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        transform();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Textures are not loaded here: a plain skin-coloured square stands for the region drawn. */
    public void method_25302(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        method_25294(x, y, x + width, y + height, 0xFFB08060);
    }

    /** Draws text with its shadow one pixel down and right. */
    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        transform();
        draw(text.getString(), x + 1, y + 1, color, true);
        draw(text.getString(), x, y, color, false);
    }

    private void draw(String s, int x, int y, int color, boolean shadow) {
        int argb = color;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '§' && i < s.length()) {
                int code = CODES.indexOf(Character.toLowerCase(s.charAt(i++)));
                if (code >= 0) argb = (color & 0xFF000000) | CODE_RGB[code];
                continue;
            }
            g.setColor(new Color(shadow ? (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2 : argb, true));
            g.drawString(new String(Character.toChars(cp)), x, y + 8);
            x += class_327.CHAR_W;
        }
    }

    private void transform() {
        g.setTransform(new AffineTransform(matrices.m00(), matrices.m01(), matrices.m10(), matrices.m11(),
            matrices.m20(), matrices.m21()));
    }
}
