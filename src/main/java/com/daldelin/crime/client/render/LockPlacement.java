package com.daldelin.crime.client.render;

import com.daldelin.crime.client.net.CrimeProtocol;

import net.minecraft.class_1922;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2480;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2750;
import net.minecraft.class_2756;
import net.minecraft.class_2760;
import net.minecraft.class_3708;

import org.jetbrains.annotations.Nullable;

/**
 * Where and how to draw the lock cube on a block, in local block pixels
 * (0..16). Derived from vanilla block states only.
 */
public record LockPlacement(
        float px, float py, float pz,   // cube centre (0..16)
        float scale,                    // lock cube size along the surface plane
        float thickness,                // along the normal
        float tiltDeg,                  // pitch
        float yawDeg,                   // yaw around +Y
        float blockYawDeg,              // yaw of the surface normal around +Y
        net.minecraft.class_2350 face,  // outward surface normal
        int yOffset,                    // block shift on Y (-1 for the upper door half)
        boolean billboard,              // billboard mode; never set by the factories here
        float ax, float ay, float az    // anchor in block space (0..16)
) {
    /** Push of the cube off its surface, px. */
    private static final float PUSH = 2.0f;
    /** Door hinge axis offset from the block centre, px. */
    private static final float DOOR_HINGE = 6.5f;
    /** Door: distance from the hinge along the panel, px. */
    private static final float DOOR_D = 11f;
    /** Fence gate pivot offset from the block centre, px. */
    private static final float GATE_PIVOT = 7f;
    /** Open fence gate: distance from the pivot along the facing, px. */
    private static final float GATE_D = 7f;
    /** Open trapdoor: cube offset from the block centre, opposite the facing, px. */
    private static final float TRAP_MID = 6.5f;

    /** Where (if anywhere) a lock cube sits on this block. */
    @Nullable
    public static LockPlacement of(@Nullable class_1922 world, class_2338 pos, class_2680 state,
                                   byte mySide) {
        // Null for a null or empty state and for any block none of these branches handles; only
        // door, trapdoor and gate read the viewer side.
        if (state == null || state.method_26215()) return null;
        if (state.method_26204() instanceof class_2323) return door(state, mySide);
        if (state.method_26204() instanceof class_2533) return trapdoor(state, mySide);
        if (state.method_26204() instanceof class_2349) return gate(state, mySide);
        if (state.method_26204() instanceof class_2281) return chest(state);
        if (state.method_26204() instanceof class_3708) return barrel(state);
        if (state.method_26204() instanceof class_2480) return shulker(state);
        return null;
    }

    /** Builds a placement from block-space coordinates, re-expressed in the axes of {@code n}. */
    private static LockPlacement at(float wx, float wy, float wz,
                                    class_2350 n, float scale,
                                    float tiltDeg, float yawDeg, int yOffset) {
        // Re-expresses the block-space point in surface axes: local z is the offset along n, local
        // x along st. If n steps +1 in x and st -1 in z, block (10, 14) becomes (8 - 6, 8 + 2) =
        // (2, 10). Every caller here passes a horizontal n.
        class_2350 st = n.method_10160();
        float mx = 8f + (wx - 8f) * st.method_10148() + (wz - 8f) * st.method_10165();
        float mz = 8f + (wx - 8f) * n.method_10148() + (wz - 8f) * n.method_10165();
        return new LockPlacement(mx, wy, mz, scale, LockRenderParams.THICKNESS_PX, tiltDeg, yawDeg,
                                 -n.method_10144(),
                                 n, yOffset, false, wx, wy, wz);
    }

    /**
     * Inverse of at(): takes coordinates already in surface axes and derives the block-space
     * anchor.
     */
    private static LockPlacement make(float px, float py, float pz, float scale,
                                      float tiltDeg, float yawDeg,
                                      float blockYawDeg,
                                      class_2350 n, int yOffset) {
        // Anchor: block centre for vertical normals, otherwise the position mapped back to block axes.
        float ax = 8f;
        float az = 8f;
        // Maps (2, 10) back to (10, 14) with the n and st of the example in at(); vertical normals
        // keep the anchor at the block centre.
        if (n.method_10166().method_10179()) {
            class_2350 st = n.method_10160();
            ax = 8f + (px - 8f) * st.method_10148() + (pz - 8f) * n.method_10148();
            az = 8f + (px - 8f) * st.method_10165() + (pz - 8f) * n.method_10165();
        }
        return new LockPlacement(px, py, pz, scale, LockRenderParams.THICKNESS_PX, tiltDeg, yawDeg, blockYawDeg,
                                 n, yOffset, false, ax, py, az);
    }

    private static float yawFor(class_2350 n) {
        // Horizontal normals use their horizontal rotation, vertical ones none.
        return n.method_10166().method_10179() ? -n.method_10144() : 0f;
    }

    private static LockPlacement barrel(class_2680 state) {
        class_2350 f = state.method_11654(class_3708.field_16320);
        return barrelLike(f, 10f);
    }

    private static LockPlacement shulker(class_2680 state) {
        class_2350 f = state.method_11654(class_2480.field_11496);
        return barrelLike(f, 10f);
    }

    /**
     * Shared between barrel and shulker: flat on the top or bottom face for
     * vertical facings, otherwise upright on the facing side.
     */
    private static LockPlacement barrelLike(class_2350 f, float scale) {
        // 16.5 and -0.5 put the cube centre half a pixel outside the top or bottom face; a tilt of
        // -90 or 90 lays it flat.
        if (f == class_2350.field_11036) { // UP: flat on the top face
            return make(8f, 16.5f, 8f, scale, -90f, 0f, 0f, class_2350.field_11036, 0);
        } else if (f == class_2350.field_11033) { // DOWN: flat on the bottom face
            return make(8f, -0.5f, 8f, scale, 90f, 0f, 0f, class_2350.field_11033, 0);
        }
        // Surface axes: 16.5 along the normal is half a pixel past the facing face, centred across
        // it.
        return make(8f, 8f, 16.5f, scale, 0f, 0f, yawFor(f), f, 0);
    }

    /** Chest: on the front face; halves of a double chest shift it to a block edge. */
    private static LockPlacement chest(class_2680 state) {
        class_2350 f = state.method_11654(class_2281.field_10768);
        float px = 8f;
        class_2745 type = state.method_11654(class_2281.field_10770);
        // Local x 0 or 16 moves the cube 8 px from the face centre to a block edge, so the two
        // halves of a double chest place it on their shared edge.
        if (type == class_2745.field_12574) px = 0f;       // LEFT
        else if (type == class_2745.field_12571) px = 16f; // RIGHT
        return make(px, 8f, 16.5f, 10f, 0f, 0f, yawFor(f), f, 0);
    }

    // --- door -------------------------------------------------------------

    /**
     * Door lock: on the panel face toward the viewer's side, following the
     * panel when it is open. The upper half reports a yOffset of -1.
     */
    private static LockPlacement door(class_2680 state, byte mySide) {
        class_2350 facing = state.method_11654(class_2323.field_10938);
        boolean open = state.method_11654(class_2323.field_10945);
        class_2750 hingeSide = state.method_11654(class_2323.field_10941);
        // The upper half is reported with a yOffset of -1 so the cube resolves against the lower
        // half.
        int yOff = state.method_11654(class_2323.field_10946) == class_2756.field_12609 ? -1 : 0;
        class_2350 back = facing.method_10153();
        class_2350 hinge = hingeSide == class_2750.field_12588 ? facing.method_10160() : facing.method_10170();
        // -1 when the viewer is on the facing side, otherwise +1.
        int sgn = CrimeProtocol.sideDirection(mySide) == facing ? -1 : 1;
        // Hinge axis sits 6.5 px toward the back and the hinge side: with back -z and hinge +x it
        // is at (14.5, 1.5).
        float hx = 8f + (back.method_10148() + hinge.method_10148()) * DOOR_HINGE;
        float hz = 8f + (back.method_10165() + hinge.method_10165()) * DOOR_HINGE;
        // The cube goes on the panel face toward the viewer; an open panel's faces point along the
        // hinge axis.
        class_2350 n = open ? (sgn > 0 ? hinge.method_10153() : hinge) : (sgn > 0 ? back : facing);
        // Move from the hinge along the panel, then push off its face.
        class_2350 along = open ? back : hinge;
        // Closed, from (14.5, 1.5): x = 14.5 - 11 = 3.5, then 2 px along n, so z = -0.5 for n =
        // back or 3.5 for n = facing.
        return at(hx - along.method_10148() * DOOR_D + n.method_10148() * PUSH,
                  14f,
                  hz - along.method_10165() * DOOR_D + n.method_10165() * PUSH,
                  n, 9f, 0f, 0f, yOff);
    }

    // --- trapdoor ---------------------------------------------------------

    /**
     * Closed: flat on the upper or lower face, on the viewer's side.
     * Open: upright against the raised panel.
     */
    private static LockPlacement trapdoor(class_2680 state, byte mySide) {
        class_2350 facing = state.method_11654(class_2383.field_11177);
        boolean open = state.method_11654(class_2533.field_11631);
        boolean top = state.method_11654(class_2533.field_11625) == class_2760.field_12619;
        class_2350 aw = facing.method_10153();
        // Only a viewer below flips the cube; any other side counts as above.
        int sgn = CrimeProtocol.sideDirection(mySide) == class_2350.field_11033 ? -1 : 1;
        if (!open) {
            // 14.5 or 1.5 px high, then 2 px toward the viewer: a lower trapdoor seen from above
            // gives y 3.5, from below -0.5.
            float mid = top ? 16f - 1.5f : 1.5f;
            class_2350 n = sgn > 0 ? class_2350.field_11036 : class_2350.field_11033;
            return make(8f, mid + sgn * PUSH, 8f, 9f,
                        -90f * sgn, 0f, yawFor(facing), n, 0);
        }
        // The open panel stands 6.5 px off centre opposite the facing; the cube goes on its face
        // toward the viewer, which depends on both half and viewer side.
        class_2350 n = (top == (sgn > 0)) ? facing : aw;
        return at(8f + aw.method_10148() * TRAP_MID + n.method_10148() * PUSH,
                  8f,
                  8f + aw.method_10165() * TRAP_MID + n.method_10165() * PUSH, n, 9f, 0f, 0f, 0);
    }

    /**
     * Closed: on the gate face toward the viewer. Open: hidden, fixed at the
     * pivot, or riding the leaf, per {@link LockRenderParams#GATE_OPEN_MODE}.
     */
    private static LockPlacement gate(class_2680 state, byte mySide) {
        class_2350 facing = state.method_11654(class_2383.field_11177);
        boolean open = state.method_11654(class_2349.field_11026);
        boolean wall = state.method_11654(class_2349.field_11024);
        // 8 px high for a gate in a wall, otherwise 11.
        float py = wall ? 8f : 11f;
        // Viewer side along the gate's axis; anything else falls back to the facing.
        class_2350 wallN = CrimeProtocol.sideDirection(mySide);
        if (wallN == null || wallN.method_10166() != facing.method_10166()) wallN = facing;

        if (!open) {
            return at(8f + wallN.method_10148() * PUSH, py,
                      8f + wallN.method_10165() * PUSH, wallN, 8f, 0f, 0f, 0);
        }
        // HIDE means no cube on an open gate.
        if (LockRenderParams.GATE_OPEN_MODE == LockRenderParams.GateOpenMode.HIDE) {
            return null;
        }
        final class_2350 perp = facing.method_10170();
        // Of the two perpendiculars, the one with a negative step is taken, so the pivot always
        // lands at the low-x or low-z edge: 8 - 7 = 1.
        class_2350 lat = perp.method_10148() + perp.method_10165() < 0 ? perp : perp.method_10153();
        float rx = 8f + lat.method_10148() * GATE_PIVOT;
        float rz = 8f + lat.method_10165() * GATE_PIVOT;
        if (LockRenderParams.GATE_OPEN_MODE == LockRenderParams.GateOpenMode.STATIC) {
            return at(rx + wallN.method_10148() * PUSH, py,
                      rz + wallN.method_10165() * PUSH, wallN, 8f, 0f, 0f, 0);
        }
        // RIDE: out from the pivot along the facing, pushed off the leaf.
        class_2350 n = wallN == facing ? lat : lat.method_10153();
        // The normal is lat when the viewer is on the facing side, else its opposite; with the
        // pivot at x 1 and facing +z, the cube sits at x 1 ± 2, z 15.
        float px = rx + facing.method_10148() * GATE_D + n.method_10148() * PUSH;
        float pz = rz + facing.method_10165() * GATE_D + n.method_10165() * PUSH;
        return at(px, py, pz, n, 8f, 0f, 0f, 0);
    }

}
