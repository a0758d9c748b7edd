// Stand-in for Minecraft's NativeImage (class_1011): pixels kept as ABGR, PNG read with javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] abgr;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        class_1011 out = new class_1011(class_1012.field_4997, img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                out.method_4305(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return out;
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    /**
     * There is no bounds check here, so an x past the width reads into the next row; Minecraft
     * throws for coordinates outside the image.
     */
    public int method_4315(int x, int y) { return pixels()[y * width + x]; }

    public void method_4305(int x, int y, int color) { pixels()[y * width + x] = color; }

    private int[] pixels() {
        if (abgr == null) throw new IllegalStateException("Image is not allocated.");
        return abgr;
    }

    @Override
    public void close() { abgr = null; }

    public enum class_1012 { field_4997 }
}
