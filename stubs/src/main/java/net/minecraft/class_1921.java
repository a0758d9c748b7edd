// Stand-in for Minecraft's RenderLayer (class_1921): a name and the texture it draws with.
package net.minecraft;

import java.util.Objects;

public class class_1921 extends class_4668 {
    private class_2960 texture;

    /**
     * The vertex format, draw mode, buffer size and both flags are dropped here, and only the name
     * and the start and end actions are kept.
     */
    public class_1921(String name, class_293 format, class_293.class_5596 mode, int size,
                      boolean crumbling, boolean translucent, Runnable start, Runnable end) {
        super(name, start, end);
    }

    private static class_1921 layer(String name, class_2960 texture) {
        class_1921 l = new class_1921(name, class_290.field_1580, class_293.class_5596.field_27382, 1536, true, false, () -> {}, () -> {});
        l.texture = texture;
        return l;
    }

    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int size,
                                          boolean crumbling, boolean translucent, class_4688 params) {
        return layer(name, params.texture);
    }

    public static class_1921 method_23578(class_2960 texture) { return layer("entity_cutout_no_cull", texture); }

    public static class_1921 method_23580(class_2960 texture) { return layer("entity_translucent", texture); }

    public static class_1921 method_23689(class_2960 texture) { return layer("entity_translucent_cull", texture); }

    public static class_1921 method_42600(class_2960 texture) { return layer("entity_translucent_emissive", texture); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1921 l && l.name.equals(name) && Objects.equals(l.texture, texture);
    }

    @Override
    public int hashCode() { return name.hashCode() * 31 + Objects.hashCode(texture); }

    @Override
    public String toString() { return name + " " + texture; }

    public static final class class_4688 {
        private final class_2960 texture;

        private class_4688(class_2960 texture) {
            this.texture = texture;
        }

        public static class_4689 method_23598() { return new class_4689(); }

        public static final class class_4689 {
            private class_2960 texture;

            /**
             * Every builder step but the texture ignores its argument here, so layers built this
             * way differ only in name and texture.
             */
            public class_4689 method_34578(class_4668 program) { return this; }

            public class_4689 method_34577(class_4668.class_4683 texture) {
                this.texture = texture.id;
                return this;
            }

            public class_4689 method_23615(class_4668 transparency) { return this; }

            public class_4689 method_23603(class_4668 cull) { return this; }

            public class_4689 method_23608(class_4668 lightmap) { return this; }

            public class_4689 method_23611(class_4668 overlay) { return this; }

            public class_4689 method_23604(class_4668 depthTest) { return this; }

            public class_4689 method_23616(class_4668 writeMask) { return this; }

            public class_4688 method_23617(boolean outline) { return new class_4688(texture); }
        }
    }
}
