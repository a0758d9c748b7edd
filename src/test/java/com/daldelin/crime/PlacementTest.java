/*
 * Covers the ghost preview drawn while item 100_701 is held, its HUD hints, and the chunk probes
 * it sends. It then tests LockSideResolver, which picks a face from block state, clicked face and
 * eye position. Last it tests LockPlacement.of, which turns a block state and side code into a
 * face, offsets and tilt. Each test starts with a two-block door at (1, 64, 1) and the eye at z
 * 4.5.
 */
package com.daldelin.crime;

import static com.daldelin.crime.Game.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daldelin.crime.client.render.LockPlacement;
import com.daldelin.crime.client.state.LockGhostState;
import com.daldelin.crime.client.state.LockSideResolver;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 6: the placement preview; then where a lock sits on each kind of block. */
class PlacementTest extends Played {
    private static final String GHOST = "world entity_translucent votivecrime:textures/lock/lock1.png";
    private static final class_2338 POS = new class_2338(1, 64, 1);

    @BeforeEach
    void start() throws Exception {
        game.join();
        game.eye(1.5, 65.6, 4.5);
        game.block(1, 64, 1, "oak_door");
        game.block(1, 65, 1, "oak_door", "half=upper");
        game.hand(class_1268.field_5808, Game.item(100_701, null));
        // Waits out the one-second request window so the chunk request below is not held back.
        Thread.sleep(1100);
    }

    @Test
    void aLockInHandShowsAGhostAndProbesTheChunkEvery40Ticks() {
        // Looking at the upper half targets the lower block, POS.
        game.look(1, 65, 1, class_2350.field_11035);
        game.tick(1);
        assertEquals(Map.of(GHOST, 50), game.client.frameQuads);
        assertEquals(List.of("text 153,166 FFFFFF ПКМ — навесить замок"), game.hud());
        assertEquals(POS, LockGhostState.target());
        // The first tick sends 0307 and a request for chunk (0, 0) at version 0.
        assertEquals(List.of("0307", "060000000000000000" + "0000000000000000"), game.sent());
        // The next probe comes exactly 40 ticks later: none after 39 ticks, one after 40.
        game.tick(39);
        assertEquals(2, game.sent().size());
        game.tick(1);
        assertEquals(3, game.sent().size());
    }

    @Test
    void aLockedBlockShowsItsLockAndTheRemoveHintWhenItIsOwn() {
        game.lockAt(42L, 1, 64, 1, 1, 1L);
        game.look(1, 64, 1, class_2350.field_11035);
        game.tick(1);
        assertEquals(List.of("text 153,166 FFFFFF Здесь уже есть замок"), game.hud());
        // Once this kind-8 message names lock 42, the remove hint takes y 166 and the first line
        // moves up to 156.
        game.server(bytes((byte) 8, (byte) 0, 1, 42L));
        game.tick(1);
        assertEquals(List.of("text 153,156 FFFFFF Здесь уже есть замок", "text 153,166 FFFFFF /lock remove — снять"), game.hud());
    }

    @Test
    void noPreviewOnKindsTheServerDoesNotLockNorWithTheHudHidden() {
        game.look(1, 64, 1, class_2350.field_11035);
        // 0x3E and 0x3F differ only in the lowest bit. Only with that bit set does the door get a
        // preview.
        game.server(bytes((byte) 5, (byte) 0x3E));
        game.tick(1);
        assertEquals(Map.of(), game.client.frameQuads);
        assertEquals(List.of(), game.hud());
        game.server(bytes((byte) 5, (byte) 0x3F));
        // Hiding the HUD removes the hints, but the ghost is still drawn.
        game.client.field_1690.field_1842 = true;
        game.tick(1);
        assertEquals(Map.of(GHOST, 50), game.client.frameQuads);
        assertEquals(List.of(), game.hud());
    }

    private static class_2680 state(String id, String... properties) {
        return class_2246.BY_ID.get(id).method_9564().with(properties);
    }

    private static class_2350 side(class_2680 state, class_2350 clicked, double x, double y, double z) {
        return LockSideResolver.resolve(state, POS, clicked, new class_243(x, y, z));
    }

    @Test
    void theLockSideFollowsTheBlockAndTheViewer() {
        class_2680 door = state("oak_door");
        // Viewers at z 4 and z -3 stand on opposite sides of the door and get opposite faces.
        assertEquals(class_2350.field_11035, side(door, null, 1.5, 64.5, 4));
        assertEquals(class_2350.field_11043, side(door, null, 1.5, 64.5, -3));
        // A clicked face wins over the viewer's position.
        assertEquals(class_2350.field_11043, side(door, class_2350.field_11043, 1.5, 64.5, 4));
        // an open door reports the closed door's face on the viewer's side
        assertEquals(class_2350.field_11043, side(state("oak_door", "open=true"), null, -3, 64.5, 1.5));
        // A bottom trapdoor seen from above gives field_11036, and a top one seen from below gives
        // field_11033.
        assertEquals(class_2350.field_11036, side(state("oak_trapdoor"), null, 1.5, 66, 1.5));
        assertEquals(class_2350.field_11033, side(state("oak_trapdoor", "half=top"), null, 1.5, 63, 1.5));
        assertEquals(class_2350.field_11043, side(state("oak_fence_gate"), null, 1.5, 64.5, -2));
        assertEquals(class_2350.field_11035, side(state("oak_fence_gate", "open=true"), null, 3, 64.5, 1.5));
        // Chests, barrels and shulker boxes keep their facing, whatever face is clicked or where
        // the eye is.
        assertEquals(class_2350.field_11039, side(state("chest", "facing=west"), class_2350.field_11034, 9, 9, 9));
        assertEquals(class_2350.field_11036, side(state("barrel", "facing=up"), null, 9, 9, 9));
        assertEquals(class_2350.field_11033, side(state("shulker_box", "facing=down"), null, 9, 9, 9));
        assertNull(side(state("stone"), null, 9, 9, 9));
    }

    private static LockPlacement place(class_2680 state, class_2350 viewer) {
        // sideCode turns the face, or null, into the side code that of() takes. The first argument
        // is null here.
        return LockPlacement.of(null, POS, state, com.daldelin.crime.client.net.CrimeProtocol.sideCode(viewer));
    }

    @Test
    void theLockSitsOnTheFaceTowardTheViewerForEachKind() {
        assertEquals(class_2350.field_11035, place(state("oak_door"), class_2350.field_11035).face());
        assertEquals(class_2350.field_11043, place(state("oak_door"), class_2350.field_11043).face());
        // The upper half moves the lock one block down.
        assertEquals(-1, place(state("oak_door", "half=upper"), null).yOffset());
        // An open door seen from side field_11035 puts the lock on field_11034.
        assertEquals(class_2350.field_11034, place(state("oak_door", "open=true"), class_2350.field_11035).face());
        assertEquals(class_2350.field_11033, place(state("oak_trapdoor"), class_2350.field_11033).face());
        // With no side, a closed trapdoor's lock goes on field_11036, and an open top-half one on
        // field_11043.
        assertEquals(class_2350.field_11036, place(state("oak_trapdoor"), null).face());
        assertEquals(class_2350.field_11043, place(state("oak_trapdoor", "open=true", "half=top"), null).face());
        assertEquals(8f, place(state("oak_fence_gate", "in_wall=true"), class_2350.field_11035).py());
        assertEquals(class_2350.field_11035, place(state("oak_fence_gate"), class_2350.field_11035).face());
        assertEquals(class_2350.field_11034, place(state("oak_fence_gate", "open=true"), class_2350.field_11035).face());
        // The left chest half puts the lock at px 0 and the right half at px 16.
        assertEquals(0f, place(state("chest", "type=left"), null).px());
        assertEquals(16f, place(state("chest", "type=right"), null).px());
        assertEquals(-90f, place(state("barrel", "facing=up"), null).tiltDeg());
        assertEquals(class_2350.field_11039, place(state("shulker_box", "facing=west"), null).face());
        assertNull(place(state("stone"), null));
    }
}
