// Stand-in for Minecraft's DrawContext (class_332): text is recorded with its position and colour,
// textures and items as quads of the frame. Every GUI item draw passes through method_51425.
// What a mixin injects at its head is handed in as `head` by the host that applies it.
package net.minecraft;

import java.util.Locale;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class class_332 {
    /** What a mixin injects at the head of the item funnel, handed in by the host that applies it. */
    public interface Head {
        void run(class_332 context, class_1799 stack, int x, int y, CallbackInfo ci);
    }

    public static Head head;

    private final class_310 client;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client) {
        this.client = client;
    }

    public int method_51421() { return client.guiWidth; }

    public int method_51443() { return client.guiHeight; }

    public class_4587 method_51448() { return matrices; }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        client.frameText.add(String.format(Locale.ROOT, "text %d,%d %06X %s", x, y, color & 0xFFFFFF, class_327.strip(text)));
        return x + renderer.method_1727(text);
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_25303(renderer, text.getString(), x, y, color);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25303(renderer, text.getString(), centerX - renderer.method_1727(text.getString()) / 2, y, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        class_310.count("gui " + texture, 1);
    }

    /** drawItem(stack, x, y). */
    public void method_51427(class_1799 stack, int x, int y) {
        method_51425(client.field_1724, client.field_1687, stack, x, y, 0, 0);
    }

    private void method_51425(class_1309 entity, class_1937 world, class_1799 stack, int x, int y, int seed, int z) {
        if (head != null) {
            CallbackInfo ci = new CallbackInfo("method_51425", true);
            head.run(this, stack, x, y, ci);
            if (ci.isCancelled()) return;
        }
        if (!stack.method_7960()) class_310.count("item " + stack, 1);
    }
}
