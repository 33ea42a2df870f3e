// Stand-in for Minecraft's Style: only the click event.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    final class_2558 clickEvent;

    private class_2583(class_2558 clickEvent) { this.clickEvent = clickEvent; }

    public class_2583 method_10958(class_2558 event) { return new class_2583(event); }

    /** Underlining is not shown by this stand-in. */
    public class_2583 method_30938(Boolean underline) { return this; }
}
