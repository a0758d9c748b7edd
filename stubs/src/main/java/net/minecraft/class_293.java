// Stand-in for Minecraft's VertexFormat (class_293) and its DrawMode (class_5596).
package net.minecraft;

public record class_293(String name) {
    public enum class_5596 { field_27382 }
}
