package com.daldelin.crime.client.render.keyring;

/**
 * RotSprite: pixel-art rotation that keeps crisp edges at any angle.
 *
 * Pipeline: upscale the source 8x (3 passes of the EPX/Scale2x pattern - the
 * standard first stage of RotSprite), rotate inverse-mapped on the big grid,
 * then, NOT with bilinear interpolation (that is the whole trick: we never BLEND
 * colours, so no intermediate colours can appear and the pixel edges stay sharp),
 * downscale back by majority vote.
 *
 * The caller gives a square source (a 16x16 icon is 128x128 in the big grid).
 * The output canvas is bigger than the source by design: a rotated quad needs
 * room for its diagonal, otherwise the corners would be cropped. Pure, no GPU.
 */
public final class RotSprite {

    private static final int K = 8;

    private RotSprite() {}

    /** Side of the output canvas for a source of side {@code n}; always even. */
    public static int canvasSide(int n) {
        // 1.45 is just above the square root of 2, so a rotated square's diagonal fits. For n =
        // 16: ceil(11.6) = 12, so the side is 24; doubling the ceiling keeps it even.
        return 2 * (int) Math.ceil(1.45 * n / 2.0);
    }

    /**
     * Rotates {@code src} (row-major, side {@code n}, ARGB) by {@code degrees}
     * about the centre and returns a {@code canvasSide(n)^2} sprite.
     */
    public static int[] rotate(int[] src, int n, double degrees) {
        // 3 passes of EPX-2x: n -> 2n -> 4n -> 8n == K*n
        int[] big = src;
        int bn = n;
        // Each pass allocates a new array, so src is only read. For n = 16 the big grid goes 32,
        // 64, 128, and bn ends at 8n.
        for (int pass = 0; pass < 3; pass++) {
            big = epx2x(big, bn);
            bn *= 2;
        }
        int m = canvasSide(n);
        int mk = m * K;
        double a = Math.toRadians(degrees);
        double cos = Math.cos(a), sin = Math.sin(a);
        // cx is the centre of the fine output grid and ccx the centre of the big source. For n =
        // 16, cx = 96 and ccx = 64, so rotation is about the sprite centre.
        double cx = mk / 2.0, ccx = bn / 2.0;

        int[] out = new int[m * m];
        // per-block vote, reused across blocks: K*K <= 64 pixels, and only the
        // first `distinct` entries of the scratch arrays are read per block
        int[] vals = new int[K * K];
        int[] cnts = new int[K * K];
        for (int by = 0; by < m; by++) {
            for (int bx = 0; bx < m; bx++) {
                int distinct = 0, transparent = 0;
                for (int sy = 0; sy < K; sy++) {
                    for (int sx = 0; sx < K; sx++) {
                        // output fine pixel centre relative to the centre
                        double ox = (bx * K + sx + 0.5) - cx;
                        // The canvas is square, so cx also serves as the y centre.
                        double oy = (by * K + sy + 0.5) - cx;
                        // inverse map into the source grid: y grows downwards
                        double fx = ox * cos + oy * sin + ccx;
                        double fy = -ox * sin + oy * cos + ccx;
                        int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy);
                        // Samples outside the big grid read as 0, which has alpha 0 and so counts
                        // as transparent.
                        int px = (ix < 0 || iy < 0 || ix >= bn || iy >= bn) ? 0 : big[iy * bn + ix];
                        // Alpha below 128 is treated as transparent and casts no colour vote.
                        if (((px >>> 24) & 0xFF) < 128) {
                            transparent++;
                            continue;
                        }
                        int found = -1;
                        for (int i = 0; i < distinct; i++) {
                            if (vals[i] == px) {
                                found = i;
                                break;
                            }
                        }
                        if (found < 0) {
                            vals[distinct] = px;
                            cnts[distinct] = 1;
                            distinct++;
                        } else {
                            cnts[found]++;
                        }
                    }
                }
                // The block stays 0 only when more than 32 of the 64 samples are transparent. At
                // exactly 32 the colours still vote.
                if (transparent > K * K / 2 || distinct == 0) {
                    continue;
                }
                int best = 0, bestC = -1;
                for (int i = 0; i < distinct; i++) {
                    // The strict comparison makes a tie go to the colour first met in scan order.
                    if (cnts[i] > bestC) {
                        bestC = cnts[i];
                        best = vals[i];
                    }
                }
                out[by * m + bx] = best;
            }
        }
        return out;
    }

    /** One EPX/Scale2x pass: doubles a square sprite, keeping only original colours. */
    private static int[] epx2x(int[] s, int n) {
        int w = n * 2;
        int[] d = new int[w * w];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int p = at(s, n, x, y);
                // Neighbours: a is above, b right, c left, e below.
                int a = at(s, n, x, y - 1);
                int b = at(s, n, x + 1, y);
                int c = at(s, n, x - 1, y);
                int e = at(s, n, x, y + 1);
                // 2x2 block of the new pixel = current colour, unless the edge
                // context proves a diagonal should continue
                int p0 = (c == a && c != e && a != b) ? a : p;
                int p1 = (a == b && a != c && b != e) ? b : p;
                int p2 = (e == c && e != b && c != a) ? c : p;
                int p3 = (b == e && b != a && e != c) ? e : p;
                int o = (y * 2) * w + x * 2;
                d[o] = p0;
                d[o + 1] = p1;
                d[o + w] = p2;
                d[o + w + 1] = p3;
            }
        }
        return d;
    }

    /**
     * Coordinates are clamped, so edge pixels repeat themselves and no index leaves the n*n array.
     * s must hold at least n*n entries.
     */
    private static int at(int[] s, int n, int x, int y) {
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x > n - 1) x = n - 1;
        if (y > n - 1) y = n - 1;
        return s[y * n + x];
    }
}
