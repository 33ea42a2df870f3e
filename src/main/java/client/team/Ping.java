/*
 * Immutable record of one teammate's shared position: sender id, player name, a class_2338
 * position, health, facing, dimension, stance channel, and an optional mine label with its color.
 * The constructor takes the creation time from the system clock rather than as a parameter. Both
 * age checks measure that time against ModConfig's ping lifetime, which they read on every call.
 */
package client.team;

import java.util.UUID;

import net.minecraft.class_2338;

public class Ping {
    public enum Stance { GANG, TRUCE }

    public final UUID senderId;
    public final String playerName;
    public final class_2338 position;
    public final float health;
    public final String facing;
    public final long timestamp;
    public final String dimension;
    public final Stance channel;

    public final String mineDisplay;
    public final int mineColor;

    public Ping(UUID id, String playerName, class_2338 position, float health, String facing, String dimension, Stance channel, String mineDisplay, int mineColor) {
        this.senderId = id;
        this.playerName = playerName;
        this.position = position;
        this.health = health;
        this.facing = facing;
        this.dimension = dimension;
        this.channel = channel;
        this.mineDisplay = mineDisplay;
        this.mineColor = mineColor;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isActive() {
        // Active only while the age is strictly below the lifetime. With a 10000 ms lifetime, a
        // ping is active at 9999 ms and inactive at 10000 ms.
        return System.currentTimeMillis() - timestamp < ModConfig.getInstance().getPingLifetimeMillis();
    }

    public float getAgeFraction() {
        long age = System.currentTimeMillis() - timestamp;
        // Age as a share of the lifetime, for example 5000 ms of 10000 ms gives 0.5. Nothing caps
        // it, so it passes 1 once the ping has expired.
        return (float) age / ModConfig.getInstance().getPingLifetimeMillis();
    }
}
