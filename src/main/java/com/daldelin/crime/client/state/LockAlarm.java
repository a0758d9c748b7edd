/*
 * Keeps one alarm entry per block, keyed by an immutable copy of its position, each with an expiry
 * time, an optional flash deadline and a lock level. View, active and flashing compare these
 * deadlines with the wall clock, so an expired entry reads as inactive even before tick removes
 * it.
 */
package com.daldelin.crime.client.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2338;

/** Client-side locked-door alarm state for visuals. */
public final class LockAlarm {
    private static final long DURATION_MS = 11_000;
    /** Flash shown after a first trigger. */
    private static final long FLASH_MS = 900;

    private static final Map<class_2338, Entry> ACTIVE = new HashMap<>();

    private record Entry(long until, long flashUntil, int level) {
    }

    private LockAlarm() {
    }

    public static void trigger(class_2338 pos, boolean first, int level) {
        long now = System.currentTimeMillis();
        // A repeat trigger replaces the entry and restarts the window; with first false the flash
        // deadline is 0, so flashing is false. Example: a first trigger at t=1000 gives until
        // 12000 and flashUntil 1900.
        ACTIVE.put(pos.method_10062(), new Entry(now + DURATION_MS, first ? now + FLASH_MS : 0L, level));
    }

    /** Still-active alarms and their lock level. */
    public static Map<class_2338, Integer> view() {
        Map<class_2338, Integer> out = new HashMap<>(ACTIVE.size());
        long now = System.currentTimeMillis();
        for (Map.Entry<class_2338, Entry> e : ACTIVE.entrySet()) {
            if (e.getValue().until() > now) {
                out.put(e.getKey(), e.getValue().level());
            }
        }
        return out;
    }

    public static boolean active(class_2338 pos) {
        Entry e = ACTIVE.get(pos);
        return e != null && e.until() > System.currentTimeMillis();
    }

    /** Whether the flash from a first trigger is still showing. */
    public static boolean flashing(class_2338 pos) {
        Entry e = ACTIVE.get(pos);
        return e != null && e.flashUntil() > System.currentTimeMillis();
    }

    /**
     * True while expired entries remain that tick has not yet removed.
     */
    public static boolean any() {
        return !ACTIVE.isEmpty();
    }

    /** Drop expired alarms. */
    public static void tick() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        ACTIVE.entrySet().removeIf(e -> e.getValue().until() <= now);
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
