// Stand-in for Minecraft's ShulkerBoxBlock (class_2480).
package net.minecraft;

public class class_2480 extends class_2248 {
    public static final class_2769<class_2350> field_11496 = class_3708.field_16320;

    public class_2480(String id) {
        super(id, false, field_11496);
    }
}
