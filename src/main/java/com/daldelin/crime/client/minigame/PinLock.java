package com.daldelin.crime.client.minigame;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Клиентская модель взлома: поворотный вал против ряда пинов. Чистая математика без зависимостей от MC,
 * один шаг на каждый update. Уровень определяет сложность: больше пинов, уже сладкий диапазон,
 * быстрее усталость.
 */
public final class PinLock {

    public static final double SKILL = 50;

    /** Скорость поворота вала, °/с. */
    public static final double TURN_SPEED = 260;

    /** Скорость возврата вала, °/с. */
    public static final double FALL_SPEED = 600;

    public static final double SWEET_RANGE = 72;

    public static final double PICK_RANGE = 90;

    /**
     * Difficulty constants for one level. All fields are fixed at construction.
     */
    public static final class Tier {
        public final String label;
        public final int pins;
        public final double baseHalf;
        public final double falloff;
        public final double strain;
        public final double recover;
        public final double skillGain;
        public final double wear;

        Tier(String label, int pins, double baseHalf, double falloff, double strain, double recover, double skillGain,
                double wear) {
            this.label = label;
            this.pins = pins;
            this.baseHalf = baseHalf;
            this.falloff = falloff;
            this.strain = strain;
            this.recover = recover;
            this.skillGain = skillGain;
            this.wear = wear;
        }
    }

    /**
     * Сложность замка, индексируется {@code level - 1} (с обрезкой по границам массива).
     * {@code baseHalf} — полуширина сладкого диапазона, {@code falloff} — ширина полосы от сладкого края,
     * за которой вал уже не поворачивается, {@code strain} — скорость набора усталости вне зоны,
     * {@code recover} — скорость спада усталости при отпущенном ключе, {@code skillGain} — добавка
     * к полуширине (берётся половина).
     */
    public static final Tier[] TIERS = {
            new Tier("\u0420\u0436\u0430\u0432\u044b\u0439", 1, 12f, 40f, 18f, 8f, 12f, 1f),
            new Tier("\u0427\u0443\u0433\u0443\u043d\u043d\u044b\u0439", 3, 7f, 28f, 30f, 3f, 10f, 1f),
            new Tier("\u041a\u0440\u0435\u043f\u043a\u0438\u0439", 5, 3.5f, 18f, 45f, 0f, 8.5f, 1f),
    };

    public static final class Pin {
        /** Угол пина. */
        public double angle;
        /** Пин зафиксирован. */
        public boolean set;

        Pin(double angle) { this.angle = angle; }
    }

    public final Tier tier;
    public final double half; // полуширина сладкого диапазона
    public final Pin[] pins;

    /** Индекс текущего пина. */
    public int cur;
    /** Угол пин-пика. */
    public double pick;
    /** Угол вала, 0 = закрыт, 90 = полностью открыт. */
    public double turn;
    /** Натяжение, 0..1: цель поворота = maxTurn * tension. */
    public double tension;
    /** Накопленная усталость, 0..100. */
    public double strain;
    /** Дрожание, 0..1. */
    public double shake;
    /** Пауза после фиксации пина, с. */
    public double pinPause;
    /** После фиксации пина — ждём отпускания ключа. */
    public boolean needRelease;

    /** Итог: "open" или null. */
    public String result;

    public PinLock(int level) {
        // Levels below 1 use the first tier, and levels past the end of the array use the last
        // one.
        int idx = Math.max(0, Math.min(TIERS.length - 1, level - 1));
        this.tier = TIERS[idx];
        // Half of skillGain is added to baseHalf. For the tiers as listed this gives 18, 12 and
        // 7.75 degrees.
        this.half = tier.baseHalf + 0.5f * tier.skillGain;
        this.pins = genPins(tier.pins, this.half);
        this.cur = 0;
    }

    /** Угол текущего пина, 0 если все сняты. */
    public double curAngle() {
        // The bounds check covers cur == -1, which is set once every pin is fixed.
        Pin p = (cur >= 0 && cur < pins.length) ? pins[cur] : null;
        return p != null ? p.angle : 0;
    }

    /** Число зафиксированных пинов. */
    public int setCount() {
        int c = 0;
        for (Pin p : pins) if (p.set) c++;
        return c;
    }

    /** Мгновенный сброс после поломки отмычки. */
    public void onSnapReset() {
        // Shake starts at 1 so the break gives a full jolt, which the 0.85 per-step decay in step
        // then fades.
        this.strain = 0; this.turn = 0; this.tension = 0; this.shake = 1;
    }

    /** Пины раскладываются в диапазоне [-RANGE, RANGE]. */
    private static final double RANGE = 72.0;

    /**
     * Генерирует пины выборкой с отбраковкой, соблюдая минимальный зазор между ними.
     * Если за все попытки разложить не удалось — равномерная раскладка.
     */
    private static Pin[] genPins(int n, double half) {
        var rnd = ThreadLocalRandom.current();
        // The gap keeps neighbouring sweet zones apart with 6 degrees to spare, and is never under
        // 20. With half 12 it is 30, and with half 7.75 it is 21.5.
        double minGap = Math.max(20.0, 2.0 * half + 6.0);
        double lo = -RANGE, hi = RANGE;
        // Allows up to 400 layouts with up to 60 draws per pin. If any pin cannot be placed, the
        // whole layout starts over.
        for (int attempt = 0; attempt < 400; attempt++) {
            double[] a = new double[n];
            int count = 0;
            boolean ok = true;
            for (int i = 0; i < n; i++) {
                boolean placed = false;
                for (int tr = 0; tr < 60; tr++) {
                    double v = lo + rnd.nextDouble() * (hi - lo);
                    boolean far = true;
                    for (int k = 0; k < count; k++) if (Math.abs(a[k] - v) < minGap) { far = false; break; }
                    if (far) { a[count++] = v; placed = true; break; }
                }
                if (!placed) { ok = false; break; }
            }
            if (ok && count == n) return shuffleToPins(a, rnd);
        }
        // фолбэк: равномерная раскладка
        double[] a = new double[n];
        // Using n + 1 steps keeps pins off the ends of the range. For 5 pins the step is 24,
        // giving -48, -24, 0, 24 and 48. This spacing does not check minGap.
        double stp = (hi - lo) / (n + 1);
        for (int i = 0; i < n; i++) a[i] = lo + stp * (i + 1);
        return shuffleToPins(a, rnd);
    }

    /** Fisher-Yates, затем массив углов в Pin[]. */
    private static Pin[] shuffleToPins(double[] a, ThreadLocalRandom rnd) {
        for (int i = a.length - 1; i > 0; i--) {
            // j is drawn from 0..i inclusive, so every order is equally likely. This also makes
            // the ascending fallback order random.
            int j = rnd.nextInt(i + 1);
            double t = a[i]; a[i] = a[j]; a[j] = t;
        }
        Pin[] out = new Pin[a.length];
        for (int i = 0; i < a.length; i++) out[i] = new Pin(a[i]);
        return out;
    }

    /**
     * Один шаг симуляции.
     *
     * @param dt      секунды
     * @param holding ключ зажат
     * @return событие («pin» | «open» | «snap») или null
     */
    public String step(double dt, boolean holding) {
        // Once a result is set, later steps only settle the visuals and return null, so "open" is
        // returned from a single step.
        if (result != null) {
            turn = "open".equals(result) ? 90 : 0;
            shake *= 0.85;
            tension = Math.max(0, tension - dt * 5f);
            return null;
        }
        Tier t = tier;
        Pin pin = pins[cur];
        if (pin == null) {
            result = "open";
            turn = 90;
            return "open";
        }
        double d = Math.abs(pick - pin.angle);
        boolean inZone = d <= half;
        // Outside the zone, the reachable turn falls linearly to 0 at falloff past the sweet edge.
        // Example: half 12, falloff 28 and d 26 give 90 * (1 - 14/28) = 45.
        double maxTurn = inZone ? 90 : Math.max(0, 90 * (1 - (d - half) / t.falloff));

        String ev = null;

        // Пауза после фиксации пина: вал откатывается, отпускание снимает ожидание.
        if (pinPause > 0) {
            pinPause -= dt;
            turn = Math.max(0, turn - 420.0 * dt);
            tension = Math.max(0, tension - dt * 4f);
            shake *= 0.85;
            // Releasing during the pause already counts, so no second release is needed after it.
            if (!holding) needRelease = false;
            return null;
        }

        // После фиксации ключ нужно отпустить, прежде чем крутить снова.
        if (needRelease) {
            if (holding) {
                turn = Math.max(0, turn - FALL_SPEED * dt);
                tension = Math.max(0, tension - dt * 5f);
                shake *= 0.85;
                return null;
            }
            needRelease = false;
        }

        if (holding) {
            // Tension reaches 1 after about 0.17 s of holding. Turn then moves toward maxTurn *
            // tension at TURN_SPEED.
            tension = Math.min(1f, tension + dt * 6f);
            double target = maxTurn * tension;
            if (turn < target) turn = Math.min(target, turn + TURN_SPEED * dt);
            else turn = Math.max(target, turn - FALL_SPEED * dt);

            // Caps the turn at once when maxTurn drops, instead of letting it fall at FALL_SPEED.
            if (turn > maxTurn) turn = maxTurn;

            if (inZone) {
                // A pin sets at 88 degrees or more, so discrete steps need not land exactly on 90.
                if (turn >= 90 - 2) {
                    pin.set = true;
                    tension = 0; shake = 0;
                    // The next pin is the first unset one in array order. -1 means all pins are
                    // set, and the lock opens at once with no pause.
                    cur = firstUnset();
                    if (cur < 0) { result = "open"; turn = 90; ev = "open"; }
                    else { pinPause = 0.5; needRelease = true; ev = "pin"; }
                }
                shake *= 0.85;
            } else {
                // Вне зоны копится усталость, тем быстрее, чем дальше от сладкого края; на 100 — поломка.
                double offMult = 0.5 + Math.min(1.5, (d - half) / t.falloff * 1.5);
                strain += dt * t.strain * offMult * t.wear;
                shake = Math.min(1f, strain / 100f);
                // Strain is capped at 100, and "snap" comes back on every holding step outside the
                // zone until onSnapReset clears it.
                if (strain >= 100f) { strain = 100f; ev = "snap"; }
            }
        } else {
            tension = Math.max(0, tension - dt * 5f);
            turn = Math.max(0, turn - FALL_SPEED * dt);
            // A tier with recover 0 never loses strain in this method.
            if (t.recover > 0) strain = Math.max(0, strain - t.recover * dt);
            shake *= 0.85;
        }
        return ev;
    }

    private int firstUnset() {
        for (int i = 0; i < pins.length; i++) if (!pins[i].set) return i;
        return -1;
    }

    public Pin[] pins() { return pins; }
    public int cur() { return cur; }
    public double half() { return half; }
    public double turn() { return turn; }
    public double tension() { return tension; }
    public double strain() { return strain; }
    public double shake() { return shake; }
    public String result() { return result; }
    /** В паузе или ждёт отпускания после фиксации. */
    public boolean waiting() { return pinPause > 0 || needRelease; }
}
