// Stand-in for Minecraft's MutableText: literal content, appended siblings, a style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) { this.content = content; }

    /** Colour formatting is not shown by this stand-in. */
    public class_5250 method_27692(class_124 formatting) { return this; }
    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> styler) { style = styler.apply(style); return this; }

    /** The URL a click on this text or a sibling opens, or null. */
    public String link() {
        if (style.clickEvent instanceof class_2558.class_10608 open) return open.uri.toString();
        for (class_2561 s : siblings) {
            String link = s instanceof class_5250 m ? m.link() : null;
            if (link != null) return link;
        }
        return null;
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(content);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    /** The text without its § formatting codes. */
    public static String plain(String s) { return s.replaceAll("§.", ""); }
}
