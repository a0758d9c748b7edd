// Stand-in for Minecraft's Blocks (class_2246): the blocks the example's play script can place.
package net.minecraft;

import java.util.Map;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 AIR = new class_2248("air", false);
    /**
     * Minecraft's Blocks class has no lookup by id like this one; the game finds blocks through
     * its block registry.
     */
    public static final Map<String, class_2248> BY_ID = Map.of(
            "air", AIR,
            "stone", new class_2248("stone", true),
            "oak_door", new class_2323("oak_door"),
            "oak_trapdoor", new class_2533("oak_trapdoor"),
            "oak_fence_gate", new class_2349("oak_fence_gate"),
            "chest", new class_2281("chest"),
            "barrel", new class_3708("barrel"),
            "shulker_box", new class_2480("shulker_box"));
}
