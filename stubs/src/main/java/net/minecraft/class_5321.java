// Stand-in for Minecraft's RegistryKey (class_5321): equal when registry and value id are equal.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
}
