// Stand-in for Minecraft's BufferRenderer (class_286): a drawn batch counts as quads of the bound texture.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public final class class_286 {
    private class_286() {}

    public static void method_43433(class_9801 built) {
        class_310.count("gui " + RenderSystem.shaderTexture(), built.vertices() / 4);
    }
}
