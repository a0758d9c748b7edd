/*
 * Counts each frame's quads in game.client.frameQuads, keyed by render layer and texture. This
 * checks which locks, glow outlines and alarms are drawn, and with which texture. Locks come from
 * lockAt or kind-6 messages and alarms from kind-10 messages. The eye position and the held items
 * decide what is in range or matches.
 */
package com.daldelin.crime;

import static com.daldelin.crime.Game.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1268;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: locks drawn in the world; job 12 for the lock sprites a reload drops. */
class LockRenderTest extends Played {
    /**
     * Keys take the form "world", then the render layer, then the texture id.
     */
    private static final String LOCK1 = "world entity_cutout_no_cull votivecrime:textures/lock/lock1.png";
    private static final String GLOW = "world entity_translucent_emissive votivecrime:textures/lock/lock_glow.png";
    private static final String ALARM = "world votivecrime_alarm votivecrime:textures/lock/lock1.png";

    @BeforeEach
    void start() throws Exception {
        game.join();
        game.eye(1.5, 65.6, 4.5);
    }

    @Test
    void aLockIsDrawnFromItsTextureOnlyWithin32Blocks() {
        game.block(1, 64, 1, "oak_door");
        game.lockAt(42L, 1, 64, 1, 1, 1L);
        game.tick(1);
        // a 12x12 opaque square: front, back and 48 side walls
        assertEquals(Map.of(LOCK1, 50), game.client.frameQuads);
        // About 39 blocks from the lock, past the 32-block range, so nothing is drawn.
        game.eye(1.5, 65.6, 40);
        game.tick(1);
        assertEquals(Map.of(), game.client.frameQuads);
    }

    @Test
    void everyLockableKindCarriesItsLockAndOtherBlocksNone() {
        String[][] blocks = {{"oak_trapdoor", "open=true"}, {"oak_fence_gate", "open=true"}, {"chest", "type=left"},
                {"barrel", "facing=up"}, {"shulker_box", "facing=down"}, {"oak_door", "half=upper"}, {"stone"}};
        for (int i = 0; i < blocks.length; i++) {
            // Places one block per kind along x 0 to 6 at z 0. Any entries after the id are passed
            // on as block state properties.
            game.block(i, 64, 0, blocks[i][0], java.util.Arrays.copyOfRange(blocks[i], 1, blocks[i].length));
        }
        // Seven locks in chunk (0, 0). Packed bytes 0x00 to 0x60 put lock n at x n, one on each
        // block above.
        game.server(bytes((byte) 6, 0, 0, 1L, (byte) 0, (short) 7,
                1L, (byte) 0x00, (short) 64, (byte) 1, 2L, (byte) 0x10, (short) 64, (byte) 1,
                3L, (byte) 0x20, (short) 64, (byte) 1, 4L, (byte) 0x30, (short) 64, (byte) 1,
                5L, (byte) 0x40, (short) 64, (byte) 1, 6L, (byte) 0x50, (short) 64, (byte) 1,
                7L, (byte) 0x60, (short) 64, (byte) 1));
        game.tick(1);
        // The six lockable blocks draw 50 quads each, and the stone at x 6 draws none.
        assertEquals(Map.of(LOCK1, 6 * 50), game.client.frameQuads);
    }

    @Test
    void aMatchingKeyAddsTheGlowOutline() {
        game.block(1, 64, 1, "oak_door");
        game.lockAt(42L, 1, 64, 1, 1, 1L);
        game.hand(class_1268.field_5810, Game.key(42L));
        game.tick(2);
        // transparent cells beside the square, on both sides
        assertEquals(Map.of(GLOW, 96, LOCK1, 50), game.client.frameQuads);
    }

    @Test
    void alarmsWithin150BlocksAreDrawnLast() {
        game.block(1, 64, 1, "oak_door");
        game.block(5, 64, 5, "chest");
        game.block(200, 64, 5, "chest");
        game.server(bytes((byte) 10, 5, 64, 5, false, (byte) 1));
        game.tick(1);
        // no lock is cached yet, and the alarm is drawn all the same
        assertEquals(Map.of(ALARM, 50), game.client.frameQuads);
        game.lockAt(42L, 1, 64, 1, 1, 1L);
        game.server(bytes((byte) 10, 5, 64, 5, false, (byte) 1));
        // x 200 is about 198 blocks from the eye, past the 150-block range, so the alarm count
        // stays at 50.
        game.server(bytes((byte) 10, 200, 64, 5, true, (byte) 1));
        game.tick(1);
        // This compares key order, so the lock's draws must come before the alarm's.
        assertEquals(List.of(LOCK1, ALARM), List.copyOf(game.client.frameQuads.keySet()));
        assertEquals(50, game.client.frameQuads.get(ALARM));
    }

    @Test
    void aResourcePackTextureReplacesTheLockAfterAReload(@TempDir Path pack) throws Exception {
        Path file = pack.resolve("assets/minecraft/optifine/cit/3dblock/padlock/lock1.png");
        Files.createDirectories(file.getParent());
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) img.setRGB(x, y, 0xFF884422);
        ImageIO.write(img, "png", file.toFile());
        game.block(1, 64, 1, "oak_door");
        game.lockAt(42L, 1, 64, 1, 1, 1L);
        game.tick(1);
        game.client.method_1478().addPack(pack);
        game.tick(1);
        // Adding the pack changes nothing until reload() runs.
        assertEquals(Map.of(LOCK1, 50), game.client.frameQuads);
        game.client.reload();
        game.tick(1);
        // The pack image is 8x8 instead of 12x12, so 2 faces plus 4 × 8 side walls give 34 quads.
        assertEquals(Map.of("world entity_cutout_no_cull minecraft:optifine/cit/3dblock/padlock/lock1.png", 34),
                game.client.frameQuads);
        Files.delete(file);
        game.client.reload();
        game.tick(1);
        // With the file deleted, the next reload returns to the votivecrime texture and 50 quads.
        assertEquals(Map.of(LOCK1, 50), game.client.frameQuads);
    }
}
