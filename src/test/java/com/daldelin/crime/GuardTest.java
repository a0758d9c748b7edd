/*
 * Tests the right-click guard with lock 42 on the oak door at 1 64 1 and a second, unlocked door
 * at 2 64 1, while the player looks at the locked door's south face. Each test compares the events
 * of a click against VANILLA or against a failure. A keyless click fails, shows a notice and asks
 * for the chunk, while a key, keyring, worn key or admin right lets it through. Quick repeats
 * within a time window count as one click, lock items and lockpicks are sent from the hand holding
 * them, and sneaking with a key or a chest is left to the game.
 */
package com.daldelin.crime;

import static com.daldelin.crime.Game.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2487;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 7: the guard on right-clicks at locked blocks, and its branches. */
class GuardTest extends Played {
    private static final String LOCKED = "text 153,166 FFFFFF Заперто. Нужен ключ.";
    /**
     * The events of an unguarded click on the locked door: the interaction sent with sequence 1,
     * the SUCCESS result and a swing.
     */
    private static final List<String> VANILLA = List.of("interact main 1 64 1 south seq=1", "use main: SUCCESS", "swing main");

    @BeforeEach
    void start() throws Exception {
        game.join();
        game.eye(1.5, 65.6, 4.5);
        game.block(1, 64, 1, "oak_door");
        game.block(2, 64, 1, "oak_door");
        game.lockAt(42L, 1, 64, 1, 1, 3L);
        game.look(1, 64, 1, class_2350.field_11035);
        game.tick(1);
        // The guard times clicks by the wall clock, as the spaced-click test shows, so over a
        // second passes before each test's first click.
        Thread.sleep(1100);
    }

    @Test
    void aLockedDoorWithoutAKeyFailsShowsTheNoticeAndAsksForTheChunk() {
        // The request is opcode 06, chunk x and z as ints (both 0) and the long version 3 that
        // lockAt gave, followed by the refused use.
        assertEquals(List.of("c2s 060000000000000000" + "0000000000000003", "use main: FAIL"), game.use());
        // The notice is still shown after 39 ticks and gone after 40, and the key for lock 42 in
        // the main hand then restores the vanilla events.
        game.tick(39);
        assertEquals(List.of(LOCKED), game.hud());
        game.tick(1);
        assertEquals(List.of(), game.hud());
        game.hand(class_1268.field_5808, Game.key(42L));
        game.tick(1);
        assertEquals(VANILLA, game.use());
    }

    @Test
    void aKeyringAWornKeyOrAdminCapsOpenIt() {
        class_2487 ring = new class_2487();
        ring.method_10564("votivecrime:keyring_ids", new long[]{7L, 42L});
        // A keyring listing 42 among its ids opens the door from the off hand; get(1) is the use
        // result, the entry after the interaction.
        game.hand(class_1268.field_5810, Game.item(100_712, ring));
        game.tick(1);
        assertEquals("use main: SUCCESS", game.use().get(1));
        game.hand(class_1268.field_5810, class_1799.field_8037);
        game.server(bytes((byte) 12, (byte) 0, (short) 1, 42L));
        game.tick(1);
        assertEquals("use main: SUCCESS", game.use().get(1));
        // An empty worn-key list removes the worn key, so the final success comes from the admin
        // right alone.
        game.server(bytes((byte) 12, (byte) 0, (short) 0));
        game.server(bytes((byte) 7, (byte) 1));
        game.tick(1);
        assertEquals("use main: SUCCESS", game.use().get(1));
    }

    @Test
    void onlyThreeSpacedClicksCountInTheWindowAndQuickRepeatsAreOne() throws Exception {
        // The first quick click may also send the chunk request, hence contains(); the three quick
        // clicks count as one.
        for (int i = 0; i < 3; i++) assertTrue(game.use().contains("use main: FAIL"));
        Thread.sleep(320);
        assertEquals(List.of("use main: FAIL"), game.use());
        Thread.sleep(320);
        assertEquals(List.of("use main: FAIL"), game.use());
        Thread.sleep(320);
        // The two clicks spaced 320 ms apart still fail; the third spaced click gets the vanilla
        // events.
        assertTrue(game.use().containsAll(VANILLA));
    }

    @Test
    void aLockItemOnAnUnlockedBlockIsSentFromItsHand() {
        game.look(2, 64, 1, class_2350.field_11035);
        game.hand(class_1268.field_5808, Game.item(100_702, null));
        // An item with model data 100_702 on the unlocked door is sent from the main hand; when
        // only the off hand holds 100_703, the main hand passes and the sequence number rises to
        // 2.
        assertEquals(List.of("interact main 2 64 1 south seq=1", "swing main", "use main: CONSUME"), game.use());
        game.hand(class_1268.field_5808, class_1799.field_8037);
        game.hand(class_1268.field_5810, Game.item(100_703, null));
        assertEquals(List.of("use main: PASS", "interact off 2 64 1 south seq=2", "swing off", "use off: CONSUME"), game.use());
    }

    @Test
    void aLockpickOnALockedDoorIsSentFromItsHand() {
        game.hand(class_1268.field_5808, Game.item(100_700, null));
        assertEquals(List.of("interact main 1 64 1 south seq=1", "swing main", "use main: CONSUME"), game.use());
        game.hand(class_1268.field_5808, Game.item(100_701, null));
        game.hand(class_1268.field_5810, Game.item(100_700, null));
        // With 100_701 in the main hand and the lockpick in the off hand, the main hand passes and
        // the interaction is sent from the off hand.
        assertEquals(List.of("use main: PASS", "interact off 1 64 1 south seq=2", "swing off", "use off: CONSUME"), game.use());
    }

    @Test
    void sneakingWithAKeyAndLockedChestsAreLeftToTheGame() {
        game.client.field_1724.sneaking = true;
        game.hand(class_1268.field_5808, Game.key(5L));
        // Sneaking with a key that does not match lock 42 still yields the plain vanilla events.
        assertEquals(VANILLA, game.use());
        game.client.field_1724.sneaking = false;
        game.block(1, 64, 1, "chest");
        List<String> chest = game.use();
        // A chest at the locked position passes the main-hand use and draws no notice.
        assertEquals("use main: PASS", chest.get(1));
        assertTrue(game.hud().isEmpty());
    }
}
