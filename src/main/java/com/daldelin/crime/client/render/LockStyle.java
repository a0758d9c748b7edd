/*
 * Describes how a lock model is drawn. It is a record of alpha, RGB tint, overlay and three flags,
 * built by static factories for the normal, ghost, occupied and alarm cases, and turned into a
 * render layer for a texture by layer().
 */
package com.daldelin.crime.client.render;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4608;

public record LockStyle(float alpha, int tintR, int tintG, int tintB,
                        int overlay, boolean glow, boolean translucentCull,
                        boolean emissive) {

    // 7-arg = явно НЕ alarm: этот конструктор не может включить emissive,
    // альарм задаётся только через alarm().
    public LockStyle(float alpha, int tintR, int tintG, int tintB,
                     int overlay, boolean glow, boolean translucentCull) {
        this(alpha, tintR, tintG, tintB, overlay, glow, translucentCull, false);
    }

    public static LockStyle normal(boolean canOpenNow) {
        // canOpenNow changes only glow; both branches are opaque, untinted (255,255,255) and use
        // the same overlay.
        return canOpenNow
                ? new LockStyle(1f, 255, 255, 255, class_4608.field_21444, true, false)
                : new LockStyle(1f, 255, 255, 255, class_4608.field_21444, false, false);
    }

    public static LockStyle ghost() {
        return new LockStyle(LockRenderParams.ALPHA_GHOST, 255, 255, 255, class_4608.field_21444, false, false);
    }

    public static LockStyle occupied() {
        return new LockStyle(1f, LockRenderParams.RED_R, LockRenderParams.RED_G, LockRenderParams.RED_B,
                class_4608.field_21444, false, false);
    }

    /**
     * Фаза флеша alarm-излучателя. Флеш меняет ТОЛЬКО alpha и тинт;
     * слой в обеих фазах emissive.
     */
    public static LockStyle alarm(boolean flash) {
        // The flash phase is brighter (alpha 0.85, tint 255,190,150); the other phase is dimmer at
        // 0.55 with the same red tint as occupied().
        return flash
                ? new LockStyle(0.85f, 255, 190, 150, class_4608.field_21444, false, false, true)
                : new LockStyle(0.55f, LockRenderParams.RED_R, LockRenderParams.RED_G, LockRenderParams.RED_B,
                        class_4608.field_21444, false, false, true);
    }

    public class_1921 layer(class_2960 tex) {
        // Checks run in priority order. Emissive wins even though alarm alphas are below 1, then
        // translucentCull, then alpha picks one of two layers: exactly 1f takes the first,
        // anything lower the second.
        if (emissive) return AlarmLayer.of(tex);
        if (translucentCull) return class_1921.method_23689(tex);
        return alpha >= 1f ? class_1921.method_23578(tex) : class_1921.method_23580(tex);
    }
}
