// Stand-in for Minecraft's TextRenderer (class_327): 6 pixels a character, formatting codes take none.
package net.minecraft;

public class class_327 {
    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    public int method_1727(String text) {
        return strip(text).length() * 6;
    }
}
