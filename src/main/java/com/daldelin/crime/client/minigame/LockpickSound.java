package com.daldelin.crime.client.minigame;

import com.daldelin.crime.client.net.CrimePayload;
import com.daldelin.crime.client.net.CrimeProtocol;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * The lockpick's sound effects (enter/turn/squeak/stop/move/break/unlock/pin). Most are played locally
 * and also sent to the server as a sound code via [CrimeProtocol].
 */
public final class LockpickSound {
    private static final String NS = "votivecrime";
    private static class_3414 own(String key) { return class_3414.method_47908(class_2960.method_60655(NS, key)); }

    private static final class_3414 ENTER  = own("lockpick.enter");
    private static final class_3414 TURN   = own("lockpick.turn");
    private static final class_3414 SQUEAK = own("lockpick.squeak");
    private static final class_3414 STOP   = own("lockpick.stop");
    private static final class_3414 MOVE   = own("lockpick.move");
    private static final class_3414 BREAK  = own("lockpick.break");
    private static final class_3414 UNLOCK = own("lockpick.unlock");
    private static final class_3414 PIN    = own("lockpick.pin");

    // Edge-detect trackers: turn-ticks when the amount rises, squeaks on wall/strain, throttled.
    private double prevTurn = 0;
    /**
     * These are millisecond timestamps for the throttles, kept per instance.
     */
    private long lastTurnMs = 0, lastSqueakMs = 0, lastMoveMs = 0;
    private boolean tensionOn = false;

    /** Sound codes used on the wire. */
    public static final int SND_ENTER = 0, SND_TURN = 1, SND_SQUEAK = 2, SND_STOP = 3, SND_MOVE = 4,
            SND_BREAK = 5, SND_UNLOCK = 6, SND_PIN = 7;

    private static class_3414 byCode(int code) {
        return switch (code) {
            case SND_ENTER -> ENTER; case SND_TURN -> TURN; case SND_SQUEAK -> SQUEAK; case SND_STOP -> STOP;
            case SND_MOVE -> MOVE; case SND_BREAK -> BREAK; case SND_UNLOCK -> UNLOCK; case SND_PIN -> PIN;
            // An unknown code maps to null, which playAt treats as "play nothing".
            default -> null;
        };
    }

    /** Plays the sound for [code] at a world position. A break plays at volume 10, everything else at 0.9;
     *  unknown codes are ignored. */
    public static void playAt(int code, double x, double y, double z) {
        class_3414 snd = byCode(code);
        if (snd == null) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return;
        // A break plays far louder than every other code.
        float volume = code == SND_BREAK ? 10f : 0.9f;
        mc.field_1687.method_8486(x, y, z, snd, class_3419.field_15245, volume, 1f, false);
    }

    private static void play(class_3414 snd, float pitch, float volume) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        class_1144 sm = mc.method_1483();
        if (sm == null) return;
        sm.method_4873(class_1109.method_4757(snd, pitch, volume));
    }

    /** Local play + send the sound code to the server; sending failures are ignored. */
    private static void playShared(class_3414 snd, float pitch, float volume, int code) {
        play(snd, pitch, volume);
        // The local sound has already played, so a failed send never silences it.
        try { ClientPlayNetworking.send(new CrimePayload(CrimeProtocol.buildSound(code))); }
        catch (Throwable ignored) {}
    }

    private static float jitter(float base, float amount) {
        // Returns a uniform value in [base-amount, base+amount). For example, 1.0 with 0.03 gives
        // 0.97 to 1.03.
        return base + (float) ((ThreadLocalRandom.current().nextDouble() * 2 - 1) * amount);
    }

    /** UI opened. */
    public void enter() { playShared(ENTER, 1f, 0.70f, SND_ENTER); }

    /** Lock opened. */
    public void unlock() { playShared(UNLOCK, 1f, 0.95f, SND_UNLOCK); }

    /** Pick snapped. */
    public void snap() { playShared(BREAK, 1f, 0.90f, SND_BREAK); }

    /** Pin set: a slightly pitch-varied pin sound plus a quiet local stop sound. */
    public void pin() {
        playShared(PIN, jitter(1.0f, 0.03f), 0.95f, SND_PIN);
        // The stop sound here is local only and is not sent to the server.
        play(STOP, 1.0f, 0.405f);
    }

    /** Per-frame tension edge detection: a turn tick as the amount steps up, a squeak on wall/strain,
     *  both throttled. */
    public void tension(double turn, double strain, boolean wall) {
        tensionOn = true; // cleared by tensionStop()
        long now = System.currentTimeMillis();
        // tick only when the turn steps up by more than 0.5, throttled so fast jiggling doesn't buzz
        if (turn > prevTurn + 0.5 && now - lastTurnMs > 85) {
            lastTurnMs = now;
            // A turn of 0 gives pitch 0.9, and a turn of 90 gives 1.35.
            playShared(TURN, (float) (0.9 + (turn / 90.0) * 0.45), 0.55f, SND_TURN); // pitch rises with the turn
        }
        // prevTurn updates every frame, so a slow rise of at most 0.5 per frame never ticks.
        prevTurn = turn;
        // While on a wall or straining, this squeaks at most once per 240 ms.
        if ((wall || strain > 10) && now - lastSqueakMs > 240) { lastSqueakMs = now; playShared(SQUEAK, 1.0f, 0.5f, SND_SQUEAK); }
    }

    /** Tension released: plays the stop sound if tension was active and resets the turn tracker. */
    public void tensionStop() { if (tensionOn) { playShared(STOP, 1.0f, 0.45f, SND_STOP); } tensionOn = false; prevTurn = 0; }

    /** A selection move: a soft, slightly pitch-varied tick, throttled so a held key doesn't machine-gun. */
    public void move() {
        long now = System.currentTimeMillis();
        // Because of <=, a second move exactly 120 ms later is still dropped.
        if (now - lastMoveMs <= 120) return;
        lastMoveMs = now;
        playShared(MOVE, jitter(1.05f, 0.10f), 0.26f, SND_MOVE);
    }
}
