// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636). What a mixin injects at the
// head of interactBlock is handed in as `head` by the host that applies it.
package net.minecraft;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class class_636 {
    public interface Head {
        void run(class_746 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> cir);
    }

    public Head head;

    /**
     * What the mixin system does with a mixin of this class: `applied` is an instance of a subclass of
     * the mixin that binds its shadows; its @Inject handler runs at the head of interactBlock.
     */
    public void inject(Object applied) {
        Method handler = Arrays.stream(applied.getClass().getSuperclass().getDeclaredMethods())
                .filter(m -> m.isAnnotationPresent(Inject.class)).findFirst().orElseThrow();
        handler.setAccessible(true);
        head = (player, hand, hit, cir) -> {
            try {
                handler.invoke(applied, player, hand, hit, cir);
            } catch (InvocationTargetException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
    }
    private int sequence;

    /** interactBlock: the head hook, then vanilla: send the packet and predict an open/close. */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        if (head != null) {
            CallbackInfoReturnable<class_1269> cir = new CallbackInfoReturnable<>("interactBlock", true);
            head.run(player, hand, hit, cir);
            if (cir.isCancelled()) return cir.getReturnValue();
        }
        class_638 world = class_310.method_1551().field_1687;
        method_41931(world, seq -> new class_2885(hand, hit, seq));
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        class_2248 block = state.method_26204();
        if (block instanceof class_2323 || block instanceof class_2533 || block instanceof class_2349) {
            world.method_8501(pos, state.method_11657(class_2323.field_10945, !state.method_11654(class_2323.field_10945)));
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /** sendSequencedPacket: numbers the packet and sends it. */
    public void method_41931(class_638 world, class_7204 creator) {
        class_310.report(String.valueOf(creator.predict(++sequence)));
    }
}
