// Stand-in for Minecraft's BlockHalf (class_2760).
package net.minecraft;

public enum class_2760 {
    field_12617("bottom"),
    field_12619("top");

    private final String name;

    class_2760(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
