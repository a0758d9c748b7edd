// Stand-in for Minecraft's JsonHelper (class_3518): typed reads of a JSON object's members, with defaults.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class class_3518 {
    private class_3518() {}

    /**
     * Only checks for a primitive, so a numeric string such as "5" reads as 5 here, where the game
     * requires a JSON number for ints and doubles.
     */
    private static JsonElement member(JsonObject o, String key, boolean primitive) {
        JsonElement e = o.get(key);
        if (primitive && !e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a value, was " + e);
        return e;
    }

    public static JsonObject method_15281(JsonObject o, String key, JsonObject fallback) {
        if (!o.has(key)) return fallback;
        JsonElement e = o.get(key);
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + e);
        return e.getAsJsonObject();
    }

    public static boolean method_15264(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray();
    }

    public static JsonArray method_15261(JsonObject o, String key) {
        if (!method_15264(o, key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonArray");
        return o.getAsJsonArray(key);
    }

    public static JsonArray method_15292(JsonObject o, String key, JsonArray fallback) {
        return o.has(key) ? method_15261(o, key) : fallback;
    }

    public static int method_15282(JsonObject o, String key, int fallback) {
        return o.has(key) ? member(o, key, true).getAsInt() : fallback;
    }

    public static double method_34915(JsonObject o, String key, double fallback) {
        return o.has(key) ? member(o, key, true).getAsDouble() : fallback;
    }

    public static String method_15253(JsonObject o, String key, String fallback) {
        return o.has(key) ? member(o, key, true).getAsString() : fallback;
    }
}
