// Stand-in for Minecraft's ClientPlayerEntity (class_746).
package net.minecraft;

public class class_746 extends class_1309 {
    public boolean spectator, sneaking;
    public class_243 eye = new class_243(0.5, 65.62, 0.5);

    public boolean method_7325() { return spectator; }

    public boolean method_5715() { return sneaking; }

    /**
     * Returns the set field, not position plus eye height as the game does.
     */
    public class_243 method_33571() { return eye; }
}
