// Stand-in for Minecraft's DoorBlock (class_2323).
package net.minecraft;

public class class_2323 extends class_2248 {
    public static final class_2769<class_2350> field_10938 = class_2383.field_11177;
    public static final class_2769<Boolean> field_10945 = class_2769.bool("open");
    public static final class_2769<class_2750> field_10941 = new class_2769<>("hinge", class_2750.values());
    public static final class_2769<class_2756> field_10946 = new class_2769<>("half", class_2756.values());

    public class_2323(String id) {
        // Declares no powered property, unlike Minecraft's door.
        super(id, false, field_10938, field_10945, field_10941, field_10946);
    }
}
