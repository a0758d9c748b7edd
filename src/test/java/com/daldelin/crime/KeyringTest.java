/*
 * Tests the keyring icon end to end and in parts. A keyring in a slot shows its composed texture
 * once the key sprites are warm and falls back to the plain item after a reload. Params loaded
 * from a pack fall back one key at a time and cap the variant list, a view packs keys into
 * nibbles, and the composer draws the ring, the keys and the hang-point dots. slot() clears the
 * frame's quads before drawing a single stack, so each result reflects only that draw.
 */
package com.daldelin.crime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.crime.client.render.keyring.KeySprites;
import com.daldelin.crime.client.render.keyring.KeyringComposer;
import com.daldelin.crime.client.render.keyring.KeyringParams;
import com.daldelin.crime.client.render.keyring.KeyringParamsLoader;
import com.daldelin.crime.client.render.keyring.KeyringView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: the keyring icon in a slot; job 12 for what a reload drops; the params, view and composer. */
class KeyringTest extends Played {
    @BeforeEach
    void join() {
        game.join();
    }

    private Map<String, Integer> slot(class_1799 stack) {
        game.client.frameQuads.clear();
        new class_332(game.client).method_51427(stack, 0, 0);
        // The map is copied, so later draws cannot change a result already taken.
        return Map.copyOf(game.client.frameQuads);
    }

    private static class_1799 keyring(int... view) {
        class_2487 pdc = new class_2487();
        pdc.method_10539("votivecrime:keyring_view", view);
        return Game.item(100_710, pdc);
    }

    @Test
    void aKeyringIsDrawnAsItsComposedIconOnceTheKeySpritesAreWarmAndAReloadDropsIt() throws Exception {
        class_1799 ring = keyring(100_704, 100_706);
        game.hand(class_1268.field_5808, ring);
        // The first draw comes before the wait; the loop then allows up to 100 × 50 ms, five
        // seconds, for the key sprites to be ready.
        slot(ring);
        for (int i = 0; i < 100 && !KeySprites.isWarm(); i++) Thread.sleep(50);
        // Once warm, the ring draws as one GUI quad of its registered texture, while a single key
        // item still draws as a plain item.
        assertEquals(Map.of("gui votivecrime:keyring/21", 1), slot(ring));
        assertTrue(game.events.contains("texture registered votivecrime:keyring/21"));
        assertEquals(Map.of("item paper cmd=100704", 1), slot(Game.item(100_704, null)));
        game.client.reload();
        assertTrue(game.events.contains("texture destroyed votivecrime:keyring/21"));
        // The reload destroys that texture, and the same ring then draws as the plain item with
        // model data 100710.
        assertEquals(Map.of("item paper cmd=100710", 1), slot(ring));
    }

    @Test
    void paramsFromAPackFallBackKeyByKeyAndCapTheVariants(@TempDir Path pack) throws Exception {
        StringBuilder kinds = new StringBuilder("[{\"cmd\": 0, \"текстура\": \"key_gold\"}");
        // There are 17 kinds, cmd 0 without an anchor and cmd 1 to 16 with anchor [3, 4], which is
        // enough to exceed the cap.
        for (int i = 1; i <= 16; i++) kinds.append(",{\"cmd\": ").append(i).append(", \"текстура\": \"key_gold\", \"якорь\": [3, 4]}");
        Path file = pack.resolve("assets/votivecrime/keyring_params.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"холст\": 80, \"кольцо\": {\"цвета\": {\"контур\": \"#112233\", \"тело\": \"80112233\","
                + " \"тень\": \"zz\"}}, \"раскладка\": {\"дуга_при_2\": 30}, \"виды\": " + kinds + "]}", StandardCharsets.UTF_8);
        game.client.method_1478().addPack(pack);
        game.client.reload();
        KeyringParams p = KeyringParamsLoader.get();
        KeyringParams d = KeyringParams.defaults();
        // The set canvas of 80 is taken and the missing ring radius keeps its default. "#112233"
        // gains full alpha, to 0xFF112233, and "80112233" keeps its own 0x80, while the unparsable
        // "zz" keeps the default shade.
        assertEquals(80, p.canvas);
        assertEquals(d.ringR, p.ringR);
        assertEquals(0xFF112233, p.colorOut);
        assertEquals(0x80112233, p.colorMid);
        assertEquals(d.colorShade, p.colorShade);
        // The arc value 30 is read as 0.30, and the arc maximum that was not given stays at the
        // default.
        assertEquals(0.30, p.arcAt2, 1e-9);
        assertEquals(d.arcMax, p.arcMax, 1e-9);
        // Only 15 variants are kept and a warning is logged; the first kept is the cmd 1 entry,
        // with anchorY 4 from its [3, 4].
        assertEquals(15, p.variants.length);
        assertEquals(1, p.variants[0].cmd);
        assertEquals(4, p.variants[0].anchorY);
        assertTrue(game.log().contains("больше 15 видов"));

        // A root that is not an object makes the reload fall back to the defaults, and get() then
        // hands back the same instance each time.
        Files.writeString(file, "[1, 2]", StandardCharsets.UTF_8);
        game.client.reload();
        assertEquals(d.canvas, KeyringParamsLoader.get().canvas);
        assertSame(KeyringParamsLoader.get(), KeyringParamsLoader.get());
    }

    @Test
    void aViewPacksUpToNineKeysAsVariantNibbles() {
        KeyringParams p = KeyringParams.defaults();
        // Of these five entries, the packed result asserted for the default params is 0x1321.
        assertEquals(0x1321L, KeyringView.packView(new int[]{100_704, 0, 100_706, 100_707, 5}, p));
        int[] twelve = new int[12];
        Arrays.fill(twelve, 100_395);
        long key = KeyringView.packView(twelve, p);
        int[] out = new int[9];
        // Twelve keys go in but unpack gives back only nine, each as variant 3; the key 0 unpacks
        // to no keys at all.
        assertEquals(9, KeyringView.unpack(key, out));
        assertArrayEquals(new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3}, out);
        assertEquals(0, KeyringView.unpack(0L, out));
    }

    @Test
    void theComposerDrawsTheRingKeysAndADotAtEachHangPoint() {
        KeyringParams p = KeyringParams.defaults();
        int[] key = new int[4 * 4];
        Arrays.fill(key, 0xFF00FF00);
        // A stub in which only variant 0 has a size (4) and every rotation returns the same 4×4
        // all-green sprite, so green pixels in the icon can only come from keys.
        KeyringComposer.Sprites one = new KeyringComposer.Sprites() {
            public int size(int v) { return v == 0 ? 4 : 0; }
            public int rotSide(int v) { return 4; }
            public int[] rotated(int v, double degrees) { return key; }
        };
        int[] icon = KeyringComposer.compose(p, new int[]{0, 2}, 2, one);
        int[] ring = KeyringComposer.ringLayer(p);
        // Two dot pixels match the two hang points of the two-key view, and the ring layer alone
        // has no green.
        assertEquals(2, Arrays.stream(icon).filter(c -> c == p.colorDot).count());
        assertTrue(Arrays.stream(icon).filter(c -> c == 0xFF00FF00).count() > 0);
        assertFalse(Arrays.stream(ring).anyMatch(c -> c == 0xFF00FF00));
        int[] window = KeyringComposer.fit(p, icon);
        // fit returns iconWindow² pixels, and fitting an all-zero canvas gives no pixel other than
        // zero.
        assertEquals(p.iconWindow * p.iconWindow, window.length);
        assertEquals(List.of(), Arrays.stream(KeyringComposer.fit(p, new int[p.canvas * p.canvas])).boxed().filter(c -> c != 0).toList());
    }
}
