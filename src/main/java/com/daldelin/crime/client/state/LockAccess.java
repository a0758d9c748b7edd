package com.daldelin.crime.client.state;

import net.minecraft.class_1922;
import net.minecraft.class_2338;

import org.jetbrains.annotations.Nullable;

/**
 * Counts repeated locked interactions on the same block and limits how many of them are let
 * through within a time window. Rapid repeats within the repeat gap count as a single click.
 */
public final class LockAccess {
    /** A repeat on the same block within this gap of the last one counts as the same click. */
    private static final long REPEAT_GAP_MS = 300;
    /** The counter resets once this much time has passed since the window started. */
    private static final long WINDOW_MS = 2000;
    /** Counted interactions allowed per window. */
    private static final int MAX_MUTES = 3;

    private LockAccess() {
    }

    @Nullable private static volatile class_2338 lastPos;
    private static volatile long windowStartMs;
    private static volatile long lastMuteMs;
    private static volatile int mutes;

    /**
     * Whether the block at {@code pos} has a lock that the player's keys can't open.
     */
    public static boolean mute(@Nullable class_1922 world, class_2338 pos) {
        ClientLockStore.ClientLock lock = ClientLockStore.lookup(world, pos);
        return lock != null && !ClientKeyAccess.snapshot().canOpen(lock.lockId());
    }

    /**
     * Counts one locked interaction on {@code pos} and returns whether the count is still within
     * {@link #MAX_MUTES}. A repeat on the same block within {@link #REPEAT_GAP_MS} of the last one
     * is not counted again; the count restarts on another block or after {@link #WINDOW_MS}.
     */
    public static boolean registerMute(class_2338 pos) {
        long now = System.currentTimeMillis();
        // equals against a null lastPos is false, so the first call after clear() always starts a
        // new window.
        boolean samePos = pos.equals(lastPos);
        // Taken before lastMuteMs moves; after clear() it equals the whole current time, so the
        // gap test passes.
        long sinceLast = now - lastMuteMs;
        if (!samePos || (now - windowStartMs) > WINDOW_MS) {
            lastPos = pos.method_10062();
            windowStartMs = now;
            mutes = 0;
        }
        // Updated on uncounted repeats too, so clicks kept under 300 ms apart stay one click until
        // the 2000 ms window restarts.
        lastMuteMs = now;
        // mutes <= 0 makes the first call of a fresh window count even within the gap. Example:
        // counted clicks at 0, 400, 800 and 1200 ms return true, true, true, false.
        if (!samePos || mutes <= 0 || sinceLast > REPEAT_GAP_MS) {
            mutes++;
            return mutes <= MAX_MUTES;
        }
        // Repeat within the gap: treated as the same click, consumes no slot.
        return mutes <= MAX_MUTES;
    }

    /** Forget the mute counter. */
    public static void clear() {
        lastPos = null;
        windowStartMs = 0;
        lastMuteMs = 0;
        mutes = 0;
    }
}
