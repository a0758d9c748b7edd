// Stand-in for Minecraft's VertexFormats (class_290).
package net.minecraft;

/**
 * Formats carry only a name here, with no vertex elements.
 */
public final class class_290 {
    private class_290() {}

    public static final class_293 field_1580 = new class_293("position_color_texture_overlay_light_normal");
    public static final class_293 field_1575 = new class_293("position_texture_color");
}
