// Stand-in for Minecraft's ClientPlayNetworkHandler: the server's player list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;

public class class_634 {
    public final Collection<class_640> players = new ArrayList<>();

    public Collection<class_640> method_2880() { return players; }
}
