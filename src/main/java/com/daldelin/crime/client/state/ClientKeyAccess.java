package com.daldelin.crime.client.state;

import java.util.Arrays;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * What access does this client's character hold: the lock ids stored in its keys
 * and keyrings (worn or in hand), the admin flag, and whether some key stack
 * could not be read.
 *
 * Published as an immutable {@link Hands} through one volatile reference: the
 * tick swaps the snapshot, readers see either the old or the new one, both
 * complete and consistent.
 */
public final class ClientKeyAccess {

    private static final String PDC_ROOT = "PublicBukkitValues";
    private static final String KEY_LOCK_ID = "votivecrime:crime_lock_id";
    private static final String KEYRING_IDS = "votivecrime:keyring_ids";
    // Capacity of the scratch buffer; further ids are dropped.
    private static final int MAX_IDS = 96;

    private ClientKeyAccess() {
    }

    /** The ids are sorted ascending so {@link #keyMatches} can binary-search them. */
    public record Hands(long[] ids, boolean admin, boolean unknown) {

        /**
         * Generous gate: admin, an unreadable key stack, or a key matching the lock.
         * The precise per-lock test is {@link #keyMatches}.
         */
        public boolean canOpen(long lockId) {
            return admin || unknown || keyMatches(lockId);
        }

        public boolean keyMatches(long lockId) {
            // The array must be sorted ascending. tick sorts it, and setAdmin reuses an already
            // sorted array. Duplicate ids do not affect the result.
            return Arrays.binarySearch(ids, lockId) >= 0;
        }
    }

    private static final long[] EMPTY_IDS = new long[0];

    private static final Hands EMPTY = new Hands(EMPTY_IDS, false, false);

    private static volatile Hands snapshot = EMPTY;

    /** Updated directly so the snapshot reflects it without waiting a tick. */
    private static volatile boolean admin = false;

    /** Ids of the worn keys, as reported through {@link #setWorn}. */
    private static volatile long[] wornIds = EMPTY_IDS;

    private static volatile boolean wornUnknown = false;

    /** Reused buffer for collecting ids during a tick. */
    private static final long[] SCRATCH = new long[MAX_IDS];

    /** Last scratch fill had an unreadable stack. */
    private static boolean scratchUnknown;

    public static Hands snapshot() {
        return snapshot;
    }

    public static void setAdmin(boolean value) {
        // An unchanged flag writes nothing. A change is published at once, keeping the current ids
        // and unknown flag.
        if (admin == value) return;
        admin = value;
        Hands cur = snapshot;
        snapshot = new Hands(cur.ids(), value, cur.unknown());
    }

    public static void setWorn(long[] ids, boolean unknown) {
        // The array is cloned, so later changes by the caller are not seen. Null and empty both
        // become the shared empty array. Ids are unsorted here; tick sorts them.
        wornIds = ids == null || ids.length == 0 ? EMPTY_IDS : ids.clone();
        wornUnknown = unknown;
    }

    /**
     * Combines the worn set, the hands scanned fresh, and the admin flag. A no-op
     * swap is skipped so the volatile write only happens when something changed.
     */
    public static void tick(@Nullable class_310 mc) {
        class_746 player = mc == null ? null : mc.field_1724;
        if (player == null) {
            Hands cur = snapshot;
            // With no player, empty ids are published while the admin flag is kept. The write is
            // skipped if the snapshot already looks like that.
            if (cur.ids().length != 0 || cur.unknown() || cur.admin() != admin) {
                snapshot = new Hands(EMPTY_IDS, admin, false);
            }
            return;
        }
        // SCRATCH and scratchUnknown are plain statics touched only by tick and its helpers, so
        // tick must not run on two threads at once.
        scratchUnknown = false;
        int n = collect(player.method_6047(), 0);
        n = collect(player.method_6079(), n);
        // Hands are filled before worn ids, so when the 96-slot cap is hit the worn ids are the
        // ones dropped.
        for (long id : wornIds) n = push(id, n);
        scratchUnknown |= wornUnknown;

        // Only the first n slots are sorted. Duplicates, such as the same key in hand and worn,
        // are kept.
        Arrays.sort(SCRATCH, 0, n);
        Hands cur = snapshot;
        if (cur.unknown() == scratchUnknown
                && cur.admin() == admin
                && sameIds(cur.ids(), n)) {
            return;
        }
        // The snapshot gets its own copy, because the next tick overwrites SCRATCH.
        long[] ids = n == 0 ? EMPTY_IDS : Arrays.copyOf(SCRATCH, n);
        snapshot = new Hands(ids, admin, scratchUnknown);
    }

    /** Session end. */
    public static void clear() {
        admin = false;
        wornIds = EMPTY_IDS;
        wornUnknown = false;
        snapshot = EMPTY;
    }

    private static boolean sameIds(long[] ids, int n) {
        if (ids.length != n) return false;
        for (int i = 0; i < n; i++) {
            if (ids[i] != SCRATCH[i]) return false;
        }
        return true;
    }

    private static int collect(@Nullable class_1799 stack, int n) {
        boolean key = CrimeItems.isKey(stack);
        // A stack that is a key is never also read as a keyring.
        boolean keyring = !key && CrimeItems.isKeyring(stack);
        if (!key && !keyring) return n;
        class_9279 data = stack.method_57824(class_9334.field_49628);
        class_2487 root = data == null ? null : data.method_57463();
        // NBT tag types: 10 = compound, 4 = long, 12 = long array
        if (root == null || !root.method_10573(PDC_ROOT, 10)) {
            scratchUnknown = true;
            return n;
        }
        class_2487 pdc = root.method_10562(PDC_ROOT);
        if (key) {
            if (!pdc.method_10573(KEY_LOCK_ID, 4)) {
                scratchUnknown = true; // malformed: treated as unknown
                return n;
            }
            return push(pdc.method_10537(KEY_LOCK_ID), n);
        }
        if (!pdc.method_10573(KEYRING_IDS, 12)) {
            scratchUnknown = true;
            return n;
        }
        for (long id : pdc.method_10565(KEYRING_IDS)) n = push(id, n);
        return n;
    }

    private static int push(long id, int n) {
        // Negative ids and any beyond the 96th are dropped silently, without setting unknown.
        if (id < 0 || n >= MAX_IDS) return n;
        SCRATCH[n] = id;
        return n + 1;
    }
}
