package com.daldelin.crime.client.render.keyring;

import com.daldelin.crime.client.DaldelinCrimeClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;

/**
 * Спрайты связки ключей. Грузит PNG вариантов ключей с ресурс-паков и отдаёт их
 * в {@link KeyringComposer.Sprites} вместе с лениво кэшируемым поворотом RotSprite.
 *
 * <p>Повёрнутые спрайты заранее считаются на фоновом потоке сразу после загрузки;
 * сборка в GUI потребляет готовое.
 */
public final class KeySprites {
    /** Путь к текстурам ключей внутри пространства имён мода. */
    private static final String PREFIX = "textures/keyring/";

    private KeySprites() {}

    /** Источник спрайтов; каждый вызов работает с одним снимком состояния. */
    public static final KeyringComposer.Sprites SOURCE = new KeyringComposer.Sprites() {
        @Override
        public int size(int variant) {
            State s = state;
            // Out-of-range or unloaded variants report 0, which compose treats as a cue to fall
            // back to variant 0.
            if (s == null || variant < 0 || variant >= s.art.length) return 0;
            return s.art[variant] == null ? 0 : s.size[variant];
        }

        @Override
        public int rotSide(int variant) {
            int n = size(variant);
            return n <= 0 ? 0 : RotSprite.canvasSide(n);
        }

        @Override
        public int[] rotated(int variant, double degrees) {
            // The state is read once, so every check and lookup below uses one snapshot even if
            // invalidate() nulls the field meanwhile.
            State s = state;
            if (s == null || variant < 0 || variant >= s.art.length || s.art[variant] == null) return null;
            int n = s.size[variant];
            if (n <= 0) return null;
            int key = rotKey(variant, degrees);
            int[] got = s.rotated.get(key);
            if (got != null) return got;
            // The warmup thread and the GUI thread may both rotate the same key; putIfAbsent keeps
            // the first array, so every caller gets the same instance.
            got = RotSprite.rotate(s.art[variant], n, degrees);
            int[] prev = s.rotated.putIfAbsent(key, got);
            return prev != null ? prev : got;
        }
    };

    private static final class State {
        final int generation;
        final int[][] art;
        final int[] size;
        final ConcurrentHashMap<Integer, int[]> rotated = new ConcurrentHashMap<>();
        volatile boolean warm;

        State(int generation, int[][] art, int[] size) {
            this.generation = generation;
            this.art = art;
            this.size = size;
        }
    }

    private static volatile State state;
    /** Счётчик сбросов: {@link #invalidate()} увеличивает его и обнуляет состояние,
     *  а {@link #ensureLoaded} при расхождении перечитывает текстуры. */
    private static volatile int generation;

    /**
     * Грузит PNG каждого варианта по реальным размерам и запускает фоновый прогрев
     * повёрнутых спрайтов. Идемпотентно по {@link #generation}: перечитывание идёт
     * только после {@link #invalidate()}.
     *
     * <p>Возвращает {@code false}, если первый вариант недоступен.
     */
    public static boolean ensureLoaded(KeyringParams params) {
        State s = state;
        // A current state answers from cache, and success depends only on variant 0, just as on a
        // fresh load.
        if (s != null && s.generation == generation) return s.art[0] != null;
        KeyringParams.Variant[] vs = params.variants;
        if (vs.length == 0) return false;
        int[][] loaded = new int[vs.length][];
        int[] sizes = new int[vs.length];
        for (int i = 0; i < vs.length; i++) {
            int[] size = new int[1];
            loaded[i] = load(vs[i].texture, size);
            sizes[i] = size[0];
        }
        // The state is published even when variant 0 failed, so later calls return false without
        // rereading until invalidate().
        State fresh = new State(generation, loaded, sizes);
        state = fresh;
        if (loaded[0] == null) return false;
        startWarmup(params, fresh);
        return true;
    }

    /** {@code true}, когда все повёрнутые спрайты прогреты и сборка дёшева. */
    public static boolean isWarm() {
        State s = state;
        return s != null && s.generation == generation && s.warm;
    }

    /** Сброс после релоада ресурс-паков. */
    public static void invalidate() {
        // The changed generation makes a running warmup stop and makes isWarm() false until the
        // next load.
        generation++;
        state = null;
    }

    private static int rotKey(int variant, double degrees) {
        // Half-degree buckets: variant 2 at 37.3° gives 2*1024 + 75 = 2123. Keys stay distinct
        // only while the doubled, rounded angle lies in 0..1023.
        return variant * 1024 + (int) Math.round(degrees * 2.0);
    }

    @Nullable
    private static int[] load(String name, int[] sizeOut) {
        class_310 mc = class_310.method_1551();
        // На раннем старте у клиента может не быть ресурс-менеджера — тогда грузить нечего.
        class_3300 rm = mc == null ? null : mc.method_1478();
        if (rm == null) return null;
        class_2960 id = class_2960.method_60655("votivecrime", PREFIX + name + ".png");
        Optional<class_3298> res = rm.method_14486(id);
        if (res.isEmpty()) {
            DaldelinCrimeClient.LOGGER.warn("[DaldelinCrime] нет текстуры ключа {} — связка останется статичной", id);
            return null;
        }
        try (InputStream in = res.get().method_14482(); class_1011 img = class_1011.method_4309(in)) {
            // A non-square image contributes only its top-left square of side min(width, height).
            int n = Math.min(img.method_4307(), img.method_4323());
            if (n <= 0) return null;
            int[] px = new int[n * n];
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    int abgr = img.method_4315(x, y);
                    // MC отдаёт ABGR, композер — ARGB.
                    px[y * n + x] = (abgr & 0xFF00FF00) | ((abgr >> 16) & 0xFF) | ((abgr & 0xFF) << 16);
                }
            }
            sizeOut[0] = n;
            return px;
        } catch (Exception e) {
            DaldelinCrimeClient.LOGGER.error("[DaldelinCrime] не читается текстура ключа {}", id, e);
            return null;
        }
    }

    /**
     * Прогрев всех углов, которые может взять сборка связки из 1..9 ключей.
     * Углы считаются на одном фоновом потоке-демоне с минимальным приоритетом;
     * прогрев прерывается, если состояние устарело.
     */
    private static void startWarmup(KeyringParams params, State s) {
        Map<Integer, Double> angles = new HashMap<>();
        for (int count = 1; count <= KeyringLayout.MAX_KEYS; count++) {
            double arc = KeyringLayout.arcFraction(params, count);
            double fan = KeyringLayout.fan(params, count);
            for (int idx : KeyringLayout.drawOrder(count)) {
                double deg = KeyringLayout.keyDegrees(params, KeyringLayout.slotAngle(arc, count, idx), fan);
                // This uses the same round(deg * 2) as rotKey, so warmed entries are the ones
                // lookups hit; angles less than a quarter degree apart share one entry.
                angles.putIfAbsent((int) Math.round(deg * 2.0), deg);
            }
        }
        Thread t = new Thread(() -> {
            try {
                for (int v = 0; v < s.art.length; v++) {
                    if (s.art[v] == null) continue;
                    for (Map.Entry<Integer, Double> e : angles.entrySet()) {
                        // Checked before each rotation, so an invalidate() stops the thread after
                        // at most one more rotation.
                        if (s.generation != generation) return; // не грей уже устаревшее
                        s.rotated.putIfAbsent(v * 1024 + e.getKey(),
                                RotSprite.rotate(s.art[v], s.size[v], e.getValue()));
                    }
                }
                if (s.generation != generation) return; // не грей уже устаревшее
                // warm is set only after every angle of every loaded variant is cached.
                s.warm = true;
            } catch (Throwable e) {
                DaldelinCrimeClient.LOGGER.error("[DaldelinCrime] прогрев спрайтов связки сорвался", e);
            }
        }, "DaldelinCrime keyring warmup");
        // A daemon thread does not keep the client process alive on exit.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
}
