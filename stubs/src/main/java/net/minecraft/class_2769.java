// Stand-in for Minecraft's block state Property (class_2769): a name and the values it may take.
package net.minecraft;

import java.util.List;

public final class class_2769<T> {
    private final String name;
    private final List<T> values;

    @SafeVarargs
    public class_2769(String name, T... values) {
        this.name = name;
        this.values = List.of(values);
    }

    public String name() { return name; }

    public List<T> values() { return values; }

    /** The value written under the game's name, such as "north" or "true". */
    public T parse(String text) {
        for (T v : values) if (String.valueOf(v).equals(text)) return v;
        throw new IllegalArgumentException(name + " has no value " + text);
    }

    static class_2769<Boolean> bool(String name) {
        return new class_2769<>(name, false, true);
    }
}
