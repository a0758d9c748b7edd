package com.daldelin.crime.client.state;

import com.daldelin.crime.client.net.CrimeClientNet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1922;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2756;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * The client's cache of placed locks, fed by per-chunk snapshots. Each entry
 * carries the lock id, level and side.
 */
public final class ClientLockStore {

    private ClientLockStore() {
    }

    /** The client's view of one placed lock: identity, level, and side. */
    public record ClientLock(long lockId, int level, byte side) {}

    public record Placed(class_2338 pos, ClientLock lock) {}

    /**
     * Every LOCKS entry is also listed under its chunk in BY_CHUNK, so one chunk can be dropped
     * without scanning every lock.
     */
    private static final Map<class_2338, ClientLock> LOCKS = new ConcurrentHashMap<>();
    private static final Map<Long, List<Placed>> BY_CHUNK = new ConcurrentHashMap<>();
    private static final Map<Long, Long> VERSIONS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> PENDING_EVICT = new ConcurrentHashMap<>();
    private static final Map<Long, Long> PENDING_REQUEST = new ConcurrentHashMap<>();

    private static volatile class_5321<class_1937> worldKey;
    /**
     * Pending deadlines are absolute values of this counter, which only tick advances.
     */
    private static long ticks;

    //region lifecycle

    public static void tick(@Nullable class_310 mc) {
        class_638 world = mc == null ? null : mc.field_1687;
        // A world change clears the caches before any pending deadline runs.
        syncWorld(world);
        ticks++;
        if (!PENDING_EVICT.isEmpty()) runPendingEvicts();
        if (!PENDING_REQUEST.isEmpty()) runPendingRequests();
    }

    public static void syncWorld(@Nullable class_1937 world) {
        // No world leaves the caches and worldKey untouched.
        if (world == null) return;
        class_5321<class_1937> key = world.method_27983();
        // worldKey starts null, so the first world always triggers a full drop.
        if (key.equals(worldKey)) return;
        worldKey = key;
        dropAll();
    }

    //endregion

    //region chunk caches + snapshot bracket

    // The first slice of a snapshot for a chunk replaces its cached entries
    // instead of appending to them.
    public static void snapshotBegin(long chunkKey, byte part) {
        // An arriving snapshot cancels any pending eviction or re-request for that chunk.
        PENDING_EVICT.remove(chunkKey);
        PENDING_REQUEST.remove(chunkKey);
        // Later parts append. The same position put twice stays listed twice in BY_CHUNK, while
        // LOCKS keeps the last value.
        if (part == 0) {
            dropChunkEntries(chunkKey);
        }
    }

    public static void snapshotPut(long chunkKey, class_2338 pos, long lockId, int level, byte side) {
        // The same key object goes into both maps, so dropChunkEntries removes exactly what was
        // put.
        class_2338 key = pos.method_10062();
        ClientLock lock = new ClientLock(lockId, level, side);
        LOCKS.put(key, lock);
        BY_CHUNK.computeIfAbsent(chunkKey, k -> new ArrayList<>(4)).add(new Placed(key, lock));
    }

    public static void snapshotEnd(long chunkKey, long version) {
        // The version is recorded only at the end, so a chunk whose snapshot was not ended keeps
        // its old version.
        VERSIONS.put(chunkKey, version);
    }

    /** Cached chunk version, 0 when unseen. */
    public static long version(long chunkKey) {
        Long v = VERSIONS.get(chunkKey);
        return v == null ? 0L : v;
    }

    public static long version(class_2338 pos) {
        // An arithmetic shift floors negative coordinates: x = -1 gives chunk -1, and x = 17 gives
        // 1.
        return version(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    /** True when the chunk has at least one cached lock. */
    public static boolean hasChunk(long chunkKey) {
        List<Placed> list = BY_CHUNK.get(chunkKey);
        return list != null && !list.isEmpty();
    }

    // Unload does not evict at once: the chunk's cache is dropped only if it
    // stays unloaded for 20 ticks.
    public static void scheduleEvict(long chunkKey) {
        // A chunk with neither locks nor a version has nothing to evict.
        if (!BY_CHUNK.containsKey(chunkKey) && !VERSIONS.containsKey(chunkKey)) return;
        // Rescheduling overwrites the deadline, pushing eviction 20 ticks past the latest unload.
        PENDING_EVICT.put(chunkKey, ticks + 20L);
    }

    // A chunk reloaded within the eviction grace keeps its cache and is
    // re-requested with its cached version, 5 ticks after the load, so repeated
    // unload/load churn nets a single request.
    public static void onChunkLoad(long chunkKey) {
        boolean pending = PENDING_EVICT.remove(chunkKey) != null;
        // Only a chunk still waiting for eviction is re-requested. Otherwise the next snapshot has
        // to come unasked.
        if (!pending) return;
        // A chunk with a version but no locks keeps its version and is not re-requested.
        if (!hasChunk(chunkKey)) return;
        // Each load overwrites the deadline, so repeated loads collapse into one request.
        PENDING_REQUEST.put(chunkKey, ticks + 5L);
    }

    private static void runPendingEvicts() {
        Iterator<Map.Entry<Long, Long>> it = PENDING_EVICT.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> e = it.next();
            // Deadlines are inclusive: an entry fires on the tick equal to its value.
            if (e.getValue() > ticks) continue;
            it.remove();
            long chunkKey = e.getKey();
            dropChunkEntries(chunkKey);
            VERSIONS.remove(chunkKey);
            PENDING_REQUEST.remove(chunkKey); // evicted before the repull fired: nothing to sync
        }
    }

    private static void runPendingRequests() {
        Iterator<Map.Entry<Long, Long>> it = PENDING_REQUEST.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> e = it.next();
            if (e.getValue() > ticks) continue;
            it.remove();
            long chunkKey = e.getKey();
            // A chunk emptied since scheduling is not requested.
            if (!hasChunk(chunkKey)) continue;
            CrimeClientNet.requestChunk(class_1923.method_8325(chunkKey), class_1923.method_8332(chunkKey), version(chunkKey));
        }
    }

    private static void dropChunkEntries(long chunkKey) {
        List<Placed> list = BY_CHUNK.remove(chunkKey);
        if (list == null) return;
        for (int i = 0, size = list.size(); i < size; i++) LOCKS.remove(list.get(i).pos());
    }

    private static void dropAll() {
        LOCKS.clear();
        BY_CHUNK.clear();
        VERSIONS.clear();
        PENDING_EVICT.clear();
        PENDING_REQUEST.clear();
    }

    //endregion

    //region single-position lock caches

    /** The exact cached lock at a position, no alias lookup. */
    @Nullable
    public static ClientLock get(class_2338 pos) {
        return LOCKS.get(pos);
    }

    /**
     * The cached lock for this block — exact position first, then the alias
     * (lower door half, other chest half).
     */
    @Nullable
    public static ClientLock lookup(@Nullable class_1922 world, class_2338 pos) {
        ClientLock direct = LOCKS.get(pos);
        // An exact entry wins over the alias.
        if (direct != null) return direct;
        class_2338 alias = alias(world, pos);
        return alias == null ? null : LOCKS.get(alias);
    }

    /**
     * The position that actually holds the lock behind this block: the position
     * itself when cached, otherwise its alias when that is cached, else null.
     */
    @Nullable
    public static class_2338 resolve(@Nullable class_1922 world, class_2338 pos) {
        if (LOCKS.containsKey(pos)) return pos.method_10062();
        class_2338 alias = alias(world, pos);
        return alias != null && LOCKS.containsKey(alias) ? alias : null;
    }

    /** The alias position (lower door half, other chest half), or null when not applicable. */
    @Nullable
    private static class_2338 alias(@Nullable class_1922 world, class_2338 pos) {
        if (world == null) return null;
        class_2680 state = world.method_8320(pos);
        // The upper half of a door maps to the position below it.
        if (state.method_26204() instanceof class_2323
                && state.method_11654(class_2323.field_10946) == class_2756.field_12609) {
            return pos.method_10074();
        }
        // A chest that is not single maps to its neighbour in the direction it connects.
        if (state.method_26204() instanceof class_2281 && state.method_11654(class_2281.field_10770) != class_2745.field_12569) {
            return pos.method_10093(class_2281.method_9758(state));
        }
        return null;
    }

    public static boolean present(@Nullable class_1922 world, class_2338 pos) {
        return lookup(world, pos) != null;
    }

    /** Cached level, 0 when there is no lock. */
    public static int level(@Nullable class_1922 world, class_2338 pos) {
        ClientLock l = lookup(world, pos);
        return l == null ? 0 : l.level();
    }

    /** Cached side, 0 when there is no lock. */
    public static byte side(@Nullable class_1922 world, class_2338 pos) {
        ClientLock l = lookup(world, pos);
        return l == null ? 0 : l.side();
    }

    public static boolean isEmpty() {
        return LOCKS.isEmpty();
    }

    //endregion

    //region queries used by other client subsystems

    /** Live entries for one chunk. Null when absent. */
    @Nullable
    public static List<Placed> chunkEntries(long chunkKey) {
        return BY_CHUNK.get(chunkKey);
    }

    //endregion

    /** Session end / force clear: drop everything. */
    public static void clear() {
        dropAll();
        worldKey = null;
    }
}
