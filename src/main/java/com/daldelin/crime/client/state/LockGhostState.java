package com.daldelin.crime.client.state;

import com.daldelin.crime.client.net.CrimeClientNet;
import com.daldelin.crime.client.net.CrimeProtocol;

import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side lock placement preview for the targeted block: a ghost where a lock could be
 * placed, or the existing lock on it.
 */
public final class LockGhostState {
    /** Ticks between lock-data requests for the ghost's chunk. */
    private static final int PROBE_PERIOD_TICKS = 40;

    public enum Mode { NONE, GHOST, OCCUPIED }

    private static volatile Mode mode = Mode.NONE;
    @Nullable private static volatile class_2338 target;
    private static volatile int level;
    private static volatile byte side = 0;

    private static int probeTicks = 0;

    private LockGhostState() {
    }

    /** Updates the preview from the held lock item and the block under the crosshair. */
    public static void tick(@Nullable class_310 mc) {
        if (mc == null) {
            reset();
            return;
        }
        class_638 world = mc.field_1687;
        class_746 player = mc.field_1724;
        if (world == null || player == null || player.method_7325() || mc.field_1755 != null) {
            reset();
            return;
        }

        int handLevel = CrimeItems.placingLockLevel(player.method_6047(), player.method_6079());
        if (handLevel <= 0) {
            reset();
            return;
        }

        class_239 hit = mc.field_1765;
        if (!(hit instanceof class_3965 blockHit) || hit.method_17783() != class_239.class_240.field_1332) {
            reset();
            return;
        }

        class_2338 hitPos = blockHit.method_17777();
        class_2680 blockState = world.method_8320(hitPos);
        if (!ClientLockRules.lockable(blockState)) {
            reset();
            return;
        }

        // An existing lock wins over the ghost and shows its stored level and side, not the held
        // item's level.
        class_2338 exist = ClientLockStore.resolve(world, hitPos);
        if (exist != null) {
            mode = Mode.OCCUPIED;
            target = exist;
            level = ClientLockStore.level(world, exist);
            side = ClientLockStore.side(world, exist);
            probeTicks = 0;
            return;
        }

        class_2338 ghostPos = normalizeGhost(world, hitPos, blockState);
        // Compared on the normalized position; arriving from OCCUPIED or NONE also counts as a new
        // ghost.
        boolean sameGhost = mode == Mode.GHOST && ghostPos.equals(target);
        if (!sameGhost) {
            probeTicks = PROBE_PERIOD_TICKS; // probe NOW for a fresh target
        }
        // A fresh target arrives here at 41 and requests at once; on the same ghost the counter
        // runs 1..40, so a request goes out every 40th tick.
        if (++probeTicks >= PROBE_PERIOD_TICKS) {
            // Chunk coordinates by arithmetic shift, which floors: x = -17 gives -2, where -17 /
            // 16 would give -1.
            CrimeClientNet.requestChunk(
                    ghostPos.method_10263() >> 4,
                    ghostPos.method_10260() >> 4,
                    ClientLockStore.version(ghostPos)
            );
            probeTicks = 0;
        }

        mode = Mode.GHOST;
        target = ghostPos;
        level = handLevel;
        // The side uses the raw hit position, state and face, not the normalized ghost position.
        class_2350 locked = LockSideResolver.resolve(blockState, hitPos, blockHit.method_17780(), player.method_33571());
        side = CrimeProtocol.sideCode(locked);
    }

    private static class_2338 normalizeGhost(class_638 world, class_2338 pos, class_2680 state) {
        // A hit on the upper half of a door is moved to the block below, so both halves share that
        // target and its chunk probe.
        if (state.method_26204() instanceof class_2323 && state.method_11654(class_2323.field_10946) == class_2756.field_12609) {
            return pos.method_10074();
        }
        return pos.method_10062(); // the hit pos may be mutable
    }

    /**
     * probeTicks is zeroed too, though any new ghost target probes at once anyway.
     */
    private static void reset() {
        mode = Mode.NONE;
        target = null;
        level = 0;
        side = 0;
        probeTicks = 0;
    }

    /** Resets the preview. */
    public static void clear() {
        reset();
    }

    public static Mode mode() {
        return mode;
    }

    @Nullable
    public static class_2338 target() {
        return target;
    }

    public static int level() {
        return level;
    }

    public static byte side() {
        return side;
    }

    /** The lock side as a direction, or null. */
    @Nullable
    public static class_2350 sideDirection() {
        return CrimeProtocol.sideDirection(side);
    }
}
