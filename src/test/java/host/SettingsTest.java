/*
 * Opens the settings screen with U, then drives it by calling its private handleSliderMouse
 * through reflection at points built from its private layout fields. It moves the text-size
 * slider, picks a palette colour for the name, reads the saved config file and checks that a new
 * ping card is drawn with both.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_U;

import client.team.Ping;
import client.team.PingManager;
import com.aldelin.screen.AldeLinScreen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

/** J11: the text-size slider and a palette colour are saved, and the card is drawn with them. */
class SettingsTest {
    /**
     * Set once U has opened the screen; field and mouse read from it.
     */
    private AldeLinScreen screen;
    private Method mouse;

    @Test
    void sliderAndPaletteChangeSaveAndStyleTheCard() throws Exception {
        Game.start(null, 0);
        Game.key(GLFW_KEY_U, true);
        Game.key(GLFW_KEY_U, false);
        screen = (AldeLinScreen) Game.client.field_1755;
        // Every press and release, clicks included, goes through this method.
        mouse = AldeLinScreen.class.getDeclaredMethod("handleSliderMouse", int.class, int.class, boolean.class);
        mouse.setAccessible(true);

        // Layout fields are read after the screen opened, so they hold its computed positions.
        click(field("sideLeft") + 10, field("panelTop") + 58 + 30 + 10);    // "Settings"
        int x = field("sliderBaseX"), y = field("panelTop") + 44 + 30 - 9;  // the text-size track
        mouse(x, y, true);
        // Six tenths along the track: 0.5 + 0.6 × 2.5 = 2.0, the value asserted below.
        mouse(x + field("sliderTrackW") * 6 / 10, y, true);                  // 0.5 + 0.6 * 2.5
        mouse(x + field("sliderTrackW") * 6 / 10, y, false);
        click(field("rcRx") + 10, field("rcPingHeaderY") + 5);              // "Ping Colors"
        click(field("rcRx") + 10, field("rcSwatchBaseY") + 10);             // the "IGN" swatch
        click(field("colorPickerX") + 3 + 5, field("colorPickerY") + 3 + 15 + 5);  // palette cell 6

        Path file = Path.of(System.getProperty("fabric.gameDir"), "config", "aldelin.json");
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(2.0f, saved.get("textScale").getAsFloat());
        assertEquals(0xFF5555, saved.get("colorName").getAsInt());

        PingManager.getInstance().addPing(new Ping(UUID.randomUUID(), "Bob", new class_2338(0, 64, 40), 15f, "North", "Overworld", Ping.Stance.GANG, "Spawn", 0xFFAA00));
        // The card uses the saved colour with full alpha, 0xFF5555 becoming 0xFFFF5555, at scale
        // 2.0.
        assertEquals(new Game.Text("Bob", 0xFFFF5555, 2.0f), Game.hud().texts.get(0));
    }

    private void mouse(int x, int y, boolean down) throws Exception { mouse.invoke(screen, x, y, down); }

    private void click(int x, int y) throws Exception {
        mouse(x, y, true);
        mouse(x, y, false);
    }

    /**
     * Field.getInt reads int fields and narrower ones only; a float or long field throws.
     */
    private int field(String name) throws Exception {
        var f = AldeLinScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(screen);
    }
}
