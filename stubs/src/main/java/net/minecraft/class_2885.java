// Stand-in for Minecraft's PlayerInteractBlockC2SPacket (class_2885).
package net.minecraft;

public record class_2885(class_1268 hand, class_3965 hit, int sequence) {
    @Override
    public String toString() {
        return "interact " + hand + " " + hit.method_17777() + " " + hit.method_17780() + " seq=" + sequence;
    }
}
