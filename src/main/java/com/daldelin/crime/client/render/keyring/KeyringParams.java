/*
 * Immutable settings for drawing a keyring icon: canvas and ring geometry, ring colours, how keys
 * fan out, sprite and GUI placement, and the list of key variants. defaults() supplies the
 * built-in values, which the loader also uses for any setting it cannot read. variantOf turns a
 * stored cmd value into the variant index that KeyringView packs.
 */
package com.daldelin.crime.client.render.keyring;

public final class KeyringParams {
    /**
     * One key look, matched by cmd and drawn with texture; the loader leaves the anchor at 0, 0
     * unless it gets a two-element array.
     */
    public static final class Variant {
        public final int cmd;
        public final String texture;
        public final int anchorX;
        public final int anchorY;

        public Variant(int cmd, String texture, int anchorX, int anchorY) {
            this.cmd = cmd;
            this.texture = texture;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    public final int canvas;
    public final int ringR;
    public final int ringT;
    /**
     * Ring centre height as a percent of canvas: 26 on a 96 canvas gives 24.96, rounded to 25.
     */
    public final double ringCenterYPercent;

    /**
     * Colours are packed ARGB ints with alpha in the top byte.
     */
    public final int colorOut;
    public final int colorMid;
    public final int colorShade;
    public final int colorHighlight;
    public final int colorDot;

    /**
     * arcAt2 and arcMax are fractions of π; arcUpTo is the key count at which arcMax is reached.
     */
    public final double arcAt2;
    public final double arcMax;
    public final int arcUpTo;
    public final double fanBase;
    public final double fanPerKey;
    public final double tiltDeg;

    /**
     * stagger offsets odd slots, and spread scales the ±1 slot sign in hangX.
     */
    public final int stagger;
    public final int spread;

    public final int overlayRadius;

    public final int spriteSize;

    /**
     * Side in pixels of the square bank that KeyringMesh builds its mesh from.
     */
    public final int iconWindow;
    public final double guiScale;
    public final double guiOffsetX;
    public final double guiOffsetY;

    /**
     * Order matters: KeyringView stores index + 1 in four bits, so at most 15 variants can be told
     * apart.
     */
    public final Variant[] variants;

    public KeyringParams(int canvas, int ringR, int ringT, double ringCenterYPercent,
                         int colorOut, int colorMid, int colorShade, int colorHighlight, int colorDot,
                         double arcAt2, double arcMax, int arcUpTo, double fanBase, double fanPerKey, double tiltDeg,
                         int stagger, int spread, int overlayRadius, int spriteSize,
                         int iconWindow, double guiScale, double guiOffsetX, double guiOffsetY,
                         Variant[] variants) {
        this.canvas = canvas;
        this.ringR = ringR;
        this.ringT = ringT;
        this.ringCenterYPercent = ringCenterYPercent;
        this.colorOut = colorOut;
        this.colorMid = colorMid;
        this.colorShade = colorShade;
        this.colorHighlight = colorHighlight;
        this.colorDot = colorDot;
        this.arcAt2 = arcAt2;
        this.arcMax = arcMax;
        this.arcUpTo = arcUpTo;
        this.fanBase = fanBase;
        this.fanPerKey = fanPerKey;
        this.tiltDeg = tiltDeg;
        this.stagger = stagger;
        this.spread = spread;
        this.overlayRadius = overlayRadius;
        this.spriteSize = spriteSize;
        this.iconWindow = iconWindow;
        this.guiScale = guiScale;
        this.guiOffsetX = guiOffsetX;
        this.guiOffsetY = guiOffsetY;
        this.variants = variants;
    }

    public static KeyringParams defaults() {
        return new KeyringParams(
                96, 7, 3, 26.0,
                0xFF4A3212, 0xFFC79445, 0xFF8A5C26, 0xFFF6D488, 0xFF3A2409,
                0.24, 0.62, 6, 21.0, 2.0, -12.0,
                -1, 1, 3,
                34, 64, 2.006, -0.5, -0.5,
                new Variant[]{
                        new Variant(100704, "key_copper", 21, 0),
                        new Variant(100706, "key_gold",   11, 0),
                        new Variant(100707, "key_wood",   24, 1),
                        new Variant(100395, "key_nnkey",  16, 1),
                }
        );
    }

    /**
     * Linear search for the first variant with this cmd. Unknown values fall back to index 0 and
     * draw as the first variant; with defaults, 100707 gives 2.
     */
    public int variantOf(int cmd) {
        for (int i = 0; i < variants.length; i++) {
            if (variants[i].cmd == cmd) return i;
        }
        return 0;
    }
}
