// Stand-in for Minecraft's NbtCompound (class_2487): named values tagged with the game's type ids
// (4 long, 10 compound, 11 int array, 12 long array).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private static int typeOf(Object v) {
        if (v instanceof Long) return 4;
        if (v instanceof class_2487) return 10;
        if (v instanceof int[]) return 11;
        if (v instanceof long[]) return 12;
        throw new IllegalArgumentException(String.valueOf(v));
    }

    /**
     * Type 99 matches no value here, while Minecraft treats it as any numeric type.
     */
    public boolean method_10573(String key, int type) {
        Object v = values.get(key);
        return v != null && typeOf(v) == type;
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Long l ? l : 0L;
    }

    public long[] method_10565(String key) {
        return values.get(key) instanceof long[] a ? a : new long[0];
    }

    public int[] method_10561(String key) {
        return values.get(key) instanceof int[] a ? a : new int[0];
    }

    public void method_10566(String key, class_2487 value) { values.put(key, value); }

    public void method_10544(String key, long value) { values.put(key, value); }

    public void method_10564(String key, long[] value) { values.put(key, value.clone()); }

    public void method_10539(String key, int[] value) { values.put(key, value.clone()); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        values.forEach((k, v) -> copy.values.put(k, v instanceof class_2487 c ? c.method_10553()
                : v instanceof long[] a ? a.clone() : v instanceof int[] a ? a.clone() : v));
        return copy;
    }
}
