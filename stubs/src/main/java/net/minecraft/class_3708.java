// Stand-in for Minecraft's BarrelBlock (class_3708).
package net.minecraft;

public class class_3708 extends class_2248 {
    /**
     * The game's barrel also has an open property.
     */
    public static final class_2769<class_2350> field_16320 = new class_2769<>("facing",
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039,
            class_2350.field_11036, class_2350.field_11033);

    public class_3708(String id) {
        super(id, false, field_16320);
    }
}
