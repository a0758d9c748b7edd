/*
 * Builds and caches the quad list for one packed keyring view. get unpacks the view key into
 * variant indices and has KeyringComposer compose and fit them into an iconWindow-sized ARGB bank,
 * then build turns that into quads. Results sit in a static least-recently-used map of 24 entries
 * shared by all callers. Each quad is 20 floats, and offUv, offShade and offNormal expose where
 * its fields sit.
 */
package com.daldelin.crime.client.render.keyring;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyringMesh {
    private KeyringMesh() {}

    /**
     * Per quad: four corners of x, y, z (12 floats), then a UV rectangle, one shade value and a
     * normal.
     */
    public static final int FLOATS_PER_QUAD = 20;

    private static final int OFF_UV = 12, OFF_SHADE = 16, OFF_NORMAL = 17;

    private static final int SOLID_ALPHA = 8;

    private static final float SHADE_FRONT = 1.0F, SHADE_BACK = 0.82F;

    private static final int LIMIT = 24;

    /**
     * size is the icon window the quads were built for, and quads holds exactly quadCount × 20
     * floats.
     */
    public static final class Mesh {
        public final float[] quads;
        public final int quadCount;
        public final int size;

        Mesh(float[] quads, int quadCount, int size) {
            this.quads = quads;
            this.quadCount = quadCount;
            this.size = size;
        }
    }

    /**
     * An access-ordered map: each get of a present key moves it to the end, so the iterator's
     * first entry is the least recently used.
     */
    private static final Map<Long, Mesh> CACHE = new LinkedHashMap<>(32, 0.75F, true);

    /**
     * Returns null without caching when the key holds no keys, e.g. the 0 that KeyringView.pack
     * gives for an item without a view.
     */
    public static Mesh get(long vkey, KeyringParams p) {
        Mesh cached = CACHE.get(vkey);
        if (cached != null) {
            return cached;
        }

        int[] views = new int[KeyringLayout.MAX_KEYS];
        int keyCount = KeyringView.unpack(vkey, views);
        if (keyCount <= 0) {
            return null;
        }

        int[] logical = KeyringComposer.compose(p, views, keyCount, KeySprites.SOURCE);
        int size = p.iconWindow;
        int[] bank = KeyringComposer.fit(p, logical);
        int[] quadCount = new int[]{0};
        float[] quads = build(bank, size, quadCount);

        Mesh mesh = new Mesh(quads, quadCount[0], size);
        CACHE.put(vkey, mesh);
        // Eviction runs after insertion, so the map briefly holds 25 entries before dropping the
        // oldest.
        if (CACHE.size() > LIMIT) {
            Iterator<Map.Entry<Long, Mesh>> it = CACHE.entrySet().iterator();
            it.next();
            it.remove();
        }
        return mesh;
    }

    /**
     * Empties the cache so the next get rebuilds each mesh from the params it is given.
     */
    public static void clear() {
        CACHE.clear();
    }

    /**
     * Writes a front face at z = +0.5 with normal +z and shade 1.0, and a back face at z = −0.5
     * with normal −z and shade 0.82. The back face lists its corners mirrored in x, so it winds
     * the other way. Both map the full texture, UV 0..1. quadOut[0] receives the quad count, and
     * the array is trimmed to the floats written.
     */
    private static float[] build(int[] bank, int size, int[] quadOut) {
        boolean[] solid = new boolean[size * size];
        for (int i = 0; i < size * size; i++) {
            solid[i] = (bank[i] >>> 24 & 0xFF) > SOLID_ALPHA;
        }

        float[] out = new float[(2 + size * size * 4) * FLOATS_PER_QUAD];
        int q = 0;

        float thick = 0.5F;

        q = quad(out, q,
                -0.5F, 0.5F, thick,
                0.5F, 0.5F, thick,
                0.5F, -0.5F, thick,
                -0.5F, -0.5F, thick,
                0.0F, 0.0F, 1.0F, 1.0F, SHADE_FRONT, 0.0F, 0.0F, 1.0F);
        q = quad(out, q,
                0.5F, 0.5F, -thick,
                -0.5F, 0.5F, -thick,
                -0.5F, -0.5F, -thick,
                0.5F, -0.5F, -thick,
                0.0F, 0.0F, 1.0F, 1.0F, SHADE_BACK, 0.0F, 0.0F, -1.0F);

        quadOut[0] = q / FLOATS_PER_QUAD;
        float[] packed = new float[q];
        System.arraycopy(out, 0, packed, 0, q);
        return packed;
    }

    /**
     * Stores one quad's 20 values at offset q and returns the next free offset, so calls chain.
     */
    private static int quad(float[] out, int q,
                            float x0, float y0, float z0,
                            float x1, float y1, float z1,
                            float x2, float y2, float z2,
                            float x3, float y3, float z3,
                            float u0, float v0, float u1, float v1,
                            float shade, float nx, float ny, float nz) {
        out[q] = x0;
        out[q + 1] = y0;
        out[q + 2] = z0;
        out[q + 3] = x1;
        out[q + 4] = y1;
        out[q + 5] = z1;
        out[q + 6] = x2;
        out[q + 7] = y2;
        out[q + 8] = z2;
        out[q + 9] = x3;
        out[q + 10] = y3;
        out[q + 11] = z3;
        out[q + OFF_UV] = u0;
        out[q + OFF_UV + 1] = v0;
        out[q + OFF_UV + 2] = u1;
        out[q + OFF_UV + 3] = v1;
        out[q + OFF_SHADE] = shade;
        out[q + OFF_NORMAL] = nx;
        out[q + OFF_NORMAL + 1] = ny;
        out[q + OFF_NORMAL + 2] = nz;
        return q + FLOATS_PER_QUAD;
    }

    public static int offUv() {
        return OFF_UV;
    }

    public static int offShade() {
        return OFF_SHADE;
    }

    public static int offNormal() {
        return OFF_NORMAL;
    }
}
