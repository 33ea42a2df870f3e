// Stand-in for Minecraft's TextFieldWidget: a one-line field that takes typed characters while focused.
package net.minecraft;

/**
 * Holds text capped at the maximum length and edited only at its end; unlike Minecraft, lowering
 * the maximum leaves longer existing text untruncated.
 */
public class class_342 {
    final int x, y, width, height;
    private String text = "";
    private String placeholder = "";
    private int maxLength = 32;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder.getString(); }
    public String method_1882() { return text; }
    public void method_1852(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }

    boolean isMouseOver(double mx, double my) { return mx >= x && mx < x + width && my >= y && my < y + height; }
    void type(char c) { method_1852(text + c); }
    void backspace() { if (!text.isEmpty()) text = text.substring(0, text.length() - 1); }

    void render(class_332 ctx, class_327 renderer, boolean focused) {
        ctx.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x, y, x + width, y + height, 0xFF000000);
        boolean empty = text.isEmpty();
        ctx.method_27535(renderer, class_2561.method_43470((empty ? placeholder : text) + (focused ? "_" : "")),
            x + 4, y + (height - 8) / 2, empty ? 0xFF707070 : 0xFFE0E0E0);
    }
}
