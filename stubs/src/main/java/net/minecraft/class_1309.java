// Stand-in for Minecraft's LivingEntity (class_1309): the hands an entity holds items in.
package net.minecraft;

public abstract class class_1309 {
    private class_1799 main = class_1799.field_8037, off = class_1799.field_8037;

    public class_1799 method_6047() { return main; }

    public class_1799 method_6079() { return off; }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) main = stack;
        else off = stack;
    }

    public void method_6104(class_1268 hand) { class_310.report("swing " + hand); }
}
