package com.daldelin.crime.client.state;

import com.daldelin.crime.client.net.CrimeProtocol;

import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2349;
import net.minecraft.class_2480;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_3708;

import org.jetbrains.annotations.Nullable;

/**
 * The lockable block kinds, mirrored client-side for display. This is a
 * display gate only: the server decides what can actually be locked.
 */
public final class ClientLockRules {

    private ClientLockRules() {
    }

    /** One bit per lockable block kind. */
    private static volatile byte kinds = CrimeProtocol.KIND_ALL;

    public static void setKinds(byte k) {
        kinds = k;
    }

    public static byte kinds() {
        return kinds;
    }

    public static void clear() {
        kinds = CrimeProtocol.KIND_ALL; // back to every kind
    }

    public static boolean lockable(@Nullable class_2680 s) {
        // Null and air are never lockable.
        if (s == null || s.method_26215()) return false;
        class_2248 b = s.method_26204();
        if (b instanceof class_2323) return (kinds & CrimeProtocol.KIND_DOOR) != 0;
        if (b instanceof class_2533) return (kinds & CrimeProtocol.KIND_TRAPDOOR) != 0;
        if (b instanceof class_2349) return (kinds & CrimeProtocol.KIND_FENCE_GATE) != 0;
        if (b instanceof class_2281) return (kinds & CrimeProtocol.KIND_CHEST) != 0;
        if (b instanceof class_3708) return (kinds & CrimeProtocol.KIND_BARREL) != 0;
        if (b instanceof class_2480) return (kinds & CrimeProtocol.KIND_SHULKER) != 0;
        // Any other block is never lockable, whatever bits are set.
        return false;
    }
}
