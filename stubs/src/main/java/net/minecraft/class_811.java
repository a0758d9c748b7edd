// Stand-in for Minecraft's ModelTransformationMode (class_811); only named in a signature.
package net.minecraft;

public enum class_811 { field_4315 }
