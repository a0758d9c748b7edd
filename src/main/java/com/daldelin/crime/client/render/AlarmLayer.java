/*
 * Builds one translucent render layer per texture id and memoizes it in a map, so `of` returns the
 * same layer object each time it is given an equal id. The class extends the layer type so that
 * `of` can use its inherited phase constants unqualified. Its private constructor throws right
 * after `super`, so no instance is ever created.
 */
package com.daldelin.crime.client.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

/**
 * Render layer for the alarm lock cube. One layer instance is built and
 * cached per texture via {@link #of}.
 */
public final class AlarmLayer extends class_1921 {

    private AlarmLayer(String name, class_293 format, class_293.class_5596 mode, int size,
                       boolean crumbling, boolean translucent,
                       Runnable start, Runnable end) {
        super(name, format, mode, size, crumbling, translucent, start, end);
        // Never instantiated: the class only gives access to the render phases.
        throw new AssertionError("экземпляры не нужны: класс — держатель фаз");
    }

    /** Cached layer per texture id. */
    private static final Map<class_2960, class_1921> CACHE = new HashMap<>(4);

    /**
     * Looks the texture up first and builds a layer only on a miss.
     */
    public static class_1921 of(class_2960 texture) {
        class_1921 existing = CACHE.get(texture);
        if (existing != null) return existing;
        // Every texture gets the same layer name; only the texture phase changes.
        class_1921 created = class_1921.method_24049(
                "votivecrime_alarm",
                class_290.field_1580,
                class_293.class_5596.field_27382,
                256, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(field_38344)
                        .method_34577(new class_4668.class_4683(texture, false, false))
                        .method_23615(field_21370)
                        .method_23603(field_21345)
                        .method_23608(field_21383)
                        .method_23611(field_21385)
                        .method_23604(field_21346)
                        .method_23616(field_21350)
                        .method_23617(false));
        // Storing the new layer lets the next call for this texture return it from the lookup
        // above instead of building another.
        CACHE.put(texture, created);
        return created;
    }
}
