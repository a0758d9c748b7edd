package com.daldelin.crime.client.state;

import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2750;
import net.minecraft.class_2760;
import net.minecraft.class_3708;

import org.jetbrains.annotations.Nullable;

/**
 * Predicts which side of a lockable block a lock claims, from the block state, the clicked face
 * and the eye position.
 */
public final class LockSideResolver {

    // Offsets from the block centre, in 1/16 of a block.
    private static final float DOOR_HINGE = 6.5f;
    private static final float GATE_PIVOT = 7.0f;
    private static final float TRAP_MID = 6.5f;

    private LockSideResolver() {
    }

    @Nullable
    public static class_2350 resolve(@Nullable class_2680 state, class_2338 pos, @Nullable class_2350 clicked, class_243 eye) {
        // Null for a null state or eye, air, or any block type not listed below.
        if (state == null || state.method_26215() || eye == null) {
            return null;
        }
        class_2248 block = state.method_26204();
        if (block instanceof class_2323) {
            return door(state, pos, clicked, eye);
        } else if (block instanceof class_2533) {
            return trapdoor(state, pos, clicked, eye);
        } else if (block instanceof class_2349) {
            return gate(state, pos, clicked, eye);
        } else if (block instanceof class_2281) {
            // These three take the side straight from a state property; the clicked face and eye
            // are ignored.
            return state.method_11654(class_2281.field_10768);
        } else if (block instanceof class_3708) {
            return state.method_11654(class_3708.field_16320);
        } else if (block instanceof class_2480) {
            return state.method_11654(class_2480.field_11496);
        }
        return null;
    }

    /**
     * Picks {@code nPlus} or its opposite: the clicked face if it is one of them, else the side of
     * the plane through the given point (in 1/16 units) that the eye is on.
     */
    private static class_2350 pick(class_2350 nPlus, @Nullable class_2350 clicked, class_243 eye,
                                   class_2338 pos, float mx, float my, float mz) {
        class_2350 nMinus = nPlus.method_10153();
        if (clicked == nPlus) {
            return nPlus;
        }
        if (clicked == nMinus) {
            return nMinus;
        }
        // The plane point is pos plus m/16 blocks, e.g. mx = 14.5 puts it 0.90625 along x.
        double dx = eye.field_1352 - (pos.method_10263() + mx / 16.0);
        double dy = eye.field_1351 - (pos.method_10264() + my / 16.0);
        double dz = eye.field_1350 - (pos.method_10260() + mz / 16.0);
        // Signed distance of the eye from the plane along nPlus; an eye exactly on the plane picks
        // nPlus.
        double d = dx * nPlus.method_10148() + dy * nPlus.method_10164() + dz * nPlus.method_10165();
        return d >= 0.0 ? nPlus : nMinus;
    }

    private static class_2350 door(class_2680 state, class_2338 pos, @Nullable class_2350 clicked, class_243 eye) {
        class_2350 facing = state.method_11654(class_2323.field_10938);
        boolean open = state.method_11654(class_2323.field_10945);
        boolean leftHinge = state.method_11654(class_2323.field_10941) == class_2750.field_12588;
        class_2350 back = facing.method_10153();
        class_2350 hinge = leftHinge ? facing.method_10160() : facing.method_10170();
        // back and hinge lie on different axes, so each offset takes one of them: back +X and
        // hinge -Z give mx 14.5, mz 1.5.
        float mx = 8.0f + (back.method_10148() + hinge.method_10148()) * DOOR_HINGE;
        float mz = 8.0f + (back.method_10165() + hinge.method_10165()) * DOOR_HINGE;
        // An open door's leaf lies along the hinge axis; map the chosen side back to the closed facing.
        class_2350 nPlus = open ? hinge.method_10153() : back;
        class_2350 chosen = pick(nPlus, clicked, eye, pos, mx, 8.0f, mz);
        if (!open) {
            return chosen;
        }
        // The hinge-opposite side maps to back, the other to facing, so an open door reports one
        // of the closed door's faces.
        return chosen == hinge.method_10153() ? back : facing;
    }

    private static class_2350 gate(class_2680 state, class_2338 pos, @Nullable class_2350 clicked, class_243 eye) {
        class_2350 facing = state.method_11654(class_2383.field_11177);
        if (!state.method_11654(class_2349.field_11026)) {
            // Closed gate: pick across the gate's plane through the block centre.
            return pick(facing, clicked, eye, pos, 8.0f, 8.0f, 8.0f);
        }
        class_2350 across = facing.method_10170();
        // Of across and its opposite, keep the one with a negative x or z, so the pivot does not
        // depend on which way across points; across +X gives wall -X and mx 1.0.
        class_2350 wall = across.method_10148() + across.method_10165() < 0 ? across : across.method_10153();
        float mx = 8.0f + wall.method_10148() * GATE_PIVOT;
        float mz = 8.0f + wall.method_10165() * GATE_PIVOT;
        class_2350 chosen = pick(wall, clicked, eye, pos, mx, 8.0f, mz);
        return chosen == wall ? facing : facing.method_10153();
    }

    private static class_2350 trapdoor(class_2680 state, class_2338 pos, @Nullable class_2350 clicked, class_243 eye) {
        class_2350 facing = state.method_11654(class_2383.field_11177);
        boolean top = state.method_11654(class_2533.field_11625) == class_2760.field_12619;
        class_2350 wall = facing.method_10153();
        if (!state.method_11654(class_2533.field_11631)) {
            // Closed: a horizontal plane 1.5/16 inside the block's top or bottom face, by half;
            // the result is UP or DOWN.
            return pick(class_2350.field_11036, clicked, eye, pos, 8.0f, top ? 14.5f : 1.5f, 8.0f);
        }
        class_2350 nPlus = top ? facing : wall;
        float mx = 8.0f + wall.method_10148() * TRAP_MID;
        float mz = 8.0f + wall.method_10165() * TRAP_MID;
        class_2350 chosen = pick(nPlus, clicked, eye, pos, mx, 8.0f, mz);
        // top swaps nPlus between facing and wall, flipping which side of the plane maps to UP.
        return chosen == nPlus ? class_2350.field_11036 : class_2350.field_11033;
    }
}
