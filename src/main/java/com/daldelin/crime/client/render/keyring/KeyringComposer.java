package com.daldelin.crime.client.render.keyring;

/**
 * Композитор иконки связки без зависимостей от Minecraft: кольцо, повёрнутые
 * ключи, перекрытие кольцом у точек подвеса и точки на кольце собираются
 * в один ARGB-буфер.
 */
public final class KeyringComposer {
    /** Источник спрайта конкретного ключа (связка может смешивать варианты). */
    public interface Sprites {
        /** Размер спрайта варианта, 0 если спрайта нет. */
        int size(int variantIndex);
        /** Сторона холста повёрнутого спрайта. */
        int rotSide(int variantIndex);
        /** Повёрнутый на градус спрайт варианта, {@code null} если спрайта нет. */
        int[] rotated(int variantIndex, double degrees);
    }

    /**
     * A single-entry cache matched by params identity, not equality; any new params object
     * rebuilds the ring.
     */
    private static KeyringParams ringOwner;
    private static int[] ringCache;

    private KeyringComposer() {}

    /**
     * Собирает иконку. {@code variants} — индексы вариантов по индексу ключа в связке;
     * заполняет их вызывающий через {@link KeyringView#unpack}.
     */
    public static int[] compose(KeyringParams p, int[] variants, int count, Sprites sprites) {
        int n = p.canvas;
        int[] ring = ringLayer(p);

        // 1. Основа — слой кольца.
        int[] out = new int[n * n];
        // Copied because the cached ring must stay untouched for the overlay pass in step 3.
        System.arraycopy(ring, 0, out, 0, n * n);

        double arc = KeyringLayout.arcFraction(p, count);
        double fan = KeyringLayout.fan(p, count);
        int[] hangX = new int[count], hangY = new int[count];
        double[] hangA = new double[count];

        // 2. Ключи в порядке отрисовки drawOrder.
        for (int idx : KeyringLayout.drawOrder(count)) {
            double a = KeyringLayout.slotAngle(arc, count, idx);
            double sign = KeyringLayout.slotSign(count, idx);
            int hx = KeyringLayout.hangX(p, a, sign);
            int hy = KeyringLayout.hangY(p, a);
            // Hang data is stored by key index rather than draw order, so steps 3 and 4 can loop
            // by index.
            hangX[idx] = hx;
            hangY[idx] = hy;
            hangA[idx] = a;

            int variant = variants[idx];
            // A missing variant falls back to variant 0; if that is missing too the key is
            // skipped, but its hang point still gets the overlay and the dot.
            if (sprites.size(variant) <= 0) variant = 0;
            int ks = sprites.size(variant);
            if (ks <= 0) continue; // нет ни одного спрайта — ключ пропускается
            double deg = KeyringLayout.keyDegrees(p, a, fan);
            int[] spr = sprites.rotated(variant, deg);
            if (spr == null) continue;
            int side = sprites.rotSide(variant);
            KeyringParams.Variant vp = p.variants[variant];
            // Anchors are given in spriteSize units; a 32px texture with spriteSize 16 gives scale
            // 2.
            double scale = (double) ks / p.spriteSize;
            int px = -KeyringLayout.jround(vp.anchorX * scale); // сдвиг на якорь спрайта
            int py = -KeyringLayout.jround(vp.anchorY * scale) + KeyringLayout.stagger(p, idx);
            double r = Math.toRadians(deg);
            // The sprite centre's offset from the hang point is rotated by deg, then the rotated
            // canvas of the given side is placed so its centre lands there.
            double lx = px + ks / 2.0, ly = py + ks / 2.0;      // центр спрайта относительно точки подвеса
            double wx = lx * Math.cos(r) - ly * Math.sin(r);
            double wy = lx * Math.sin(r) + ly * Math.cos(r);
            blit(out, n, spr, side, hx + KeyringLayout.jround(wx - side / 2.0),
                    hy + KeyringLayout.jround(wy - side / 2.0));
        }

        // 3. Кольцо снова перекрывает ключи в радиусе overlayRadius вокруг точки подвеса.
        int rad = p.overlayRadius;
        int rad2 = rad * rad;
        for (int i = 0; i < count; i++) {
            int hx = hangX[i], hy = hangY[i];
            for (int y = hy - rad; y <= hy + rad; y++) {
                if (y < 0 || y >= n) continue;
                for (int x = hx - rad; x <= hx + rad; x++) {
                    if (x < 0 || x >= n) continue;
                    // Distance is measured from pixel centres against an integer rad².
                    double dx = x + 0.5 - hx, dy = y + 0.5 - hy;
                    if (dx * dx + dy * dy > rad2) continue;
                    int c = ring[y * n + x];
                    // Ring pixels with zero alpha leave the key pixel visible.
                    if (c >>> 24 != 0) out[y * n + x] = c; // прямая замена без смешивания
                }
            }
        }

        // 4. Точки на кольце в месте подвеса каждого ключа — прямая замена цветом точки.
        for (int i = 0; i < count; i++) {
            long pt = ringPointAt(p, ring, hangA[i]);
            int x = (int) (pt >> 32), y = (int) pt;
            if (x >= 0 && y >= 0 && x < n && y < n) out[y * n + x] = p.colorDot;
        }
        return out;
    }

    /** Вырезает окно iconWindow по центру непрозрачного содержимого. */
    public static int[] fit(KeyringParams p, int[] argb) {
        int n = p.canvas;
        int side = Math.max(1, p.iconWindow);
        int x0 = n, y0 = n, x1 = -1, y1 = -1;
        for (int y = 0; y < n; y++) {
            int row = y * n;
            for (int x = 0; x < n; x++) {
                if (argb[row + x] >>> 24 != 0) {
                    if (x < x0) x0 = x;
                    if (x > x1) x1 = x;
                    if (y < y0) y0 = y;
                    if (y > y1) y1 = y;
                }
            }
        }
        int ox, oy;
        // With no opaque pixels the window is centred on the canvas: canvas 64 and window 32 give
        // ox = oy = 16.
        if (x1 < x0) { // пусто — по центру холста
            ox = KeyringLayout.jround((n - side) / 2.0);
            oy = ox;
        } else { // по центру содержимого
            // x1 is inclusive, hence +1: content x 10..29 centres at 20, so side 16 gives ox 12.
            ox = KeyringLayout.jround((x0 + x1 + 1) / 2.0 - side / 2.0);
            oy = KeyringLayout.jround((y0 + y1 + 1) / 2.0 - side / 2.0);
        }
        int[] out = new int[side * side];
        for (int y = 0; y < side; y++) {
            int sy = oy + y;
            if (sy < 0 || sy >= n) continue;
            for (int x = 0; x < side; x++) {
                int sx = ox + x;
                // Window pixels outside the canvas stay 0, which is transparent.
                if (sx < 0 || sx >= n) continue;
                out[y * side + x] = argb[sy * n + sx];
            }
        }
        return out;
    }

    /** Слой кольца: внешний и внутренний обвод, основной цвет и блик слева сверху; кэшируется по params. */
    public static int[] ringLayer(KeyringParams p) {
        // A cache hit returns the shared array; compose copies it rather than drawing into it.
        if (ringOwner == p && ringCache != null) return ringCache;
        int n = p.canvas;
        int cx = KeyringLayout.centerX(p), cy = KeyringLayout.centerY(p);
        int R = p.ringR, T = p.ringT;
        int[] img = new int[n * n];
        for (int y = -R - T; y <= R + T; y++) {
            for (int x = -R - T; x <= R + T; x++) {
                double d = Math.sqrt((double) x * x + (double) y * y);
                // Only distances in (R - T + 0.5, R + 0.5] belong to the ring band.
                if (d > R + 0.5 || d < R - T + 0.5) continue;
                int c = p.colorMid; // основной оттенок
                if (d > R - 0.4) c = p.colorOut; // внешний обвод
                else if (d < R - T + 1.2) c = p.colorShade; // внутренний обвод
                // The highlight appears only in the upper-left quadrant, strictly between the two
                // outlines.
                if (x < 0 && y < 0 && d > R - T + 0.6 && d < R - 0.4) c = p.colorHighlight;
                int px = KeyringLayout.jround(cx + x), py = KeyringLayout.jround(cy + y);
                if (px < 0 || py < 0 || px >= n || py >= n) continue;
                img[py * n + px] = c;
            }
        }
        ringOwner = p;
        ringCache = img;
        return img;
    }

    /** Сброс кэша слоя кольца. */
    public static void invalidate() {
        ringOwner = null;
        ringCache = null;
    }

    /** Точка кольца под углом {@code angle}: средний из непрозрачных пикселей вдоль луча,
     *  а если их нет — середина толщины кольца. Упакована через {@link #pack}. */
    private static long ringPointAt(KeyringParams p, int[] ring, double angle) {
        int n = p.canvas;
        int cx = KeyringLayout.centerX(p), cy = KeyringLayout.centerY(p);
        int R = p.ringR, T = p.ringT;
        int[] hits = new int[64];
        int count = 0;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        // Scans from outside to inside in steps of 0.2, one unit past the band on each side;
        // neighbouring samples often hit the same pixel, hence the dedup.
        for (double d = R + 1; d >= R - T - 1; d -= 0.2) {
            int x = KeyringLayout.jround(cx + cos * d), y = KeyringLayout.jround(cy + sin * d);
            if (x < 0 || y < 0 || x >= n || y >= n || ring[y * n + x] >>> 24 == 0) continue;
            // Packing into 16 bits each relies on x and y being non-negative canvas coordinates.
            int packed = (x << 16) | y;
            boolean seen = false;
            for (int i = 0; i < count; i++) if (hits[i] == packed) { seen = true; break; }
            if (!seen && count < hits.length) hits[count++] = packed;
        }
        if (count == 0) {
            double rm = R - T / 2.0;
            return pack(KeyringLayout.jround(cx + cos * rm), KeyringLayout.jround(cy + sin * rm));
        }
        // Hits are in outer-to-inner order; with an even count the outer of the two middle pixels
        // is picked, so a count of 4 gives index 1.
        int mid = hits[(count - 1) / 2]; // средний из найденных пикселей
        return pack(mid >> 16, mid & 0xFFFF);
    }

    private static long pack(int x, int y) {
        // y is masked so a negative y cannot spill into the x half.
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }

    private static void blit(int[] dst, int n, int[] src, int side, int ox, int oy) {
        for (int y = 0; y < side; y++) {
            int ty = oy + y;
            if (ty < 0 || ty >= n) continue;
            for (int x = 0; x < side; x++) {
                int tx = ox + x;
                if (tx < 0 || tx >= n) continue;
                int s = src[y * side + x];
                int sa = s >>> 24;
                if (sa == 0) continue;
                int di = ty * n + tx;
                int d = dst[di];
                int da = d >>> 24;
                // Neither fast path blends: an opaque source or an empty destination is copied as
                // is.
                if (sa == 255 || da == 0) { // непрозрачный источник или пустой фон — прямая замена
                    dst[di] = s;
                    continue;
                }
                // source-over в straight alpha
                double as = sa / 255.0, ad = da / 255.0;
                // For example, as = 0.5 and ad = 0.5 give ao = 0.75.
                double ao = as + ad * (1.0 - as);
                int r = mix(s >> 16, d >> 16, as, ad, ao);
                int g = mix(s >> 8, d >> 8, as, ad, ao);
                int b = mix(s, d, as, ad, ao);
                dst[di] = (KeyringLayout.jround(ao * 255.0) << 24) | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int mix(int s, int d, double as, double ad, double ao) {
        // In straight alpha the weighted sum is divided by the output alpha, then clamped to
        // 0..255.
        double v = ((s & 0xFF) * as + (d & 0xFF) * ad * (1.0 - as)) / ao;
        int i = KeyringLayout.jround(v);
        return i < 0 ? 0 : Math.min(i, 255);
    }
}
