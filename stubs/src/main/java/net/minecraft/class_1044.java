// Stand-in for Minecraft's AbstractTexture (class_1044).
package net.minecraft;

public class class_1044 implements AutoCloseable {
    boolean blur;

    public void method_4527(boolean blur, boolean mipmap) { this.blur = blur; }

    @Override
    public void close() {}
}
