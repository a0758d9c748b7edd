// Stand-in for Minecraft's Block (class_2248): an id, whether it is an opaque cube, and its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 {
    private final String id;
    final boolean opaque;
    private final class_2680 defaultState;

    public class_2248(String id, boolean opaque, class_2769<?>... properties) {
        this.id = id;
        this.opaque = opaque;
        Map<class_2769<?>, Object> values = new LinkedHashMap<>();
        for (class_2769<?> p : properties) values.put(p, p.values().get(0));
        this.defaultState = new class_2680(this, values);
    }

    public class_2680 method_9564() { return defaultState; }

    @Override
    public String toString() { return id; }
}
