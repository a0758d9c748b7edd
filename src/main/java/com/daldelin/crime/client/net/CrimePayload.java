/*
 * Wraps one whole protocol message as a byte array; the codec writes the array on encode, and on
 * decode copies every byte still readable in the buffer, so a message's length comes from the
 * buffer rather than from a prefix read here.
 */
package com.daldelin.crime.client.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Единая сетевая оболочка: всё сообщение — сырой byte[]. */
public record CrimePayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<CrimePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("votivecrime", "main"));
    public static final class_9139<class_2540, CrimePayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_52983(value.data()),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.method_52979(bytes);
                return new CrimePayload(bytes);
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
