// Stand-in for Minecraft's BlockState (class_2680): a block with a value for each of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Object> values;

    class_2680(class_2248 block, Map<class_2769<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() { return block; }

    public boolean method_26215() { return block == class_2246.AIR; }

    /** Opaque full cube: stone is, the lockable blocks and air are not. */
    public boolean method_26216(class_1922 world, class_2338 pos) { return block.opaque; }

    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    /**
     * A value outside the property's allowed values is accepted here, while Minecraft throws for
     * it.
     */
    public <T> class_2680 method_11657(class_2769<T> property, T value) {
        method_11654(property);
        Map<class_2769<?>, Object> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new class_2680(block, copy);
    }

    /** The state with each property given as `name=value` set to that value. */
    public class_2680 with(String... properties) {
        class_2680 state = this;
        for (String kv : properties) state = state.with(kv.split("=")[0], kv.split("=")[1]);
        return state;
    }

    private class_2680 with(String name, String value) {
        for (class_2769<?> p : values.keySet()) if (p.name().equals(name)) return withParsed(p, value);
        throw new IllegalArgumentException(block + " has no property " + name);
    }

    private <T> class_2680 withParsed(class_2769<T> p, String value) {
        return method_11657(p, p.parse(value));
    }

    @Override
    public boolean equals(Object o) {
        // States are new objects here and compare by block and values, while Minecraft reuses one
        // instance per combination.
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return block + values.toString();
    }
}
