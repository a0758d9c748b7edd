/*
 * Runs a client-side lockpicking minigame. A PinLock model is stepped by mouse and keyboard input,
 * and the lock, pick, tensioner, particles and pin scale are drawn in a fixed 640×560 scene that
 * is scaled uniformly and centred in the window. Each render call takes the elapsed time, redoes
 * the layout, maps the cursor to the pick angle and calls advance. advance steps the lock and
 * turns its pin, snap and open events into effects, status text and CrimePayload packets, and
 * drawScene and drawTextLayer then draw the frame. A static field holds the open screen so a
 * server session-end message can find it by lockId.
 */
package com.daldelin.crime.client.minigame;

import com.daldelin.crime.client.net.CrimePayload;
import com.daldelin.crime.client.net.CrimeProtocol;
import com.daldelin.crime.client.state.CrimeEmote;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import org.lwjgl.glfw.GLFW;

/**
 * Мини-игра взлома: плоская сцена 640×560 (CX=320, CY=300, R=128, KH=16; нижняя кромка 554),
 * вписанная в окно с letterbox под любой GUI scale.
 */
public class LockpickScreen extends class_437 {

    /**
     * Scene size in scene units. drawScene works entirely in this space, and the matrix scale by
     * sceneK maps it onto the panel.
     */
    private static final float W = 640f, H = 560f;
    /**
     * RGB tint for the whole-screen snap flash. Its alpha comes from snapFlash times
     * EDGE_FLASH_ALPHA.
     */
    private static final int SNAP_TINT = 0xD2D7E1;

    private static final double EDGE_FLASH_DEPTH = 0.22;   // глубина вспышки от кромки экрана (доля меньшей стороны)
    private static final double EDGE_FLASH_ALPHA = 0.5;    // пиковый альфа у кромки

    private static final float CX = 320f, CY = 300f;   // центр латча
    /**
     * R sets the sizes around the cylinder: rim shading at R-3, flash rings at R-8, the progress
     * arc at R+50 and the pick sprite width. KH is how far above the centre the keyhole sits
     * before the cylinder turns.
     */
    private static final float R = 128f, KH = 16f;
    /**
     * Mouse aiming only counts above this scene y, so moving the cursor onto the lower text area
     * does not swing the pick.
     */
    private static final float SCENE_BOTTOM = 554f;

    private static final int TIP_CELL = 1; private static final double TIP_SHADE_RADIUS = 8.0;

    private static final float PIN_SCALE_Y = 22f;

    private static final double TAU = Math.PI * 2;
    private static final double PICK_BASE_DEG = 140.6; // базовый угол спрайта отмычки
    /**
     * Upper bound on sceneScale: at 0.5 the panel is at most 320×280 pixels, however large the
     * window is.
     */
    private static final float K_MAX = 0.5f;

    private static final int MARGIN = 8;        // минимальный зазор панели от края окна
    private static final double AIM_EDGE = 0.9; // доля полуширины панели, дающая полный размах прицела

    // ─── состояние ─────────────────────────────────────────────────────
    private float sceneK = 0.5f;
    /**
     * Panel rectangle in screen pixels. layout recomputes it on init and again on every render
     * call.
     */
    private int panelX, panelY, panelW, panelH;

    /**
     * The one screen onSessionEnd can reach. It is set in init and cleared in the removal override
     * only when it still points at this instance.
     */
    private static LockpickScreen active;

    /**
     * Both are bounded in the constructor: level to 1..3 and picksGiven to 1..255.
     */
    private final int level, picksGiven;
    private final long lockId;
    private final class_2338 pos;
    private final LockpickSound sound = new LockpickSound();
    /**
     * Used for particle spread and for the per-call shake and pick jitter, so these differ every
     * time.
     */
    private final Random rnd = new Random();

    // логика
    private PinLock lock;
    /**
     * picks is the number still left; picksUsed counts broken or swapped picks and goes into the
     * cancel and result packets.
     */
    private int picks, picksUsed;
    /**
     * Set by the press handlers and cleared by the release handlers. Mouse button 0 and space both
     * count as holding tension.
     */
    private boolean holdingMouse, holdingSpace, keyLeft, keyRight;
    private double keyHold;            // ускорение отмычки при удержании клавиш (0..1)
    /**
     * Timestamp of the previous render call. It is reset in init so the first dt does not include
     * time spent off-screen.
     */
    private long lastNanos;
    /**
     * resultSent keeps the close path from sending a cancel after a result has gone out.
     * serverClosed suppresses the cancel entirely. finishAtMs is a pending auto-close time, with 0
     * meaning none.
     */
    private boolean resultSent, serverClosed; private long finishAtMs;

    // анимационное состояние
    private double pickVis;  // сглаженный визуальный угол отмычки
    /**
     * Effect levels start at 1 and decay towards 0 in advance: snapFlash at 3/s, pinFlash at 2.5/s
     * and pinKick at 4.5/s.
     */
    private double snapFlash, pinFlash, pinKick;
    private double pinWave;                             // волна колец после посадки штифта
    private double hitStop;                             // заморозка логики после посадки штифта
    /**
     * sparkT accumulates time between sparks while a set is under way. fxOpen is the millisecond
     * timestamp of opening; 0 means not yet opened.
     */
    private double sparkT; private long fxOpen;
    private final List<Spark> sparks = new ArrayList<>();
    private final List<Shard> shards = new ArrayList<>();

    /**
     * statusSwapText is a delayed replacement for statusText that advance applies once
     * statusSwapAt passes. Any call to setStatus cancels it.
     */
    private String statusText = "";
    private int statusColor = LockpickPalette.STATUS_NEU;
    private long statusSwapAt;
    private String statusSwapText;

    // общие величины кадра: сдвиг тряски и поворот цилиндра
    private double shakeX, shakeY, turnDeg, turnCos, turnSin;

    // ─── частицы ───────────────────────────────────────────────────────
    private static final class Spark { double a, r, va, life; int hue; }
    /**
     * Broken-pick fragment in plain scene coordinates, unlike sparks, which are cylinder-local.
     * rot is in radians and life falls from 1 to 0.
     */
    private static final class Shard {
        double x, y, vx, vy, rot, vr, life;
    }

    // ════════════════════════════════════════════════════════════════════
    public LockpickScreen(int level, int picks, long lockId, class_2338 pos) {
        // level and picks are passed through class_3532.method_15340 with bounds 1..3 and 1..255.
        // pos.method_10062() is stored in place of the argument.
        super(class_2561.method_43470("Взлом замка"));
        this.level = class_3532.method_15340(level, 1, 3);
        this.picksGiven = class_3532.method_15340(picks, 1, 255);
        this.lockId = lockId;
        this.pos = pos.method_10062();
    }

    @Override
    protected void method_25426() {
        // The lock is built only once. If this init override runs again, for example on a resize,
        // progress and remaining picks are kept, and only the timer, registration, pose and layout
        // are refreshed.
        if (lock == null) {
            lock = new PinLock(level);
            picks = picksGiven; picksUsed = 0;
            setStatus(LockpickPalette.STATUS_NEU, lock.tier.label + " — штифтов: " + lock.pins.length + ". Ищи угол первого");
            sound.enter();
        }
        lastNanos = System.nanoTime();
        active = this;
        CrimeEmote.kneel();
        layout();
        LockpickGfx.smoothTextures();
    }

    /** letterbox-раскладка: равномерный масштаб панели, целиком в окне, по центру */
    private void layout() {
        sceneK = sceneScale();
        panelW = Math.round(W * sceneK); panelH = Math.round(H * sceneK);
        // Centres the panel. For example, a 300×250 window gives k 0.375, so the panel is 240×210
        // at (30, 20).
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2;
    }

    @Override
    public void method_25432() {
        // A newer screen may already have taken the static slot, so it is cleared only if it still
        // points at this one.
        if (active == this) active = null;
        CrimeEmote.stand();
        super.method_25432();
    }

    /** Сервер завершил сессию этого замка — закрываем экран без отправки отмены. */
    public static void onSessionEnd(long lockId) {
        LockpickScreen s = active;
        // Ignores session ends for other locks. Setting serverClosed before closing stops
        // method_25419 from sending a cancel for a session the server already ended.
        if (s != null && s.lockId == lockId) { s.serverClosed = true; s.method_25419(); }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is consumed. Other buttons fall through to the superclass.
        if (button == 0) { holdingMouse = true; return true; }
        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean inPanel(double mouseX, double mouseY) {
        return mouseX >= panelX && mouseX < panelX + panelW
                && mouseY >= panelY && mouseY < panelY + panelH;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) { holdingMouse = false; return true; }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // A and Left, and D and Right, set the same flags. advance moves the pick while either
        // flag is held, and the render call stops mouse aiming meanwhile.
        switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> { holdingSpace = true; return true; }
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> { keyLeft = true; return true; }
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> { keyRight = true; return true; }
            // R acts on press only, so the release handler has no case for it.
            case GLFW.GLFW_KEY_R -> { swapPick(); return true; }
            default -> { return super.method_25404(keyCode, scanCode, modifiers); }
        }
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> { holdingSpace = false; return true; }
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> { keyLeft = false; return true; }
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> { keyRight = false; return true; }
            default -> { return super.method_16803(keyCode, scanCode, modifiers); }
        }
    }

    /** R — сменить отмычку посреди взлома: стоит одну отмычку, как поломка, но без эффектов. */
    private void swapPick() {
        // Does nothing once the outcome is decided or no picks remain, so a finished lock never
        // costs another pick.
        if (lock == null || lock.result != null || picks <= 0) return;
        picks--; picksUsed++;
        // Sends the same broken-pick packet as a real snap, so the server counts a swap as one
        // lost pick.
        ClientPlayNetworking.send(new CrimePayload(CrimeProtocol.buildPickBroken(lockId)));
        // onSnapReset keeps the same meaning as for a snap. Zeroing shake stops the cylinder
        // trembling at once, because there is no snap flash to cover it.
        lock.onSnapReset(); lock.shake = 0;
        // Swapping the last pick ends the attempt as a failure.
        if (picks <= 0) failOut("Отмычки кончились — взлом провален");
        else { sound.enter(); setStatus(LockpickPalette.STATUS_NEU, "Новая отмычка"); }
    }

    @Override
    public void method_25419() { // Esc = отмена попытки
        // Sends a cancel with picksUsed only if no result went out and the server did not end the
        // session. It then marks resultSent so a second close sends nothing.
        if (!resultSent && !serverClosed) {
            ClientPlayNetworking.send(new CrimePayload(CrimeProtocol.buildCancel(lockId, picksUsed)));
            resultSent = true;
        }
        super.method_25419();
    }

    /**
     * Reports the outcome with the lock position and picksUsed. Setting resultSent stops the later
     * auto-close from also sending a cancel.
     */
    private void sendResult(boolean success) {
        ClientPlayNetworking.send(new CrimePayload(
                CrimeProtocol.buildResult(lockId, pos, success, picksUsed)));
        resultSent = true;
    }

    private void onPin() {
        // hitStop of 0.035 s freezes lock time briefly, and pinWave starts just above 0 so the
        // ring animation in advance begins running.
        hitStop = 0.035; pinFlash = 1.0; pinKick = 1.0; pinWave = 0.001;
        for (int i = 0; i < 6; i++) spawnSpark();
        sound.pin();
        // Reads the set count after the lock has handled the event, so the message includes the
        // pin that just set.
        int done = lock.setCount();
        setStatus(LockpickPalette.STATUS_OK, "Штифт сел: " + done + " / " + lock.pins.length + " — теперь угол следующего");
    }

    private void onSnap() {
        // One pick is lost per snap, and the server is told immediately, before any outcome.
        picks--; picksUsed++;
        ClientPlayNetworking.send(new CrimePayload(CrimeProtocol.buildPickBroken(lockId)));
        lock.onSnapReset();
        snapFlash = 1; spawnShards(); sound.snap();
        // With no picks left the attempt fails, and the status below is skipped so failOut's
        // message stays.
        if (picks <= 0) { failOut("Отмычки кончились — взлом провален"); return; }
        int done = lock.setCount();
        setStatus(LockpickPalette.STATUS_BAD, "Отмычка сломалась! Штифтов держится " + done + "/" + lock.pins.length);
        // These are set after setStatus because setStatus clears them. Reversing the order would
        // drop the hint that appears 1.2 s later.
        statusSwapAt = System.currentTimeMillis() + 1200;   // затем подсказка
        statusSwapText = "Держи короткие пробы, читай поворот";
    }

    private void failOut(String msg) {
        // With result set, advance stops key movement and tension, the render call stops aiming,
        // and swapPick returns early.
        lock.result = "fail"; // стоп ввода
        setStatus(LockpickPalette.STATUS_BAD, msg);
        sendResult(false);
        // The screen stays up 1.3 s so the message can be read. The render call then closes it,
        // and no cancel follows because resultSent is true.
        finishAtMs = System.currentTimeMillis() + 1300;
    }

    private void onOpen() {
        // fxOpen drives the open animations in drawScene: bloom fades over 0.45 s and the sweep
        // runs for 0.7 s.
        fxOpen = System.currentTimeMillis();
        sound.unlock();
        setStatus(LockpickPalette.STATUS_OK, "Замок открыт!");
        sendResult(true);
        finishAtMs = System.currentTimeMillis() + 1300;
    }

    /**
     * Clears any pending delayed status, so a newer message is never overwritten by an older hint.
     */
    private void setStatus(int color, String s) { statusColor = color; statusText = s; statusSwapAt = 0; statusSwapText = null; }

    private void spawnSpark() {
        Spark s = new Spark();
        // искры у верхней точки круга, разброс ±1.1 рад
        s.a = -Math.PI / 2 + (rnd.nextDouble() * 2 - 1) * 1.1;
        // Cylinder-local radius, just inside R. drawScene maps sparks through cylX and cylY, so
        // they turn and shake with the cylinder.
        s.r = 122;
        // Angular speed of 2.4 to 4.0 rad/s in a random direction. With life falling at 2.2/s, a
        // spark lives about 0.45 s.
        s.va = (rnd.nextBoolean() ? -1 : 1) * (2.4 + rnd.nextDouble() * 1.6);
        // Picks one of the two spark colours for this level.
        s.life = 1; int[] pair = LockpickPalette.SPARK[LockpickPalette.idx(level)];
        s.hue = pair[rnd.nextBoolean() ? 0 : 1];
        sparks.add(s);
    }

    private void spawnShards() {
        // nextDouble()*2 is below 2, so the cast gives 0 or 1 and each snap makes 4 or 5 shards.
        int n = 4 + (int)(rnd.nextDouble() * 2);
        for (int i = 0; i < n; i++) {
            Shard p = new Shard();
            // The keyhole centre with no turn; shards start within ±8 of it horizontally.
            p.x = CX + (rnd.nextDouble() * 2 - 1) * 8; p.y = CY - KH;
            // Initial speeds are 60..130 downward and ±70 sideways. advance adds gravity of 300
            // per second.
            p.vy = 60 + rnd.nextDouble() * 70; p.vx = (rnd.nextDouble() * 2 - 1) * 70;
            p.rot = rnd.nextDouble() * 6; p.vr = (rnd.nextDouble() * 2 - 1) * 10;
            p.life = 1; shards.add(p);
        }
    }

    /**
     * Moves game state on by dt seconds: key movement, the lock step and its event, sound, spark
     * spawning, animation decay, particle updates and the delayed status swap. It returns early
     * with no lock.
     */
    private void advance(double dt, long nowMs) {
        if (lock == null) return;

        // движение отмычки клавишами с ускорением при удержании
        if ((keyLeft || keyRight) && lock.result == null) {
            // keyHold reaches 1 after about a third of a second, so speed grows from 120 to 240
            // degrees per second. For example, at dt 0.05 and full hold the pick moves 12 degrees,
            // clamped to ±90.
            keyHold = Math.min(1, keyHold + dt * 3);
            double spd = 120 + 120 * keyHold;
            if (keyLeft) lock.pick = class_3532.method_15350(lock.pick - spd * dt, -90, 90);
            if (keyRight) lock.pick = class_3532.method_15350(lock.pick + spd * dt, -90, 90);
        } else keyHold = 0;

        // нагрузка — при удержании мыши/пробела, пока есть отмычки и исход не решён
        boolean canWork = lock.result == null && picks > 0;
        // This local shadows the static field active inside advance. Tension needs the button
        // held, an undecided lock and at least one pick.
        boolean active = (holdingMouse || holdingSpace) && canWork;
        // During hitStop the lock gets dt 0, freezing its logic while the effects keep running.
        // hitStop is reduced only after this call, so the freeze always covers at least one call.
        String ev = lock.step(hitStop > 0 ? 0 : dt, active);

        // At most one event is handled per call, chosen from the string returned by step.
        if ("open".equals(ev)) onOpen();
        else if ("snap".equals(ev)) onSnap();
        else if ("pin".equals(ev)) onPin();

        if (active) {
            // d is the distance in degrees between the pick and the current pin's angle. Within
            // lock.half the pick is in the zone; the sound gets the opposite as its third
            // argument.
            double d = Math.abs(lock.pick - lock.curAngle());
            sound.tension(lock.turn, lock.strain, d > lock.half);
            // Sparks need the pick in the zone and a turn past 45. One spark is spawned each time
            // sparkT passes 0.08 s, so roughly twelve a second.
            if (d <= lock.half && lock.turn > 45) {
                sparkT += dt;
                if (sparkT > 0.08) { sparkT = 0; spawnSpark(); }
            }
        } else sound.tensionStop();

        // Movement sound plays while the smoothed pick still trails the target by more than 0.9
        // degrees.
        if (lock.result == null && Math.abs(lock.pick - pickVis) > 0.9) sound.move();

        // затухание анимаций
        pickVis += (lock.pick - pickVis) * Math.min(1, dt * 18);
        snapFlash = Math.max(0, snapFlash - dt * 3.0);
        hitStop = Math.max(0, hitStop - dt);
        pinFlash = Math.max(0, pinFlash - dt * 2.5); pinKick = Math.max(0, pinKick - dt * 4.5);
        // pinWave grows at 1.9/s and resets to 0 once it would pass 1.18. drawScene caps it at 1,
        // so the rings hold for the last 0.18, and the whole wave lasts about 0.62 s.
        if (pinWave > 0) { pinWave = (pinWave + dt * 1.9) > 1.18 ? 0 : pinWave + dt * 1.9; }

        // Both lists are walked backwards so removing index i does not skip the next element.
        for (int i = shards.size() - 1; i >= 0; i--) {
            Shard p = shards.get(i);
            p.vy += 300 * dt; p.x += p.vx * dt; p.y += p.vy * dt; p.rot += p.vr * dt; p.life -= dt * 1.2;
            // Shards go when faded or once below y 580, which is past the 560 scene height.
            if (p.life <= 0 || p.y > 580) shards.remove(i);
        }
        for (int i = sparks.size() - 1; i >= 0; i--) {
            Spark s = sparks.get(i); s.a += s.va * dt; s.life -= dt * 2.2;
            if (s.life <= 0) sparks.remove(i);
        }
        // Applies the pending hint only while the lock is undecided; otherwise it is dropped.
        // statusSwapAt is cleared either way.
        if (statusSwapAt != 0 && nowMs >= statusSwapAt) {
            if (lock.result == null) setStatus(LockpickPalette.STATUS_NEU, statusSwapText);
            statusSwapAt = 0;
        }
    }

    /** масштаб сцены с шагом 1/8, не больше K_MAX и не меньше 0.25 */
    private float sceneScale() {
        // Largest uniform scale that fits the 640×560 scene inside the window with MARGIN on every
        // side.
        float k = Math.min((field_22789 - MARGIN * 2) / W, (field_22790 - MARGIN * 2) / H);
        // Caps at K_MAX and floors to a multiple of 1/8. For example, 300×250 gives min(284/640,
        // 234/560) = 0.418, then 0.375. The 0.25 floor can let the panel exceed a very small
        // window.
        k = (float) (Math.floor(Math.min(k, K_MAX) * 8) / 8);
        return Math.max(0.25f, k);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        long nowNanos = System.nanoTime();
        // dt is capped at 0.05 s, so a stall of 0.3 s advances the lock only 0.05 s and cannot
        // push it through several steps at once.
        double dt = Math.min(0.05, (nowNanos - lastNanos) / 1e9); lastNanos = nowNanos;
        long nowMs = System.currentTimeMillis();

        // Layout is redone on every call so the panel follows any change in window size.
        layout();
        float k = sceneK;
        int offX = panelX, offY = panelY;
        // курсор → угол отмычки, только выше нижней кромки сцены и без удержания клавиш
        if (lock != null && lock.result == null && !keyLeft && !keyRight
                && mouseY < offY + SCENE_BOTTOM * k) {
            // Horizontal offset from the panel centre, scaled so 90% of the half-width gives 72
            // degrees. At k 0.5, aimHalf is 144, so 144 px right gives 72 and the panel edge at
            // 160 px gives 80; only the keys reach ±90.
            double dx = mouseX - (offX + panelW / 2.0);
            double aimHalf = Math.max(1.0, panelW * 0.5 * AIM_EDGE);
            lock.pick = class_3532.method_15350(dx / aimHalf * 72.0, -90, 90);
        }

        // Game state moves on before drawing, so the frame shows this call's pick and effects.
        advance(dt, nowMs);
        LockpickGfx.flush();

        // Clips scene drawing to the panel. Translating to the panel origin and scaling by k lets
        // drawScene use 640×560 coordinates directly.
        ctx.method_44379(offX, offY, offX + panelW, offY + panelH);
        class_4587 ms = ctx.method_51448();
        ms.method_22903();
        ms.method_46416(offX, offY, 0); ms.method_22905(k, k, 1);
        // The finally block flushes and pops even if drawing throws, keeping the matrix stack
        // balanced.
        try {
            drawScene(ctx, nowMs);
        } finally {
            LockpickGfx.flush();
            ms.method_22909();
        }
        // The edge flash is drawn after the scissor ends because it covers the whole screen.
        ctx.method_44380();
        drawEdgeFlash(ctx);

        // Text is placed in screen pixels at offX + u*k, outside the scaled matrix, so glyphs keep
        // their normal size while following the layout.
        drawTextLayer(ctx, k, offX, offY, nowMs);

        // finishAtMs is cleared before closing so the close runs only once.
        if (finishAtMs != 0 && nowMs >= finishAtMs) { finishAtMs = 0; method_25419(); }
    }

    /**
     * Map cylinder-local (u, v) to scene coordinates: rotate by the cylinder turn, then add centre
     * and shake. Valid only after drawScene has set shakeX, shakeY, turnCos and turnSin for this frame.
     */
    private double cylX(double u, double v) { return CX + shakeX + u * turnCos - v * turnSin; }
    private double cylY(double u, double v) { return CY + shakeY + u * turnSin + v * turnCos; }

    // ─── сцена в координатах 640×560 ──────────────────────────────────
    private void drawScene(class_332 ctx, long nowMs) {
        if (lock == null) return;
        // Level glow colour, used for the pin flash ring and the pin wave.
        int pa = LockpickPalette.GLOW[LockpickPalette.idx(level)];

        // тряска от нагрузки и толчок при посадке штифта
        double kick = pinKick > 0 ? Math.cos((1 - pinKick) * Math.PI * 5) * pinKick * pinKick * 10 : 0;
        double shake = lock.shake;
        // Random shake of up to 4×lock.shake per axis, rounded to whole scene units. shakeX,
        // shakeY, turnCos and turnSin must be set here before any cylX or cylY call below.
        shakeX = Math.round((rnd.nextDouble() * 2 - 1) * shake * 4 + kick * 0.6);
        shakeY = Math.round((rnd.nextDouble() * 2 - 1) * shake * 4 + kick);

        double turn = lock.turn;            // 0..90
        // A full 90 of lock turn shows as 85 degrees of cylinder rotation.
        turnDeg = turn * (85.0 / 90.0);
        double t0 = Math.toRadians(turnDeg); turnCos = Math.cos(t0); turnSin = Math.sin(t0);

        // Before opening, fxOpen is 0 and openAge is 999, so bloom is 0 and the sweep is skipped.
        // At 0.225 s after opening, bloom is 0.5.
        double openAge = fxOpen != 0 ? (nowMs - fxOpen) / 1000.0 : 999;
        double bloom = class_3532.method_15350(1 - openAge / 0.45, 0, 1);
        double vigMul = 1 - bloom * 0.6;

        // Latch sprite at 256×256, centred and rotated with the cylinder.
        LockpickGfx.sprite(ctx, LockpickGfx.latch(level), CX + shakeX, CY + shakeY, 256, 256, turnDeg, 0xFFFFFFFF);

        // затенение кромки цилиндра
        LockpickGfx.arc(ctx, CX + shakeX, CY + shakeY, R - 3, 5, 0, TAU,
                a -> { double w = Math.cos(a) + Math.sin(a); double t = w * 0.25 + 0.5;
                    // w = cos a + sin a, so t runs from about 0.15 to 0.85. For example, at a =
                    // -3π/4 the alpha is about 0.37, and at a = π/4 it is about 0.04: the rim is
                    // dark on one side and fades out on the opposite side.
                    double al = t < 0.6 ? 0.45 + -0.33 * (t / 0.6) : 0.12 * (1 - (t - 0.6) / 0.4);
                    return LockpickPalette.argb(0, Math.max(0, al)); }, false);

        if ("open".equals(lock.result)) {
            // Halo alpha pulses between 0.2 and 0.5 with a 2 s period. Level 3 uses its own pair
            // of colours.
            double halo = 0.5 * (0.7 + 0.3 * Math.sin(nowMs / 1000.0 * TAU / 2));
            int aC0 = level == 3 ? 0xFFD098 : 0xFFB45A; int aC1 = level == 3 ? 0xD2CEDE : 0xFF9628;
            LockpickGfx.glow(ctx, CX + shakeX, CY + shakeY, R + 40, LockpickPalette.argb(aC1, 0.15 + bloom * 0.4));
            LockpickGfx.glow(ctx, CX + shakeX, CY + shakeY, 92.4, LockpickPalette.argb(aC0, halo + bloom * 0.5));
        }

        // дуга прогресса поворота
        if (lock.result == null) {
            // The arc spans 120 degrees from -150 to -30, centred on the top in y-down
            // coordinates. A frac of 0.5 ends the fill at -90.
            double a0 = Math.toRadians(-150), span = Math.PI * 2 / 3;
            LockpickGfx.arc(ctx, CX + shakeX, CY + shakeY, R + 50, 4, a0, a0 + span, LockpickPalette.argb(0x4A3320, 0.6), true);
            double frac = class_3532.method_15350(turn / 90.0, 0, 1);
            if (frac > 0.01) {
                int colArc = LockpickPalette.argb(0xF2C879, 0.95);
                // The fill colour switches to the tension colour while mouse or space is held.
                if (holding()) colArc = LockpickPalette.argb(LockpickPalette.tension(), 0.95);
                LockpickGfx.arc(ctx, CX + shakeX, CY + shakeY, R + 50, 4, a0, a0 + span * frac, colArc, true);
            }
        }

        // искры: короткий хвост по дуге и яркая головка
        for (Spark s : sparks) {
            // Each spark draws a tail back to where it was 0.05 s ago, plus a bright head. Both
            // fade with life.
            double alpha = class_3532.method_15350(s.life, 0, 1);
            double x1 = Math.cos(s.a) * s.r, y1 = Math.sin(s.a) * s.r;
            double a2 = s.a - s.va * 0.05, x2 = Math.cos(a2) * s.r, y2 = Math.sin(a2) * s.r;
            LockpickGfx.line(ctx, cylX(x2, y2), cylY(x2, y2),
                    cylX(x1, y1), cylY(x1, y1), 2, LockpickPalette.argb(s.hue, alpha), true);

            LockpickGfx.dot(ctx, cylX(x1, y1), cylY(x1, y1), 3.2, LockpickPalette.argb(0xFFF2D0, alpha));
        }

        // Pick and tensioner come after the sparks and before the shards, so shards draw over
        // them.
        drawTopPick(ctx);
        drawTensioner(ctx);

        // осколки сломанной отмычки
        for (Shard p : shards)
            LockpickGfx.sprite(ctx, LockpickGfx.TEX_PICK, p.x, p.y, 16, 16, Math.toDegrees(p.rot),
                    LockpickPalette.argb(0xFFFFFF, Math.max(0, p.life)));

        // открытие: пробегающий по кругу блик
        if ("open".equals(lock.result) && openAge < 0.7) {
            // Over 0.7 s the sweep goes from -π to π, one full lap, as a 0.7-rad arc.
            double sweep = -Math.PI + openAge / 0.7 * TAU;
            LockpickGfx.arc(ctx, CX + shakeX, CY + shakeY, R - 8, 6, sweep - 0.35, sweep + 0.35, LockpickPalette.argb(0xFFF6DC, 0.9), true);
        }

        if (bloom > 0) {
            // The bloom glows use CX and CY without shake, so they stay put while the cylinder
            // trembles.
            LockpickGfx.glow(ctx, CX, CY, R + 120, LockpickPalette.argb(LockpickPalette.HOT_ORANGE, bloom * 0.5));
            LockpickGfx.glow(ctx, CX, CY, 99.2, LockpickPalette.argb(0xFFFFFF, bloom * 0.7));
        }

        if (pinFlash > 0)
            LockpickGfx.ring(ctx, CX + shakeX, CY + shakeY, R - 8, 5, LockpickPalette.argb(pa, pinFlash * 0.85));
        // Two rings, the second trailing by 0.18. A ring with ww ≤ 0 is skipped. Radius grows from
        // 20 to 167.2 while width shrinks from 4 to 1 and alpha from 0.5 to 0.
        if (pinWave > 0) { double w = Math.min(1, pinWave);
            for (double kk : new double[]{0, 0.18}) { double ww = w - kk; if (ww <= 0) continue;
                LockpickGfx.ring(ctx, CX + shakeX, CY + shakeY, 20 + ww * 147.2, 3 * (1 - ww) + 1, LockpickPalette.argb(pa, 0.5 * (1 - ww))); } }

        if (snapFlash > 0) LockpickGfx.ring(ctx, CX + shakeX, CY + shakeY, R - 8, 6, LockpickPalette.argb(0xC8D2DC, snapFlash * 0.7));

        // The pin scale is drawn last so the plate sits over the scene.
        drawPinScale(ctx, nowMs);
    }

    /** вспышка по краям всего экрана при поломке отмычки (вне scissor панели) */
    private void drawEdgeFlash(class_332 ctx) {
        if (snapFlash <= 0) return;
        int sw = ctx.method_51421(), sh = ctx.method_51443();
        // The flash depth is 22% of the smaller screen side, for example 237.6 px on a 1920×1080
        // screen.
        double d = Math.min(sw, sh) * EDGE_FLASH_DEPTH;
        int edge = LockpickPalette.argb(SNAP_TINT, snapFlash * EDGE_FLASH_ALPHA);
        int fade = LockpickPalette.argb(SNAP_TINT, 0);
        // Each edge band swaps its two colours so the opaque end always touches the screen edge
        // and fades inward.
        LockpickGfx.rectGrad(ctx, 0, 0, sw, d, edge, fade);
        LockpickGfx.rectGrad(ctx, 0, sh - d, sw, d, fade, edge);
        LockpickGfx.rectGradH(ctx, 0, 0, d, sh, edge, fade);
        LockpickGfx.rectGradH(ctx, sw - d, 0, d, sh, fade, edge);
        LockpickGfx.flush();
    }

    private boolean holding() { return holdingMouse || holdingSpace; }

    /** отмычка в скважине с дрожью от нагрузки и затемнённый канал скважины */
    private void drawTopPick(class_332 ctx) {
        // Jitter appears only when strain is above 1. It moves the pick by up to strain×3/100 in a
        // random direction each call, for example 1.5 units at strain 50.
        double jit = lock.strain > 1 ? lock.strain / 100.0 : 0;
        double jA = rnd.nextDouble() * TAU, jR = rnd.nextDouble() * jit * 3;
        double jx = Math.cos(jA) * jR, jy = Math.sin(jA) * jR;

        // Bend follows lock.tension only while the lock is undecided, so the pick straightens once
        // the outcome is set.
        double bend = lock.result == null ? lock.tension * 3 : 0; // прогиб от натяжения
        // The pivot is the keyhole, equal to cylX(0, -KH) and cylY(0, -KH): 16 units above the
        // centre, turning with the cylinder.
        double ox = CX + shakeX + jx + KH * turnSin, oy = CY + shakeY + jy - KH * turnCos;
        double rot = turnDeg + pickVis + PICK_BASE_DEG + bend;
        // The angle adds the cylinder turn, the smoothed aim, the sprite's base angle and the
        // bend. The 128×128 sprite pivots at (108, 8) in its own space.
        LockpickGfx.spritePivot(ctx, LockpickGfx.TEX_PICK, ox, oy, R, 128, R * 0.84375, 8, rot, 0xFFFFFFFF);
        double chx = CX + shakeX + KH * turnSin, chy = CY + shakeY - KH * turnCos; // центр скважины
        int dark = LockpickPalette.argb(0x070503, 0.93);
        // The same dark glow is drawn twice to deepen the keyhole shadow.
        LockpickGfx.glow(ctx, chx, chy, 26, dark);
        LockpickGfx.glow(ctx, chx, chy, 26, dark);
        // канал скважины, расширяющийся вниз
        LockpickGfx.quad(ctx, LockpickGfx.TEX_DOT,
                (float) cylX(-8, -16), (float) cylY(-8, -16),
                (float) cylX(-13, 40), (float) cylY(-13, 40),
                (float) cylX(13, 40), (float) cylY(13, 40),
                (float) cylX(8, -16), (float) cylY(8, -16),
                0.5f, 0.5f, 0.5f, 0.5f, LockpickPalette.argb(0x070503, 0.88));
        // The lip colour outlines both the keyhole ring and the two channel edges, which follow
        // the quad's sides from (±8, -16) to (±13, 40).
        int lip = LockpickPalette.argb(0x0E0A06, 0.5);
        LockpickGfx.ring(ctx, chx, chy, 15.5, 3, lip);
        LockpickGfx.line(ctx, cylX(-8, -16), cylY(-8, -16), cylX(-13, 40), cylY(-13, 40), 2.5, lip, false);
        LockpickGfx.line(ctx, cylX(8, -16), cylY(8, -16), cylX(13, 40), cylY(13, 40), 2.5, lip, false);
    }

    /** натяжитель: спрайт в повёрнутом базисе, толщина набирается слоями, кончик затеняется */
    private void drawTensioner(class_332 ctx) {
        // P is the scale from texels to scene units, and (AX, AY) is the texel point the sprite
        // hangs from. Only rZ follows the cylinder turn; rX and rY are fixed tilts.
        double P = 8, AX = 13.5, AY = 1;
        double t0 = Math.toRadians(turnDeg);
        double rZ = Math.toRadians(34) + t0;
        double rX = Math.toRadians(17), rY = Math.toRadians(54);
        // ex, ey and ez are the screen x and y of the columns of Rz(rZ)·Ry(rY)·Rx(rX), with depth
        // dropped. Drawing with ex and ey as the sprite axes gives a tilted 3D look.
        double cXa = Math.cos(rX), sXa = Math.sin(rX), cYa = Math.cos(rY), sYa = Math.sin(rY);
        double cZa = Math.cos(rZ), sZa = Math.sin(rZ);
        // проекции осей повёрнутого базиса на экран
        double exX = cYa * cZa, exY = cYa * sZa;
        double eyX = sXa * sYa * cZa - cXa * sZa, eyY = sXa * sYa * sZa + cXa * cZa;
        double ezX = cXa * sYa * cZa + sXa * sZa, ezY = cXa * sYa * sZa - sXa * cZa;
        // Anchor point at (13, 19) in cylinder-local space, so the tensioner moves with the turn
        // and the shake.
        double posX = cylX(13, 19), posY = cylY(13, 19);
        // направление выдавливания слоёв
        double dvx = ezX * 0.7 + 0.45, dvy = ezY * 0.7 + 0.72;
        // Guards the normalisation against a zero-length direction.
        double dl = Math.hypot(dvx, dvy); if (dl < 1e-6) dl = 1;
        double ux = dvx / dl, uy = dvy / dl;
        int totalD = 10;

        // контактная тень
        LockpickGfx.glow(ctx, posX - ezX * P * 0.375 - 6, posY - ezY * P * 0.375 + 6, 80, LockpickPalette.argb(0x060402, 0.3));
        // The side layers use a 50% grey tint so they read as darker edge thickness.
        int side = 0xFF808080;
        // Ten copies are drawn from farthest to nearest along (ux, uy), giving 10 units of
        // apparent thickness under the face.
        for (int t = totalD; t >= 1; t--) {
            LockpickGfx.spriteBasis(ctx, LockpickGfx.TEX_PICK,
                    posX - ux * t, posY - uy * t,
                    exX * P, exY * P,
                    eyX * P, eyY * P,
                    -AX, -AY, P * 2, side);
        }
        // лицевой слой по ячейкам, с затенением вокруг точки крепления
        for (int cy = 0; cy < 16; cy++) {
            for (int cx = 0; cx < 16; cx++) {
                // Each of the 16×16 face cells is tinted by the distance from its centre to the
                // anchor texel, so the tip area darkens.
                double mx = cx + 0.5 - AX, my = cy + 0.5 - AY;
                LockpickGfx.spriteCell(ctx, LockpickGfx.TEX_PICK,
                        posX, posY, exX * P, exY * P, eyX * P, eyY * P,
                        AX, AY, cx, cy, cx + 1, cy + 1, P * 2, tipShade(Math.hypot(mx, my)));
            }
        }
    }

    /** множитель цвета ячейки: темнее у центра, к радиусу TIP_SHADE_RADIUS — без затенения */
    private static int tipShade(double dist) {
        // Distance is scaled by 8. From 8 texels out the tint is white, leaving the sprite
        // unchanged.
        double t = dist / TIP_SHADE_RADIUS;
        if (t >= 1) return 0xFFFFFFFF;
        // Darkening a falls from 0.97 at the centre to 0.55 at t 0.5, then linearly to 0 at t 1;
        // both pieces meet at 0.55.
        double a = t < 0.5 ? 0.97 - t * 0.84 : 0.55 * (1 - (t - 0.5) * 2);
        // For example, dist 0 gives c 8, dist 4 gives 115 and dist 6 gives 185.
        int c = (int) Math.round(255 * (1 - a)); c = Math.max(0, Math.min(255, c));
        return 0xFF000000 | c << 16 | c << 8 | c;
    }

    /** шкала штифтов над замком */
    private void drawPinScale(class_332 ctx, long nowMs) {
        int n = lock.pins.length;
        int idx = LockpickPalette.idx(level);
        int glow = LockpickPalette.GLOW[idx];

        double cw = 13, gap = 9, padX = 11, padY = 7, wellH = cw + 9;
        // For n = 5: plate width 5×13 + 4×9 + 22 = 123, height 36. It sits at x 259 (rounded from
        // 258.5) and y 22.
        double plateW = n * cw + (n - 1) * gap + padX * 2, plateH = wellH + padY * 2;
        double px = Math.round((W - plateW) / 2), py = 22;
        boolean opened = "open".equals(lock.result);

        LockpickGfx.roundRect(ctx, px, py, plateW, plateH, 5, 0xFF3B2C18, 0xFF191108);
        LockpickGfx.roundRectStroke(ctx, px, py, plateW, plateH, 5, 1, LockpickPalette.argb(0xD6AA60, 0.35));
        LockpickGfx.rect(ctx, px + 3, py + 1, plateW - 6, 1, LockpickPalette.argb(0xFFE1A0, 0.14));

        for (int i = 0; i < n; i++) {
            double x = px + padX + i * (cw + gap), y = py + padY;
            // Only the current pin is live, and only while the lock is undecided.
            boolean isSet = lock.pins[i].set, isCur = lock.result == null && i == lock.cur;
            // Set pins, or all pins once open, show full rise. The current pin rises with the
            // turn, and the others stay down.
            double frac = isSet || opened ? 1 : (isCur ? class_3532.method_15350(lock.turn / 90.0, 0, 1) : 0);

            LockpickGfx.roundRect(ctx, x, y, cw, wellH, 2.5, LockpickPalette.argb(0x060402, 0.9), LockpickPalette.argb(0x060402, 0.9));
            LockpickGfx.roundRectStroke(ctx, x, y, cw, wellH, 2.5, 1, LockpickPalette.argb(0x000000, 0.6));

            // штифт поднимается вместе с поворотом
            double travel = 13;
            // The head rises 13 units at full frac. For example, at frac 1 top is y + 5 and the
            // body is 12 units tall.
            double top = (y + wellH - 4) - travel * frac;
            double bw = 5, bx = x + (cw - bw) / 2;
            // The body turns green while tension is held and the pick is within half of the
            // current pin's angle, the same test advance uses for sparks.
            boolean inZone = isCur && holding() && Math.abs(lock.pick - lock.curAngle()) <= lock.half;
            int body = inZone ? LockpickPalette.argb(0x608C3C, 0.9)
                    : frac > 0 ? LockpickPalette.argb(0x78603A, 0.9) : LockpickPalette.argb(0x463822, 0.75);
            LockpickGfx.rect(ctx, bx, top + 3, bw, (y + wellH - 2) - (top + 3), body);

            double hh = 5, hy = top - 1;
            if (frac >= 1) {                                                  // головка в цвет уровня — штифт сел
                LockpickGfx.roundRect(ctx, bx - 1.5, hy, bw + 3, hh, 1.5, 0xFF000000 | LockpickPalette.HI[idx], 0xFF000000 | LockpickPalette.MID[idx]);
                LockpickGfx.roundRectStroke(ctx, bx - 2.5, hy - 1, bw + 5, hh + 2, 2, 1.5, LockpickPalette.argb(glow, 0.45));
            } else if (isCur) {
                int c = LockpickPalette.argb(0xBE9B5C, 0.95);
                if (holding()) c = LockpickPalette.argb(LockpickPalette.tension(), 0.95);
                LockpickGfx.roundRect(ctx, bx - 1.5, hy, bw + 3, hh, 1.5, c, c);
            } else {
                int c = LockpickPalette.argb(0x604E30, 0.85);
                LockpickGfx.roundRect(ctx, bx - 1.5, hy, bw + 3, hh, 1.5, c, c);
            }
            if (isCur) {                                        // пульсирующая рамка текущего штифта
                // The frame pulses at 1.6 Hz, with alpha from 0.4 to 0.8 inside and 0 to 0.18
                // outside.
                double pulse = 0.5 + 0.5 * Math.sin(nowMs / 1000.0 * Math.PI * 2 * 1.6);
                LockpickGfx.roundRectStroke(ctx, x - 1, y - 1, cw + 2, wellH + 2, 3, 1.5, LockpickPalette.argb(glow, 0.4 + 0.4 * pulse));
                LockpickGfx.roundRectStroke(ctx, x - 2.5, y - 2.5, cw + 5, wellH + 5, 4, 1, LockpickPalette.argb(glow, 0.18 * pulse));
            }
        }
    }

    // ─── текст поверх сцены, в экранных координатах ────────────────────
    private void drawTextLayer(class_332 ctx, float k, int offX, int offY, long nowMs) {
        if (lock == null) return;
        int n = lock.pins.length;
        boolean opened = "open".equals(lock.result);

        // The counter shows cur + 1 capped at n, so it never reads above n even if cur equals n.
        String cnt = opened ? "открыт" : (Math.min(n, lock.cur + 1) + " / " + n);
        centered(ctx, k, offX, offY, cnt, CX, 61.0, LockpickPalette.argb(0xD6AA60, 0.85));

        // The prompt asks for release only when the lock needs it and tension is still held;
        // otherwise it reports the set.
        if (lock.result == null && lock.waiting()) {
            String msg = lock.needRelease && holding() ? "Отпусти ЛКМ" : "Штифт сел";
            // Alpha pulses at 2 Hz between 0.2 and 1.0.
            double puls = 0.6 + 0.4 * Math.sin(nowMs / 1000.0 * Math.PI * 2 * 2);
            centered(ctx, k, offX, offY, msg, CX, 50.0, LockpickPalette.argb(LockpickPalette.WARM_AMBER, puls));
        }

        // строка статуса и остаток отмычек — под замком
        left(ctx, k, offX, offY, statusText, 64.0, 452.0, LockpickPalette.argb(statusColor, 0.95));
        // The pick count is right-aligned to x 576, mirroring the left margin of 64 used by the
        // status line.
        right(ctx, k, offX, offY, "Отмычек: " + picks, W - 64.0, 452.0, LockpickPalette.argb(0xD6AA60, 0.85));
    }

    private void centered(class_332 ctx, float k, int offX, int offY, String s, double ux, double uy, int color) {
        // Every text helper calls LockpickGfx.flush before drawing. Positions are given in scene
        // units and mapped to screen pixels with k and the panel offset.
        LockpickGfx.flush();
        ctx.method_27534(field_22793, class_2561.method_43470(s),
                (int) Math.round(offX + ux * k), (int) Math.round(offY + uy * k), color);
    }

    private void left(class_332 ctx, float k, int offX, int offY, String s, double ux, double uy, int color) {
        LockpickGfx.flush();
        ctx.method_27535(field_22793, class_2561.method_43470(s),
                (int) Math.round(offX + ux * k), (int) Math.round(offY + uy * k), color);
    }

    private void right(class_332 ctx, float k, int offX, int offY, String s, double ux, double uy, int color) {
        // field_22793.method_1727(s) is subtracted from x so the string ends at ux instead of
        // starting there.
        LockpickGfx.flush();
        ctx.method_27535(field_22793, class_2561.method_43470(s),
                (int) Math.round(offX + ux * k) - field_22793.method_1727(s), (int) Math.round(offY + uy * k), color);
    }

    @Override
    public boolean method_25421() { return false; }
}
