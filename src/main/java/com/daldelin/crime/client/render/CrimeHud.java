package com.daldelin.crime.client.render;

import com.daldelin.crime.client.state.ClientLockStore;
import com.daldelin.crime.client.state.ClientOwnedLocks;
import com.daldelin.crime.client.state.LockGhostState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * HUD hint for the client lock flow. Three states:
 *
 * <ul>
 *   <li><b>Denied flash</b> — "Заперто. Нужен ключ." for {@link #LOCKED_TICKS}
 *       ticks after {@link #showLocked()}.</li>
 *   <li><b>Ghost</b> — "ПКМ — навесить замок" while the ghost state is in
 *       ghost mode.</li>
 *   <li><b>Occupied</b> — "Здесь уже есть замок", plus "/lock remove — снять"
 *       when the lock is one of the player's own
 *       ({@link ClientOwnedLocks#contains}).</li>
 * </ul>
 */
public final class CrimeHud {

    private CrimeHud() {}

    /** Lines stack this far above the bottom of the screen. */
    private static final int HINT_Y_OFFSET = 74;
    private static final int LINE_STEP = 10;
    /** "Заперто" flash length, ~2 s at 20 tps. */
    private static final int LOCKED_TICKS = 40;

    private static final String TXT_GHOST = "§eПКМ §7— навесить замок";
    private static final String TXT_OCCUPIED = "§cЗдесь уже есть замок";
    private static final String TXT_REMOVE = "§7/lock remove — снять";
    private static final String TXT_LOCKED = "§cЗаперто. Нужен ключ.";

    /** Remaining ticks of the denied flash; decremented every client tick. */
    private static volatile int lockedTicks = 0;

    /**
     * Call once: every call adds another render listener and another tick listener, so a second
     * call would draw the hint twice and halve the flash.
     */
    public static void register() {
        HudRenderCallback.EVENT.register((ctx, tickCounter) -> render(ctx));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Counts down once per client tick and stops at zero; 40 ticks end the flash about 2 s
            // after it starts.
            if (lockedTicks > 0) lockedTicks--;
        });
    }

    /** Starts the denied flash. */
    public static void showLocked() {
        // A repeat call restarts the full countdown rather than adding to what is left.
        lockedTicks = LOCKED_TICKS;
    }

    /** Resets the denied flash. */
    public static void clear() {
        lockedTicks = 0;
    }

    private static void render(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;
        // No hints while a screen is open, the HUD is hidden or the player is spectating.
        if (mc.field_1755 != null) return;
        if (mc.field_1690 != null && mc.field_1690.field_1842) return;
        if (mc.field_1724.method_7325()) return;

        String line1 = null;
        String line2 = null;

        // The flash keeps counting down beneath the occupied hint, so it reappears if the mode
        // leaves OCCUPIED before the countdown ends.
        boolean occupied = LockGhostState.mode() == LockGhostState.Mode.OCCUPIED;
        // The denied flash wins unless the target already carries a lock.
        if (lockedTicks > 0 && !occupied) {
            line1 = TXT_LOCKED;
        } else {
            switch (LockGhostState.mode()) {
                case GHOST -> line1 = TXT_GHOST;
                case OCCUPIED -> {
                    line1 = TXT_OCCUPIED;
                    class_2338 target = LockGhostState.target();
                    // Without a target no lookup is made and only the occupied line shows.
                    ClientLockStore.ClientLock lock = target == null
                            ? null
                            : ClientLockStore.lookup(mc.field_1687, target);
                    // Offer removal only for the player's own locks.
                    if (lock != null && ClientOwnedLocks.contains(lock.lockId())) {
                        line2 = TXT_REMOVE;
                    }
                }
                default -> {}
            }
        }

        // No state applies, so nothing is drawn.
        if (line1 == null) return;

        int bottom = ctx.method_51443() - HINT_Y_OFFSET;
        // With two lines the first moves up one LINE_STEP and the second keeps the single-line
        // spot; at a height of 240 they land at y 156 and 166.
        if (line2 == null) {
            line(ctx, mc, line1, bottom);
        } else {
            line(ctx, mc, line1, bottom - LINE_STEP);
            line(ctx, mc, line2, bottom);
        }
    }

    /** Draws one line of text centred horizontally. */
    private static void line(class_332 ctx, class_310 mc, String text, int y) {
        int x = (ctx.method_51421() - mc.field_1772.method_1727(text)) / 2;
        ctx.method_25303(mc.field_1772, text, x, y, 0xFFFFFF);
    }
}
