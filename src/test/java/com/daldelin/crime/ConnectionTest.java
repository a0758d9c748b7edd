/*
 * Checks the mod's connection life cycle: starting registers the payload both ways and every
 * listener, and the hello goes out once the channel can send, with retries ending after 200 ticks.
 * Each server opcode must reach its handler, while malformed lists are refused with a warning, and
 * disconnecting resets the client state. Server messages are built with Game.bytes and handed to
 * the mod's receiver through game.server. Their effects are checked after a tick, against the
 * client state classes, the recorded events or the shared log.
 */
package com.daldelin.crime;

import static com.daldelin.crime.Game.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.crime.client.minigame.LockpickScreen;
import com.daldelin.crime.client.net.CrimePayload;
import com.daldelin.crime.client.state.ClientKeyAccess;
import com.daldelin.crime.client.state.ClientLockRules;
import com.daldelin.crime.client.state.ClientLockStore;
import com.daldelin.crime.client.state.ClientOwnedLocks;
import com.daldelin.crime.client.state.LockAlarm;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2338;
import net.minecraft.class_3264;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3 and 13: start, handshake, server messages, disconnect. */
class ConnectionTest extends Played {
    @Test
    void startRegistersTheChannelBothWaysAndEveryListener() {
        assertNotNull(PayloadTypeRegistry.playS2C().codec(CrimePayload.ID));
        assertNotNull(PayloadTypeRegistry.playC2S().codec(CrimePayload.ID));
        assertFalse(ClientPlayConnectionEvents.JOIN.listeners().isEmpty());
        assertFalse(ClientPlayConnectionEvents.DISCONNECT.listeners().isEmpty());
        assertFalse(ClientTickEvents.END_CLIENT_TICK.listeners().isEmpty());
        assertFalse(ClientChunkEvents.CHUNK_LOAD.listeners().isEmpty());
        assertFalse(ClientChunkEvents.CHUNK_UNLOAD.listeners().isEmpty());
        assertFalse(WorldRenderEvents.AFTER_ENTITIES.listeners().isEmpty());
        assertFalse(HudRenderCallback.EVENT.listeners().isEmpty());
        // The resource reload listener is read at index 0, so the sprite listener must be the
        // first one registered for that resource type.
        assertEquals("votivecrime:lock_sprites",
                ResourceManagerHelper.get(class_3264.field_14188).listeners().get(0).getFabricId().toString());
        // the receiver is registered: a server message is taken
        game.join().server(bytes((byte) 5, (byte) 1));
        game.tick(1);
        assertEquals(1, ClientLockRules.kinds());
    }

    @Test
    void helloGoesOutOnceWhenTheChannelCanSend() {
        // join(3) keeps the channel from sending for the first ticks: after 2 ticks nothing has
        // gone out, and after 3 more the two-byte hello 0307 has gone out exactly once.
        game.client.join(3);
        game.tick(2);
        assertEquals(List.of(), game.sent());
        game.tick(3);
        assertEquals(List.of("0307"), game.sent());
    }

    @Test
    void helloRetriesStopAfter200Ticks() {
        // With the channel held back for 202 ticks, the 200-tick retry limit runs out first, so
        // 203 ticks end with nothing sent.
        game.client.join(202);
        game.tick(203);
        assertEquals(List.of(), game.sent());
    }

    @Test
    void everyServerOpcodeReachesItsHandler() {
        game.join();
        // Opcode 1 carries two bytes, the long 77 and the block 1 64 1, and opens LockpickScreen;
        // opcode 4 with the same 77 closes it again further down.
        game.server(bytes((byte) 1, (byte) 2, (byte) 3, 77L, 1, 64, 1));
        game.server(bytes((byte) 5, (byte) 0x3E));
        // The chunk message puts a level 2 lock at 1 64 1, which ClientLockStore must hand back
        // after the tick.
        game.lockAt(42L, 1, 64, 1, 2, 9L);
        game.server(bytes((byte) 7, (byte) 1));
        game.server(bytes((byte) 8, (byte) 0, 1, 42L));
        // Opcode 10 carries a block, a boolean and a byte and sets the alarm flashing there;
        // opcode 11 carries a block and a byte, and its sound is reported at the block's centre,
        // 1.5 64.5 1.5.
        game.server(bytes((byte) 10, 1, 64, 1, true, (byte) 2));
        game.server(bytes((byte) 11, 1, 64, 1, (byte) 6));
        // Opcode 12 holds a mode byte, a short count and that many longs; here key 7 becomes worn.
        game.server(bytes((byte) 12, (byte) 0, (short) 1, 7L));
        game.tick(1);
        assertTrue(game.client.field_1755 instanceof LockpickScreen);
        assertEquals(0x3E, ClientLockRules.kinds());
        assertEquals(2, ClientLockStore.get(new class_2338(1, 64, 1)).level());
        assertTrue(ClientKeyAccess.snapshot().admin());
        assertTrue(ClientOwnedLocks.contains(42L));
        assertTrue(LockAlarm.flashing(new class_2338(1, 64, 1)));
        assertTrue(game.events.contains("sound votivecrime:lockpick.unlock at 1.5 64.5 1.5 volume 0.90"));
        assertTrue(ClientKeyAccess.snapshot().keyMatches(7L));

        game.server(bytes((byte) 4, 77L));
        // Opcode 9 has no body, and after it both the lock store and the owned set are empty.
        game.server(bytes((byte) 9));
        game.tick(1);
        assertNull(game.client.field_1755);
        assertTrue(ClientLockStore.isEmpty());
        assertFalse(ClientOwnedLocks.contains(42L));
    }

    @Test
    void malformedListsAreRefusedWithAWarning() {
        game.join();
        // CHUNK_LOCKS: one byte short, and a count over 512
        game.server(Arrays.copyOf(bytes((byte) 6, 0, 0, 1L, (byte) 0, (short) 1, 42L, (byte) 0x11, (short) 64, (byte) 1), 31));
        game.server(bytes((byte) 6, 0, 0, 1L, (byte) 0, (short) 513));
        // OWNED_LOCKS: a negative count; a count that does not match
        game.server(bytes((byte) 8, (byte) 0, -1));
        game.server(bytes((byte) 8, (byte) 1, 2, 42L));
        // WORN_KEYS: a count that does not match
        game.server(bytes((byte) 12, (byte) 0, (short) 2, 7L));
        game.tick(1);
        assertTrue(ClientLockStore.isEmpty());
        assertFalse(ClientOwnedLocks.contains(42L));
        assertFalse(ClientKeyAccess.snapshot().keyMatches(7L));
        String log = game.log();
        // Each refused message logs one warning (two, two and one here), and none of them changed
        // the state asserted above.
        assertEquals(2, count(log, "битый CHUNK_LOCKS"));
        assertEquals(2, count(log, "битый OWNED_LOCKS"));
        assertEquals(1, count(log, "битый WORN_KEYS"));
    }

    @Test
    void ownedLocksAddToOrReplaceTheSet() {
        game.join();
        // Mode 1 adds to the set and mode 0 replaces it: the set goes {1}, then {1, 2}, then {3}.
        game.server(bytes((byte) 8, (byte) 0, 1, 1L));
        game.server(bytes((byte) 8, (byte) 1, 1, 2L));
        game.tick(1);
        assertTrue(ClientOwnedLocks.contains(1L) && ClientOwnedLocks.contains(2L));
        game.server(bytes((byte) 8, (byte) 0, 1, 3L));
        game.tick(1);
        assertFalse(ClientOwnedLocks.contains(1L) || ClientOwnedLocks.contains(2L));
        assertTrue(ClientOwnedLocks.contains(3L));
    }

    @Test
    void anUnknownOpcodeIsWarnedOncePerConnection() {
        game.join();
        game.server(bytes((byte) 0x7F));
        // 0x7F and 0x80 are both unknown yet warn only once; after disconnect and join the same
        // opcode warns again, making 2 in the log, which is not reset between the two connections.
        game.server(bytes((byte) 0x80));
        game.tick(1);
        assertEquals(1, count(game.log(), "неизвестный опкод"));
        game.client.disconnect();
        game.join();
        game.tick(1);
        game.server(bytes((byte) 0x7F));
        game.tick(1);
        assertEquals(2, count(game.log(), "неизвестный опкод"));
    }

    @Test
    void disconnectClearsAllClientState() {
        game.join();
        game.lockAt(42L, 1, 64, 1, 1, 3L);
        game.server(bytes((byte) 5, (byte) 1));
        game.server(bytes((byte) 7, (byte) 1));
        game.server(bytes((byte) 8, (byte) 0, 1, 42L));
        game.server(bytes((byte) 10, 1, 64, 1, true, (byte) 1));
        game.tick(1);
        game.client.disconnect();
        assertTrue(ClientLockStore.isEmpty());
        // 0x3F is the value kinds() returns once reset, even though opcode 5 had set it to 1; no
        // tick runs after disconnect, so the clearing happens in the disconnect itself.
        assertEquals(0x3F, ClientLockRules.kinds());
        assertFalse(ClientKeyAccess.snapshot().admin());
        assertFalse(ClientOwnedLocks.contains(42L));
        assertFalse(LockAlarm.any());
    }

    private static int count(String text, String what) {
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of matches: "a x b x" split on "x" gives three pieces, which is a count of
        // 2. Pattern.quote makes the searched text literal.
        return text.split(java.util.regex.Pattern.quote(what), -1).length - 1;
    }
}
