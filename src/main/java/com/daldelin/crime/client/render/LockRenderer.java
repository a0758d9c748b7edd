/*
 * Draws padlocks in the world after entities each frame: placed locks from ClientLockStore near
 * the camera, alarm flashes from LockAlarm and the placement ghost from LockGhostState. Each
 * source is filtered by distance, by a LockPlacement for the block and by a LockSprite for its
 * level, then passed to renderLock, which sets up the transforms and writes the sprite quads plus
 * an optional glow outline. Every buffer taken through buffer is recorded in USED_LAYERS, and
 * alarm layers also in ALARM_LAYERS. onWorldRender flushes ordinary layers first and alarm layers
 * last, then empties both lists, so they carry state only within one frame.
 */
package com.daldelin.crime.client.render;

import com.daldelin.crime.client.state.ClientKeyAccess;
import com.daldelin.crime.client.state.ClientLockStore;
import com.daldelin.crime.client.state.LockAlarm;
import com.daldelin.crime.client.state.LockGhostState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7833;

/**
 * Рисует навесные замки на блоках, вспышки тревожных замков и призрак ручного
 * размещения. Геометрия замка строится из текстуры (см. LockSprite).
 */
public final class LockRenderer {

    /**
     * Static-only holder; never instantiated.
     */
    private LockRenderer() {}

    /**
     * Слои, в которые пишет текущий кадр, чтобы сбросить только их.
     */
    private static final List<class_1921> USED_LAYERS = new ArrayList<>(8);

    /**
     * Слои вспышек тревоги; сбрасываются после остальных.
     */
    private static final List<class_1921> ALARM_LAYERS = new ArrayList<>(2);

    // Тревожные замки дальше 150 блоков от камеры не рисуются.
    private static final double ALARM_DIST_SQ = 150.0 * 150.0;

    public static void register() {
        // Hooks onWorldRender into the after-entities stage, so locks draw over already placed
        // entities; call once during client setup.
        WorldRenderEvents.AFTER_ENTITIES.register(LockRenderer::onWorldRender);
    }

    private static void onWorldRender(WorldRenderContext ctx) {
        class_4587 ms = ctx.matrixStack();
        class_4597 vcp = ctx.consumers();
        class_638 world = ctx.world();
        // Without a matrix stack, consumers or client world there is nowhere to draw, so the frame
        // is skipped.
        if (ms == null || vcp == null || world == null) return;

        // Read once here for the early exit; renderGhost and renderEntry read the mode again
        // themselves.
        boolean ghost = LockGhostState.mode() == LockGhostState.Mode.GHOST;
        // With an empty store, no ghost and no alarm there is nothing to draw.
        if (ClientLockStore.isEmpty() && !ghost && !LockAlarm.any()) return;
        class_4184 camera = ctx.camera();
        if (camera == null) return;

        // Camera position; every translation below is relative to it, keeping vertex coordinates
        // small.
        class_243 cam = camera.method_19326();
        float tickDelta = ctx.tickCounter().method_60637(false);
        // Computed once so all locks in the frame swing by the same angle.
        float sway = swayDegrees(world, tickDelta);
        class_4604 frustum = ctx.frustum();

        // One snapshot of the held keys per frame, so every lock is matched against the same
        // hands.
        ClientKeyAccess.Hands hands = ClientKeyAccess.snapshot();

        // Clears leftovers in case an earlier frame returned before its final clear.
        USED_LAYERS.clear();

        // Floor before the shift maps negative coordinates to the right chunk: x = -0.5 floors to
        // -1, and -1 >> 4 is -1, not 0.
        int camChunkX = ((int) Math.floor(cam.field_1352)) >> 4;
        int camChunkZ = ((int) Math.floor(cam.field_1350)) >> 4;
        int r = LockRenderParams.RENDER_CHUNK_RADIUS;
        // Scans a square of (2r+1)² chunks around the camera; with r = 2 that is 25 chunk lookups.
        for (int cx = camChunkX - r; cx <= camChunkX + r; cx++) {
            for (int cz = camChunkZ - r; cz <= camChunkZ + r; cz++) {
                // A null list means the chunk holds no locks.
                List<ClientLockStore.Placed> entries = ClientLockStore.chunkEntries(class_1923.method_8331(cx, cz));
                if (entries == null) continue;
                for (int i = 0; i < entries.size(); i++) {
                    ClientLockStore.Placed placed = entries.get(i);
                    renderEntry(ms, vcp, world, camera, frustum, hands, sway, cam,
                            placed.pos(), placed.lock());
                }
            }
        }
        // Alarms and ghost are drawn after placed locks; their layers join the same flush below.
        renderAlarms(ms, vcp, world, camera, sway, cam);
        renderGhost(ms, vcp, world, camera, frustum, sway, cam);

        // Сбрасываем только использованные слои; слои тревоги — последними.
        if (vcp instanceof class_4597.class_4598 immediate) {
            // Flushing happens only for the immediate consumer type; other providers are left to
            // flush themselves. Alarm layers are skipped in this pass so they go out after every
            // ordinary layer.
            for (int i = 0; i < USED_LAYERS.size(); i++) {
                class_1921 l = USED_LAYERS.get(i);
                if (ALARM_LAYERS.contains(l)) continue;
                immediate.method_22994(l);
            }
            for (int i = 0; i < ALARM_LAYERS.size(); i++) {
                immediate.method_22994(ALARM_LAYERS.get(i));
            }
        }
        // Both lists are static and reused, so they must be emptied before the next frame.
        USED_LAYERS.clear();
        ALARM_LAYERS.clear();
    }

    /**
     * Рисует один установленный замок.
     */
    private static void renderEntry(class_4587 ms, class_4597 vcp,
                                    class_638 world, class_4184 camera, class_4604 frustum,
                                    ClientKeyAccess.Hands hands, float sway, class_243 cam,
                                    class_2338 pos, ClientLockStore.ClientLock lock) {
        // Отсечение по дистанции (32 блока).
        double dx = pos.method_10263() + 0.5 - cam.field_1352, dy = pos.method_10264() + 0.5 - cam.field_1351, dz = pos.method_10260() + 0.5 - cam.field_1350;
        // The 0.5 offsets measure from the block centre.
        if (dx * dx + dy * dy + dz * dz > LockRenderParams.RENDER_DIST_SQ) return;

        // The block state decides whether and how a lock sits on this block; LockPlacement returns
        // null when it cannot.
        class_2680 state = world.method_8320(pos);
        LockPlacement placement = LockPlacement.of(world, pos, state, lock.side());
        if (placement == null) return;

        // Отсечение по видимости камеры.
        if (frustum != null && !frustum.method_23093(new class_238(
                pos.method_10263() - 1.0, pos.method_10264() - 1.0, pos.method_10260() - 1.0,
                pos.method_10263() + 2.0, pos.method_10264() + 2.0, pos.method_10260() + 2.0))) return;

        LockSprite sprite = LockSprite.get(lock.level());
        if (sprite == null) return;

        // When the ghost reports this exact block as occupied, the occupied style overrides the
        // normal key-match style.
        boolean occupied = LockGhostState.mode() == LockGhostState.Mode.OCCUPIED
                && pos.equals(LockGhostState.target());

        LockStyle style = occupied ? LockStyle.occupied()
                : LockStyle.normal(hands.keyMatches(lock.lockId()));
        renderLock(ms, vcp, world, camera, pos, placement, sprite, style, sway, cam);
    }

    /**
     * Рисует вспышки всех тревожных замков в пределах ALARM_DIST_SQ.
     */
    private static void renderAlarms(class_4587 ms, class_4597 vcp,
                                     class_638 world, class_4184 camera, float sway, class_243 cam) {
        // Cheap exit before walking the alarm map.
        if (!LockAlarm.any()) return;
        for (Map.Entry<class_2338, Integer> e : LockAlarm.view().entrySet()) {
            class_2338 pos = e.getKey();
            double dx = pos.method_10263() + 0.5 - cam.field_1352, dy = pos.method_10264() + 0.5 - cam.field_1351, dz = pos.method_10260() + 0.5 - cam.field_1350;
            // Uses squared distance, like the RENDER_DIST_SQ check, to avoid a square root.
            if (dx * dx + dy * dy + dz * dz > ALARM_DIST_SQ) continue;
            class_2680 state = world.method_8320(pos);
            // Alarm entries carry no side, so side 0 is passed to LockPlacement.
            LockPlacement placement = LockPlacement.of(world, pos, state, (byte) 0);
            if (placement == null) continue;
            // The map value is used as the lock level for choosing the sprite.
            LockSprite sprite = LockSprite.get(e.getValue());
            if (sprite == null) continue;
            LockStyle style = LockStyle.alarm(LockAlarm.flashing(pos));
            // Added before renderLock so that the layer renderLock then records in USED_LAYERS is
            // known as an alarm layer and flushed last; the same layer may be added more than
            // once.
            ALARM_LAYERS.add(style.layer(sprite.texture()));
            renderLock(ms, vcp, world, camera, pos, placement, sprite, style, sway, cam);
        }
    }

    // Каждый полученный слой помечаем как использованный, чтобы он был сброшен
    // в конце кадра.
    private static class_4588 buffer(class_4597 vcp, class_1921 layer) {
        // Keeps USED_LAYERS free of duplicates so each ordinary layer is flushed once.
        if (!USED_LAYERS.contains(layer)) USED_LAYERS.add(layer);
        return vcp.getBuffer(layer);
    }

    /**
     * Полупрозрачный призрак ручного размещения.
     */
    private static void renderGhost(class_4587 ms, class_4597 vcp,
                                    class_638 world, class_4184 camera, class_4604 frustum,
                                    float sway, class_243 cam) {
        // Only the free-placement mode shows a ghost; OCCUPIED is drawn by recolouring the placed
        // lock in renderEntry.
        if (LockGhostState.mode() != LockGhostState.Mode.GHOST) return;
        class_2338 gp = LockGhostState.target();
        if (gp == null) return;
        double dx = gp.method_10263() + 0.5 - cam.field_1352, dy = gp.method_10264() + 0.5 - cam.field_1351, dz = gp.method_10260() + 0.5 - cam.field_1350;
        // Same 0.5 block-centre distance test as placed locks.
        if (dx * dx + dy * dy + dz * dz > LockRenderParams.RENDER_DIST_SQ) return;
        class_2680 state = world.method_8320(gp);
        LockPlacement placement = LockPlacement.of(world, gp, state, LockGhostState.side());
        if (placement == null) return;

        // То же отсечение по видимости камеры, что и у установленных замков.
        if (frustum != null && !frustum.method_23093(new class_238(
                gp.method_10263() - 1.0, gp.method_10264() - 1.0, gp.method_10260() - 1.0,
                gp.method_10263() + 2.0, gp.method_10264() + 2.0, gp.method_10260() + 2.0))) return;

        // The ghost previews the level currently chosen in LockGhostState.
        LockSprite sprite = LockSprite.get(LockGhostState.level());
        if (sprite == null) return;

        renderLock(ms, vcp, world, camera, gp, placement, sprite, LockStyle.ghost(), sway, cam);
    }

    /**
     * Рисует один замок заданным стилем; при style.glow() добавляет контур свечения.
     */
    private static void renderLock(class_4587 ms, class_4597 vcp,
                                   class_638 world, class_4184 camera, class_2338 pos,
                                   LockPlacement placement, LockSprite sprite,
                                   LockStyle style, float swayDeg, class_243 cam) {
        // Блок, к которому привязан замок, с учётом смещения по высоте.
        class_2338 base = (placement.yOffset() == 0) ? pos : pos.method_10069(0, placement.yOffset(), 0);
        // Sprite quads span -0.5..0.5, so scale is in block pixels: scale 8 gives 0.5, a lock half
        // a block wide.
        float s = placement.scale() / 16f;
        // Thickness is scaled the same way: thickness 2 gives 0.125 block deep.
        float th = placement.thickness() / 16f;
        // Light is sampled at the anchor block, not the drawn position, so an offset lock keeps
        // its block's lighting.
        int light = lightAt(world, base, placement);

        // Saves the matrix state so the transforms below apply to this lock only; restored at the
        // end.
        ms.method_22903();
        // в центр блока относительно камеры
        ms.method_22904(base.method_10263() + 0.5 - cam.field_1352, base.method_10264() + 0.5 - cam.field_1351, base.method_10260() + 0.5 - cam.field_1350);

        // поворот самого блока
        ms.method_22907(class_7833.field_40716.rotationDegrees(placement.blockYawDeg()));

        // смещение в пикселях блока (центр = 8) переводится в блоковые единицы
        ms.method_46416((placement.px() - 8f) / 16f, (placement.py() - 8f) / 16f, (placement.pz() - 8f) / 16f);

        // ориентация: либо к камере, либо по yaw/tilt размещения
        if (placement.billboard()) ms.method_22907(camera.method_23767());
        else {
            // Yaw then tilt: the tilt applies about the already yawed axes.
            ms.method_22907(class_7833.field_40716.rotationDegrees(placement.yawDeg()));
            ms.method_22907(class_7833.field_40714.rotationDegrees(placement.tiltDeg()));
        }
        // лёгкое покачивание вокруг оси Z
        ms.method_22907(class_7833.field_40718.rotationDegrees(swayDeg));

        // The outline is emitted before the body, into its own glow layer.
        if (style.glow()) emitOutline(ms.method_23760(), vcp, sprite, s, th);
        emitBody(ms.method_23760(), buffer(vcp, style.layer(sprite.texture())), sprite, s, th, style, light);

        ms.method_22909();
    }

    private static void emitBody(class_4587.class_4665 entry, class_4588 vc, LockSprite sprite,
                                 float s, float th, LockStyle style, int light) {
        // Layout per quad: floats 0–11 are four xyz corners, 12–15 the uv rectangle, 16 the shade,
        // 17–19 the normal.
        float[] quads = sprite.raw();
        int n = sprite.quadCount();
        // Style alpha 0..1 to 0..255, clamped; 0.5 gives round(127.5) = 128.
        int alpha = Math.round(style.alpha() * 255f);
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        for (int k = 0; k < n; k++) {
            // Start of quad k in the packed array.
            int o = k * LockSprite.FLOATS_PER_QUAD;
            // x и y масштабируются по размеру замка, z — по толщине
            emitQuad(entry, vc,
                    quads[o] * s, quads[o + 1] * s, quads[o + 2] * th,
                    quads[o + 3] * s, quads[o + 4] * s, quads[o + 5] * th,
                    quads[o + 6] * s, quads[o + 7] * s, quads[o + 8] * th,
                    quads[o + 9] * s, quads[o + 10] * s, quads[o + 11] * th,
                    quads[o + 12], quads[o + 13], quads[o + 14], quads[o + 15],
                    quads[o + 16], alpha, light, style,
                    quads[o + 17], quads[o + 18], quads[o + 19]);
        }
    }

    private static void emitQuad(class_4587.class_4665 entry, class_4588 vc,
                                 float x0, float y0, float z0, float x1, float y1, float z1,
                                 float x2, float y2, float z2, float x3, float y3, float z3,
                                 float u0, float v0, float u1, float v1, float shade,
                                 int alpha, int light, LockStyle style,
                                 float nx, float ny, float nz) {
        // shade затемняет грань, затем цвет умножается на оттенок стиля.
        int c = Math.round(255f * (1f - shade));
        if (c < 0) c = 0;
        if (c > 255) c = 255;
        // Integer tinting: c = 204 with tintR 128 gives 204·128/255 = 102, the fraction dropped.
        int r = c * style.tintR() / 255;
        int g = c * style.tintG() / 255;
        int b = c * style.tintB() / 255;
        int overlay = style.overlay();
        // Corners take uv in order (u0,v0), (u1,v0), (u1,v1), (u0,v1); side walls store u0 = u1
        // and v0 = v1, so they show one texel.
        vertex(entry, vc, x0, y0, z0, u0, v0, r, g, b, alpha, light, overlay, nx, ny, nz);
        vertex(entry, vc, x1, y1, z1, u1, v0, r, g, b, alpha, light, overlay, nx, ny, nz);
        vertex(entry, vc, x2, y2, z2, u1, v1, r, g, b, alpha, light, overlay, nx, ny, nz);
        vertex(entry, vc, x3, y3, z3, u0, v1, r, g, b, alpha, light, overlay, nx, ny, nz);
    }

    private static void vertex(class_4587.class_4665 entry, class_4588 vc,
                               float x, float y, float z, float u, float v,
                               int r, int g, int b, int alpha, int light, int overlay,
                               float nx, float ny, float nz) {
        // Sets the vertex's position, colour, uv, overlay, light and normal; position and normal
        // both go through the current matrix entry.
        vc.method_56824(entry, x, y, z)
                .method_1336(r, g, b, alpha)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, nx, ny, nz);
    }

    /**
     * Контур свечения: квадраты по ячейкам вокруг силуэта, с обеих сторон замка,
     * на полной яркости.
     */
    private static void emitOutline(class_4587.class_4665 entry, class_4597 vcp,
                                    LockSprite sprite, float s, float th) {
        float[] o = sprite.outline();
        // Sprites without transparent cells next to solid ones have no outline.
        if (o == null || o.length == 0) return;
        // Fixed alpha; the next check never returns with this constant.
        int alpha = Math.round(LockRenderParams.OUTLINE_ALPHA * 255f);
        if (alpha <= 0) return;
        // Goes through buffer so the glow layer is flushed with the others.
        class_4588 vc = buffer(vcp, class_1921.method_42600(LockRenderParams.GLOW_TEX));
        final int r = LockRenderParams.GLOW_R, g = LockRenderParams.GLOW_G, b = LockRenderParams.GLOW_B;
        // Fixed light and overlay values, so the glow ignores world lighting as the doc comment
        // says.
        final int light = 15728880, overlay = class_4608.field_21444;
        // Every outline vertex samples one point of the glow texture.
        final float U = 0.5f, V = 0.5f;
        // чуть снаружи от передней и задней панелей
        float zf = th * 0.5f + LockRenderParams.OUTLINE_Z_LIFT;
        // The bound skips a trailing group of fewer than four numbers.
        for (int k = 0; k + 3 < o.length; k += 4) {
            float x0 = o[k] * s,     y0 = o[k + 1] * s;
            float x1 = o[k + 2] * s, y1 = o[k + 3] * s;
            // Front square faces +Z.
            oVertex(entry, vc, x0, y1, zf, U, V, r, g, b, alpha, light, overlay);
            oVertex(entry, vc, x1, y1, zf, U, V, r, g, b, alpha, light, overlay);
            oVertex(entry, vc, x1, y0, zf, U, V, r, g, b, alpha, light, overlay);
            oVertex(entry, vc, x0, y0, zf, U, V, r, g, b, alpha, light, overlay);

            // Back square lists corners in mirrored x order, reversing the winding so it faces -Z.
            oVertex(entry, vc, x1, y1, -zf, U, V, r, g, b, alpha, light, overlay);
            oVertex(entry, vc, x0, y1, -zf, U, V, r, g, b, alpha, light, overlay);
            oVertex(entry, vc, x0, y0, -zf, U, V, r, g, b, alpha, light, overlay);
            oVertex(entry, vc, x1, y0, -zf, U, V, r, g, b, alpha, light, overlay);
        }
    }

    private static void oVertex(class_4587.class_4665 entry, class_4588 vc, float x, float y, float z,
                                float u, float v, int r, int g, int b, int alpha, int light, int overlay) {
        // Normal is fixed at +Z for both sides.
        vc.method_56824(entry, x, y, z)
                .method_1336(r, g, b, alpha)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, 0f, 0f, 1f);
    }

    /**
     * Единое покачивание в градусах от времени мира, общее для всех замков.
     */
    private static float swayDegrees(class_638 world, float tickDelta) {
        // World time in ticks plus the partial tick, times 50, since a tick is 50 ms.
        double ms = (world.method_8510() + tickDelta) * 50.0;
        // Returns the sine itself, so the sway stays between -1 and 1 degree; a full swing takes
        // 2π·SWAY_PERIOD_MS milliseconds.
        return (float) Math.sin(ms / LockRenderParams.SWAY_PERIOD_MS);
    }

    /**
     * Освещение в точке замка; если эта ячейка непрозрачна — соседняя ячейка
     * по грани, а если и она непрозрачна — сам базовый блок.
     */
    private static int lightAt(class_638 world, class_2338 base, LockPlacement placement) {
        // Anchor coordinates are in block pixels.
        class_2350 face = placement.face();
        // точка привязки замка, чуть сдвинутая наружу по грани
        double wx = base.method_10263() + placement.ax() / 16.0 + face.method_10148() * 0.02;
        double wy = base.method_10264() + placement.ay() / 16.0 + face.method_10164() * 0.02;
        double wz = base.method_10260() + placement.az() / 16.0 + face.method_10165() * 0.02;
        class_2338 sample = class_2338.method_49637(wx, wy, wz);
        // An opaque sample would read as dark, so the face neighbour is tried, then the base
        // block.
        if (world.method_8320(sample).method_26216(world, sample)) {
            sample = base.method_10093(face);
            if (world.method_8320(sample).method_26216(world, sample)) sample = base;
        }
        // Packed light value for the chosen cell, as passed to each vertex.
        return class_761.method_23794(world, sample);
    }
}
