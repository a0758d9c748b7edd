// Stand-in for Minecraft's BufferBuilder (class_287): counts the vertices of one batch.
package net.minecraft;

public class class_287 implements class_4588 {
    private int vertices;

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertices++;
        return this;
    }

    /** end(): the built batch, or null when no vertex was written. */
    public class_9801 method_60794() {
        return vertices == 0 ? null : new class_9801(vertices);
    }
}
