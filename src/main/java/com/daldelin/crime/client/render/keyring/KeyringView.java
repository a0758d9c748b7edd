/*
 * Turns the keyring view stored on an item into a long key, and back. pack reads an int array from
 * the item's data under PublicBukkitValues. packView maps each non-zero cmd to its variant and
 * packs it into four bits. unpack, used by KeyringMesh.get, recovers the variant indices in order.
 */
package com.daldelin.crime.client.render.keyring;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class KeyringView {
    private KeyringView() {}

    private static final String PDC_ROOT = "PublicBukkitValues";
    private static final String VIEW_KEY = "votivecrime:keyring_view";

    public static final int MAX_VARIANTS = 15;

    /**
     * Returns 0, meaning no keys, when the data, the PublicBukkitValues compound (NBT tag type 10)
     * or the int array under VIEW_KEY (type 11) is absent.
     */
    public static long pack(class_1799 stack, KeyringParams params) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) return 0L;
        class_2487 root = data.method_57463();
        if (!root.method_10573(PDC_ROOT, 10)) return 0L;
        class_2487 pdc = root.method_10562(PDC_ROOT);
        if (!pdc.method_10573(VIEW_KEY, 11)) return 0L;
        return packView(pdc.method_10561(VIEW_KEY), params);
    }

    // 4 bits per key holding variant index + 1; a zero nibble ends the list
    public static long packView(int[] view, KeyringParams params) {
        long key = 0L;
        int n = 0;
        for (int cmd : view) {
            if (cmd == 0) continue;
            if (n >= KeyringLayout.MAX_KEYS) break;
            key |= (long) (params.variantOf(cmd) + 1) << (4 * n);
            n++;
        }
        return key;
    }

    /**
     * out needs room for MAX_KEYS entries, and the return value is the count read. Key 0x12 yields
     * out = [1, 0] and 2; key 0 yields 0.
     */
    public static int unpack(long key, int[] out) {
        int n = 0;
        for (; n < KeyringLayout.MAX_KEYS; n++) {
            int nibble = (int) ((key >>> (4 * n)) & 0xF);
            if (nibble == 0) break;
            out[n] = nibble - 1;
        }
        return n;
    }
}
