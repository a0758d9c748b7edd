package com.daldelin.crime.client.minigame;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

/**
 * Low-level immediate-mode 2D primitives for the lockpicking minigame, drawn in the GUI pose's coordinates.
 * Everything is rendered as tinted quads in the {@code POSITION_TEX_COLOR} format. All vertices of a draw call
 * must use the same texture, so calls are batched and the texture is rebound only when it changes.
 */
public final class LockpickGfx {
    private LockpickGfx() {}

    private static final String NS = "votivecrime";

    // Textures, tinted via vertex color by the caller.
    public static final class_2960 TEX_DOT      = class_2960.method_60655(NS, "textures/gui/dot.png");
    public static final class_2960 TEX_GLOW     = class_2960.method_60655(NS, "textures/gui/glow_radial.png");
    public static final class_2960 TEX_VIGNETTE = class_2960.method_60655(NS, "textures/gui/vignette.png");
    public static final class_2960 TEX_PICK     = class_2960.method_60655(NS, "textures/gui/pick.png");

    /** Latch art per level (1..3, clamped). */
    private static final class_2960[] TEX_LATCH = {
            class_2960.method_60655(NS, "textures/gui/latch_1.png"),
            class_2960.method_60655(NS, "textures/gui/latch_2.png"),
            class_2960.method_60655(NS, "textures/gui/latch_3.png")};
    /**
     * Levels outside 1..3 are clamped by LockpickPalette.idx, so any int selects one of the three
     * textures.
     */
    public static class_2960 latch(int level) { return TEX_LATCH[LockpickPalette.idx(level)]; }

    // UV used by solid-color quads: the center of the texture.
    private static final float U_SOLID = 0.5f, V_SOLID = 0.5f;

    // The shared batch
    private static class_287 buffer;
    /**
     * buffer and bound are null together between batches; flush clears both, so an open buffer
     * always has bound set to its texture.
     */
    private static class_2960 bound;

    /** Turns on blur (linear filtering) for the dot, glow and vignette textures; missing textures are skipped. */
    public static void smoothTextures() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1531() == null) return;
        for (class_2960 id : new class_2960[]{TEX_DOT, TEX_GLOW, TEX_VIGNETTE}) {
            try {
                // Each texture is tried on its own, so a failure on one still lets the others get
                // linear filtering.
                mc.method_1531().method_4619(id).method_4527(true, false);
            } catch (Exception e) {}
        }
    }

    /** Start a batch for {@code tex}, unless one is already open on the same texture. */
    private static void begin(class_2960 tex) {
        // An open batch on the same texture keeps growing, so consecutive primitives on one
        // texture go out in a single draw.
        if (buffer != null && tex.equals(bound)) return;
        // The pending vertices must be drawn with the texture they were emitted for, so they are
        // submitted before rebinding.
        flush();
        bound = tex;
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShader(class_757::method_34543);
        // Quads may be wound either way (rotations, mirrored bases), so culling is off for the batch.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        buffer = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1575);
    }

    /**
     * Submit the open batch and restore cull/blend state. Call before any clip or pose change that the
     * batched geometry must still be drawn under.
     */
    public static void flush() {
        // With no open batch, nothing is drawn and cull and blend are left as they are.
        if (buffer == null) return;
        class_9801 built = buffer.method_60794();
        // Cleared before drawing, so the next begin always opens a fresh batch even if the draw
        // throws.
        buffer = null;
        bound = null;
        if (built != null) class_286.method_43433(built);
        // Cull and blend are set to fixed states here, not to whatever they were before begin.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** One textured, tinted vertex. */
    private static void v(Matrix4f m, float x, float y, float u, float v, int argb) {
        // Only valid inside a batch, because buffer is null until begin. The color is unpacked
        // from ARGB and passed as r, g, b, a.
        buffer.method_22918(m, x, y, 0).method_22913(u, v)
                .method_1336((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff, (argb >>> 24) & 0xff);
    }

    /**
     * The pose matrix is read once per primitive and applied as each vertex is emitted.
     */
    private static Matrix4f mat(class_332 g) { return g.method_51448().method_23760().method_23761(); }

    /** A quad with explicit corners and UVs. The base primitive. */
    public static void quad(class_332 g, class_2960 tex,
                            float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy,
                            float u0, float v0, float u1, float v1, int argb) {
        begin(tex);
        Matrix4f m = mat(g);
        // a and b share u0, and c and d share u1. For an upright image, pass the corners top-left,
        // bottom-left, bottom-right, top-right.
        v(m, ax, ay, u0, v0, argb);
        v(m, bx, by, u0, v1, argb);
        v(m, cx, cy, u1, v1, argb);
        v(m, dx, dy, u1, v0, argb);
    }

    // raw-geometry primitives (sampling the dot texture's center, tinted by vertex color)

    /** Axis-aligned solid rect. */
    public static void rect(class_332 g, double x, double y, double w, double h, int argb) {
        rectGrad(g, x, y, w, h, argb, argb);
    }

    /** Vertical gradient from [top] to [bottom]. */
    public static void rectGrad(class_332 g, double x, double y, double w, double h, int top, int bottom) {
        // Zero or negative sizes draw nothing.
        if (w <= 0 || h <= 0) return;
        begin(TEX_DOT);
        Matrix4f m = mat(g);
        float x0 = (float) x, y0 = (float) y, x1 = (float) (x + w), y1 = (float) (y + h);
        // All four vertices sample the same texel, so the vertex colors alone set the fill.
        v(m, x0, y0, U_SOLID, V_SOLID, top);
        v(m, x0, y1, U_SOLID, V_SOLID, bottom);
        v(m, x1, y1, U_SOLID, V_SOLID, bottom);
        v(m, x1, y0, U_SOLID, V_SOLID, top);
    }

    /** Horizontal gradient from [left] to [right]. */
    public static void rectGradH(class_332 g, double x, double y, double w, double h, int left, int right) {
        if (w <= 0 || h <= 0) return;
        begin(TEX_DOT);
        Matrix4f m = mat(g);
        float x0 = (float) x, y0 = (float) y, x1 = (float) (x + w), y1 = (float) (y + h);
        v(m, x0, y0, U_SOLID, V_SOLID, left);
        v(m, x0, y1, U_SOLID, V_SOLID, left);
        v(m, x1, y1, U_SOLID, V_SOLID, right);
        v(m, x1, y0, U_SOLID, V_SOLID, right);
    }

    /**
     * Approximate rounded rect = 3 rects sharing a vertical gradient (center full-height + two side columns
     * inset by the radius); the corners are left empty. r is clamped to half the smaller extent.
     */
    public static void roundRect(class_332 g, double x, double y, double w, double h, double r,
                                 int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        // For example, w=20, h=8, r=6 gives rr=4. The side columns then have zero height, and
        // rectGrad skips them.
        double rr = Math.min(r, Math.min(w, h) / 2.0);
        // The columns start rr below the top, so their end colors are taken at rr/h and (h-rr)/h.
        // With h=20 and rr=5 that is t=0.25 and 0.75, matching the center strip at those heights.
        int cIn0 = LockpickPalette.lerp(top, bottom, rr / h);          // gradient color at the inset's top
        int cIn1 = LockpickPalette.lerp(top, bottom, (h - rr) / h);    // ...at its bottom
        rectGrad(g, x + rr, y, w - 2 * rr, h, top, bottom);            // center
        rectGrad(g, x, y + rr, rr, h - 2 * rr, cIn0, cIn1);            // left column
        rectGrad(g, x + w - rr, y + rr, rr, h - 2 * rr, cIn0, cIn1);   // right column
    }

    /** Outline of a [roundRect]: four edge strips plus a diagonal segment across each corner. */
    public static void roundRectStroke(class_332 g, double x, double y, double w, double h, double r,
                                       double lw, int argb) {
        if (w <= 0 || h <= 0) return;
        double rr = Math.min(r, Math.min(w, h) / 2.0);
        rect(g, x + rr, y, w - 2 * rr, lw, argb);                // top
        rect(g, x + rr, y + h - lw, w - 2 * rr, lw, argb);       // bottom
        rect(g, x, y + rr, lw, h - 2 * rr, argb);                // left
        rect(g, x + w - lw, y + rr, lw, h - 2 * rr, argb);       // right
        // Each corner is a straight diagonal joining the end of the horizontal strip to the end of
        // the vertical one, kept lw/2 inside the edge so it lines up with the strips.
        line(g, x + rr, y + lw / 2, x + lw / 2, y + rr, lw, argb, false); // TL
        line(g, x + w - rr, y + lw / 2, x + w - lw / 2, y + rr, lw, argb, false); // TR
        line(g, x + rr, y + h - lw / 2, x + lw / 2, y + h - rr, lw, argb, false); // BL
        line(g, x + w - rr, y + h - lw / 2, x + w - lw / 2, y + h - rr, lw, argb, false); // BR
    }

    /** A line segment from (x0,y0) to (x1,y1) of width [lw] (a thin quad along the segment), with optional
     *  round caps. */
    public static void line(class_332 g, double x0, double y0, double x1, double y1, double lw,
                            int argb, boolean caps) {
        double dx = x1 - x0, dy = y1 - y0, len = Math.hypot(dx, dy);
        // Zero-length segments draw nothing, which also avoids dividing by len.
        if (len < 1e-6) return;
        // A horizontal segment (dx>0, dy=0) with lw=4 gives (0, 2), so the quad reaches 2 units on
        // either side of the segment.
        double nx = -dy / len * lw / 2, ny = dx / len * lw / 2; // perpendicular half-width
        begin(TEX_DOT);
        Matrix4f m = mat(g);
        v(m, (float) (x0 + nx), (float) (y0 + ny), U_SOLID, V_SOLID, argb);
        v(m, (float) (x0 - nx), (float) (y0 - ny), U_SOLID, V_SOLID, argb);
        v(m, (float) (x1 - nx), (float) (y1 - ny), U_SOLID, V_SOLID, argb);
        v(m, (float) (x1 + nx), (float) (y1 + ny), U_SOLID, V_SOLID, argb);
        // Caps are dots of diameter lw, so each cap's radius equals half the stroke width.
        if (caps) { dot(g, x0, y0, lw, argb); dot(g, x1, y1, lw, argb); }
    }

    // textured stamps (tinted)

    /** Filled dot at ([cx],[cy]) of diameter [d]. */
    public static void dot(class_332 g, double cx, double cy, double d, int argb) {
        sprite(g, TEX_DOT, cx, cy, d, d, 0, argb);
    }

    /** Radial glow at ([cx],[cy]) of radius [radius]. */
    public static void glow(class_332 g, double cx, double cy, double radius, int argb) {
        sprite(g, TEX_GLOW, cx, cy, radius * 2, radius * 2, 0, argb);
    }

    /**
     * A stroke arc of [radius], line-width [lw], swept from [a0] to [a1] radians around ([cx],[cy]).
     * The arc is tessellated into ~3px segments whose end vertices are tinted by [color] at their angle.
     * Degenerate (zero-span) sweeps draw nothing. Optional round end caps.
     */
    public static void arc(class_332 g, double cx, double cy, double radius, double lw,
                           double a0, double a1, ColorFn color, boolean caps) {
        double span = a1 - a0;
        if (Math.abs(span) < 1e-5) return;
        // Segment count is arc length over 3. Radius 30 over pi radians gives ceil(31.4) = 32.
        int seg = (int) Math.ceil(Math.abs(span) * radius / 3.0); // ~3px chord segments
        // At least 3 so tiny arcs still bend, and at most 256 to bound the vertex count for large
        // radii.
        seg = Math.max(3, Math.min(256, seg));
        double ri = radius - lw / 2, ro = radius + lw / 2;
        begin(TEX_DOT);
        Matrix4f m = mat(g);
        for (int i = 0; i < seg; i++) {
            // Angles are computed from i rather than accumulated, so the last segment ends exactly
            // at a1. A negative span sweeps the other way.
            double t0 = a0 + span * i / seg, t1 = a0 + span * (i + 1) / seg;
            // The color is sampled at both ends of each segment and blended across it, so adjacent
            // segments meet with the same color.
            int c0 = color.at((float) t0), c1 = color.at((float) t1);
            double c0x = Math.cos(t0), s0y = Math.sin(t0), c1x = Math.cos(t1), s1y = Math.sin(t1);
            v(m, (float) (cx + c0x * ri), (float) (cy + s0y * ri), U_SOLID, V_SOLID, c0);
            v(m, (float) (cx + c0x * ro), (float) (cy + s0y * ro), U_SOLID, V_SOLID, c0);
            v(m, (float) (cx + c1x * ro), (float) (cy + s1y * ro), U_SOLID, V_SOLID, c1);
            v(m, (float) (cx + c1x * ri), (float) (cy + s1y * ri), U_SOLID, V_SOLID, c1);
        }
        if (caps) {
            // Cap colors are taken at the exact end angles.
            dot(g, cx + Math.cos(a0) * radius, cy + Math.sin(a0) * radius, lw, color.at((float) a0));
            dot(g, cx + Math.cos(a1) * radius, cy + Math.sin(a1) * radius, lw, color.at((float) a1));
        }
    }

    /** Uniform-color stroke arc. */
    public static void arc(class_332 g, double cx, double cy, double radius, double lw,
                           double a0, double a1, int argb, boolean caps) {
        arc(g, cx, cy, radius, lw, a0, a1, a -> argb, caps);
    }

    /** Uniform stroke ring = full 0..2pi arc. */
    public static void ring(class_332 g, double cx, double cy, double radius, double lw, int argb) {
        arc(g, cx, cy, radius, lw, 0, Math.PI * 2, argb, false);
    }

    /** A centered image at ([cx],[cy]), [w] x [h], rotated by [rotDeg] degrees about its center. */
    public static void sprite(class_332 g, class_2960 tex, double cx, double cy,
                              double w, double h, double rotDeg, int argb) {
        // The center pivot makes (cx,cy) the point where the image's center lands.
        spritePivot(g, tex, cx, cy, w, h, w / 2, h / 2, rotDeg, argb);
    }

    /** As [sprite] but rotating about a pivot given as an offset from the image's top-left; the pivot is
     *  placed at (ox,oy). */
    public static void spritePivot(class_332 g, class_2960 tex, double ox, double oy,
                                   double w, double h, double pivotX, double pivotY,
                                   double rotDeg, int argb) {
        double a = Math.toRadians(rotDeg), ca = Math.cos(a), sa = Math.sin(a);
        // the four corners relative to the pivot, rotated, then translated to the draw origin
        double lx = -pivotX, ly = -pivotY, rx = w - pivotX, ry = h - pivotY;
        begin(tex);
        Matrix4f m = mat(g);
        // A positive angle turns +x toward +y. Each corner is (corner - pivot) rotated, then
        // offset by (ox,oy).
        v(m, (float) (ox + lx * ca - ly * sa), (float) (oy + lx * sa + ly * ca), 0, 0, argb);
        v(m, (float) (ox + lx * ca - ry * sa), (float) (oy + lx * sa + ry * ca), 0, 1, argb);
        v(m, (float) (ox + rx * ca - ry * sa), (float) (oy + rx * sa + ry * ca), 1, 1, argb);
        v(m, (float) (ox + rx * ca - ly * sa), (float) (oy + rx * sa + ly * ca), 1, 0, argb);
    }

    /**
     * Draw the full texture on a [size] x [size] cell at local ([x0],[y0]) in the basis with origin (ox,oy)
     * and axes {@code (exX,exY)} / {@code (eyX,eyY)}. Vertices are emitted already transformed.
     */
    public static void spriteBasis(class_332 g, class_2960 tex, double ox, double oy,
                                   double exX, double exY, double eyX, double eyY,
                                   double x0, double y0, double size, int argb) {
        spriteBasis(g, tex, ox, oy, exX, exY, eyX, eyY, x0, y0, size, argb, argb, argb, argb);
    }

    /**
     * Corner-colored twin of [spriteBasis]: the four vertex colors are given separately and blended
     * across the quad.
     */
    public static void spriteBasis(class_332 g, class_2960 tex, double ox, double oy,
                                   double exX, double exY, double eyX, double eyY,
                                   double x0, double y0, double size,
                                   int c00, int c01, int c11, int c10) {
        // The basis axes are used as given, so their lengths scale the cell as well as orient it.
        double x1 = x0 + size, y1 = y0 + size;
        begin(tex);
        Matrix4f m = mat(g);
        // Each corner is origin + ex*x + ey*y.
        v(m, (float) (ox + exX * x0 + eyX * y0), (float) (oy + exY * x0 + eyY * y0), 0, 0, c00);
        v(m, (float) (ox + exX * x0 + eyX * y1), (float) (oy + exY * x0 + eyY * y1), 0, 1, c01);
        v(m, (float) (ox + exX * x1 + eyX * y1), (float) (oy + exY * x1 + eyY * y1), 1, 1, c11);
        v(m, (float) (ox + exX * x1 + eyX * y0), (float) (oy + exY * x1 + eyY * y0), 1, 0, c10);
    }

    /** Color-at-angle lookup for [arc]. */
    public interface ColorFn { int at(float thetaRad); }

    /**
     * A sub-rectangle [u0,u1] x [v0,v1] (in pixels of a [spriteSize]-pixel texture) placed relative to the
     * anchor [ax,ay] in the basis with origin (ox,oy) and axes (exX,exY) / (eyX,eyY).
     */
    public static void spriteCell(class_332 g, class_2960 tex, double ox, double oy,
                                  double exX, double exY, double eyX, double eyY,
                                  double ax, double ay, double u0, double v0, double u1, double v1,
                                  double spriteSize, int argb) {
        // Pixel coordinates are shifted by the anchor. For example, anchor (8,8) and u 4..12 give
        // local x -4..4, which puts the anchor at the origin.
        double x0 = u0 - ax, x1 = u1 - ax, y0 = v0 - ay, y1 = v1 - ay;
        // UVs are normalized by spriteSize, so with spriteSize 32, u0=4 maps to 0.125.
        float tu0 = (float) (u0 / spriteSize), tu1 = (float) (u1 / spriteSize);
        float tv0 = (float) (v0 / spriteSize), tv1 = (float) (v1 / spriteSize);
        begin(tex);
        Matrix4f m = mat(g);
        v(m, (float) (ox + exX * x0 + eyX * y0), (float) (oy + exY * x0 + eyY * y0), tu0, tv0, argb);
        v(m, (float) (ox + exX * x0 + eyX * y1), (float) (oy + exY * x0 + eyY * y1), tu0, tv1, argb);
        v(m, (float) (ox + exX * x1 + eyX * y1), (float) (oy + exY * x1 + eyY * y1), tu1, tv1, argb);
        v(m, (float) (ox + exX * x1 + eyX * y0), (float) (oy + exY * x1 + eyY * y0), tu1, tv0, argb);
    }
}
