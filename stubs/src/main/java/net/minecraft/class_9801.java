// Stand-in for Minecraft's BuiltBuffer (class_9801): the vertices of one finished batch.
package net.minecraft;

public record class_9801(int vertices) {
}
