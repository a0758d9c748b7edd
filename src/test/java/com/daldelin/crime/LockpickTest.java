/*
 * Drives the lockpicking screen through server messages, key and mouse events and ticks, and
 * checks the sounds, HUD text and messages that result. It then steps PinLock directly in 50 ms
 * steps and checks CrimeProtocol's builders byte by byte. Sent messages are hex strings. Kind 05
 * carries the lock id, kind 01 a result (id, block, opened flag, picks used), and kind 02 a cancel
 * (id, picks used).
 */
package com.daldelin.crime;

import static com.daldelin.crime.Game.bytes;
import static com.daldelin.crime.Game.hex;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.crime.client.minigame.LockpickScreen;
import com.daldelin.crime.client.minigame.PinLock;
import com.daldelin.crime.client.net.CrimeProtocol;

import io.github.kosmx.emotes.api.events.client.ClientEmoteAPI;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 8 and 9: the lockpicking screen and its sounds; then the pin lock and the messages it sends. */
class LockpickTest extends Played {
    /**
     * 42 as sixteen hex digits, the lock id that open() sends.
     */
    private static final String ID = "000000000000002a";

    @BeforeEach
    void join() {
        game.join();
        game.tick(1);
    }

    @AfterEach
    void stop() {
        ClientEmoteAPI.LOADED.clear();
    }

    private void open(int level, int picks) {
        // Kind 1 carries level and pick count as single bytes, then lock 42 and block (1, 64, 1).
        game.server(bytes((byte) 1, (byte) level, (byte) picks, 42L, 1, 64, 1));
        game.tick(1);
    }

    private int sentCount(String message) {
        return (int) game.sent().stream().filter(message::equals).count();
    }

    @Test
    void theScreenOpensKneelsSwapsAPickAndCancelsOnEscape() {
        // With this emote loaded, opening the screen plays it and escape stops it.
        ClientEmoteAPI.LOADED.add(new ClientEmoteAPI.Emote("SPE_Get_on_one_knee"));
        open(1, 2);
        assertTrue(game.client.field_1755 instanceof LockpickScreen);
        assertTrue(game.events.containsAll(List.of("sound votivecrime:lockpick.enter pitch 1.00 volume 0.70",
                "c2s 0700", "emote play SPE_Get_on_one_knee")));
        assertTrue(game.hud().containsAll(List.of("text 117,185 F2C879 Ржавый — штифтов: 1. Ищи угол первого",
                "text 249,185 D6AA60 Отмычек: 2")));
        // Key 82 swaps in a new pick, sending one 05 message and lowering the count from 2 to 1.
        game.client.field_1755.method_25404(82, 0, 0);
        game.tick(1);
        assertEquals(1, sentCount("05" + ID));
        assertTrue(game.hud().containsAll(List.of("text 117,185 F2C879 Новая отмычка", "text 249,185 D6AA60 Отмычек: 1")));
        // 256 is GLFW's escape key. The cancel reports 01, the one pick used.
        game.client.field_1755.method_25404(256, 0, 0);
        assertEquals(1, sentCount("02" + ID + "01"));
        assertNull(game.client.field_1755);
        assertTrue(game.events.contains("emote stop SPE_Get_on_one_knee"));
    }

    @Test
    void aPinSetInItsZoneOpensTheLockAndTheResultGoesOutBeforeTheScreenCloses() {
        open(1, 3);
        LockpickScreen screen = (LockpickScreen) game.client.field_1755;
        // Result for block (1, 64, 1): opened 01 and no pick used, 00.
        String result = "01" + ID + "00000001" + "00000040" + "00000001" + "01" + "00";
        // Sweeps -60 to 60 degrees in steps of 30 until the result is sent. mouseX is 213 plus 1.5
        // pixels a degree, so -60 gives 123 and 60 gives 303.
        for (int angle = -60; angle <= 60 && sentCount(result) == 0; angle += 30) {
            game.client.mouseX = 213 + angle * 3 / 2;
            game.client.mouseY = 100;
            // Presses, holds 14 ticks, releases, then waits 12 ticks before the next angle.
            screen.method_25402(game.client.mouseX, 100, 0);
            game.tick(14);
            screen.method_25406(game.client.mouseX, 100, 0);
            game.tick(12);
        }
        assertEquals(1, sentCount(result));
        assertTrue(game.events.contains("c2s 0706"));
        game.tick(30);
        assertNull(game.client.field_1755);
        // A result closes the screen without a cancel.
        assertTrue(game.sent().stream().noneMatch(s -> s.startsWith("02")));
    }

    @Test
    void aSnapSendsTheBrokenPickAndTheLastOneFailsTheAttempt() {
        open(3, 1);
        LockpickScreen screen = (LockpickScreen) game.client.field_1755;
        screen.method_25404(68, 0, 0);
        screen.method_25404(32, 0, 0);
        // After keys 68 and 32 and 45 ticks, the only pick snaps. That sends 05, plays the break
        // sound, and sends a result with opened 00 and one pick used.
        game.tick(45);
        assertEquals(1, sentCount("05" + ID));
        assertTrue(game.events.contains("sound votivecrime:lockpick.break pitch 1.00 volume 0.90"));
        assertEquals(1, sentCount("01" + ID + "00000001" + "00000040" + "00000001" + "00" + "01"));
        game.tick(30);
        assertNull(game.client.field_1755);
        assertTrue(game.sent().stream().noneMatch(s -> s.startsWith("02")));
    }

    @Test
    void theServerEndsOnlyItsOwnSessionAndNoCancelFollows() {
        open(2, 3);
        // Lock 41 is not this session's, so the screen stays open. The message for 42 closes it.
        game.server(bytes((byte) 4, 41L));
        game.tick(1);
        assertTrue(game.client.field_1755 instanceof LockpickScreen);
        game.server(bytes((byte) 4, 42L));
        game.tick(1);
        assertNull(game.client.field_1755);
        assertTrue(game.sent().stream().noneMatch(s -> s.startsWith("02")));
    }

    @Test
    void serverSoundsPlayAtTheBlockCentreAndUnknownCodesAreIgnored() {
        // Code 5 plays at the block centre: z -3 becomes -2.5. Code 9 plays nothing.
        game.server(bytes((byte) 11, 1, 64, -3, (byte) 5));
        game.server(bytes((byte) 11, 1, 64, 1, (byte) 9));
        game.tick(1);
        assertEquals(List.of("sound votivecrime:lockpick.break at 1.5 64.5 -2.5 volume 10.00"),
                game.events.stream().filter(e -> e.startsWith("sound")).toList());
    }

    /** Holds tension for up to `steps` steps of 50 ms; answers the first event. */
    private static String hold(PinLock lock, int steps) {
        for (int i = 0; i < steps; i++) {
            String ev = lock.step(0.05, true);
            if (ev != null) return ev;
        }
        return null;
    }

    @Test
    void aPinSetsOnlyInTheSweetZoneAndAfterAPinTheTensionMustBeReleased() {
        PinLock lock = new PinLock(2);
        // One degree outside the zone. Holding for a second gives no event, and turn stays below
        // 88.
        lock.pick = lock.curAngle() + lock.half + 1;
        assertNull(hold(lock, 20));
        assertTrue(lock.turn < 88);
        // One step without tension and zero strain start a clean try.
        lock.step(0.05, false);
        lock.strain = 0;
        lock.pick = lock.curAngle();
        assertEquals("pin", hold(lock, 20));
        lock.pick = lock.curAngle();
        // After a pin, holding sets nothing and the lock waits for a step without tension.
        assertNull(hold(lock, 40));
        assertTrue(lock.waiting());
        lock.step(0.05, false);
        assertEquals("pin", hold(lock, 40));
        assertEquals(2, lock.setCount());
    }

    @Test
    void strainOutsideTheZoneSnapsThePick() {
        PinLock lock = new PinLock(3);
        // Puts the pick at the end opposite curAngle's sign. Within 60 steps the strain hits its
        // cap of 100.
        lock.pick = lock.curAngle() > 0 ? -90 : 90;
        assertEquals("snap", hold(lock, 60));
        assertEquals(100.0, lock.strain);
        // onSnapReset clears both the strain and the waiting state.
        lock.onSnapReset();
        assertEquals(0.0, lock.strain);
        assertFalse(lock.waiting());
    }

    @Test
    void messagesClampPicksUsedAndWrapSoundCodes() {
        // Picks used are clamped to 0..127: 200 gives 7f and -3 gives 00.
        assertEquals("02" + ID + "7f", hex(CrimeProtocol.buildCancel(42L, 200)));
        assertEquals("02" + ID + "00", hex(CrimeProtocol.buildCancel(42L, -3)));
        // -1 is sent as ffffffff in two's complement, and 1000 picks are clamped to 7f.
        assertEquals("01" + ID + "ffffffff" + "00000000" + "00000007" + "01" + "7f",
                hex(CrimeProtocol.buildResult(42L, new class_2338(-1, 0, 7), true, 1000)));
        // Only the low byte of the code is kept: 300 becomes 44.
        assertArrayEquals(new byte[]{7, 44}, CrimeProtocol.buildSound(300));
        assertEquals("06" + "fffffffe" + "00000003" + "0000000000000009", hex(CrimeProtocol.buildRequestChunk(-2, 3, 9L)));
    }
}
