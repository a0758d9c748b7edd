// Stand-in for Minecraft's ClientWorld (class_638): the world clock and sounds played in it.
package net.minecraft;

public class class_638 extends class_1937 {
    long time;

    public class_638(String dimension) {
        super(new class_5321<>(class_2960.method_60655("minecraft", "dimension"), class_2960.method_60655("minecraft", dimension)));
    }

    public long method_8510() { return time; }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category,
                            float volume, float pitch, boolean useDistance) {
        class_310.report(String.format(java.util.Locale.ROOT, "sound %s at %.1f %.1f %.1f volume %.2f", sound, x, y, z, volume));
    }
}
