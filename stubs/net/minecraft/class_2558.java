// Stand-in for Minecraft's ClickEvent: only opening a URL.
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    final class class_10608 implements class_2558 {
        public final URI uri;

        public class_10608(URI uri) { this.uri = uri; }
    }
}
