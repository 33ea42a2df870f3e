// Host example: stands in for Fabric Loader and the Minecraft client, doing the host's part and no more.
package host;

import static org.lwjgl.glfw.GLFW.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

/**
 * Loads the mod from its fabric.mod.json (mixins are not applied) and plays the game around it: a
 * player in a flat world, a GLFW window for keys and the mouse, chat on standard input, 20 ticks a
 * second with the HUD and the open screen drawn into a picture that F2 saves.
 */
public final class HostExample {
    private static final String USAGE = "options: [--name NAME] [--server ADDRESS] [--dimension ID]"
        + " [--pos X Y Z] [--look YAW PITCH] [--health HP]";
    private static final Queue<String> chat = new ConcurrentLinkedQueue<>();
    private static volatile BufferedImage lastFrame;

    // ── Loader ────────────────────────────────────────────────────────────────

    /** Runs the "main" entrypoints of fabric.mod.json on the classpath, then the "client" ones. */
    public static void loadMod() throws Exception {
        JsonObject entrypoints;
        try (Reader r = new InputStreamReader(HostExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (String kind : new String[] {"main", "client"}) {
            if (!entrypoints.has(kind)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                // Each entry is read as a plain class name; Fabric Loader also accepts object
                // entries with an adapter and a value, and Class::member references, which fail
                // here.
                Object o = Class.forName(e.getAsString()).getDeclaredConstructor().newInstance();
                if (kind.equals("main")) ((ModInitializer) o).onInitialize();
                else ((ClientModInitializer) o).onInitializeClient();
            }
        }
    }

    /** The client command dispatcher, built from ClientCommandRegistrationCallback as Fabric API does. */
    public static CommandDispatcher<FabricClientCommandSource> commands() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {});
        return dispatcher;
    }

    // ── Game ──────────────────────────────────────────────────────────────────

    /** Puts the player into a flat world of the dimension, on the server (null = singleplayer). */
    public static void join(class_746 player, String server, String dimension) {
        class_310 client = class_310.method_1551();
        if (server != null) {
            client.serverEntry = new class_642(server);
            client.networkHandler = new class_634();
            client.networkHandler.players.add(new class_640(new GameProfile(UUID.randomUUID(), player.method_5477().getString())));
        }
        client.field_1687 = new class_638(class_2960.method_60654(dimension));
        client.field_1724 = player;
    }

    public static void main(String[] args) throws Exception {
        String name = "Player", server = null, dimension = "minecraft:overworld";
        double[] pos = {0, 64, 0};
        float yaw = 0, pitch = 0, health = 20;
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--name" -> name = args[++i];
                    case "--server" -> server = args[++i];
                    case "--dimension" -> dimension = args[++i];
                    case "--pos" -> { for (int k = 0; k < 3; k++) pos[k] = Double.parseDouble(args[++i]); }
                    case "--look" -> { yaw = Float.parseFloat(args[++i]); pitch = Float.parseFloat(args[++i]); }
                    case "--health" -> health = Float.parseFloat(args[++i]);
                    default -> throw new IllegalArgumentException(args[i]);
                }
            }
        } catch (RuntimeException e) {
            System.err.println(USAGE);
            System.exit(2);
        }
        loadMod();
        class_746 player = new class_746(name, pos[0], pos[1], pos[2]);
        player.yaw = yaw;
        player.pitch = pitch;
        player.health = health;
        join(player, server, dimension);
        run(commands(), name);
    }

    // ── Window and ticks ──────────────────────────────────────────────────────

    private static void run(CommandDispatcher<FabricClientCommandSource> commands, String name) throws Exception {
        class_310 client = class_310.method_1551();
        class_1041 win = client.method_22683();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(chat::add));
        reader.setDaemon(true);
        reader.start();

        glfwInitHint(GLFW_PLATFORM, System.getenv("DISPLAY") == null ? GLFW_PLATFORM_NULL : GLFW_PLATFORM_X11);
        if (!glfwInit()) throw new IllegalStateException("GLFW could not start");
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        long window = glfwCreateWindow(win.width, win.height, "AldeLin host example", 0, 0);
        if (window == 0) throw new IllegalStateException("GLFW could not open a window");
        win.handle = window;

        // Minecraft passes every pressed or repeated key to the open screen; here only Escape and
        // Backspace reach it, and repeats are dropped.
        glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
            class_437 screen = client.field_1755;
            if (action == GLFW_RELEASE) class_304.setKey(key, false);
            else if (action != GLFW_PRESS) return;
            else if (key == GLFW_KEY_F2) screenshot();
            else if (screen == null) class_304.setKey(key, true);
            else if (key == GLFW_KEY_ESCAPE || key == GLFW_KEY_BACKSPACE) screen.keyPressed(key);
        });
        glfwSetCharCallback(window, (w, codepoint) -> {
            if (client.field_1755 != null) client.field_1755.charTyped((char) codepoint);
        });
        // Only presses reach the screen, in raw window pixels; Minecraft also sends releases and
        // scales coordinates by the GUI scale.
        glfwSetMouseButtonCallback(window, (w, button, action, mods) -> {
            double[] x = new double[1], y = new double[1];
            glfwGetCursorPos(w, x, y);
            if (action == GLFW_PRESS && client.field_1755 != null) client.field_1755.mouseClicked(x[0], y[0]);
        });
        glfwSetScrollCallback(window, (w, h, v) -> {
            double[] x = new double[1], y = new double[1];
            glfwGetCursorPos(w, x, y);
            if (client.field_1755 != null) client.field_1755.method_25401(x[0], y[0], h, v);
        });

        FabricClientCommandSource source = msg -> System.out.println("[feedback] " + class_5250.plain(msg.getString()));
        class_9779 tickCounter = new class_9779() {};
        long next = System.nanoTime();
        // Minecraft renders frames apart from ticks; here each tick draws exactly one frame.
        while (!glfwWindowShouldClose(window)) {
            glfwPollEvents();
            client.runTasks();
            for (String line; (line = chat.poll()) != null; ) {
                if (!line.startsWith("/")) System.out.println("<" + name + "> " + line);
                else try {
                    commands.execute(line.substring(1), source);
                } catch (CommandSyntaxException e) {
                    System.out.println("[command refused] " + e.getMessage());
                }
            }
            // Only the end-of-tick event fires; Fabric API also fires START_CLIENT_TICK before
            // each tick, which this loop never does.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            lastFrame = frame(client, window, tickCounter);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        glfwDestroyWindow(window);
        glfwTerminate();
        System.exit(0);
    }

    /** Draws a plain sky and ground, the HUD, then the open screen at the cursor. */
    private static BufferedImage frame(class_310 client, long window, class_9779 tickCounter) {
        int w = client.method_22683().width, h = client.method_22683().height;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        class_332 context = new class_332(image);
        context.method_25294(0, 0, w, h / 2, 0xFF87B5FF);
        context.method_25294(0, h / 2, w, h, 0xFF5D8C3A);
        new class_329().method_1753(context, tickCounter);
        if (client.field_1755 != null) {
            double[] x = new double[1], y = new double[1];
            glfwGetCursorPos(window, x, y);
            // Screens always get a delta of 0, where Minecraft passes the frame's partial tick.
            client.field_1755.method_25394(context, (int) x[0], (int) y[0], 0);
        }
        return image;
    }

    /** Writes the last frame to <gameDir>/screenshots/ and prints its path. */
    private static void screenshot() {
        if (lastFrame == null) return;
        try {
            Path dir = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("screenshots"));
            // Minecraft names shots to the second and adds _1, _2 on clashes; milliseconds are
            // added here instead.
            Path file = dir.resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss.SSS")) + ".png");
            ImageIO.write(lastFrame, "png", file.toFile());
            System.out.println("[screenshot] " + file.toAbsolutePath().normalize());
        } catch (Exception e) {
            System.out.println("[screenshot] failed: " + e.getMessage());
        }
    }
}
