/*
 * Client-side entry point that registers two key bindings, a client command tree and a HUD
 * renderer, then drives everything else from one end-of-tick callback. Each tick while a player
 * exists, it works out a short server name, (re)connects the TeamClient on a background thread
 * when it is disconnected or the server changed, and starts a version check every ten minutes. The
 * ping key is tracked as press and release across ticks: a short tap pings the player's own block,
 * and a long hold raycasts a target that the release then pings. sendPing resolves a location name
 * and colour, stores the ping locally, plays a sound, sends it to the team, and prints a coloured
 * chat line.
 */
package com.aldelin.client;

import com.aldelin.AldeLin;
import com.aldelin.screen.AldeLinScreen;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import client.team.ModConfig;
import client.team.Mine;
import client.team.MineRegistry;
import client.team.TeamClient;
import client.team.PingOverlay;
import client.team.PingTrails;
import client.team.Ping;
import client.team.PingManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5250;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class AldeLinClient implements ClientModInitializer {
    /**
     * Assigned once in onInitializeClient and read by the tick callback; both are static, so a
     * second instance would overwrite them.
     */
    private static class_304 pingKey;
    private static class_304 teamKey;
    /**
     * Never read or written by the code shown here.
     */
    private long lastHeartbeatTime = 0;
    /**
     * Starts as null, so the first computed server name always counts as a change and forces a
     * connection attempt.
     */
    private String lastServerName = null;
    /**
     * Time of the last connection attempt, in epoch ms. It is not reset when the player leaves, so
     * retry spacing carries across sessions.
     */
    private long lastAttemptTime = 0;
    private static final long initialRetryDelay = 5000;  
    private static final long retryDelay = 10000;
    /**
     * Zero means no session is in progress. It is set on the first tick with a player and cleared
     * on the first tick without one.
     */
    private long sessionStartTime = 0;

    /**
     * Edge-detection state for the ping key. The tick loop compares it with the live key state to
     * spot press and release transitions.
     */
    private boolean pingKeyHeld = false;
    private long pingKeyPressTime = 0;

    /**
     * Compared by exact string equality with the "version" field of the remote JSON, so "3.2" and
     * "3.2.0" count as different.
     */
    public static final String modVersion = "3.2";
    /**
     * The system property "aldelin.versionUrl" overrides the default, which lets the check target
     * another endpoint without a rebuild.
     */
    private static final String VERSION_URL = System.getProperty("aldelin.versionUrl", "http://updates.example:8081/version.json");
    private static final long VERSION_CHECK_INTERVAL = 10 * 60 * 1000; // 10 minutes in ms
    private long lastVersionCheck = 0;

    /**
     * Both keys share the single category id "aldelin:main".
     */
    private static final class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655(AldeLin.MOD_ID, "main"));
    /**
     * Opened by the clickable "Update here!" part of the outdated-version chat message.
     */
    private static final String MODRINTH_URL = "https://modrinth.com/mod/aldelin";

    @Override
    public void onInitializeClient() {
        // Registered through KeyBindingHelper so the binding appears in the controls screen; V is
        // only the default and players can rebind it.
        pingKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.aldelin.ping",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_V,
                KEY_CATEGORY
        ));

        teamKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.aldelin.team",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_U,
            KEY_CATEGORY
        ));

        // This tick callback runs even when no player exists, so every block below that touches
        // the player checks field_1724 itself.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Connect to the team server while in-game when not connected or the server changed
            if (client.field_1724 != null) {
                String playerName = client.field_1724.method_5477().getString();             
                // Stays "singleplayer" when method_1558() is null. Otherwise the lowercased
                // address is matched against two fixed substrings to give "prisons" or "sky", and
                // any other address is used as-is.
                String serverName = "singleplayer";
                if (client.method_1558() != null) {
                    String address = client.method_1558().field_3761.toLowerCase();
                    if (address.contains("cosmicprisons")) {
                        serverName = "prisons";
                    } else if (address.contains("cosmicsky")) {
                        serverName = "sky";
                    } else {
                        serverName = address;
                    }
                }
                // Changing server makes the connect branch fire again even while TeamClient still
                // reports itself connected. This is still gated by the grace period and retry
                // spacing.
                boolean serverChanged = !serverName.equals(lastServerName);
                long currentTime = System.currentTimeMillis();
                
                // Initialize session time when player joins
                if (sessionStartTime == 0) {
                    sessionStartTime = currentTime;
                }

                // Use shorter delay for first attempt, standard delay for retries
                long currentRetryDelay = (lastAttemptTime == 0) ? initialRetryDelay : retryDelay;
                
                // Add 5-second grace period after joining before allowing connection attempts
                boolean gracePeriodElapsed = (currentTime - sessionStartTime) >= 5000;
                // lastAttemptTime starts at 0, so the first attempt is held back only by the 5 s
                // grace period. After that, attempts are at least 10 s apart. Example: joining at
                // t=0 allows an attempt at t=5000; if it fails, the next comes at t=15000 or
                // later.
                boolean shouldAttemptConnection = gracePeriodElapsed && (currentTime - lastAttemptTime >= currentRetryDelay);
                
                if ((!TeamClient.getInstance().isConnected() || serverChanged) && shouldAttemptConnection) {
                    // Both fields are updated before the thread starts, so later ticks see the
                    // attempt at once and do not start overlapping connects while this one is
                    // still running.
                    lastAttemptTime = currentTime;
                    lastServerName = serverName;
                    final String serverForCheck = serverName;
                    // connect runs off the client thread so a slow network call cannot stall the
                    // game loop; playerName and serverForCheck are captured as effectively-final
                    // copies.
                    new Thread(() -> TeamClient.getInstance().connect(playerName, serverForCheck)).start();
                }

                // Version check every 10 minutes, only when in game
                // lastVersionCheck is set before the thread starts, so a failed check is not
                // retried until the next 10-minute window.
                if (client.field_1724 != null && currentTime - lastVersionCheck >= VERSION_CHECK_INTERVAL) {
                    // Recorded before the request, so a slow or failed check is not retried on the
                    // following ticks.
                    lastVersionCheck = currentTime;
                    new Thread(() -> checkVersion(client)).start();
                }
            }

            // Reset session state when the player is gone
            if (client.field_1724 == null) {
                // Clearing these three makes the next join start a fresh grace period and an
                // immediate version check, and lets the up-to-date notice show again.
                sessionStartTime = 0;
                versionNotified = false;
                lastVersionCheck = 0;
            }

            // Open the team screen
            while (teamKey.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new AldeLinScreen(null));
                }
            }

            boolean currentPingKeyState = pingKey.method_1434();
            
            // Rising edge: remember when the key went down, so the release can measure how long it
            // was held.
            if (currentPingKeyState && !pingKeyHeld) {
                pingKeyHeld = true;
                pingKeyPressTime = System.currentTimeMillis();
            }
            else if (!currentPingKeyState && pingKeyHeld) {
                pingKeyHeld = false;
                // Quick tap means the key was released before the configured hold time. Example:
                // with a hold time of 300 ms, a release 200 ms after the press is a tap.
                boolean quickTap = (System.currentTimeMillis() - pingKeyPressTime) < ModConfig.getInstance().getHoldTimeMs();
                class_2338 realTarget = PingManager.getInstance().getTarget();
                // The target is read and then cleared before sending, so a stale target cannot
                // carry over into the next press.
                PingManager.getInstance().clearTarget();

                // A tap, or a hold that never produced a target, pings the block the player stands
                // in instead.
                if (quickTap || realTarget == null) {
                    if (client.field_1724 != null) {
                        // Send ping
                        sendPing(client, client.field_1724.method_24515());
                    }
                } else {
                    // Send ping
                    sendPing(client, realTarget);
                }
            }

            // While the key is held in-game with no screen open, the target is refreshed every
            // tick once the hold time is reached, and kept clear before then. A hold that starts
            // while a screen is open sets no target, so the release falls back to the player's own
            // block.
            if (pingKeyHeld && client.field_1724 != null && client.field_1687 != null && client.field_1755 == null) {
                boolean isHolding = (System.currentTimeMillis() - pingKeyPressTime) >= ModConfig.getInstance().getHoldTimeMs();
                if (isHolding) {
                    PingManager.getInstance().setTarget(getTargetBlockPos(client));
                } else {
                    PingManager.getInstance().clearTarget();
                }
            }         
        });

        // Commands are client-side only. Both leaves return 1 as the brigadier success result.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Usage is /aldelin mine set <name> <x> <z> and /aldelin mine list. The name
            // is parsed with word(), so it cannot contain spaces.
            dispatcher.register(ClientCommandManager.literal("aldelin")
                .then(ClientCommandManager.literal("mine")
                    .then(ClientCommandManager.literal("set")
                        .then(ClientCommandManager.argument("name", StringArgumentType.word())
                            .then(ClientCommandManager.argument("x", IntegerArgumentType.integer())
                                .then(ClientCommandManager.argument("z", IntegerArgumentType.integer())
                                    .executes(ctx -> {
                                        String name = StringArgumentType.getString(ctx, "name");
                                        int x = IntegerArgumentType.getInteger(ctx, "x");
                                        int z = IntegerArgumentType.getInteger(ctx, "z");
                                        // The command only forwards the values; how an unknown or
                                        // existing name is handled is up to
                                        // MineRegistry.updateMine.
                                        MineRegistry.getInstance().updateMine(name, x, z);
                                        ctx.getSource().sendFeedback(class_2561.method_43470("[AldeLin] Mine '" + name + "' set to " + x + ", " + z).method_27692(class_124.field_1060));
                                        return 1;
                                    })
                                )
                            )
                        )
                    )
                    .then(ClientCommandManager.literal("list")
                    .executes(ctx -> {
                        ctx.getSource().sendFeedback(class_2561.method_43470("[AldeLin] Mines:").method_27692(class_124.field_1054));
                        // Prints one line per mine in the order getMines returns them, after the
                        // header line.
                        for (Mine mine : MineRegistry.getInstance().getMines()) {
                            ctx.getSource().sendFeedback(class_2561.method_43470("  " + mine.getDisplayName() + " -> " + mine.x + ", " + mine.z).method_27692(class_124.field_1068));
                        }
                        return 1;
                    })
                )
            ));
        });

        AldeLin.LOGGER.info("AldeLin client initialized!");

        // PingOverlay draws during every HUD render, separately from the tick logic above. Trails
        // are drawn first, so the cards sit on top of them.
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> {
            // Trails are skipped entirely when the beam option is off; the overlay always renders.
            if (ModConfig.getInstance().isBeamEnabled()) PingTrails.render(drawContext, 1.0f);
            PingOverlay.render(drawContext, tickCounter);
        });
    }

    /**
     * Shared between the tick thread, which resets it when the player leaves, and the runnable
     * queued by checkVersion, which sets it.
     */
    private boolean versionNotified = false;

    /**
     * Runs on a background thread started from the tick loop. Network and JSON parsing happen
     * there, and only the chat output is handed back to the client thread through client.execute.
     */
    private void checkVersion(class_310 client) {
        try {
            // Both the connect timeout and the request timeout are 5 s, so a dead endpoint ties up
            // this background thread for about that long per phase rather than indefinitely.
            HttpClient httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .build();
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(VERSION_URL))
                .timeout(Duration.ofSeconds(5))
                .GET()
                .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Any non-200 status, or a body without a "version" key, ends the check quietly with
            // no chat message.
            if (response.statusCode() != 200) return;
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(response.body(), JsonObject.class);
            if (!json.has("version")) return;
            String latestVersion = json.get("version").getAsString().trim();
            boolean upToDate = latestVersion.equals(modVersion);

            // The player may have left while the request was in flight, so the queued task checks
            // field_1724 again before printing.
            client.execute(() -> {
                if (client.field_1724 == null) return;
                if (upToDate) {
                    // The up-to-date notice shows once per session. The outdated notice repeats
                    // on every 10-minute check.
                    if (!versionNotified) {
                        versionNotified = true;
                        client.field_1724.method_7353(
                            class_2561.method_43470("§a§l(!)§a AldeLin up to date! §7(Version: §a" + modVersion + "§7)"),
                            false
                        );
                    }
                } else {
                    // Setting the flag here also stops a later up-to-date result in the same
                    // session from printing its notice.
                    versionNotified = true;
                    class_5250 msg = class_2561.method_43470("§c§l(!)§c AldeLin version outdated! §7(Current: §c" + modVersion + "§7, Latest: §a" + latestVersion + "§7) ");
                    msg.method_10852(class_2561.method_43470("§b§nUpdate here!")
                        .method_27694(style -> style.method_10958(new class_2558.class_10608(URI.create(MODRINTH_URL))).method_30938(true)));
                    client.field_1724.method_7353(msg, false);
                }
            });
        } catch (Exception e) {
            // Fail silently
            AldeLin.LOGGER.debug("[AldeLin] Version check failed: {}", e.getMessage());
        }
    }

    /**
     * Rejects the ping with an action-bar message in singleplayer or when the player has no team.
     * Otherwise it resolves a location label and colour in three tiers: a named location from the
     * dimension id, then the nearest "Badlands:" mine in badlands dimensions, then the nearest
     * registered mine.
     */
    private void sendPing(class_310 client, class_2338 targetPos) {

        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.method_1558() == null) {
            client.field_1724.method_7353(
                class_2561.method_43470("[AldeLin] Pings only work on multiplayer servers.").method_27692(class_124.field_1061),
                true
            );
            return;
        }

        if (!TeamClient.getInstance().hasTeam()) {
            client.field_1724.method_7353(class_2561.method_43470("[AldeLin] You are not in a team! Press U to create or join one.").method_27692(class_124.field_1061), true);
            return;
        }

        // simplifyDimension gives the display label sent with the ping, while the raw id is kept
        // in dimId below for location matching.
        String dimension = simplifyDimension(client.field_1687.method_27983().method_29177().toString());
        String direction = getCompassDirection(client.field_1724.method_36454());
        float health = client.field_1724.method_6032();

        // Dimension id used to detect a named location
        String mineName = null;
        // Default grey, used whenever no location or mine is resolved; it matches colorFromCode's
        // fallback.
        int mineColor = 0xAAAAAA;
        String dimId = client.field_1687.method_27983().method_29177().toString();
        String locationName = getLocationName(dimId);
        if (locationName != null) {
            mineName = locationName;
            String colorCode = colorForLocation(locationName);
            mineColor = colorFromCode(colorCode);
        } else if (dimId.toLowerCase().contains("badlands")) {
            Mine closestMine = null;
            double minDistance = Double.MAX_VALUE;
            // Linear scan over badlands-prefixed mines only. The strict < keeps the first mine
            // found when two are equally close, and with no such mines mineName stays null.
            for (Mine mine : MineRegistry.getInstance().getMines()) {
                if (!mine.name.startsWith("Badlands:")) continue;
                double distance = mine.distanceTo(targetPos.method_10263(), targetPos.method_10260());
                if (distance < minDistance) {
                    minDistance = distance;
                    closestMine = mine;
                }
            }
            if (closestMine != null) {
                mineName = closestMine.name.trim();
                mineColor = closestMine.color;
            }
        } else {
            Mine closestMine = MineRegistry.getInstance().findNearest(targetPos.method_10263(), targetPos.method_10260());
            if (closestMine != null) {
                mineName = closestMine.name.trim();
                mineColor = closestMine.color;
            }
        }

        Ping ping = new Ping(
            UUID.randomUUID(),
            client.field_1724.method_5477().getString(),
            targetPos,
            health,
            direction,
            dimension,
            Ping.Stance.GANG,
            mineName,
            mineColor
        );

        // The ping is stored locally before it is sent, so the sender sees it at once whatever the
        // network does.
        PingManager.getInstance().addPing(ping);
        float pingVolume = ModConfig.getInstance().getPingSoundVolume();
        if (pingVolume > 0.0f) {
            // The sound is skipped at volume 0. Otherwise it plays at 1.2× the configured volume
            // with a raised pitch of 1.8.
            client.field_1724.method_5783(class_3417.field_14622.comp_349(), pingVolume * 1.2f, 1.8f);
        }
        // The team message carries x, y, z separately plus the same label and mine name; mineName
        // may be null here.
        TeamClient.getInstance().sendPing(
            targetPos.method_10263(),
            targetPos.method_10264(),
            targetPos.method_10260(),
            dimension,
            health,
            direction,
            mineName
        );

        // Colored chat message
        String mine = mineName != null ? mineName : "";
        String coords = targetPos.method_10263() + ", " + targetPos.method_10264() + ", " + targetPos.method_10260();
        String playerName = client.field_1724.method_5477().getString();
        String healthColor = healthColor(health);
        // With no mine name, the location colour is chosen from the simplified dimension label
        // instead. For example, "Nether" gives §c.
        String locationColor = colorForLocation(mine.isEmpty() ? dimension : mine);
        String playerText = healthColor + playerName;
        String healthText = healthColor + "❤ " + Math.round(health);
        String locationText = mine.isEmpty() ? locationColor + dimension : locationColor + mine;
        ModConfig cfg = ModConfig.getInstance();
        String boldCode = cfg.isChatCoordBold() ? "§l" : "";
        // The configured RGB is snapped to the nearest legacy chat colour, since the message is
        // built from § codes.
        String coordsText = nearestColorCode(cfg.getChatCoordColor()) + boldCode + "(" + coords + ")" ;
        String chatMsg = "§f§l(!)§r " + playerText + " " + healthText + "§f needs assistance at " + locationText + " " + coordsText;
        client.field_1724.method_7353(class_2561.method_43470(chatMsg), false);
    }

    /**
     * Raycasts up to 166 blocks from the eyes along the look direction, against block outlines and
     * ignoring fluids. If the hit is a block hit, that block is returned; otherwise the block
     * containing the point 83 blocks along the ray is used.
     */
    private class_2338 getTargetBlockPos(class_310 client) {
        class_243 eyePos = client.field_1724.method_33571();
        class_243 lookVec = client.field_1724.method_5828(1.0f);
        class_243 maxReach = eyePos.method_1019(lookVec.method_1021(166.0));
        class_239 hit = client.field_1687.method_17742(new class_3959(eyePos, maxReach, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, client.field_1724));
        if (hit.method_17783() == class_239.class_240.field_1332) {
            return ((class_3965)hit).method_17777();
        }
        // Each axis of the fallback point is floored to the block it lies in.
        class_243 fallback = eyePos.method_1019(lookVec.method_1021(83.0));
        // Math.floor is required instead of a plain int cast: -0.5 must become block -1, but (int)
        // would truncate it to 0.
        return new class_2338((int)Math.floor(fallback.field_1352), (int)Math.floor(fallback.field_1351), (int)Math.floor(fallback.field_1350));
    }

    /**
     * Finds the nearest of the 16 legacy chat colours by squared RGB distance. Example: 0x808080
     * gives r=g=b=128; Gray scores 3·42²=5292 and Dark Gray 3·43²=5547, so "§7" wins.
     */
    private static String nearestColorCode(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        int[][] vanillaColors = {
            {0, 0, 0},       // 0: Black
            {0, 0, 170},     // 1: Dark Blue
            {0, 170, 0},     // 2: Dark Green
            {0, 170, 170},   // 3: Dark Aqua
            {170, 0, 0},     // 4: Dark Red
            {170, 0, 170},   // 5: Dark Purple
            {255, 170, 0},   // 6: Gold
            {170, 170, 170}, // 7: Gray
            {85, 85, 85},    // 8: Dark Gray
            {85, 85, 255},   // 9: Blue
            {85, 255, 85},   // a: Green
            {85, 255, 255},  // b: Aqua
            {255, 85, 85},   // c: Red
            {255, 85, 255},  // d: Light Purple
            {255, 255, 85},  // e: Yellow
            {255, 255, 255}  // f: White
        };

        String[] colorCodes = {
            "§0", "§1", "§2", "§3", "§4", "§5", "§6", "§7",
            "§8", "§9", "§a", "§b", "§c", "§d", "§e", "§f"
        };

        int nearestIndex = 0;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i < vanillaColors.length; i++) {
            int colorR = vanillaColors[i][0];
            int colorG = vanillaColors[i][1];
            int colorB = vanillaColors[i][2];

            double distance = Math.pow(r - colorR, 2) + 
                            Math.pow(g - colorG, 2) + 
                            Math.pow(b - colorB, 2);

            // Strict < means the earlier entry in the table wins a tie.
            if (distance < minDistance) {
                minDistance = distance;
                nearestIndex = i;
            }
        }

        return colorCodes[nearestIndex];
    }

    /**
     * Thresholds are strict. Health 15 gives green, exactly 14 gives yellow, and exactly 7 gives
     * red.
     */
    private static String healthColor(float health) {
        if (health > 14) return "§a";
        if (health > 7) return "§e";
        return "§c";
    }

    /**
     * Index 1 is the code letter, because '§' is a single Java char. Null, short or unknown codes
     * all give grey 0xAAAAAA.
     */
    private static int colorFromCode(String code) {
        if (code == null || code.length() < 2) return 0xAAAAAA;
        switch (code.charAt(1)) {
            case '0': return 0x000000;
            case '1': return 0x0000AA;
            case '2': return 0x00AA00;
            case '3': return 0x00AAAA;
            case '4': return 0xAA0000;
            case '5': return 0xAA00AA;
            case '6': return 0xFFAA00;
            case '7': return 0xAAAAAA;
            case '8': return 0x555555;
            case '9': return 0x5555FF;
            case 'a': return 0x55FF55;
            case 'b': return 0x55FFFF;
            case 'c': return 0xFF5555;
            case 'd': return 0xFF55FF;
            case 'e': return 0xFFFF55;
            case 'f': return 0xFFFFFF;
            default:  return 0xAAAAAA;
        }
    }

    /**
     * Checks run in order, so the first match wins. Example: "Diamond Outpost" hits "outpost"
     * before "diamond" and comes out §7; "Iron Facility" hits "facility" and comes out §5.
     */
    private static String colorForLocation(String loc) {
        if (loc == null || loc.isEmpty()) return "§7"; 
        String l = loc.toLowerCase();

        // Registry names like "Badlands:..." get ore-based colours here, before the generic
        // "badlands" rule below can turn them red.
        if (l.startsWith("badlands:")) {
            if (l.contains("diamond")) return "§b"; 
            if (l.contains("gold"))    return "§6"; 
            if (l.contains("iron"))    return "§7"; 
            return "§7";
        }

        if (l.contains("koth") || l.contains("badlands"))                           return "§c"; 
        if (l.contains("lms"))                                                    return "§c"; 
        if (l.contains("nether") || l.contains("pit"))                              return "§c"; 
        if (l.contains("demonic") || l.contains("abyss"))                         return "§4";
        // The "end" check is a plain substring match, so any later label containing those letters
        // also lands here as §5.
        if (l.contains("ruins") || l.contains("wasteland") || l.contains("facility") || l.contains("end"))
                                                                                    return "§5";

        if (l.contains("cosmo"))                                                    return "§6";
        if (l.contains("hero"))                                                       return "§b";
        if (l.contains("trainee"))                                                    return "§a";

        if (l.contains("stronghold"))                                                 return "§e";
        if (l.contains("outpost"))                                                    return "§7";

        if (l.contains("diamond"))                                                    return "§b"; 
        if (l.contains("emerald"))                                                    return "§2"; 
        if (l.contains("gold"))                                                       return "§6"; 
        if (l.contains("lapis"))                                                      return "§9"; 
        if (l.contains("redstone"))                                                   return "§c"; 
        if (l.contains("iron") || l.contains("coal") || l.contains("stone"))        return "§7";
        if (l.contains("skyblock") || l.contains("lake") || l.contains("overworld")) return "§a";

        return "§7";
    }

    private static String getLocationName(String dimName) {
        // The pattern strips a trailing "_" plus a lowercase-hex UUID so that instanced dimensions
        // match. More specific ids are tested before their prefixes; for example
        // "adventure_ruins_facility" must come before "adventure_ruins", or it would be named
        // "Abandoned Ruins".
        String name = dimName.replaceAll("_[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$", "").toLowerCase();

        if (name.contains("realm_lake"))                    return "Lake Realm";
        if (name.contains("skyblock_world"))                return "Skyblock Island";
        if (name.contains("adventure_ruins_facility"))      return "Chain Facility";
        if (name.contains("adventure_ruins"))               return "Abandoned Ruins";
        if (name.contains("adventure_wasteland_facility"))  return "Iron Facility";
        if (name.contains("adventure_wasteland"))           return "Lost Wasteland";
        if (name.contains("adventure_demonic_realm_facility")) return "Diamond Facility";
        if (name.contains("adventure_demonic_realm"))       return "Demonic Realm";
        if (name.contains("adventure_abyss"))               return "Abyss";
        if (name.contains("koth_world"))                    return "KoTH"; 
        if (name.contains("outpost_stone"))                 return "Stone Outpost";
        if (name.contains("outpost_iron"))                  return "Iron Outpost";
        if (name.contains("outpost_diamond"))               return "Diamond Outpost";
        if (name.contains("world_lms"))                     return "LMS";
        if (name.contains("outpost_trainee"))               return "Trainee Outpost";
        if (name.contains("outpost_hero"))                  return "Hero Outpost";
        if (name.contains("outpost_cosmonaut"))             return "Cosmo Outpost";
        if (name.contains("pvp"))                           return "Pit";
        if (name.contains("stronghold"))                    return "Stronghold";
        if (name.contains("koth"))                          return "KoTH";
        if (name.contains("cell_plot_citizen"))             return "Citizen Plot";
        if (name.contains("cell_plot_merchant"))            return "Merchant Plot";
        if (name.contains("cell_plot_king"))                return "King Plot";

        // Null makes sendPing fall back to mine-registry lookups.
        return null;
    }

    private static String simplifyDimension(String dim) {
        if (dim.contains("overworld")) return "Overworld";
        if (dim.contains("the_nether"))  return "Nether";
        if (dim.contains("the_end"))    return "End";

        // For any other dimension, the namespace is dropped at the first colon, so "ns:mine_a"
        // becomes "mine_a"; an id without a colon is returned unchanged.
        if (dim.contains(":")) return dim.substring(dim.indexOf(':') + 1);
        return dim;
    }

    /**
     * Normalises yaw into [0, 360) and maps it to eight 45° sectors centred on multiples of 45,
     * where 0° is South. Example: yaw -90 gives -90 % 360 = -90, plus 360 makes 270, which falls
     * below 292.5 and returns "East"; yaw 450 becomes 90, which is "West".
     */
    private static String getCompassDirection(float yaw) {
        float y = yaw % 360;
        if (y < 0) y += 360;

        if (y >= 337.5 || y < 22.5) return "South";
        if (y < 67.5)  return "South-West";
        if (y < 112.5) return "West";
        if (y < 157.5) return "North-West";
        if (y < 202.5) return "North";
        if (y < 247.5) return "North-East";
        if (y < 292.5) return "East";
        return "South-East";
    }
}
