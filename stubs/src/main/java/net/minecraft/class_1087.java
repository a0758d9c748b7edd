// Stand-in for Minecraft's BakedModel (class_1087); only named in a signature.
package net.minecraft;

public interface class_1087 {
}
