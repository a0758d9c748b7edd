/*
 * Checks which key ids the client collects from both hands and from server messages. Each test
 * sets the hands or sends a message, advances a tick, then reads ClientKeyAccess.snapshot().
 * canOpen and keyMatches are checked apart, since some states open any lock while matching no id.
 */
package com.daldelin.crime;

import static com.daldelin.crime.Game.bytes;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.crime.client.state.ClientKeyAccess;

import java.util.stream.LongStream;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: which locks this character can open. */
class KeysTest extends Played {
    @BeforeEach
    void join() {
        game.join();
    }

    /**
     * Builds item 100_715 with the ids stored as a long array under votivecrime:keyring_ids.
     */
    private static class_1799 keyring(long... ids) {
        class_2487 pdc = new class_2487();
        pdc.method_10564("votivecrime:keyring_ids", ids);
        return Game.item(100_715, pdc);
    }

    @Test
    void keysKeyringsAndWornKeysInEitherHandGiveAccess() {
        game.hand(class_1268.field_5808, Game.key(30L));
        game.hand(class_1268.field_5810, keyring(20L, 10L));
        // A kind-12 message carrying one id, 40, which joins the ids held in the hands.
        game.server(bytes((byte) 12, (byte) 0, (short) 1, 40L));
        game.tick(1);
        ClientKeyAccess.Hands hands = ClientKeyAccess.snapshot();
        // Ids come back sorted: 30, then 20 and 10 from the keyring, then 40 from the message give
        // 10, 20, 30, 40.
        assertArrayEquals(new long[]{10L, 20L, 30L, 40L}, hands.ids());
        assertTrue(hands.canOpen(20L));
        assertFalse(hands.canOpen(50L));
        // After this message canOpen(50) is true but keyMatches(50) stays false.
        game.server(bytes((byte) 7, (byte) 1));
        game.tick(1);
        assertTrue(ClientKeyAccess.snapshot().canOpen(50L));
        assertFalse(ClientKeyAccess.snapshot().keyMatches(50L));
    }

    @Test
    void anUnreadableKeyOpensEverythingButMatchesNothing() {
        game.hand(class_1268.field_5808, Game.item(100_704, null));
        game.tick(1);
        assertTrue(ClientKeyAccess.snapshot().canOpen(5L));
        assertFalse(ClientKeyAccess.snapshot().keyMatches(5L));
        game.hand(class_1268.field_5808, class_1799.field_8037);
        // With the hand emptied, a kind-12 message with flag byte 1 and count 0 leaves the
        // snapshot marked unknown.
        game.server(bytes((byte) 12, (byte) 1, (short) 0));
        game.tick(1);
        assertTrue(ClientKeyAccess.snapshot().unknown());
    }

    @Test
    void negativeIdsAreDroppedAndAt96IdsTheWornKeysGoFirst() {
        // These are 100 ids from -4 to 95. Dropping the four negatives leaves 0 to 95, which fill
        // all 96 slots, and 500 from the message is not among them.
        game.hand(class_1268.field_5808, keyring(LongStream.range(-4, 96).toArray()));
        game.server(bytes((byte) 12, (byte) 0, (short) 1, 500L));
        game.tick(1);
        long[] ids = ClientKeyAccess.snapshot().ids();
        assertEquals(96, ids.length);
        assertEquals(0L, ids[0]);
        assertFalse(ClientKeyAccess.snapshot().keyMatches(500L));
        assertFalse(ClientKeyAccess.snapshot().unknown());
    }
}
