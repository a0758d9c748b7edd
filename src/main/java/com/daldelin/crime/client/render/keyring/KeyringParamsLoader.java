/*
 * Loads KeyringParams from the keyring_params.json resource once and keeps the result in a static
 * field until invalidate. get calls read, which parses the JSON and fills each field from its
 * section. Built-in defaults stand in for any missing key or section, and for the whole set when
 * the file is absent or unreadable. invalidate also calls KeyringComposer.invalidate, and the next
 * get rereads the file.
 */
package com.daldelin.crime.client.render.keyring;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.daldelin.crime.client.DaldelinCrimeClient;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3518;

public final class KeyringParamsLoader {
    private KeyringParamsLoader() {}

    private static final class_2960 FILE = class_2960.method_60655("votivecrime", "keyring_params.json");

    private static KeyringParams cached;

    /**
     * Any exception from read is logged and replaced by defaults. The defaults are then cached as
     * well, so a broken file is not retried until invalidate.
     */
    public static KeyringParams get() {
        if (cached != null) return cached;
        KeyringParams loaded = null;
        try {
            loaded = read();
        } catch (Exception e) {
            DaldelinCrimeClient.LOGGER.warn("[DaldelinCrime] keyring_params.json не читается, беру умолчания", e);
        }
        cached = (loaded != null) ? loaded : KeyringParams.defaults();
        return cached;
    }

    public static void invalidate() {
        cached = null;
        KeyringComposer.invalidate();
    }

    /**
     * Returns null, letting get fall back to defaults, when any lookup step gives null or the
     * resource Optional is empty.
     */
    private static KeyringParams read() throws Exception {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        class_3300 resources = mc.method_1478();
        if (resources == null) return null;
        Optional<class_3298> res = resources.method_14486(FILE);
        if (res.isEmpty()) return null;

        JsonObject root;
        // try-with-resources closes the stream. A root that is not a JSON object makes
        // getAsJsonObject throw, and the exception reaches the catch in get.
        try (InputStreamReader in = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Each missing key keeps its built-in value. The arc entries pass their default times 100
        // and divide the result by 100, so a missing key yields 0.24 unchanged and a JSON value of
        // 30 becomes 0.30.
        KeyringParams defaults = KeyringParams.defaults();

        // Absent sections become empty objects, so each field below falls back to its default
        // instead of failing.
        JsonObject ring = class_3518.method_15281(root, "кольцо", new JsonObject());
        JsonObject colors = class_3518.method_15281(ring, "цвета", new JsonObject());
        JsonObject layout = class_3518.method_15281(root, "раскладка", new JsonObject());
        JsonObject gui = class_3518.method_15281(root, "gui", new JsonObject());

        // Both offsets come from one array that needs at least two elements; a shorter array is
        // ignored and both defaults are used.
        JsonArray guiOff = class_3518.method_15292(gui, "сдвиг", null);
        double guiX = (guiOff != null && guiOff.size() >= 2) ? guiOff.get(0).getAsDouble() : defaults.guiOffsetX;
        double guiY = (guiOff != null && guiOff.size() >= 2) ? guiOff.get(1).getAsDouble() : defaults.guiOffsetY;

        // arc values are stored in percent
        return new KeyringParams(
                class_3518.method_15282(root, "холст", defaults.canvas),
                class_3518.method_15282(ring, "R", defaults.ringR),
                class_3518.method_15282(ring, "T", defaults.ringT),
                class_3518.method_34915(ring, "центр_Y_проц", defaults.ringCenterYPercent),
                color(colors, "контур", defaults.colorOut),
                color(colors, "тело", defaults.colorMid),
                color(colors, "тень", defaults.colorShade),
                color(colors, "блик", defaults.colorHighlight),
                color(colors, "точка", defaults.colorDot),
                class_3518.method_34915(layout, "дуга_при_2", defaults.arcAt2 * 100.0) / 100.0,
                class_3518.method_34915(layout, "предел_дуги", defaults.arcMax * 100.0) / 100.0,
                class_3518.method_15282(layout, "расход_до", defaults.arcUpTo),
                class_3518.method_34915(layout, "веер_база", defaults.fanBase),
                class_3518.method_34915(layout, "веер_на_ключ", defaults.fanPerKey),
                class_3518.method_34915(layout, "наклон", defaults.tiltDeg),
                class_3518.method_15282(layout, "ступенька", defaults.stagger),
                class_3518.method_15282(layout, "развод", defaults.spread),
                class_3518.method_15282(layout, "накладка_R", defaults.overlayRadius),
                class_3518.method_15282(root, "размер_спрайта", defaults.spriteSize),
                class_3518.method_15282(gui, "окно", defaults.iconWindow),
                class_3518.method_34915(gui, "масштаб", defaults.guiScale),
                guiX, guiY,
                variants(root, defaults)
        );
    }

    /**
     * Uses the JSON variants only if the array exists. Entries that are not objects, or that have
     * cmd 0 or an empty texture, are skipped. If none survive, the defaults are returned.
     */
    private static KeyringParams.Variant[] variants(JsonObject root, KeyringParams defaults) {
        if (!class_3518.method_15264(root, "виды")) return defaults.variants;
        JsonArray arr = class_3518.method_15261(root, "виды");
        List<KeyringParams.Variant> out = new ArrayList<>(arr.size());
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject o = el.getAsJsonObject();
            // The cap is checked before an entry is parsed, so reading stops at the sixteenth
            // object entry even if that entry would have been skipped.
            if (out.size() >= KeyringView.MAX_VARIANTS) {
                DaldelinCrimeClient.LOGGER.warn("[DaldelinCrime] в keyring_params.json больше {} видов ключа — лишние игнорирую", KeyringView.MAX_VARIANTS);
                break;
            }
            int cmd = class_3518.method_15282(o, "cmd", 0);
            String tex = class_3518.method_15253(o, "текстура", "");
            // 0 is also the empty-slot marker in KeyringView.packView, so it cannot name a
            // variant.
            if (cmd == 0 || tex.isEmpty()) continue;
            int ax = 0, ay = 0;
            JsonArray anchor = class_3518.method_15292(o, "якорь", null);
            // An anchor needs two elements, otherwise it stays 0, 0; any further elements are
            // ignored.
            if (anchor != null && anchor.size() >= 2) {
                ax = anchor.get(0).getAsInt();
                ay = anchor.get(1).getAsInt();
            }
            out.add(new KeyringParams.Variant(cmd, tex, ax, ay));
        }
        return out.isEmpty() ? defaults.variants : out.toArray(new KeyringParams.Variant[0]);
    }

    /**
     * Accepts hex with or without a leading #. "#C79445" gives 0xFFC79445, while "80C79445" is
     * taken as ARGB and keeps alpha 0x80. Longer parsed values keep only their low 32 bits. A
     * missing key or text that does not parse as hex returns fallback.
     */
    private static int color(JsonObject o, String key, int fallback) {
        String s = class_3518.method_15253(o, key, null);
        if (s == null) return fallback;
        String hex = s.startsWith("#") ? s.substring(1) : s;
        try {
            long v = Long.parseLong(hex, 16);
            // six digits or fewer: opaque RGB
            return (hex.length() <= 6) ? (int) (0xFF000000L | v) : (int) v;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
