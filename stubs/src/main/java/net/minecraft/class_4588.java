// Stand-in for Minecraft's VertexConsumer (class_4588): only vertices are kept, as a count.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(new Vector3f(x, y, z));
        return method_22912(v.x, v.y, v.z);
    }

    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    default class_4588 method_1336(int r, int g, int b, int a) { return this; }

    default class_4588 method_39415(int argb) { return this; }

    default class_4588 method_22913(float u, float v) { return this; }

    default class_4588 method_22922(int overlay) { return this; }

    default class_4588 method_60803(int light) { return this; }

    default class_4588 method_22914(float x, float y, float z) { return this; }

    /**
     * Ignores the entry's normal matrix, which the game applies to the normal.
     */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22914(x, y, z);
    }
}
