// Stand-in for Minecraft's RenderTickCounter (class_9779): the stand-in draws one frame per tick, on the tick.
package net.minecraft;

public class class_9779 {
    public float method_60637(boolean ignoreFreeze) { return 0f; }
}
