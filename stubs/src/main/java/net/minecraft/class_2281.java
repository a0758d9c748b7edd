// Stand-in for Minecraft's ChestBlock (class_2281).
package net.minecraft;

public class class_2281 extends class_2248 {
    public static final class_2769<class_2350> field_10768 = class_2383.field_11177;
    public static final class_2769<class_2745> field_10770 = new class_2769<>("type", class_2745.values());

    public class_2281(String id) {
        super(id, false, field_10768, field_10770);
    }

    /** Towards the other half: left turns the facing clockwise, right counter-clockwise. */
    public static class_2350 method_9758(class_2680 state) {
        class_2350 facing = state.method_11654(field_10768);
        return state.method_11654(field_10770) == class_2745.field_12574 ? facing.method_10170() : facing.method_10160();
    }
}
