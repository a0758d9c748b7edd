/*
 * Uploads composed keyring pixel banks as dynamic textures and keeps up to 128 of them in a
 * least-recently-used map keyed by a long. get only looks up, moving a hit to the front. put
 * builds the image, registers it under an id derived from the key and evicts from the back.
 * Evicted and cleared entries are unregistered and closed through destroy.
 */
package com.daldelin.crime.client.render.keyring;

import com.daldelin.crime.client.DaldelinCrimeClient;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public final class KeyringTextures {
    private KeyringTextures() {}

    private static final int LIMIT = 128;

    private record Entry(class_2960 id, class_1043 texture) {}

    private static final Long2ObjectLinkedOpenHashMap<Entry> CACHE = new Long2ObjectLinkedOpenHashMap<>();

    @Nullable
    public static class_2960 get(long key) {
        // Moving a hit to the front means eviction from the back removes the least recently used
        // entry.
        Entry e = CACHE.getAndMoveToFirst(key);
        return e == null ? null : e.id();
    }

    @Nullable
    public static class_2960 put(long key, int[] argb, int size) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1531() == null) return null;

        class_1011 image = new class_1011(class_1011.class_1012.field_4997, size, size, false);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // For example 0xFFC79445 is written as 0xFF4594C7: alpha and green stay, red and
                // blue trade places.
                int c = argb[y * size + x];
                // swap red and blue channels
                image.method_4305(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }
        class_1043 texture = new class_1043(image);

        // The id carries the key in hex, so distinct keys get distinct ids; key 0x12 becomes
        // keyring/12.
        class_2960 id = class_2960.method_60655("votivecrime", "keyring/" + Long.toHexString(key));
        mc.method_1531().method_4616(id, texture);

        // Inserts at the front, then removes from the back until at most 128 remain.
        CACHE.putAndMoveToFirst(key, new Entry(id, texture));
        while (CACHE.size() > LIMIT) destroy(CACHE.removeLast());
        return id;
    }

    /**
     * Frees each texture before emptying the map.
     */
    public static void clear() {
        if (CACHE.isEmpty()) return;
        for (Entry e : CACHE.values()) destroy(e);
        CACHE.clear();
    }

    /**
     * Unregisters the id when the client lookups succeed, then closes the texture. Any exception
     * is logged and swallowed, so the eviction loop in put and the loop in clear keep going.
     */
    private static void destroy(Entry e) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.method_1531() != null) {
                mc.method_1531().method_4615(e.id());
            }
            e.texture().close();
        } catch (Exception ex) {
            DaldelinCrimeClient.LOGGER.warn("[DaldelinCrime] иконка связки не освободилась: {}", e.id(), ex);
        }
    }
}
