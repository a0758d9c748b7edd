// Stand-in for Minecraft's GameRenderer (class_757): the shader program is only named.
package net.minecraft;

public final class class_757 {
    private class_757() {}

    public static Object method_34543() { return "position_tex_color"; }
}
