// Stand-in for Minecraft's TrapdoorBlock (class_2533).
package net.minecraft;

public class class_2533 extends class_2383 {
    public static final class_2769<Boolean> field_11631 = class_2323.field_10945;
    public static final class_2769<class_2760> field_11625 = new class_2769<>("half", class_2760.values());

    public class_2533(String id) {
        // Declares no powered or waterlogged property, unlike Minecraft's trapdoor.
        super(id, field_11177, field_11631, field_11625);
    }
}
