package com.daldelin.crime.client.render.keyring;

import com.mojang.blaze3d.systems.RenderSystem;
import com.daldelin.crime.client.DaldelinCrimeClient;
import com.daldelin.crime.client.state.CrimeItems;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Точка входа иконки связки в GUI-потоке. Спрайты ключей доступны только после
 * загрузки ресурс-паков и прогрева поворотов, а сборка иконки не бесплатна. Поэтому:
 *
 * <ul>
 *   <li>результат кэшируется по ключу связки ({@link KeyringTextures});</li>
 *   <li>настоящая сборка идёт не больше {@link #BUILD_PER_WINDOW} раз за
 *       {@link #BUILD_WINDOW_NS} нс — много иконок в инвентаре строятся
 *       постепенно, а не в один кадр;</li>
 *   <li>пока бюджет исчерпан или спрайты не прогреты, возвращается {@code false}
 *       и вызывающий рисует запасной вариант.</li>
 * </ul>
 *
 * Иконка рисуется одной текстурой поверх слота; размер квадрата и смещение
 * берутся из {@link KeyringParams}. Z-смещение {@link #ITEM_Z} ставит её поверх
 * моделей предметов.
 */
public final class KeyringIcon {
    private static final float ITEM_Z = 150.0F;
    private static final int BUILD_PER_WINDOW = 4;
    private static final long BUILD_WINDOW_NS = 8_000_000L;

    private static long windowStartNs;
    private static int builtInWindow;
    private static boolean disabled;

    private KeyringIcon() {}

    /**
     * A single buffer reused by every call; its size of 9 matches the 1..9 key counts that the
     * warmup prepares.
     */
    private static final int[] VARIANTS = new int[KeyringLayout.MAX_KEYS];

    /**
     * @return {@code true}, если иконка связки нарисована здесь; {@code false} —
     *         не связка, либо бюджет/прогрев не позволяют → вызывающий
     *         рисует запасной вариант.
     */
    public static boolean tryDraw(class_332 ctx, class_1799 stack, int x, int y) {
        if (disabled) return false;
        if (!CrimeItems.isKeyring(stack)) return false;
        try {
            KeyringParams params = KeyringParamsLoader.get();
            long key = KeyringView.pack(stack, params);
            // A key of 0 means there is nothing to compose for this stack.
            if (key == 0L) return false;
            if (!KeySprites.ensureLoaded(params)) return false;
            if (!KeySprites.isWarm()) return false; // ключи ещё прогреваются фоновым потоком
            class_2960 id = KeyringTextures.get(key);
            if (id == null) {
                if (!budgetAllows()) return false; // в этом окне уже построено максимум
                int count = KeyringView.unpack(key, VARIANTS);
                if (count <= 0) return false;
                // Counted before composing, so a failed build still uses up budget.
                builtInWindow++;
                int[] argb = KeyringComposer.compose(params, VARIANTS, count, KeySprites.SOURCE);
                id = KeyringTextures.put(key, KeyringComposer.fit(params, argb), params.iconWindow);
                if (id == null) return false;
            }
            // Квадрат 16px слота с масштабом и сдвигом из params.
            float quad = (float) (16.0 * params.guiScale);
            // Centred on the slot centre (x + 8, y + 8); offsetY is subtracted, so a positive
            // value moves the icon up. guiScale 1.5 gives quad 24 and left = x + 8 + offsetX - 12.
            float left = (float) (x + 8 + params.guiOffsetX) - quad / 2f;
            float top = (float) (y + 8 - params.guiOffsetY) - quad / 2f;
            int side = params.iconWindow;
            class_4587 ms = ctx.method_51448();
            ms.method_22903();
            try {
                ms.method_46416(left, top, ITEM_Z);
                // Maps the side × side texture into the quad-sized square.
                ms.method_22905(quad / side, quad / side, 1f);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                try {
                    ctx.method_25293(id, 0, 0, side, side, 0f, 0f, side, side, side, side);
                } finally {
                    RenderSystem.disableBlend();
                }
            } finally {
                ms.method_22909();
            }
            return true;
        } catch (Throwable t) {
            // Any failure turns icons off until invalidate(); from then on every call returns
            // false at once.
            disabled = true;
            DaldelinCrimeClient.LOGGER.error("[DaldelinCrime] иконка связки отключена до релоада", t);
            return false;
        }
    }

    private static boolean budgetAllows() {
        long now = System.nanoTime();
        // A window opens at the first call after the previous one expires, allowing at most 4
        // builds per 8 ms.
        if (now - windowStartNs > BUILD_WINDOW_NS) {
            windowStartNs = now;
            builtInWindow = 0;
        }
        return builtInWindow < BUILD_PER_WINDOW;
    }

    /** После релоада ресурс-паков — параметры, спрайты и готовые иконки. */
    public static void invalidate() {
        disabled = false;
        builtInWindow = 0;
        windowStartNs = 0L;
        KeyringParamsLoader.invalidate();
        KeySprites.invalidate();
        KeyringTextures.clear();
    }
}
