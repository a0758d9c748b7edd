package com.daldelin.crime.client.minigame;

/**
 * Palette and ARGB color math for the lockpick minigame. Levels are 1-based (1..3) and clamp to that
 * range; palette colors are 0RGB ints.
 */
public final class LockpickPalette {
    private LockpickPalette() {}

    // Per-level hi/mid/glow colors (index = level-1).
    public static final int[] HI   = { 0xF2C879, 0xD9C6A2, 0xD2E1F5 };
    public static final int[] MID  = { 0xC79445, 0x8F8A7E, 0x8993A0 };
    public static final int[] GLOW = { 0xFF9A3C, 0xBEB496, 0xBECDE1 };

    /** Spark gradient pairs [from, to] per index = level-1. */
    public static final int[][] SPARK = {
            { 0xF2C879, 0xFFB65C }, // level 1
            { 0xAEB6BF, 0x8993A0 }, // level 2
            { 0xD2E1F5, 0xAEC4E0 }, // level 3
    };

    /** The tension color, the same for every level. */
    public static final int TENSION     = 0xF2C879;

    public static final int FAR_BLUE    = 0x6F93C9;
    public static final int NEAR_CYAN   = 0x57B6C9;
    public static final int WARM_AMBER  = 0xE0B23A;
    public static final int HOT_ORANGE  = 0xFF9A3C;
    public static final int STATUS_OK   = 0x7BBF3A;
    public static final int STATUS_BAD  = 0xFF6A4A;
    public static final int STATUS_NEU  = 0xF2C879;

    /** 1-based level -> 0-based array index, clamped to [0,2]. */
    public static int idx(int level) { return Math.max(0, Math.min(2, level - 1)); }

    /** 0RGB + a 0-1 alpha -> ARGB int (the alpha byte lands in the top 8 bits). */
    public static int argb(int rgb, double alpha) {
        // Alpha is clamped first, then 0.5 becomes round(127.5) = 128, an alpha byte of 0x80.
        int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255.0);
        // Masking rgb to 24 bits keeps stray high bits from overriding the alpha byte.
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** Lerp two ARGB colors channel-wise by [t] (clamped to 0..1); alpha lerps too. */
    public static int lerp(int c0, int c1, double t) {
        double k = Math.max(0, Math.min(1, t));
        // Each channel truncates toward zero, so going from 0 to 255 at t=0.5 yields 127.
        int a = (int) ((c0 >>> 24 & 255) + ((c1 >>> 24 & 255) - (c0 >>> 24 & 255)) * k);
        int r = (int) ((c0 >> 16 & 255) + ((c1 >> 16 & 255) - (c0 >> 16 & 255)) * k);
        int g = (int) ((c0 >> 8 & 255) + ((c1 >> 8 & 255) - (c0 >> 8 & 255)) * k);
        int b = (int) ((c0 & 255) + ((c1 & 255) - (c0 & 255)) * k);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** The constant tension color. */
    public static int tension() { return TENSION; }
}
