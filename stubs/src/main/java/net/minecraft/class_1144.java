// Stand-in for Minecraft's SoundManager (class_1144): a played sound is reported.
package net.minecraft;

import java.util.Locale;

public class class_1144 {
    public void method_4873(class_1109 sound) {
        class_310.report(String.format(Locale.ROOT, "sound %s pitch %.2f volume %.2f", sound.sound(), sound.pitch(), sound.volume()));
    }
}
