/*
 * Places up to nine keys around a ring on a square canvas, using only static arithmetic over a
 * KeyringParams and holding no state. arcFraction and fan derive the spread from the key count.
 * slotAngle turns each slot into an angle, which hangX, hangY and keyDegrees then convert into a
 * hang point and a rotation. slotSign and stagger add per-slot offsets, and drawOrder gives the
 * painting sequence.
 */
package com.daldelin.crime.client.render.keyring;

public final class KeyringLayout {
    private KeyringLayout() {}

    public static final int MAX_KEYS = 9;

    /**
     * Fraction of π the keys spread over. It is arcAt2 for one or two keys, rises linearly to
     * arcMax at arcUpTo keys and is clamped after that. With defaults (0.24, 0.62, 6), four keys
     * give extra = 2/4 = 0.5 and an arc of 0.43. Math.max keeps span at least 1, so an arcUpTo of
     * 2 or less cannot divide by zero or go negative.
     */
    public static double arcFraction(KeyringParams p, int n) {
        if (n <= 1) return p.arcAt2;
        double span = Math.max(1, p.arcUpTo - 2);
        double extra = Math.min(1.0, (n - 2) / span);
        return p.arcAt2 + (p.arcMax - p.arcAt2) * extra;
    }

    /**
     * Width grows by fanPerKey for each key beyond the first; defaults give 21 for one key and 25
     * for three.
     */
    public static double fan(KeyringParams p, int n) {
        if (n <= 1) return p.fanBase;
        return p.fanBase + (n - 1) * p.fanPerKey;
    }

    /**
     * Spreads slots evenly over an arc centred on π/2, and a single key sits at the centre. With
     * arc 0.43 and three slots the angles are 0.285π, 0.5π and 0.715π.
     */
    public static double slotAngle(double arc, int total, int slot) {
        double frac = total == 1 ? 0.5 : (double) slot / (total - 1);
        return Math.PI * (0.5 - arc / 2.0) + frac * Math.PI * arc;
    }

    /**
     * Maps slots linearly onto −1…+1 with the middle at 0, so the spread term in hangX pushes
     * outer keys apart; a single key gets 0.
     */
    public static double slotSign(int total, int slot) {
        if (total == 1) return 0.0;
        double frac = (double) slot / (total - 1);
        return (frac - 0.5) * 2.0;
    }

    public static double innerRadius(KeyringParams p) {
        // Defaults give 7 − 3 + 0.5 = 4.5, the radius on which hangX and hangY place keys.
        return p.ringR - p.ringT + 0.5;
    }

    public static int centerX(KeyringParams p) {
        return jround(p.canvas / 2.0);
    }

    public static int centerY(KeyringParams p) {
        return jround(p.canvas * p.ringCenterYPercent / 100.0);
    }

    public static int hangX(KeyringParams p, double theta, double sign) {
        return jround(centerX(p) + Math.cos(theta) * innerRadius(p) + sign * p.spread);
    }

    public static int hangY(KeyringParams p, double theta) {
        return jround(centerY(p) + Math.sin(theta) * innerRadius(p));
    }

    /**
     * The offset from the centre slot is scaled by fan/50 and added to tiltDeg, so the centre slot
     * (theta = π/2) gets exactly tiltDeg, −12 by default.
     */
    public static double keyDegrees(KeyringParams p, double theta, double fan) {
        double rel = (theta - Math.PI / 2.0) * (fan / 50.0);
        double rot = Math.toRadians(p.tiltDeg) + rel;
        return rot * 180.0 / Math.PI;
    }

    /**
     * Odd slots shift by stagger; even slots stay put.
     */
    public static int stagger(KeyringParams p, int slot) {
        return (slot % 2) * p.stagger;
    }

    /**
     * Returns slot indices with the outer slots first and the middle last. For four keys v = 1.5
     * and the result is [0, 3, 1, 2]. A total of zero yields an empty array.
     */
    public static int[] drawOrder(int total) {
        int[] order = new int[total];
        double v = (total - 1) / 2.0;
        for (int i = 0; i < total; i++) {
            order[i] = i;
        }

        // insertion sort: slots farthest from the middle come first
        for (int i = 1; i < total; i++) {
            int key = order[i];
            double kv = Math.abs(key - v);
            int j = i - 1;
            // The strict comparison keeps equal-distance slots in ascending order, making the sort
            // stable.
            while (j >= 0 && Math.abs(order[j] - v) < kv) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = key;
        }
        return order;
    }

    /**
     * Math.round sends .5 toward positive infinity; the default centre Y of 96 × 26 / 100 = 24.96
     * becomes 25.
     */
    public static int jround(double d) {
        return (int) Math.round(d);
    }
}
