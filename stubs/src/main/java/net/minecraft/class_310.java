// Stand-in for Minecraft's MinecraftClient (class_310) and the parts of the game loop the mod hooks into.
// One tick: queued tasks, END_CLIENT_TICK listeners, then one frame (world render AFTER_ENTITIES, HUD
// callbacks, the open screen). Drawing is counted, not rasterised; what happens is reported to `events`.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;

public class class_310 {
    private static final long TICK_MS = 50;
    private static volatile class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_239 field_1765;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_636 field_1761 = new class_636();
    public final class_4184 camera = new class_4184();

    private final class_3300 resources = new class_3300();
    private final class_1060 textures = new class_1060();
    private final class_1144 sounds = new class_1144();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public final int guiWidth = 427, guiHeight = 240;
    public int mouseX, mouseY;
    public boolean channelOpen;
    private int channelOpensIn;
    private long lastTickMs;

    public Consumer<String> events = line -> {};
    public final Map<String, Integer> frameQuads = new LinkedHashMap<>();
    public final List<String> frameText = new ArrayList<>();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public static void report(String line) { instance.events.accept(line); }

    public static void count(String what, int quads) { instance.frameQuads.merge(what, quads, Integer::sum); }

    public void execute(Runnable task) { tasks.add(task); }

    public class_3300 method_1478() { return resources; }

    public class_1144 method_1483() { return sounds; }

    public class_1060 method_1531() { return textures; }

    /** setScreen: the old screen is removed, the new one initialised at the GUI size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
            report("screen closed " + field_1755.getClass().getSimpleName());
        }
        field_1755 = screen;
        // A null screen only closes here, while the game opens its title screen when no world is
        // loaded.
        if (screen != null) {
            report("screen opened " + screen.getClass().getSimpleName());
            screen.method_25423(this, guiWidth, guiHeight);
        }
    }

    /** Joins a world; the server announces the mod's channel `announceAfter` ticks later. */
    public void join(int announceAfter) {
        field_1687 = new class_638("overworld");
        field_1724 = new class_746();
        channelOpen = announceAfter <= 0;
        channelOpensIn = announceAfter;
        // The handler and sender are passed as null, where the game passes its network handler and
        // packet sender.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(null, null, this));
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(null, this));
        method_1507(null);
        field_1687 = null;
        field_1724 = null;
        field_1765 = null;
        channelOpen = false;
    }

    public void chunk(boolean load, int cx, int cz) {
        class_2818 chunk = new class_2818(field_1687, new class_1923(cx, cz));
        if (load) ClientChunkEvents.CHUNK_LOAD.listeners().forEach(l -> l.onChunkLoad(field_1687, chunk));
        else ClientChunkEvents.CHUNK_UNLOAD.listeners().forEach(l -> l.onChunkUnload(field_1687, chunk));
    }

    public void reload() {
        for (SimpleSynchronousResourceReloadListener l : ResourceManagerHelper.get(class_3264.field_14188).listeners()) {
            l.method_14491(resources);
        }
    }

    /** doItemUse on a block: the main hand, then the off hand unless the first was accepted or failed. */
    public void method_1583() {
        // Only block hits are handled here; the game also interacts with entities and, when no
        // hand takes the block, tries using the held item.
        if (!(field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return;
        for (class_1268 hand : class_1268.values()) {
            class_1269 result = field_1761.method_2896(field_1724, hand, hit);
            report("use " + hand + ": " + result);
            if (result.method_23665()) {
                if (result.method_23666()) field_1724.method_6104(hand);
                return;
            }
            if (result == class_1269.field_5814) return;
        }
    }

    /** One tick of 50 ms real time. */
    public void tick() {
        // Sleeps to hold 50 ms per tick and draws one frame per tick, whereas the game renders
        // frames apart from ticks.
        long wait = lastTickMs + TICK_MS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTickMs = System.currentTimeMillis();
        if (channelOpensIn > 0 && --channelOpensIn == 0) channelOpen = true;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
        if (field_1687 != null) field_1687.time++;
        frame();
    }

    private void frame() {
        frameQuads.clear();
        frameText.clear();
        if (field_1687 != null) {
            class_4597.class_4598 consumers = new class_4597.class_4598();
            WorldRenderContext ctx = new WorldRenderContext(new class_4587(), consumers, field_1687, camera, new class_9779(), null);
            WorldRenderEvents.AFTER_ENTITIES.listeners().forEach(l -> l.afterEntities(ctx));
            class_332 hud = new class_332(this);
            HudRenderCallback.EVENT.listeners().forEach(l -> l.onHudRender(hud, new class_9779()));
        }
        if (field_1755 != null) field_1755.method_25394(new class_332(this), mouseX, mouseY, 0f);
    }
}
