// Stand-in for Minecraft's SequencedPacketCreator (class_7204).
package net.minecraft;

public interface class_7204 {
    Object predict(int sequence);
}
