/*
 * Hosts the mod for the tests. start() runs the client entrypoints from fabric.mod.json only once
 * per JVM and sends System.err into a shared log, and every start builds a fresh client whose
 * events collect in a list, with the door mixin injected and the keyring icon hook installed.
 * Tests drive that client through helpers that join, tick, place blocks, set the eye and aim, fill
 * hands and click. They play the server by handing big-endian byte messages from bytes() and
 * lockAt() to the mod's receiver, and read back results through sent(), use(), hud() and log().
 */
package com.daldelin.crime;

import com.daldelin.crime.client.net.CrimePayload;
import com.daldelin.crime.client.render.keyring.KeyringIcon;
import com.daldelin.crime.mixin.DoorInteractMixin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7204;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * The host for the tests: starts the mod once as the loader does (fabric.mod.json's client
 * entrypoint), applies DoorInteractMixin as the mixin system would, and plays the game and the server.
 */
public final class Game implements AutoCloseable {
    /**
     * Static, so the captured output outlives each Game; start() empties it, which makes log()
     * cover only the current game.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static boolean started;

    public final class_310 client = new class_310();
    /**
     * A CopyOnWriteArrayList lets events be added and read from different threads without extra
     * locking.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    private Game() {
        client.events = events::add;
        client.field_1761.inject(new AppliedDoorMixin(client.field_1761));
        // KeyringIconMixin casts `this` to the draw context, which only real weaving allows: its single call.
        class_332.head = (ctx, stack, x, y, ci) -> {
            if (KeyringIcon.tryDraw(ctx, stack, x, y)) ci.cancel();
        };
    }

    public static synchronized Game start() throws Exception {
        if (!started) {
            // Standard error is redirected with autoflush on, and only on the first start, so the
            // mod's warnings land in LOG and log() can read them.
            System.setErr(new PrintStream(LOG, true, StandardCharsets.UTF_8));
            JsonObject mod;
            try (var in = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
            // The flag is set only after every entrypoint has run, so if one throws, the next
            // start() tries them all again.
            started = true;
        }
        LOG.reset();
        return new Game();
    }

    /** DoorInteractMixin with its shadow bound to the interaction manager it is applied to. */
    private static final class AppliedDoorMixin extends DoorInteractMixin {
        private final class_636 target;

        AppliedDoorMixin(class_636 target) {
            this.target = target;
        }

        @Override
        protected void method_41931(class_638 world, class_7204 factory) {
            target.method_41931(world, factory);
        }
    }

    @Override
    public void close() {
        // Disconnects only while a player is present, then runs one more tick on the client.
        if (client.field_1724 != null) client.disconnect();
        client.tick();
    }

    /** What the mod logged (warnings and errors) since this game started. */
    public String log() {
        return LOG.toString(StandardCharsets.UTF_8);
    }

    public Game join() {
        client.join(0);
        // eye(), look() and hand() all go through field_1724, so they come after the client has
        // joined, as here.
        eye(0.5, 65.6, 0.5);
        return this;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) client.tick();
    }

    /** Big-endian message: Byte 1, Short 2, Integer 4, Long 8, Boolean 1 byte. */
    public static byte[] bytes(Object... parts) {
        // Eight bytes per part covers the largest part, a long, so the buffer cannot overflow;
        // copyOf keeps only what was written, so bytes((byte) 5, (byte) 1) gives 05 01. A part of
        // any other type is cast to Boolean, and anything that is not a Boolean throws
        // ClassCastException.
        ByteBuffer buf = ByteBuffer.allocate(8 * parts.length);
        for (Object p : parts) {
            if (p instanceof Byte b) buf.put(b);
            else if (p instanceof Short s) buf.putShort(s);
            else if (p instanceof Integer i) buf.putInt(i);
            else if (p instanceof Long l) buf.putLong(l);
            else buf.put((byte) ((Boolean) p ? 1 : 0));
        }
        return Arrays.copyOf(buf.array(), buf.position());
    }

    public void server(byte[] message) {
        ClientPlayNetworking.receive(CrimePayload.ID, message);
    }

    /** CHUNK_LOCKS, part 0, holding one lock (face 0) at a block of chunk (0, 0). */
    public void lockAt(long lockId, int x, int y, int z, int level, long version) {
        // The opcode is followed by chunk x and z (0, 0), the version, a zero byte and a count of
        // 1, then the lock itself: its id, x << 4 | z, y as a short and the level. The packing
        // holds only for x and z from 0 to 15, so 1, 1 becomes 0x11.
        server(bytes((byte) 6, 0, 0, version, (byte) 0, (short) 1, lockId, (byte) (x << 4 | z), (short) y, (byte) level));
    }

    /** Payloads sent since the game started, as hex. */
    public List<String> sent() {
        List<String> out = new ArrayList<>();
        // Outgoing payloads are the events that start with "c2s "; the four-character prefix is
        // cut off, leaving the hex.
        for (String e : events) if (e.startsWith("c2s ")) out.add(e.substring(4));
        return out;
    }

    public static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    public void block(int x, int y, int z, String id, String... properties) {
        client.field_1687.method_8501(new class_2338(x, y, z), class_2246.BY_ID.get(id).method_9564().with(properties));
    }

    public void eye(double x, double y, double z) {
        client.field_1724.eye = new class_243(x, y, z);
        client.camera.pos = client.field_1724.eye;
    }

    public void look(int x, int y, int z, class_2350 face) {
        // The hit starts from the player's current eye, so eye() should be called first when the
        // position matters.
        client.field_1765 = new class_3965(client.field_1724.eye, face, new class_2338(x, y, z), false);
    }

    public void hand(class_1268 hand, class_1799 stack) {
        client.field_1724.method_6122(hand, stack);
    }

    /** An item with custom model data and, if given, custom data under PublicBukkitValues. */
    public static class_1799 item(int cmd, class_2487 pdc) {
        class_1799 stack = new class_1799("paper");
        stack.method_57379(class_9334.field_49637, new class_9280(cmd));
        if (pdc != null) {
            class_2487 root = new class_2487();
            root.method_10566("PublicBukkitValues", pdc);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
        }
        return stack;
    }

    public static class_1799 key(long lockId) {
        class_2487 pdc = new class_2487();
        pdc.method_10544("votivecrime:crime_lock_id", lockId);
        return item(100_395, pdc);
    }

    /** Right-click; answers what it printed. */
    public List<String> use() {
        // The size is taken before the click, so the returned view holds only the events that this
        // click added.
        int from = events.size();
        client.method_1583();
        return events.subList(from, events.size());
    }

    public List<String> hud() {
        return client.frameText;
    }
}
