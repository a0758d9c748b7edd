/*
 * Holds the wire constants of the lock protocol and builds client-to-server messages as big-endian
 * bytes, each starting with its type byte, by writing through a DataOutputStream into a
 * ByteArrayOutputStream. Side codes map directions to bytes and back, kind bits combine into a
 * mask, and reader wraps received bytes for reading in the same byte order. Type values are not
 * unique across the two groups of constants: 1, 6 and 7 each name two messages.
 */
package com.daldelin.crime.client.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

import org.jetbrains.annotations.Nullable;

/** BIG-ENDIAN payload (DataOutputStream/DataInputStream). */
public final class CrimeProtocol {
    /**
     * Sent as the second byte of the two-byte HELLO message built by buildHello.
     */
    public static final byte PROTO_VERSION = 7;

    public static final byte OPEN_MINIGAME = 1;

    public static final byte SESSION_END = 4;
    public static final byte LOCKABLE_KINDS = 5;
    public static final byte CHUNK_LOCKS = 6;
    public static final byte PLAYER_CAPS = 7;
    public static final byte OWNED_LOCKS = 8;
    public static final byte RESET = 9;
    public static final byte LOCK_ALARM = 10;
    public static final byte MINIGAME_SOUND = 11;
    public static final byte WORN_KEYS = 12;

    /**
     * These values are written as the first byte by the builders below; 1 and 6 also appear in the
     * group above (OPEN_MINIGAME, CHUNK_LOCKS).
     */
    public static final byte MINIGAME_RESULT = 1;
    public static final byte MINIGAME_CANCEL = 2;
    public static final byte HELLO = 3;
    public static final byte PICK_BROKEN = 5;
    public static final byte REQUEST_CHUNK = 6;

    public static final byte CAP_ADMIN = 1;

    /** Флаг в записи {@code WORN_KEYS}. */
    public static final byte WORN_UNKNOWN = 1;

    /** Режим OWNED_LOCKS: RESET — очистить, ADD — добавить. */
    public static final byte OWNED_MODE_RESET = 0;
    public static final byte OWNED_MODE_ADD    = 1;

    /** Биты видов запираемых блоков. */
    public static final byte KIND_DOOR         = 1;  // 1 << 0
    public static final byte KIND_TRAPDOOR     = 2;  // 1 << 1
    public static final byte KIND_FENCE_GATE   = 4;  // 1 << 2
    public static final byte KIND_CHEST        = 8;  // 1 << 3
    public static final byte KIND_BARREL       = 16; // 1 << 4
    public static final byte KIND_SHULKER      = 32; // 1 << 5
    /** Все виды вместе. */
    public static final byte KIND_ALL          = KIND_DOOR | KIND_TRAPDOOR | KIND_FENCE_GATE
                                               | KIND_CHEST | KIND_BARREL | KIND_SHULKER;  // 63

    /** Коды сторон на проводе. {@link #SIDE_AUTO} — без стороны; 1..6 соответствуют направлениям
     * (DOWN=1, UP=2, NORTH=3, SOUTH=4, WEST=5, EAST=6). */
    public static final byte SIDE_AUTO  = 0;
    public static final byte SIDE_DOWN  = 1;
    public static final byte SIDE_UP    = 2;
    public static final byte SIDE_NORTH = 3;
    public static final byte SIDE_SOUTH = 4;
    public static final byte SIDE_WEST  = 5;
    public static final byte SIDE_EAST  = 6;

    /** Направление → код; {@code null} → {@link #SIDE_AUTO}. */
    public static byte sideCode(@Nullable class_2350 d) {
        // A null direction becomes 0, and sideDirection maps 0 back to null, so each of the six
        // directions and null survive a round trip.
        if (d == null) return SIDE_AUTO;
        return switch (d) {
            case field_11033 -> SIDE_DOWN; case field_11036 -> SIDE_UP; case field_11043 -> SIDE_NORTH;
            case field_11035 -> SIDE_SOUTH; case field_11039 -> SIDE_WEST; case field_11034 -> SIDE_EAST;
        };
    }

    /** Обратно: код → направление, {@code SIDE_AUTO} и неизвестные коды → {@code null}. */
    @Nullable
    public static class_2350 sideDirection(byte code) {
        // Any byte outside 1..6, including 0 and negative values, gives null rather than an error.
        return switch (code) {
            case SIDE_DOWN -> class_2350.field_11033;
            case SIDE_UP -> class_2350.field_11036;
            case SIDE_NORTH -> class_2350.field_11043;
            case SIDE_SOUTH -> class_2350.field_11035;
            case SIDE_WEST -> class_2350.field_11039;
            case SIDE_EAST -> class_2350.field_11034;
            default -> null;
        };
    }

    /** Однобайтовый id звука мини-игры. */
    public static final byte MINIGAME_SOUND_C2S = 7;
    /**
     * The cast keeps only the low 8 bits, so 300 is sent as 44 and 200 as -56.
     */
    public static byte[] buildSound(int snd) { return new byte[]{ MINIGAME_SOUND_C2S, (byte) snd}; }

    /**
     * 1 + 4 + 4 + 8 = 17 bytes, matching the writes in buildRequestChunk exactly, so that buffer
     * never grows.
     */
    public static final int LEN_C2S_REQUEST_CHUNK      = 1 + 4 + 4 + 8;  // type + cx + cz + knownVersion
    public static final int LEN_S2C_LOCKABLE_KINDS     = 1 + 1;          // type + supportedKinds-bitmask
    public static final int CHUNK_LOCKS_HEADER         = 20;

    /**
     * Each entry is 12 bytes; at the 512-entry ceiling the entries alone take 512 * 12 = 6144
     * bytes.
     */
    public static final int ENTRY_BYTES                = 3 + 8 + 1;
    public static final int MAX_CHUNK_ENTRIES          = 512;

    public static final int OWNED_LOCKS_HEADER = 6;
    public static final int WORN_KEYS_HEADER = 4;

    private CrimeProtocol() {}

    // ───── C2S: MINIGAME_RESULT ─────
    public static byte[] buildResult(long lockId, class_2338 pos, boolean success, int picksUsed) {
        // The capacity 23 equals the bytes written: type 1, lockId 8, three coordinates 12,
        // success 1 and picks 1.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10 + 12 + 1);
        try (DataOutputStream out = new DataOutputStream(bos)) {
            out.writeByte(MINIGAME_RESULT);
            out.writeLong(lockId);
            out.writeInt(pos.method_10263());
            out.writeInt(pos.method_10264());
            out.writeInt(pos.method_10260());
            out.writeBoolean(success);
            // clampPicks keeps the count within 0..127, so the byte reads back as the same
            // non-negative number.
            out.writeByte(clampPicks(picksUsed));
        } catch (IOException e) { /* ByteArrayOutputStream не бросает */ }
        return bos.toByteArray();
    }

    // ───── C2S: PICK_BROKEN ─────
    /** Отмычка сломалась во время взлома. */
    public static byte[] buildPickBroken(long lockId) {
        // Exactly 9 bytes: the type byte plus the 8-byte lockId.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(9);
        DataOutputStream out = new DataOutputStream(bos);
        try {
            out.writeByte(PICK_BROKEN);
            out.writeLong(lockId);
        } catch (IOException e) {
            // ByteArrayOutputStream не бросает
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    // ───── C2S: MINIGAME_CANCEL ─────
    /** Взлом отменён; picksUsed ограничен диапазоном 0..127. */
    public static byte[] buildCancel(long lockId, int picksUsed) {
        // 10 bytes: type, 8-byte lockId and the clamped pick count.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1 + 8 + 1);
        try (DataOutputStream out = new DataOutputStream(bos)) {
            out.writeByte(MINIGAME_CANCEL);
            out.writeLong(lockId);
            out.writeByte(clampPicks(picksUsed));
        } catch (IOException e) { /* ByteArrayOutputStream не бросает */ }
        return bos.toByteArray();
    }

    // ───── C2S: HELLO ─────
    /** Рукопожатие: тип + версия протокола. */
    public static byte[] buildHello() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(2);
        try (DataOutputStream out = new DataOutputStream(bos)) {
            out.writeByte(HELLO);
            out.writeByte(PROTO_VERSION);
        } catch (IOException e) { /* ByteArrayOutputStream не бросает */ }
        return bos.toByteArray();
    }

    // ───── C2S: REQUEST_CHUNK ─────
    /** Запрос состояния чанка; knownVersion — версия, известная клиенту. */
    public static byte[] buildRequestChunk(int cx, int cz, long knownVersion) {
        // Writes type, cx, cz and knownVersion in that order; a reader must take them back as
        // byte, int, int, long.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(LEN_C2S_REQUEST_CHUNK);
        try (DataOutputStream out = new DataOutputStream(bos)) {
            out.writeByte(REQUEST_CHUNK);
            out.writeInt(cx);
            out.writeInt(cz);
            out.writeLong(knownVersion);
        } catch (IOException e) { /* ByteArrayOutputStream не бросает */ }
        // The try-with-resources block has already closed and flushed the DataOutputStream here,
        // so every written byte is in bos.
        return bos.toByteArray();
    }

    /**
     * Reads with the same big-endian order the builders write, so readInt and readLong undo
     * writeInt and writeLong.
     */
    public static DataInputStream reader(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    // ───── Утилиты ─────
    /** picksUsed в один байт, 0..127. */
    private static int clampPicks(int picksUsed) {
        // Negative counts become 0 and large ones stop at 127: -3 gives 0, 40 gives 40 and 300
        // gives 127.
        return picksUsed < 0 ? 0 : Math.min(picksUsed, Byte.MAX_VALUE);
    }

}
