package host;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.*;

/** The test side of the host: the mod started from its fabric.mod.json, a player who records what
 * the mod tells them, and a draw context that records what the mod draws. */
final class Game {
    static final class_310 client = class_310.method_1551();

    /** Chat lines sent to the player, action-bar lines marked, § codes left out. */
    static final class Player extends class_746 {
        final List<String> said = new ArrayList<>();

        Player(String name, float pitch) {
            super(name, 0, class_638.GROUND_Y, 0);
            this.pitch = pitch;
        }

        @Override public void method_7353(class_2561 message, boolean actionBar) {
            said.add((actionBar ? "[action bar] " : "") + class_5250.plain(message.getString()));
        }
    }

    record Text(String text, int color, float scale) {}

    /** Records each text with its colour and scale, and counts the fills. */
    static final class Ctx extends class_332 {
        final List<Text> texts = new ArrayList<>();
        int fills;

        Ctx() { super(new BufferedImage(854, 480, BufferedImage.TYPE_INT_RGB)); }

        @Override public void method_25294(int x1, int y1, int x2, int y2, int color) { fills++; }
        @Override public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
            texts.add(new Text(text.getString(), color, method_51448().m00()));
        }

        List<String> strings() { return texts.stream().map(Text::text).toList(); }
    }

    /** Starts the mod with a default config and puts the player into the overworld. */
    static Player start(String server, float pitch) throws Exception {
        Files.deleteIfExists(Path.of(System.getProperty("fabric.gameDir"), "config", "aldelin.json"));
        HostExample.loadMod();
        Player player = new Player("Alex", pitch);
        HostExample.join(player, server, "minecraft:overworld");
        return player;
    }

    /** One client tick as the host runs it. */
    static void tick() {
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** A key pressed or released, then a tick. */
    static void key(int key, boolean down) {
        class_304.setKey(key, down);
        tick();
    }

    /** Renders the HUD into a recording context. */
    static Ctx hud() {
        Ctx ctx = new Ctx();
        new class_329().method_1753(ctx, new class_9779() {});
        return ctx;
    }
}
