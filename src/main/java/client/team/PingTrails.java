/*
 * Draws a red vertical beam rising from each active ping's position, for every active ping,
 * without checking the dimension. Each beam is projected at evenly spaced heights with the same
 * camera matrices as the overlay, using a farther clip plane. The points are then filled row by
 * row on screen between neighbouring samples. Pings in the last 5% of their lifetime get no beam.
 */
package client.team;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class PingTrails {
    /**
     * 256 blocks split into 128 steps puts a sample every 2 blocks, giving 129 points including
     * both ends.
     */
    private static final int SAMPLE_SPAN = 256;
    private static final int SAMPLE_COUNT = 128;

    public static void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1842) return;

        List<Ping> activePings = PingManager.getInstance().getActivePings();
        if (activePings.isEmpty()) return;

        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();

        class_4184 camera = client.field_1773.method_19418();
        double camX = camera.method_71156().field_1352;
        double camY = camera.method_71156().field_1351;
        double camZ = camera.method_71156().field_1350;
        float yaw = (float)Math.toRadians(camera.method_19330());
        float pitch = (float)Math.toRadians(camera.method_19329());
        float fov = (float)Math.toRadians(
            client.field_1690.method_41808().method_41753()
        );
        Matrix4f proj = new Matrix4f().perspective(fov, (float)width / height, 0.05f, 2000f);
        Matrix4f view = new Matrix4f().rotationX(pitch).rotateY((float) Math.PI + yaw);
        Matrix4f vp = new Matrix4f(proj).mul(view);

        for (Ping p : activePings) {
            if (p.position == null) continue;
            if (p.getAgeFraction() > 0.95) continue;

            int trailColor = 0xFFFF0000;
            double dx = p.position.method_10263() + 0.5 - camX;
            // There is no 0.5 on the vertical axis, so the beam starts at the bottom of the block
            // rather than its centre.
            double dy = p.position.method_10264() - camY;
            double dz = p.position.method_10260() + 0.5 - camZ;

            // The value is a half-width, since each row spans px ± trailWidth. A beam width of 0.6
            // gives 3, so 6 px, and small values stay at least 2.
            int trailWidth = Math.max(2, Math.round(ModConfig.getInstance().getBeamWidth() * 5f));
            int[] endXs = new int[SAMPLE_COUNT + 1];
            int[] endYs = new int[SAMPLE_COUNT + 1];
            boolean[] onScreen = new boolean[SAMPLE_COUNT + 1];

            for (int i = 0; i <= SAMPLE_COUNT; i++) {
                float altitude = (float)(i / (double)SAMPLE_COUNT * SAMPLE_SPAN);
                Vector4f sp = vp.transform(new Vector4f((float)dx, (float)(dy + altitude), (float)dz, 1f));
                // A sample at or behind the near threshold keeps the previous x, is placed 10 px
                // above the screen, and inherits the previous visibility.
                if (sp.w <= 0.05f) {
                    endXs[i] = i > 0 ? endXs[i - 1] : width / 2;
                    endYs[i] = -10;
                    onScreen[i] = i > 0 && onScreen[i - 1];
                    continue;
                }
                float screenX = sp.x / sp.w;
                float screenY = -sp.y / sp.w;
                // Samples up to 2.5 units outside the horizontal clip range still count, so beams
                // near the side edges are not cut off.
                onScreen[i] = screenX > -2.5f && screenX < 2.5f;
                endXs[i] = Math.round((screenX + 1f) / 2f * width);
                endYs[i] = Math.round((screenY + 1f) / 2f * height);
            }

            for (int i = 0; i < SAMPLE_COUNT; i++) {
                if (!onScreen[i] || !onScreen[i + 1]) continue;
                int x0 = endXs[i]; int y0 = endYs[i];
                int x1 = endXs[i + 1]; int y1 = endYs[i + 1];
                // A segment is drawn only when it climbs up the screen, with y0 below y1, and
                // overlaps the visible rows. Segments that are flat or point downward are skipped.
                if (y0 <= y1 || y1 > height || y0 < 0) continue;
                int sy0 = Math.max(0, y1);
                int sy1 = Math.min(height, y0);
                for (int sy = sy0; sy <= sy1; sy++) {
                    int px;
                    if (y0 == y1) {
                        px = x0;
                    } else {
                        // Interpolates x for each row. For y0 = 100, y1 = 90 and row 95, t = 0.5,
                        // so px lies midway between x0 and x1.
                        float t = (float)(y0 - sy) / (y0 - y1);
                        px = Math.round(x0 + (x1 - x0) * t);
                    }
                    context.method_25294(px - trailWidth, sy, px + trailWidth, sy + 1, trailColor);
                }
            }
        }
    }
}
