// Stand-in for Mojang's RenderSystem: only the bound shader texture matters to the counted draws.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class RenderSystem {
    private RenderSystem() {}

    private static class_2960 texture;

    public static class_2960 shaderTexture() { return texture; }

    public static void setShaderTexture(int unit, class_2960 id) { texture = id; }

    public static void setShader(Supplier<?> program) {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableCull() {}

    public static void disableCull() {}
}
