/*
 * Exercises the client's per-chunk lock cache in ClientLockStore. Locks arrive in kind-6 messages
 * that are split into parts and carry a chunk version. They survive a short unload, are evicted
 * after 20 unloaded ticks, and are dropped when the world changes. Requests sent back are read
 * through game.sent(), and both rate limits are checked.
 */
package com.daldelin.crime;

import static com.daldelin.crime.Game.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.crime.client.net.CrimeClientNet;
import com.daldelin.crime.client.state.ClientLockStore;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_638;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 4: the lock cache, and the chunk request limits it rests on. */
class LockCacheTest extends Played {
    private static final class_2338 A = new class_2338(1, 64, 1), B = new class_2338(2, 64, 2);
    private static final long CHUNK = class_1923.method_8331(0, 0);

    @BeforeEach
    void start() throws Exception {
        game.join();
        // the global request window (5 a second) starts empty
        Thread.sleep(1100);
    }

    @Test
    void aChunkReloadedWithinTheGraceIsAskedForAgainWithItsVersion() {
        // lockAt takes the lock id and the block, and last the chunk version, 7 here, which the
        // request below sends back.
        game.lockAt(42L, 1, 64, 1, 1, 7L);
        game.tick(1);
        game.client.chunk(false, 0, 0);
        game.tick(3);
        game.client.chunk(true, 0, 0);
        game.tick(4);
        // After a reload three ticks into the unload, no request goes out in the next four ticks.
        // It goes out on the fifth.
        assertEquals(List.of(), game.sent().subList(1, game.sent().size()));
        game.tick(1);
        // Kind byte 06, then chunk x and z as four-byte ints, then the cached version as eight
        // bytes.
        assertEquals("06" + "00000000" + "00000000" + "0000000000000007", game.sent().get(1));
        game.tick(20);
        assertNotNull(ClientLockStore.get(A));
    }

    @Test
    void aChunkUnloadedFor20TicksIsEvicted() {
        game.lockAt(42L, 1, 64, 1, 1, 7L);
        game.tick(1);
        game.client.chunk(false, 0, 0);
        game.tick(19);
        assertNotNull(ClientLockStore.get(A));
        game.tick(1);
        assertNull(ClientLockStore.get(A));
        // Eviction also resets the chunk's version to 0.
        assertEquals(0L, ClientLockStore.version(CHUNK));
        game.client.chunk(true, 0, 0);
        game.tick(6);
        // Once the chunk is evicted, reloading it sends nothing within six ticks.
        assertEquals(1, game.sent().size());
    }

    @Test
    void partZeroReplacesTheChunkAndLaterPartsAppend() {
        game.lockAt(1L, 1, 64, 1, 1, 5L);
        // Part 1 of version 6 adds lock 2 at B and keeps A. 0x22 puts it at x 2, z 2 in the chunk,
        // and the last byte gives level 3.
        game.server(bytes((byte) 6, 0, 0, 6L, (byte) 1, (short) 1, 2L, (byte) 0x22, (short) 64, (byte) 3));
        game.tick(1);
        assertEquals(1L, ClientLockStore.get(A).lockId());
        assertEquals(3, ClientLockStore.get(B).level());
        assertEquals(6L, ClientLockStore.version(CHUNK));
        game.lockAt(3L, 2, 64, 2, 1, 8L);
        game.tick(1);
        // lockAt sends a new part zero listing only B, so A is gone.
        assertNull(ClientLockStore.get(A));
        assertEquals(3L, ClientLockStore.get(B).lockId());
    }

    @Test
    void negativeChunksPlaceTheirLocksByBlock() {
        // Chunk (-1, -2) starts at block (-16, -32). 0x3A adds x 3 and z 10, giving (-13, -22).
        // 0x21 gives level 1 from its low nibble and side 2 from its high nibble.
        game.server(bytes((byte) 6, -1, -2, 1L, (byte) 0, (short) 1, 4L, (byte) 0x3A, (short) -5, (byte) 0x21));
        game.tick(1);
        ClientLockStore.ClientLock lock = ClientLockStore.get(new class_2338(-13, -5, -22));
        assertEquals(1, lock.level());
        assertEquals(2, lock.side());
    }

    @Test
    void anotherWorldDropsTheCache() {
        game.lockAt(42L, 1, 64, 1, 1, 7L);
        game.tick(1);
        game.client.field_1687 = new class_638("the_nether");
        game.tick(1);
        assertTrue(ClientLockStore.isEmpty());
    }

    @Test
    void requestsAreLimitedToFiveASecondAndOneAChunkASecond() {
        CrimeClientNet.requestChunk(9, 9, 0L);
        CrimeClientNet.requestChunk(9, 9, 0L);
        assertEquals(1, game.sent().size());
        // One request is already in the window, so only four of these five fit the limit of five a
        // second.
        for (int i = 0; i < 5; i++) CrimeClientNet.requestChunk(i, 0, 0L);
        assertEquals(5, game.sent().size());
    }
}
