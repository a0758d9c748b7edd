// Stand-in for Minecraft's PacketByteBuf (class_2540): bytes written, then read in order.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] data = new byte[0];
    private int reader;

    public class_2540() {}

    public class_2540(byte[] bytes) {
        written.writeBytes(bytes);
    }

    private byte[] data() {
        if (data.length != written.size()) data = written.toByteArray();
        return data;
    }

    public int readableBytes() { return data().length - reader; }

    public class_2540 method_52983(byte[] bytes) {
        written.writeBytes(bytes);
        return this;
    }

    public class_2540 method_52979(byte[] out) {
        if (out.length > readableBytes()) throw new IndexOutOfBoundsException("not enough readable bytes");
        System.arraycopy(data(), reader, out, 0, out.length);
        reader += out.length;
        return this;
    }

    /** What has been written and not yet read. */
    public byte[] readable() { return Arrays.copyOfRange(data(), reader, data().length); }
}
