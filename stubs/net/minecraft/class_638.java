// Stand-in for Minecraft's ClientWorld: a flat world of one dimension whose ground's top face is
// at y = GROUND_Y, so raycasts can hit it.
package net.minecraft;

public class class_638 {
    public static final int GROUND_Y = 64;
    private final class_5321 key;

    public class_638(class_2960 dimension) { this.key = new class_5321(dimension); }

    public class_5321 method_27983() { return key; }

    /** Hits the first ground block on the segment from start to end, else misses. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 a = ctx.start, b = ctx.end;
        if (a.field_1351 < GROUND_Y) return hit(a);
        if (b.field_1351 >= GROUND_Y) return new class_3965(class_239.class_240.field_1333, null);
        double t = (a.field_1351 - GROUND_Y) / (a.field_1351 - b.field_1351);
        return hit(a.method_1019(b.method_1019(a.method_1021(-1)).method_1021(t)));
    }

    private static class_3965 hit(class_243 p) {
        int y = Math.min((int) Math.floor(p.field_1351), GROUND_Y - 1);
        return new class_3965(class_239.class_240.field_1332,
            new class_2338((int) Math.floor(p.field_1352), y, (int) Math.floor(p.field_1350)));
    }
}
