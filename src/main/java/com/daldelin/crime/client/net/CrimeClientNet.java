package com.daldelin.crime.client.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1923;

/** Запросы чанков у сервера: глобальный лимит запросов в секунду и дедуп по чанку. */
public final class CrimeClientNet {
    private CrimeClientNet() {}

    /** Минимальный интервал между запросами одного и того же чанка, мс. */
    private static final long SAME_CHUNK_INTERVAL_MS = 1000;

    /** Кольцо времён последних запросов (любого чанка): не больше GLOBAL_BURST запросов за секунду. */
    private static final int GLOBAL_BURST = 5;
    /**
     * Ring of the last five send times. recentIdx points at the oldest slot, which the next send
     * overwrites. The initial zeros let the first five requests through.
     */
    private static final long[] RECENT = new long[GLOBAL_BURST];
    private static int recentIdx = 0;
    private static final Map<Long, Long> LAST_BY_CHUNK = new ConcurrentHashMap<>();
    /** Потолок числа отслеживаемых чанков; при заполнении карта очищается. */
    private static final int MAX_TRACKED_CHUNKS = 256;

    /** Запрашивает у сервера состояние чанка, если не мешают лимиты; knownVersion уходит в запросе. */
    public static void requestChunk(int cx, int cz, long knownVersion) {
        long now = System.currentTimeMillis();
        // Глобальный лимит: самый старый запрос в кольце должен быть старше секунды.
        if (now - RECENT[recentIdx] < 1000L) return;
        // Дедуп по чанку.
        long key = class_1923.method_8331(cx, cz);
        Long last = LAST_BY_CHUNK.get(key);
        if (last != null && now - last < SAME_CHUNK_INTERVAL_MS) return;
        // Nothing is recorded when sending is impossible, so a retry is not held back.
        if (!ClientPlayNetworking.canSend(CrimePayload.ID)) return;
        ClientPlayNetworking.send(new CrimePayload(
                CrimeProtocol.buildRequestChunk(cx, cz, knownVersion)));
        RECENT[recentIdx] = now;
        recentIdx = (recentIdx + 1) % RECENT.length;
        // Clearing at 256 drops every per-chunk interval at once, so any chunk may be requested
        // again within its second.
        if (LAST_BY_CHUNK.size() >= MAX_TRACKED_CHUNKS) LAST_BY_CHUNK.clear();
        LAST_BY_CHUNK.put(key, now);
    }

    /** Сбрасывает дедуп по чанкам. */
    public static void clear() {
        LAST_BY_CHUNK.clear();
    }
}
