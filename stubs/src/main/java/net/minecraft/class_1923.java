// Stand-in for Minecraft's ChunkPos (class_1923): chunk coordinates and their packed long key.
package net.minecraft;

public record class_1923(int x, int z) {
    public static long method_8331(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int method_8325(long key) { return (int) (key & 0xFFFFFFFFL); }

    public static int method_8332(long key) { return (int) (key >>> 32 & 0xFFFFFFFFL); }

    public long method_8324() { return method_8331(x, z); }
}
