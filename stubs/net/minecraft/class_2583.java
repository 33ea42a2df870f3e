// Stand-in for Minecraft's Style: only the click event and underline.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, false);

    final class_2558 clickEvent;
    final boolean underline;

    private class_2583(class_2558 clickEvent, boolean underline) {
        this.clickEvent = clickEvent;
        this.underline = underline;
    }

    public class_2583 method_10958(class_2558 event) { return new class_2583(event, underline); }
    public class_2583 method_30938(Boolean underline) { return new class_2583(clickEvent, underline); }
}
