// Stand-in for Minecraft's client (MinecraftClient): only what AldeLin and the host example use.
package net.minecraft;

import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1041 window = new class_1041();

    /** The player; null while not in a world. */
    public class_746 field_1724;
    /** The world; null while not in a world. */
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    /** The open screen, or null. */
    public class_437 field_1755;
    public final class_309 field_1774 = new class_309();
    /** The multiplayer server joined; null in singleplayer. */
    public class_642 serverEntry;
    /** The connection to that server; null in singleplayer. */
    public class_634 networkHandler;

    public static class_310 method_1551() { return INSTANCE; }

    public class_1041 method_22683() { return window; }
    public class_642 method_1558() { return serverEntry; }
    public class_634 method_1562() { return networkHandler; }

    /** Closes the open screen (its removed hook runs) and opens the given one, sized to the window. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; the host calls it on its thread every tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
