// Stand-in for Minecraft's WorldRenderer (class_761): the stand-in world is lit by full daylight, no block light.
package net.minecraft;

public final class class_761 {
    private class_761() {}

    public static int method_23794(class_1922 world, class_2338 pos) {
        return 15 << 20;
    }
}
