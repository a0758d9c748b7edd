// Stand-in for Minecraft's RenderPhase (class_4668): named phases; the Texture phase (class_4683) keeps its id.
package net.minecraft;

public class class_4668 {
    protected final String name;

    /**
     * Begin and end are dropped here; the game runs them around each draw.
     */
    public class_4668(String name, Runnable begin, Runnable end) {
        this.name = name;
    }

    protected static final class_4668 field_38344 = new class_4668("entity_translucent_emissive_program", () -> {}, () -> {});
    protected static final class_4668 field_21370 = new class_4668("translucent_transparency", () -> {}, () -> {});
    protected static final class_4668 field_21345 = new class_4668("disable_cull", () -> {}, () -> {});
    protected static final class_4668 field_21383 = new class_4668("enable_lightmap", () -> {}, () -> {});
    protected static final class_4668 field_21385 = new class_4668("enable_overlay_color", () -> {}, () -> {});
    protected static final class_4668 field_21346 = new class_4668("lequal_depth_test", () -> {}, () -> {});
    protected static final class_4668 field_21350 = new class_4668("color_mask", () -> {}, () -> {});

    public static class class_4683 extends class_4668 {
        final class_2960 id;

        /**
         * Blur and mipmap are ignored.
         */
        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
            this.id = id;
        }
    }
}
