// Stand-in for Minecraft's WorldChunk (class_2818).
package net.minecraft;

public record class_2818(class_1937 world, class_1923 pos) {
    public class_1923 method_12004() { return pos; }
}
