/*
 * Process-wide singleton that holds the shared ping list and one optional target position. New
 * pings replace earlier ones from the same player name or sender id, so each player keeps only a
 * recent entry. Reading the list prunes expired pings first. clear() resets both the pings and the
 * target.
 */
package client.team;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2338;

public class PingManager {

    private static final PingManager INSTANCE = new PingManager();
    private final List<Ping> pings = new ArrayList<>();
    private class_2338 target = null;

    private static final int MAX_PER_PLAYER = 1;

    public static PingManager getInstance() { return INSTANCE; }

    /**
     * Drops the oldest ping whose name matches the new ping, if one exists. Then it drops every
     * ping with the same sender id and appends the new ping. Starting from an empty list, each
     * name and each id therefore end up with one entry.
     */
    public void addPing(Ping ping) {
        List<Ping> playerPings = pings.stream()
            .filter(p -> p.playerName.equals(ping.playerName))
            .sorted(Comparator.comparingLong(p -> p.timestamp))
            .collect(Collectors.toList());

        if (playerPings.size() >= MAX_PER_PLAYER) {
            pings.remove(playerPings.get(0));
        }

        pings.removeIf(p -> p.senderId.equals(ping.senderId));
        pings.add(ping);
    }

    public List<Ping> getActivePings() {
        // Expired pings are removed from the stored list itself, not just left out of the result.
        // The copy lets callers iterate while later adds change the list.
        pings.removeIf(p -> !p.isActive());
        return new ArrayList<>(pings);
    }

    public void setTarget(class_2338 pos) { this.target = pos; }
    public class_2338 getTarget() { return target; }
    public void clearTarget() { this.target = null; }

    public void clear() {
        pings.clear();
        target = null;
    }
}
