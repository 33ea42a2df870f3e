/*
 * Draws the HUD layer for pings. It reads the active pings and the target from PingManager and
 * keeps only pings whose dimension maps to the same display name as the current world. It builds a
 * projection-times-rotation matrix from the camera and projects each ping's block centre, relative
 * to the camera, onto the screen. At that anchor it draws a clamped card with the player's head,
 * name, distance, health and an optional location line. If a target is set, a cross marker is
 * drawn first, so the cards paint over it. Skin lookup goes through reflection and keeps a single
 * cached result.
 */
package client.team;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.class_10799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_640;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class PingOverlay {

    /**
     * One-entry skin cache keyed by player name. It holds only the last name found, so pings from
     * different players keep replacing each other's entry.
     */
    private static class_2960 cachedSkin = null;
    private static String cachedPlayerName = null;

    public static void render(class_332 context) {
        renderPings(context, 1.0f);
    }

    public static void renderPings(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        // Returns before any drawing unless both field_1724 and field_1687 exist. It also returns
        // when the options flag field_1842 is set.
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1842) return;

        // Dimensions are compared by display name, not by raw id. Any two ids that map to the same
        // name, such as two ids both containing "overworld", count as the same world.
        String currentDimName = getDimensionName(client.field_1687.method_27983().method_29177().toString());

        List<Ping> activePings = PingManager.getInstance().getActivePings().stream()
            .filter(p -> p.dimension != null && getDimensionName(p.dimension).equalsIgnoreCase(currentDimName))
            .collect(Collectors.toList());

        class_2338 target = PingManager.getInstance().getTarget();

        // There is nothing to draw without both visible pings and a target. Skipping here avoids
        // building the matrices.
        if (activePings.isEmpty() && target == null) return;

        class_327 tr = client.field_1772;
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();

        class_4184 camera = client.field_1773.method_19418();
        double camX = camera.method_71156().field_1352;
        double camY = camera.method_71156().field_1351;
        double camZ = camera.method_71156().field_1350;

        float yaw = (float)Math.toRadians(camera.method_19330());
        float pitch = (float)Math.toRadians(camera.method_19329());
        float fov = (float)Math.toRadians(client.field_1690.method_41808().method_41753());

        // The view matrix only rotates, by pitch and then by yaw plus π. No translation is needed
        // because every point is already made relative to the camera position before it is
        // transformed.
        Matrix4f proj = new Matrix4f().perspective(fov, (float)width / height, 0.05f, 1000f);
        Matrix4f view = new Matrix4f().rotationX(pitch).rotateY((float) Math.PI + yaw);
        Matrix4f vp = new Matrix4f(proj).mul(view);

        if (target != null) {
            renderTargetMarker(context, client, vp, camX, camY, camZ, width, height, tr);
        }

        for (Ping ping : activePings) {
            // Adding 0.5 aims at the centre of the block rather than its corner.
            float dx = (float)(ping.position.method_10263() + 0.5 - camX);
            float dy = (float)(ping.position.method_10264() + 0.5 - camY);
            float dz = (float)(ping.position.method_10260() + 0.5 - camZ);

            Vector4f projected = vp.transform(new Vector4f(dx, dy, dz, 1f));

            int sx, sy;
            int edgePadding = 20;

            // A w of zero or less means the point is at or behind the camera plane, so the card is
            // pinned to the top edge. Dividing by a negative w mirrors x, which is why the sign is
            // flipped. An x below 0.3 in magnitude, or an exactly zero w, gives the top centre.
            // Otherwise the card goes to the top-right or top-left corner on the side of the
            // flipped x.
            if (projected.w <= 0) {
                float ndcX = 0;
                if (projected.w < 0) {
                    ndcX = -(projected.x / projected.w);
                }

                if (Math.abs(ndcX) < 0.3f) {
                    sx = width / 2;
                    sy = edgePadding;
                } else if (ndcX >= 0) {
                    sx = width - edgePadding;
                    sy = edgePadding;
                } else {
                    sx = edgePadding;
                    sy = edgePadding;
                }
            } else {
                // Y is negated because screen rows grow downward. Example: an x of 0.5 on an 800
                // px wide screen gives (1.5 / 2) × 800 = 600. The result is then clamped to 20 px
                // inside each edge, so off-screen pings stick to the border.
                float screenX = projected.x / projected.w;
                float screenY = -projected.y / projected.w;

                sx = Math.round((screenX + 1f) / 2f * width);
                sy = Math.round((screenY + 1f) / 2f * height);

                sx = Math.max(edgePadding, Math.min(width - edgePadding, sx));
                sy = Math.max(edgePadding, Math.min(height - edgePadding, sy));
            }

            float age = ping.getAgeFraction();
            // Fades linearly over the last 20% of the lifetime. An age of 0.9 gives 255 × (1 − 0.1
            // / 0.2) = 127. Ages of 1 or more clamp to 0.
            int alpha = age > 0.8 ? Math.max(0, (int)(255.0f * (1.0f - (age - 0.8f) / 0.2f))) : 255;
            // Cards that are almost transparent are skipped, along with their skin lookup.
            if (alpha <= 5) continue;

            // Horizontal distance only, since height difference is ignored. Because of %.0f
            // rounding, 999.6 shows as "1000m", while 1000 and above switch to kilometres, such as
            // "1.2km".
            double distance = Math.sqrt(dx * dx + dz * dz);
            String distStr;
            if (distance < 1000) {
                distStr = String.format("%.0fm", distance);
            } else {
                distStr = String.format("%.1fkm", distance / 1000.0);
            }

            ModConfig config = ModConfig.getInstance();
            int hpColor;
            // The health bands are above 14, above 7, and the rest. A health of exactly 14 uses
            // the half color, and exactly 7 uses the low color.
            if (ping.health > 14f) {
                hpColor = (alpha << 24) | config.getColorHpFull();
            } else if (ping.health > 7f) {
                hpColor = (alpha << 24) | config.getColorHpHalf();
            } else {
                hpColor = (alpha << 24) | config.getColorHpLow();
            }
            // The fade alpha goes in the top byte, with the configured color supplying the lower
            // bits.
            int nameColor  = (alpha << 24) | config.getColorName();
            int labelColor = (alpha << 24) | config.getColorDistance();

            String nameText = ping.playerName;
            String row2     = distStr + "  ♥ " + String.format("%.1f", ping.health);

            float scale    = ModConfig.getInstance().getTextScale();
            // Layout at scale 1: the head is 24 px, each line is 10 px, and two lines give 2 × 10
            // + 1 = 21 px of text. The box is then the larger value, 24 px tall. A location line
            // adds one more line height plus its spacing.
            int headSize   = Math.round(24f * scale);
            int gap        = 3;
            int textWidth  = Math.round(Math.max(tr.method_1727(nameText), tr.method_1727(row2)) * scale);
            int lineHeight = Math.round(10f * scale);
            int linesCount = 2 + (ping.mineDisplay != null ? 1 : 0);
            int textBlockH = linesCount * lineHeight + Math.round((linesCount - 1) * scale);
            int boxH       = Math.max(headSize, textBlockH);
            int boxW       = headSize + gap + textWidth;

            // The box is centred on the anchor, then kept 2 px inside the sides and 4 px inside
            // the top and bottom.
            int boxX = sx - boxW / 2;
            int boxY = sy - boxH / 2;

            boxX = Math.max(2, Math.min(width - boxW - 2, boxX));
            boxY = Math.max(4, Math.min(height - boxH - 4, boxY));

            int iconX    = boxX;
            int iconY    = boxY + (boxH - headSize) / 2;
            int textX    = boxX + headSize + gap;

            class_2960 skin = getPlayerSkin(client, ping.playerName);
            if (skin != null) {
                // Layer 1 — base skin
                context.method_25302(class_10799.field_56883, skin,
                    iconX, iconY, 8f, 8f, headSize, headSize, 8, 8, 64, 64);
                // Layer 2 — hat overlay
                context.method_25302(class_10799.field_56883, skin,
                    iconX, iconY, 40f, 8f, headSize, headSize, 8, 8, 64, 64);
            } else {
                // A grey square stands in when no skin is found, using the card's alpha.
                context.method_25294(iconX, iconY, iconX + headSize, iconY + headSize, (alpha << 24) | 0x888888);
            }

            int nameY     = boxY;
            // Each row sits one line height plus one scaled pixel below the row above it.
            int row2Y     = nameY + lineHeight + Math.round(1f * scale);
            int locationY = row2Y   + lineHeight + Math.round(1f * scale);

            // Each text row is translated to its position and then scaled, so the text is drawn at
            // the origin in scaled units. The pop undoes the change before the next row.
            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, nameY);
            context.method_51448().scale(scale, scale);
            context.method_27535(tr, class_2561.method_43470(nameText), 0, 0, nameColor);
            context.method_51448().popMatrix();

            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, row2Y);
            context.method_51448().scale(scale, scale);
            context.method_27535(tr, class_2561.method_43470(row2), 0, 0, hpColor);
            context.method_51448().popMatrix();

            if (ping.mineDisplay != null) {
                // A mineColor of 0 falls back to the configured location color.
                int renderColor = alpha << 24 | (ping.mineColor != 0
                        ? ping.mineColor
                        : config.getColorLocation());

                context.method_51448().pushMatrix();
                context.method_51448().translate(textX, locationY);
                context.method_51448().scale(scale, scale);
                context.method_27535(tr, class_2561.method_43470(ping.mineDisplay), 0, 0, renderColor);
                context.method_51448().popMatrix();
            }
        }
    }

    /**
     * Unlike ping cards, the target is never clamped to an edge. When it is behind the camera or
     * outside the -1..1 range on either axis, the marker jumps to the centre of the screen.
     */
    private static void renderTargetMarker(class_332 context, class_310 client, Matrix4f combined, double camX, double camY, double camZ, int screenW, int screenH, class_327 tr) {
        class_2338 target = PingManager.getInstance().getTarget();
        if (target == null) return;

        float dx = (float)(target.method_10263() + 0.5 - camX);
        float dy = (float)(target.method_10264() + 0.5 - camY);
        float dz = (float)(target.method_10260() + 0.5 - camZ);

        Vector4f projected = combined.transform(new Vector4f(dx, dy, dz, 1f));

        int sx, sy;
        if (projected.w <= 0) {
            sx = screenW / 2;
            sy = screenH / 2;
        } else {
            float screenX = projected.x / projected.w;
            float screenY = -projected.y / projected.w;
            if (screenX < -1 || screenX > 1 || screenY < -1 || screenY > 1) {
                sx = screenW / 2;
                sy = screenH / 2;
            } else {
                sx = Math.round((screenX + 1f) / 2f * screenW);
                sy = Math.round((screenY + 1f) / 2f * screenH);
            }
        }

        int alpha = 220;
        int targetColor = (alpha << 24) | 0x00CCFF;
        // At a text scale of 1, crossSize is 20 / 2 = 10. That gives 4 px thick bars 20 px long,
        // with a 4×4 white centre and the coordinates drawn 12 px above the top arm.
        int crossSize = Math.round(20f * ModConfig.getInstance().getTextScale()) / 2;

        context.method_25294(sx - crossSize, sy - 2, sx + crossSize, sy + 2, targetColor);
        context.method_25294(sx - 2, sy - crossSize, sx + 2, sy + crossSize, targetColor);

        int centerColor = (alpha << 24) | 0xFFFFFF;
        context.method_25294(sx - 2, sy - 2, sx + 2, sy + 2, centerColor);

        String coordsText = String.format("(%d, %d, %d)", target.method_10263(), target.method_10264(), target.method_10260());
        int textColor = (alpha << 24) | 0xFFFFFF;
        int textWidth = tr.method_1727(coordsText);
        context.method_27535(tr, class_2561.method_43470(coordsText), sx - textWidth / 2, sy - crossSize - 12, textColor);
    }

    /**
     * Returns the cached texture when the name matches. Otherwise it tries reflective lookups in
     * turn. Every exception is swallowed, so a missing method just moves on to the next attempt. A
     * failed lookup returns null and is not cached, so it runs again on the next frame.
     */
    private static class_2960 getPlayerSkin(class_310 client, String playerName) {
        if (playerName.equals(cachedPlayerName) && cachedSkin != null) return cachedSkin;

        Function<class_2960, class_2960> cache = skin -> {
            cachedSkin = skin;
            cachedPlayerName = playerName;
            return skin;
        };

        // For the local player, getSkinTextures is tried first, then bridge$getLocationSkin. Both
        // results go through extractSkinTexture.
        if (client.field_1724 != null && client.field_1724.method_5477().getString().equals(playerName)) {
            try {
                Method getSkinTextures = client.field_1724.getClass().getMethod("getSkinTextures");
                Object skinTextures = getSkinTextures.invoke(client.field_1724);
                if (skinTextures != null) {
                    class_2960 texId = extractSkinTexture(skinTextures);
                    if (texId != null) return cache.apply(texId);
                }
            } catch (Exception ignored) {}
            try {
                Method bridgeMethod = client.field_1724.getClass().getMethod("bridge$getLocationSkin");
                Object result = bridgeMethod.invoke(client.field_1724);
                if (result != null) {
                    class_2960 texId = extractSkinTexture(result);
                    if (texId != null) return cache.apply(texId);
                }
            } catch (Exception ignored) {}
        }

        if (client.method_1562() != null) {
            // Player list entries are matched by the name from method_2966(). For a match, the
            // first non-null no-argument getter returning class_2960 is used, in getMethods order.
            // After that come a fixed list of method names, whose results may be a class_2960
            // directly or a holder to unwrap.
            for (class_640 entry : client.method_1562().method_2880()) {
                try {
                    String name = entry.method_2966().name();
                    if (!playerName.equals(name)) continue;
                    try {
                        Method getSkinTextures = entry.getClass().getMethod("getSkinTextures");
                        Object skinTextures = getSkinTextures.invoke(entry);
                        if (skinTextures != null) {
                            for (Method m : skinTextures.getClass().getMethods()) {
                                if (m.getParameterCount() == 0 && m.getReturnType() == class_2960.class) {
                                    try {
                                        class_2960 texId = (class_2960) m.invoke(skinTextures);
                                        if (texId != null) return cache.apply(texId);
                                    } catch (Exception ignored) {}
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    for (String methodName : new String[]{"getTextureLocation", "getSkinLocation", "bridge$getLocationSkin", "getSkin", "getSkinTexture", "getTexture"}) {
                        try {
                            Method m = entry.getClass().getMethod(methodName);
                            Object result = m.invoke(entry);
                            if (result instanceof class_2960) return cache.apply((class_2960) result);
                            if (result != null) {
                                class_2960 texId = extractSkinTexture(result);
                                if (texId != null) return cache.apply(texId);
                            }
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {}
            }
        }

        return null;
    }

    /**
     * Unwraps a texture holder into class_2960. It tries a direct instance first, then the named
     * getters, then any no-argument getter of that type, skipping those that return null, and
     * returns null if none yields one. Java does not specify the order of getMethods.
     */
    private static class_2960 extractSkinTexture(Object obj) {
        if (obj instanceof class_2960) return (class_2960) obj;
        for (String methodName : new String[]{"getIdentifier", "toIdentifier", "getResourceLocation",
                "getPath", "getId", "identifier", "texture"}) {
            try {
                Method m = obj.getClass().getMethod(methodName);
                Object result = m.invoke(obj);
                if (result instanceof class_2960) return (class_2960) result;
            } catch (Exception ignored) {}
        }
        for (Method m : obj.getClass().getMethods()) {
            if (m.getParameterCount() == 0 && m.getReturnType() == class_2960.class) {
                try {
                    class_2960 texture = (class_2960) m.invoke(obj);
                    if (texture != null) return texture;
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    /**
     * Both render overloads call renderPings with a fixed 1.0f. Neither passes a frame delta
     * through.
     */
    public static void render(class_332 context, class_9779 tickCounter) {
        renderPings(context, 1.0f);
    }

    /**
     * Removes a trailing underscore plus UUID and lowercases the rest, then checks substrings in
     * order. More specific ids come before their prefixes. For example,
     * "x:adventure_ruins_facility" must give "Chain Facility" before the "adventure_ruins" check
     * could claim it. The second group checks the raw, unstripped id.
     */
    private static String getDimensionName(String dim) {
        String clean = dim.replaceAll("_[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$", "").toLowerCase();
        if (clean.contains("realm_lake"))                         return "Lake Realm";
        if (clean.contains("skyblock_world"))                     return "Skyblock Island";
        if (clean.contains("adventure_ruins_facility"))           return "Chain Facility";
        if (clean.contains("adventure_ruins"))                    return "Abandoned Ruins";
        if (clean.contains("adventure_wasteland_facility"))       return "Iron Facility";
        if (clean.contains("adventure_wasteland"))                return "Lost Wasteland";
        if (clean.contains("adventure_demonic_realm_facility"))   return "Diamond Facility";
        if (clean.contains("adventure_demonic_realm"))            return "Demonic Realm";
        if (clean.contains("adventure_abyss"))                    return "Abyss";
        if (clean.contains("koth_world"))                         return "KoTH";
        if (clean.contains("outpost_stone"))                      return "Stone Outpost";
        if (clean.contains("outpost_iron"))                       return "Iron Outpost";
        if (clean.contains("outpost_diamond"))                    return "Diamond Outpost";
        if (clean.contains("world_lms"))                          return "LMS";
        if (clean.contains("cell_plot_citizen"))                  return "Citizen Plot";
        if (clean.contains("cell_plot_merchant"))                 return "Merchant Plot";
        if (clean.contains("cell_plot_king"))                     return "King Plot";

        if (dim.contains("overworld"))       return "Overworld";
        if (dim.contains("the_nether"))      return "Nether";
        if (dim.contains("the_end"))         return "End";
        if (dim.contains("outpost_trainee")) return "Outpost Trainee";
        if (dim.contains("outpost_hero"))    return "Outpost Hero";
        if (dim.contains("outpost_cosmonaut")) return "Outpost Cosmonaut";
        if (dim.contains("koth"))            return "KOTH";
        if (dim.contains("badlands"))        return "Badlands";

        // Fallback: the part after the first colon, so "mod:arena" becomes "arena". An id without
        // a colon is returned unchanged.
        if (dim.contains(":")) return dim.substring(dim.indexOf(':') + 1);
        return dim;
    }
}
