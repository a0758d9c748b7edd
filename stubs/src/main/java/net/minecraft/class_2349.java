// Stand-in for Minecraft's FenceGateBlock (class_2349).
package net.minecraft;

public class class_2349 extends class_2383 {
    public static final class_2769<Boolean> field_11026 = class_2323.field_10945;
    public static final class_2769<Boolean> field_11024 = class_2769.bool("in_wall");

    public class_2349(String id) {
        // Declares no powered property, unlike Minecraft's fence gate.
        super(id, field_11177, field_11026, field_11024);
    }
}
