package com.daldelin.crime.client.state;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache of the lock ids this player owns. It gates presentation
 * only. Backed by a concurrent set.
 */
public final class ClientOwnedLocks {

    private ClientOwnedLocks() {
    }

    private static final Set<Long> OWNED = ConcurrentHashMap.newKeySet();

    public static void reset(long[] ids) {
        // Clearing and refilling is not atomic, so contains may briefly miss ids during a reset.
        // Duplicate ids collapse.
        OWNED.clear();
        for (long id : ids) OWNED.add(id);
    }

    public static void add(long[] ids) {
        for (long id : ids) OWNED.add(id);
    }

    public static boolean contains(long lockId) {
        return OWNED.contains(lockId);
    }

    public static void clear() {
        OWNED.clear();
    }
}
