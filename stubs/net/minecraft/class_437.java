// Stand-in for Minecraft's Screen: size, text fields as children, and the input the host feeds
// it (a click focuses the field under it, typed characters and backspace go to the focused field,
// Escape closes the screen).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_342> children = new ArrayList<>();
    private class_342 focused;

    protected class_437(class_2561 title) {}

    /** Sizes the screen and builds it, as the client does when it opens it. */
    public final void init(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}
    public void method_25432() {}

    protected void method_37067() {
        children.clear();
        focused = null;
    }

    protected <T extends class_342> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_342 child : children) child.render(context, field_22793, child == focused);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
    public boolean method_25421() { return true; }

    // ── Host input ────────────────────────────────────────────────────────────

    public void mouseClicked(double mouseX, double mouseY) {
        focused = children.stream().filter(c -> c.isMouseOver(mouseX, mouseY)).findFirst().orElse(null);
    }

    public void charTyped(char c) { if (focused != null) focused.type(c); }

    public void keyPressed(int key) {
        if (key == GLFW.GLFW_KEY_ESCAPE) class_310.method_1551().method_1507(null);
        else if (key == GLFW.GLFW_KEY_BACKSPACE && focused != null) focused.backspace();
    }
}
