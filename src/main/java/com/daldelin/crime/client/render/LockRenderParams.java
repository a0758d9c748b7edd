package com.daldelin.crime.client.render;

import net.minecraft.class_2960;

/**
 * Tunables of the lock cube render stack.
 */
public final class LockRenderParams {

    // --- lock model / glow ---------------------------------------------
    /** cube thickness in px. */
    public static final float THICKNESS_PX = 2f;
    public static final float GLOW = 0.55f;
    public static final float SWAY = 0.25f;
    public static final float SWAY_MAX_DEG = 4f;       // sway tilt limit, degrees
    public static final double SWAY_PERIOD_MS = 650.0; // sway period, ms
    /**
     * Both 1, so own and foreign locks draw equally opaque.
     */
    public static final float ALPHA_MINE = 1f, ALPHA_FOREIGN = 1f;

    /** How a lock on an open fence gate is shown. */
    public enum GateOpenMode { RIDE, STATIC, HIDE }
    /**
     * LockPlacement.gate reads this: RIDE moves the cube with the open leaf, STATIC pins it at the
     * pivot, HIDE gives no placement.
     */
    public static final GateOpenMode GATE_OPEN_MODE = GateOpenMode.RIDE;

    /** Per-face darkening: 0 = none, higher = darker. */
    public static final float SHADE_FRONT = 0f, SHADE_BACK = 0.35f, SHADE_SIDE = 0.3f;
    public static final float SHADE_UP = 0.05f, SHADE_DOWN = 0.45f;
    /**
     * Six entries in the order front, back, side, side, up, down; both sides share one value.
     */
    public static final float[] SHADE = { SHADE_FRONT, SHADE_BACK, SHADE_SIDE, SHADE_SIDE, SHADE_UP, SHADE_DOWN };
    /** Glow colour. */
    public static final int GLOW_R = 255, GLOW_G = 190, GLOW_B = 90;

    // --- depth / layer geometry ------------------------------------------
    public static final float GLOW_BASE_ALPHA = 1f;
    public static final float OUTLINE_ALPHA = 0.95f;
    /** Outline shell offset along its outward normal. */
    public static final float OUTLINE_Z_LIFT = 0.0015f;
    public static final float GLOW_SIZE_MUL = 1.8f;   // glow size multiplier

    // --- culling ---------------------------------------------------------
    /** Render radius in blocks. */
    public static final double RENDER_DIST = 32.0;
    /**
     * 32 × 32 = 1024, so distance checks can compare squared lengths without a square root.
     */
    public static final double RENDER_DIST_SQ = RENDER_DIST * RENDER_DIST;
    /** Chunk search radius: ceil(RENDER_DIST / 16). */
    public static final int RENDER_CHUNK_RADIUS = (int) Math.ceil(RENDER_DIST / 16.0);

    // --- body colour -----------------------------------------------------
    /** Body alpha. */
    public static final int SOLID_ALPHA = 40;
    /** Ghost cube opacity. */
    public static final float ALPHA_GHOST = 0.4f;
    /** Red tint. */
    public static final int RED_R = 255, RED_G = 70, RED_B = 70;

    public static final class_2960 GLOW_TEX = class_2960.method_60655("votivecrime", "textures/lock/lock_glow.png");

    private LockRenderParams() {}
}
