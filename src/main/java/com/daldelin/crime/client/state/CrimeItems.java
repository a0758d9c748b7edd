package com.daldelin.crime.client.state;

import net.minecraft.class_1799;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Identifies the crime system's custom items by their custom model data.
 */
public final class CrimeItems {
    public static final int LOCKPICK = 100_700;

    // Lock items, one per lock level.
    public static final int LOCK_L1 = 100_701;
    public static final int LOCK_L2 = 100_702;
    public static final int LOCK_L3 = 100_703;

    // Single physical-key item.
    public static final int KEY = 100_395;

    // Key variants (KEY_BASE..KEY_MAX) and keyring variants (KEYRING_BASE..KEYRING_MAX).
    public static final int KEY_BASE = 100_704;
    /**
     * Both ranges are inclusive: 6 key variants (100_704-100_709) and 10 keyring variants
     * (100_710-100_719), adjacent and not overlapping.
     */
    public static final int KEY_MAX = 100_709;
    public static final int KEYRING_BASE = 100_710;
    public static final int KEYRING_MAX = 100_719;

    private CrimeItems() {
    }

    /** The item's custom model data value, or {@code -1} if it has none. */
    public static int customModelData(@Nullable class_1799 stack) {
        // -1 matches none of the IDs above, so a null or empty stack, or one without model data,
        // is never a lockpick, key, keyring or lock.
        if (stack == null || stack.method_7960()) return -1;
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        return cmd == null ? -1 : cmd.comp_2382();
    }

    public static boolean isLockpick(@Nullable class_1799 stack) {
        return customModelData(stack) == LOCKPICK;
    }

    /** Either the single key (100_395) or a key variant (100_704-100_709). */
    public static boolean isKey(@Nullable class_1799 stack) {
        int cmd = customModelData(stack);
        // KEY lies outside the variant range, so it needs its own test.
        return cmd == KEY || (cmd >= KEY_BASE && cmd <= KEY_MAX);
    }

    /** A keyring variant (100_710-100_719). */
    public static boolean isKeyring(@Nullable class_1799 stack) {
        int cmd = customModelData(stack);
        return cmd >= KEYRING_BASE && cmd <= KEYRING_MAX;
    }

    public static boolean isLockItem(@Nullable class_1799 stack) {
        return lockLevel(stack) > 0;
    }

    /** Lock item's level 1-3, or 0 if not a lock. */
    public static int lockLevel(@Nullable class_1799 stack) {
        int cmd = customModelData(stack);
        if (cmd == LOCK_L1) return 1;
        if (cmd == LOCK_L2) return 2;
        if (cmd == LOCK_L3) return 3;
        return 0;
    }

    /**
     * The lock level (1-3) of the lock item in {@code main}, or of {@code off} when the main hand
     * is empty; otherwise 0.
     */
    public static int placingLockLevel(@Nullable class_1799 main, @Nullable class_1799 off) {
        int level = lockLevel(main);
        if (level > 0) return level;
        // A non-lock item in the main hand hides a lock in the off hand; only a null or empty main
        // hand falls through.
        if (main != null && !main.method_7960()) return 0; // main hand holds something that isn't a lock
        return lockLevel(off);
    }
}
