/*
 * Plays and stops a kneeling pose by calling an emote library's client API through reflection.
 * kneel finds the pose through findEmote, which scans the loaded emote list and caches the first
 * entry whose name text matches. Any exception in kneel or stand goes to off, which sets disabled,
 * so both methods return at once until invalidate clears the flag and the cached emote.
 */
package com.daldelin.crime.client.state;

import com.daldelin.crime.client.DaldelinCrimeClient;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * The lockpicking pose: a kneeling emote played through emotecraft's public
 * client API. The emote list is scanned once by name, every reflective call is
 * guarded, and the first failure disables the feature until
 * {@link #invalidate()} (emotecraft missing, API changed, pose not loaded).
 */
public final class CrimeEmote {

    private CrimeEmote() {
    }

    private static final String EMOTE_NAME = "SPE_Get_on_one_knee";

    // Alternative name of the pose, also accepted by the lookup.
    private static final String EMOTE_FALLBACK = "встать на колено";

    /**
     * Checked first by kneel and stand; findEmote also sets it when no emote matches.
     */
    private static boolean disabled;
    private static Object cachedEmote;

    /**
     * The call is made on the first public one-argument playEmote found. If there is none, the
     * method returns quietly and stays enabled.
     */
    public static void kneel() {
        if (disabled) return;
        try {
            Object emote = findEmote();
            if (emote == null) return;
            Class<?> api = Class.forName("io.github.kosmx.emotes.api.events.client.ClientEmoteAPI");
            for (Method m : api.getMethods()) {
                if (m.getName().equals("playEmote") && m.getParameterCount() == 1) {
                    m.invoke(null, emote);
                    return;
                }
            }
        } catch (Throwable t) {
            off("не удалось включить позу взломщика", t);
        }
    }

    /**
     * Needs no cached emote: it calls the no-argument stopEmote statically.
     */
    public static void stand() {
        if (disabled) return;
        try {
            Class<?> api = Class.forName("io.github.kosmx.emotes.api.events.client.ClientEmoteAPI");
            api.getMethod("stopEmote").invoke(null);
        } catch (Throwable t) {
            off("не удалось снять позу взломщика", t);
        }
    }

    /**
     * If clientEmoteList does not return a Collection, this returns null without disabling, so the
     * next kneel scans again. Matching is a substring test on the lowercased name text, against
     * the lowercased primary name or the fallback as written.
     */
    private static Object findEmote() throws Exception {
        if (cachedEmote != null) return cachedEmote;
        Class<?> api = Class.forName("io.github.kosmx.emotes.api.events.client.ClientEmoteAPI");
        Object list = api.getMethod("clientEmoteList").invoke(null);
        if (!(list instanceof Collection<?> emotes)) return null;
        for (Object emote : emotes) {
            if (emote == null) continue;
            String name = nameOf(emote);
            if (name == null) continue;
            String low = name.toLowerCase();
            if (low.contains(EMOTE_NAME.toLowerCase()) || low.contains(EMOTE_FALLBACK)) {
                cachedEmote = emote;
                return emote;
            }
        }
        DaldelinCrimeClient.LOGGER.info("[DaldelinCrime] поза взломщика недоступна: эмоция «{}» не найдена среди загруженных", EMOTE_NAME);
        disabled = true;
        return null;
    }

    /**
     * Joins the values under "name" and "description" in the public extraData map, each followed
     * by a space: name "A" and description "B" give "A B ". With no such field, map or keys, it
     * uses the object's own text.
     */
    private static String nameOf(Object emote) {
        try {
            Object extra = emote.getClass().getField("extraData").get(emote);
            if (extra instanceof Map<?, ?> map) {
                StringBuilder sb = new StringBuilder();
                for (var e : map.entrySet()) {
                    String k = String.valueOf(e.getKey());
                    if (k.equals("name") || k.equals("description")) {
                        sb.append(e.getValue()).append(' ');
                    }
                }
                if (sb.length() > 0) return sb.toString();
            }
        } catch (Throwable ignored) {
            // fall through: compare against the raw object text
        }
        return String.valueOf(emote);
    }

    private static void off(String what, Throwable t) {
        disabled = true;
        DaldelinCrimeClient.LOGGER.warn("[DaldelinCrime] {} — поза отключена до перезахода: {}", what, String.valueOf(t));
    }

    /** Drops the cached handle and re-enables the pose. */
    public static void invalidate() {
        // Clearing the cache makes the next kneel scan the emote list again.
        cachedEmote = null;
        disabled = false;
    }
}
