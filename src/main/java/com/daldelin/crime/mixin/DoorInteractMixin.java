package com.daldelin.crime.mixin;

import com.daldelin.crime.client.net.CrimeClientNet;
import com.daldelin.crime.client.render.CrimeHud;
import com.daldelin.crime.client.state.ClientLockRules;
import com.daldelin.crime.client.state.ClientLockStore;
import com.daldelin.crime.client.state.CrimeItems;
import com.daldelin.crime.client.state.LockAccess;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2885;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7204;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side guard for block interactions on locked blocks. Interactions
 * that could optimistically toggle a locked door, trapdoor or fence gate are
 * refused, and lock or lockpick use is sent to the server directly.
 */
@Mixin(class_636.class)
public abstract class DoorInteractMixin {

    @Shadow
    protected abstract void method_41931(class_638 world, class_7204 factory);

    /**
     * Runs at HEAD of the interact and cancels it where the locked state or
     * the held lock items decide the outcome.
     */
    @Inject(method = "interactBlock", at = @At("HEAD"), cancellable = true)
    private void votivecrime$blockLockedInteract(
        class_746 player, class_1268 hand, class_3965 hitResult,
        CallbackInfoReturnable<class_1269> cir
    ) {
        class_310 mc = class_310.method_1551();
        class_638 world = mc != null ? mc.field_1687 : null;
        // Without a world, player or hit, nothing is checked and the interact is never cancelled.
        if (world == null || player == null || hitResult == null) {
            return;
        }
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        class_2338 hitPos = hitResult.method_17777();
        class_1268 send;
        // Lockpick only in the off hand against a muted predictable block:
        // pass the main hand so the off-hand lockpick is used instead.
        if (hand == class_1268.field_5808
            && !CrimeItems.isLockpick(main) && CrimeItems.isLockpick(off)
            && LockAccess.mute(world, hitPos)
            && hasPredict(world, hitPos)) {
            cir.setReturnValue(class_1269.field_5811);
            return;
        }
        // Empty main hand with a lock in the off hand on an unlocked lockable
        // block: pass the main hand so the off-hand lock is applied instead.
        if (hand == class_1268.field_5808
            && main.method_7960()
            && CrimeItems.lockLevel(off) > 0
            && ClientLockRules.lockable(world.method_8320(hitPos))
            && ClientLockStore.resolve(world, hitPos) == null) {
            cir.setReturnValue(class_1269.field_5811);
            return;
        }
        // Any lockpick in either hand ends here, so the key and lock branches below never see a
        // lockpick holder. Off a locked predictable block, the interact stays uncancelled.
        if (CrimeItems.isLockpick(main) || CrimeItems.isLockpick(off)) {
            // Lockpick on a locked predictable block: send the interact from
            // the lockpick's hand and swing, leaving the result to the server.
            if (ClientLockStore.resolve(world, hitPos) != null && hasPredict(world, hitPos)) {
                // When both hands hold lockpicks, the main hand is used.
                send = CrimeItems.isLockpick(main) ? class_1268.field_5808 : class_1268.field_5810;
                votivecrime$sendInteract(world, send, hitResult);
                player.method_6104(send);
                cir.setReturnValue(class_1269.field_21466);
            }
            return;
        }
        // Sneaking with a key or keyring is left to vanilla handling.
        if (player.method_5715() && (CrimeItems.isKey(main) || CrimeItems.isKeyring(main)
            || CrimeItems.isKey(off) || CrimeItems.isKeyring(off))) {
            return;
        }
        // Placing a lock on an unlocked block: send the interact from the
        // lock's hand only and predict nothing locally.
        boolean lockInHand = CrimeItems.placingLockLevel(main, off) > 0;
        // With a lock in hand on an already locked block, this branch is skipped and the mute
        // checks below still apply.
        if (lockInHand && ClientLockStore.resolve(world, hitPos) == null) {
            if (!ClientLockRules.lockable(world.method_8320(hitPos))) {
                return;
            }
            send = CrimeItems.lockLevel(main) > 0 ? class_1268.field_5808 : class_1268.field_5810;
            // Interact runs once per hand. Only the lock's hand sends, and the call for the other
            // hand returns uncancelled.
            if (hand != send) {
                return;
            }
            votivecrime$sendInteract(world, send, hitResult);
            player.method_6104(send);
            cir.setReturnValue(class_1269.field_21466);
            return;
        }
        if (!LockAccess.mute(world, hitPos)) {
            return;
        }
        if (hasPredict(world, hitPos)) {
            // Block coordinates shift right by 4 to give chunk coordinates, which floors negative
            // values: x=37 gives 2 and x=-1 gives -1.
            CrimeClientNet.requestChunk(hitPos.method_10263() >> 4, hitPos.method_10260() >> 4,
                ClientLockStore.version(hitPos));
            // Only a registered attempt shows the locked notice and fails the
            // interact.
            if (!LockAccess.registerMute(hitPos)) {
                // An unregistered attempt leaves the interact uncancelled after the chunk request.
                return;
            }
            // A lock in hand here means the block is locked, so the notice is suppressed but the
            // interact still fails.
            if (!lockInHand) {
                CrimeHud.showLocked();
            }
            cir.setReturnValue(class_1269.field_5814);
        }
    }

    @Unique
    private void votivecrime$sendInteract(class_638 world, class_1268 hand, class_3965 hit) {
        // The sequence comes from the shadowed method, so each sent packet carries the number it
        // assigns.
        method_41931(world, sequence -> new class_2885(hand, hit, sequence));
    }

    private static boolean hasPredict(class_638 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        return state.method_26204() instanceof class_2323
            || state.method_26204() instanceof class_2533
            || state.method_26204() instanceof class_2349;
    }
}
