// Stand-in for Minecraft's AbstractTexture (class_1044); nothing is rasterised, so filtering has no effect.
package net.minecraft;

public class class_1044 implements AutoCloseable {
    public void method_4527(boolean blur, boolean mipmap) {}

    @Override
    public void close() {}
}
