package com.daldelin.crime.client.render;

import com.daldelin.crime.client.DaldelinCrimeClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;

/**
 * Геометрия 3D-замка, собранная из текстуры замка: непрозрачные пиксели
 * (альфа > 40) дают объём, прозрачные ячейки у края силуэта — контур свечения.
 * Текстура берётся из optifine/cit/3dblock/padlock/lockN.png, если она есть,
 * иначе встроенная.
 */
public final class LockSprite {

    /** Чисел на квад: 4 вершины × 3 + uv × 4 + оттенок + нормаль × 3 = 20. */
    public static final int FLOATS_PER_QUAD = 20;
    /**
     * Смещения uv, оттенка и нормали от начала квада.
     */
    private static final int OFF_UV = 12, OFF_SHADE = 16, OFF_NORMAL = 17;

    /**
     * Levels outside 1..3 are clamped, never rejected.
     */
    private static final int MIN_LEVEL = 1, MAX_LEVEL = 3;
    /** Кэш по уровню (используются индексы 1..3). */
    private static final LockSprite[] CACHE = new LockSprite[4];
    /**
     * Failed loads are remembered, so a missing texture is not reread every frame until
     * invalidate.
     */
    private static final boolean[] FAILED = new boolean[4];


    private final class_2960 texture;
    private final int size;
    /** Квады по FLOATS_PER_QUAD чисел, координаты в единицах спрайта (-0.5..0.5). */
    private final float[] quads;
    private final int quadCount;

    /**
     * Прямоугольники прозрачных ячеек, граничащих с непрозрачными,
     * по 4 числа (x0, y0, x1, y1) в единицах спрайта.
     */
    private final float[] outline;


    private LockSprite(class_2960 texture, int size, float[] quads, int quadCount, float[] outline) {
        this.texture = texture;
        this.size = size;
        this.quads = quads;
        this.quadCount = quadCount;
        this.outline = outline;
    }

    /** Контур: по 4 числа на ячейку. */
    public float[] outline() { return outline; }

    public class_2960 texture() { return texture; }

    public int size() { return size; }

    /** Число квадов. */
    public int quadCount() { return quadCount; }

    /** Квады по FLOATS_PER_QUAD чисел; масштабирует их рендерер. */
    public float[] raw() { return quads; }

    /** Замок уровня {@code level} (1..3), или {@code null}, если не удалось загрузить текстуру. */
    @Nullable
    public static LockSprite get(int level) {
        // Level 0 or below maps to 1, and 7 maps to 3. Index 0 of the arrays stays unused.
        int lv = level < MIN_LEVEL ? MIN_LEVEL : Math.min(level, MAX_LEVEL);
        LockSprite cached = CACHE[lv];
        if (cached != null) return cached;
        if (FAILED[lv]) return null;
        LockSprite built = load(lv);
        if (built == null) { FAILED[lv] = true; return null; }
        CACHE[lv] = built;
        return built;
    }

    /** Сбрасывает кэш; спрайты перечитываются при следующем запросе. */
    public static void invalidate() {
        // Clears index 0 too; the next get reloads from the current resources.
        for (int i = 0; i <= MAX_LEVEL; i++) { CACHE[i] = null; FAILED[i] = false; }
    }

    /** Текстура optifine/cit/3dblock/padlock/lockN.png, если она есть в ресурсах, иначе встроенная текстура уровня. */
    public static class_2960 texture(int level) {
        int lv = level < MIN_LEVEL ? MIN_LEVEL : Math.min(level, MAX_LEVEL);
        class_3300 rm = resourceManager();
        // Checked on every call, so a pack adding this file wins after the next load.
        class_2960 pack = class_2960.method_60655("minecraft", "optifine/cit/3dblock/padlock/lock" + lv + ".png");
        return (rm != null && rm.method_14486(pack).isPresent()) ? pack
                : class_2960.method_60655("votivecrime", "textures/lock/lock" + lv + ".png");
    }

    @Nullable
    private static class_3300 resourceManager() {
        class_310 mc = class_310.method_1551();
        return mc == null ? null : mc.method_1478();
    }

    @Nullable
    private static LockSprite load(int level) {
        class_3300 rm = resourceManager();
        // No client or resource manager yet also counts as a failure and is cached in FAILED.
        if (rm == null) return null;
        class_2960 tex = texture(level);
        Optional<class_3298> res = rm.method_14486(tex);
        if (res.isEmpty()) { DaldelinCrimeClient.LOGGER.warn("[DaldelinCrime] нет текстуры замка {}", tex); return null; }
        int[] count = new int[1];
        int n;
        float[] quads;
        float[] outline;
        // Closes both the image and the stream, also on error.
        try (InputStream in = res.get().method_14482(); class_1011 img = class_1011.method_4309(in)) {
            // A non-square image uses its top-left n×n square.
            n = Math.min(img.method_4307(), img.method_4323());
            if (n <= 0) return null;
            quads = build(img, n, count);
            outline = buildOutline(img, n);
        } catch (IOException | RuntimeException e) {
            DaldelinCrimeClient.LOGGER.error("[DaldelinCrime] не читается спрайт замка {}", tex, e);
            return null;
        }
        // count[0] carries the quad count out of build.
        return new LockSprite(tex, n, quads, count[0], outline);
    }

    /**
     * Строит переднюю (+Z) и заднюю (-Z) панели на весь спрайт и боковые стенки
     * у каждого непрозрачного пикселя там, где сосед прозрачен. uv стенок —
     * центр пикселя.
     */
    private static float[] build(class_1011 img, int n, int[] outCount) {
        boolean[] solid = new boolean[n * n];
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // The top byte of the pixel is alpha, and alpha above 40 counts as solid.
                int alpha = (img.method_4315(i, j) >>> 24) & 0xFF;
                solid[j * n + i] = alpha > LockRenderParams.SOLID_ALPHA;
            }
        }
        // 2 панели + до 4 стенок на пиксель.
        float[] out = new float[(2 + 4 * n * n) * FLOATS_PER_QUAD];
        // Capacity is 2 panels plus 4 walls per pixel; n = 16 gives 1026 quads (20520 floats). The
        // array is trimmed at the end.
        int o = 0;
        final float h = 0.5f;
        // передняя панель (+Z)
        o = quad(out, o, -h, h, h, h, h, h, h, -h, h, -h, -h, h, 0, 0, 1, 1, LockRenderParams.SHADE_FRONT, 0, 0, 1);
        // задняя панель (-Z), вершины зеркальны по X
        o = quad(out, o, h, h, -h, -h, h, -h, -h, -h, -h, h, -h, -h, 0, 0, 1, 1, LockRenderParams.SHADE_BACK, 0, 0, -1);
        // Cell size; with n = 16, sp = 0.0625.
        float sp = 1f / n;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                if (!solid[j * n + i]) continue;
                float x0 = -h + i * sp, x1 = x0 + sp;
                // Image rows grow downward and y grows upward, so row j = 0 is the top: y1 = 0.5,
                // y0 = 0.4375.
                float y1 = h - j * sp, y0 = y1 - sp;
                // uv is the pixel centre: i = 0 gives u = 0.03125.
                float u = (i + 0.5f) / n, v = (j + 0.5f) / n;
                // A wall is added only where the neighbour is transparent or outside the sprite,
                // so inner pixels add none.
                if (!solid(solid, n, i - 1, j)) o = quad(out, o, x0, y1, h, x0, y1, -h, x0, y0, -h, x0, y0, h, u, v, u, v, LockRenderParams.SHADE_SIDE, -1, 0, 0);
                if (!solid(solid, n, i + 1, j)) o = quad(out, o, x1, y1, -h, x1, y1, h, x1, y0, h, x1, y0, -h, u, v, u, v, LockRenderParams.SHADE_SIDE, 1, 0, 0);
                // Neighbour j - 1 is the row above, so this is the top wall (+Y) with the lightest
                // shade. The bottom wall is darkest.
                if (!solid(solid, n, i, j - 1)) o = quad(out, o, x0, y1, -h, x1, y1, -h, x1, y1, h, x0, y1, h, u, v, u, v, LockRenderParams.SHADE_UP, 0, 1, 0);
                if (!solid(solid, n, i, j + 1)) o = quad(out, o, x0, y0, h, x1, y0, h, x1, y0, -h, x0, y0, -h, u, v, u, v, LockRenderParams.SHADE_DOWN, 0, -1, 0);
            }
        }
        // Always at least 2, from the front and back panels.
        outCount[0] = o / FLOATS_PER_QUAD;
        float[] packed = new float[o];
        System.arraycopy(out, 0, packed, 0, o);
        return packed;
    }

    /**
     * Для каждой прозрачной ячейки с непрозрачным соседом добавляет её
     * прямоугольник (x0, y0, x1, y1); размер ячейки sp = 1/n.
     */
    private static float[] buildOutline(class_1011 img, int n) {
        boolean[] solid = new boolean[n * n];
        for (int j = 0; j < n; j++)
            for (int i = 0; i < n; i++)
                solid[j * n + i] = ((img.method_4315(i, j) >>> 24) & 0xFF) > LockRenderParams.SOLID_ALPHA;
        // Worst case is every cell times 4 numbers; the array is trimmed below.
        float[] out = new float[n * n * 4];
        int o = 0;
        final float h = 0.5f;
        float sp = 1f / n;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                if (solid[j * n + i]) continue;
                // Cells outside the sprite never count as solid, so border cells only see inner
                // neighbours.
                if (solid(solid, n, i - 1, j) || solid(solid, n, i + 1, j)
                        || solid(solid, n, i, j - 1) || solid(solid, n, i, j + 1)) {
                    float x0 = -h + i * sp, y1 = h - j * sp;
                    out[o++] = x0;
                    out[o++] = y1 - sp;
                    out[o++] = x0 + sp;
                    out[o++] = y1;
                }
            }
        }
        float[] packed = new float[o];
        System.arraycopy(out, 0, packed, 0, o);
        return packed;
    }

    /** Непрозрачность ячейки; за пределами спрайта — false. */
    private static boolean solid(boolean[] solid, int n, int i, int j) {
        // Bounds check first: without it i - 1 = -1 would read the last cell of the previous row.
        return i >= 0 && j >= 0 && i < n && j < n && solid[j * n + i];
    }

    /**
     * Пишет квад (4 вершины, uv, оттенок, нормаль) в массив и возвращает
     * смещение после него.
     */
    private static int quad(float[] dst, int o,
                            float ax, float ay, float az, float bx, float by, float bz,
                            float cx, float cy, float cz, float dx, float dy, float dz,
                            float u0, float v0, float u1, float v1, float shade,
                            float nx, float ny, float nz) {
        // Writes exactly FLOATS_PER_QUAD numbers; uv starts at 12, shade at 16 and the normal at
        // 17.
        dst[o++] = ax; dst[o++] = ay; dst[o++] = az;
        dst[o++] = bx; dst[o++] = by; dst[o++] = bz;
        dst[o++] = cx; dst[o++] = cy; dst[o++] = cz;
        dst[o++] = dx; dst[o++] = dy; dst[o++] = dz;
        dst[o++] = u0; dst[o++] = v0;
        dst[o++] = u1; dst[o++] = v1;
        dst[o++] = shade;
        dst[o++] = nx; dst[o++] = ny; dst[o++] = nz;
        return o;
    }
}
