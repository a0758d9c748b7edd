// Stand-in for Minecraft's ItemStack (class_1799): an item with its components; EMPTY holds nothing.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799("air");

    private final String item;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(String item) {
        this.item = item;
    }

    /**
     * Only the shared empty instance counts as empty here, while Minecraft also treats a stack of
     * air or a zero count as empty.
     */
    public boolean method_7960() { return this == field_8037; }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) { return (T) components.get(type); }

    public <T> void method_57379(class_9331<T> type, T value) {
        if (method_7960()) throw new IllegalStateException("the empty stack holds no components");
        components.put(type, value);
    }

    @Override
    public String toString() {
        class_9280 cmd = method_57824(class_9334.field_49637);
        return item + (cmd == null ? "" : " cmd=" + cmd.comp_2382());
    }
}
