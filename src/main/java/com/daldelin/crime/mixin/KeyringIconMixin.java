package com.daldelin.crime.mixin;

import com.daldelin.crime.client.render.keyring.KeyringIcon;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a keyring in GUI slots as its composed icon. Every GUI item draw passes through the
 * private item funnel, so the icon replaces the plain item wherever one is drawn.
 */
@Mixin(class_332.class)
public abstract class KeyringIconMixin {

    /**
     * Runs at HEAD of the item funnel and cancels it once the icon is drawn; otherwise the plain
     * item is drawn as usual.
     */
    @Inject(method = "method_51425(Lnet/minecraft/class_1309;Lnet/minecraft/class_1937;Lnet/minecraft/class_1799;IIII)V",
            at = @At("HEAD"), cancellable = true)
    private void votivecrime$drawKeyringIcon(
        class_1309 entity, class_1937 world, class_1799 stack, int x, int y, int seed, int z,
        CallbackInfo ci
    ) {
        if (KeyringIcon.tryDraw((class_332) (Object) this, stack, x, y)) {
            ci.cancel();
        }
    }
}
