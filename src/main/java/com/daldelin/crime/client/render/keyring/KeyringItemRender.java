/*
 * Writes the quads of a KeyringMesh mesh into a vertex consumer. emit walks each packed quad,
 * turns its shade into a grey vertex color, rotates its normal by the pose, and hands four corners
 * to vertex, which moves each corner by the current pose matrix. tryRender returns false, so the
 * vanilla model draws the item. invalidate resets the disabled flag and calls KeyringMesh.clear().
 */
package com.daldelin.crime.client.render.keyring;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Рендер связки в руке по мешу {@link KeyringMesh}. Сейчас выключен:
 * {@link #tryRender} всегда возвращает {@code false}, и предмет рисуется
 * ванильной моделью.
 */
public final class KeyringItemRender {
    /** Выключатель геометрии меша; сейчас выключен. */
    private static final boolean MOD_GEOMETRY = false;
    /**
     * 0.0625 is 1/16; every mesh z coordinate is multiplied by it, so a z of 1 ends up 0.0625 deep
     * before the pose transform.
     */
    private static final float THICKNESS = 0.0625f;
    private static boolean disabled;

    private KeyringItemRender() {}

    /**
     * @return всегда {@code false} — стек нетронут, предмет дорисует
     *         ванильная модель.
     */
    public static boolean tryRender(class_1799 stack, class_811 mode, boolean leftHanded,
                                    class_4587 matrices, class_4597 vcp, int light, int overlay,
                                    class_1087 model) {
        return false;
    }

    private static void emit(class_4587 matrices, class_4588 vc, KeyringMesh.Mesh mesh, int light, int overlay) {
        class_4587.class_4665 entry = matrices.method_23760();
        Matrix4f pos = entry.method_23761();
        Matrix3f norm = new Matrix3f(entry.method_23762());
        float[] q = mesh.quads;
        // Offsets inside one quad's floats where the UV rectangle, shade and normal start; the
        // first 12 floats are the four xyz corners read below.
        int uv = KeyringMesh.offUv();
        int sh = KeyringMesh.offShade();
        int nm = KeyringMesh.offNormal();
        // Scratch vectors are reused for every vertex and normal instead of allocating per vertex.
        Vector4f p = new Vector4f();
        Vector3f n = new Vector3f();
        for (int k = 0; k < mesh.quadCount; k++) {
            // Start of quad k in the flat array; for example k = 2 begins at 2 * FLOATS_PER_QUAD.
            int o = k * KeyringMesh.FLOATS_PER_QUAD;
            // Оттенок грани → серый цвет вершины.
            float shade = q[o + sh];
            // A shade of 0.5 gives (int) 127.5 = 127, so the vertex color is 0xFF7F7F7F, opaque
            // grey, with the same value in all three channels.
            int c = (int) (shade * 255f) & 0xFF;
            int argb = 0xFF000000 | (c << 16) | (c << 8) | c;
            // The normal is rotated by the pose's normal matrix and then normalized, since scaling
            // in the pose would change its length.
            n.set(q[o + nm], q[o + nm + 1], q[o + nm + 2]).mul(norm).normalize();
            float u0 = q[o + uv], v0 = q[o + uv + 1], u1 = q[o + uv + 2], v1 = q[o + uv + 3];
            // Четыре вершины квада; z масштабируется на толщину.
            vertex(vc, pos, p, q[o], q[o + 1], q[o + 2] * THICKNESS, argb, u0, v0, overlay, light, n);
            vertex(vc, pos, p, q[o + 3], q[o + 4], q[o + 5] * THICKNESS, argb, u1, v0, overlay, light, n);
            vertex(vc, pos, p, q[o + 6], q[o + 7], q[o + 8] * THICKNESS, argb, u1, v1, overlay, light, n);
            vertex(vc, pos, p, q[o + 9], q[o + 10], q[o + 11] * THICKNESS, argb, u0, v1, overlay, light, n);
        }
    }

    private static void vertex(class_4588 vc, Matrix4f pos, Vector4f tmp,
                               float x, float y, float z, int argb, float u, float v,
                               int overlay, int light, Vector3f n) {
        // w is set to 1 so the pose matrix's translation applies to the corner as well as its
        // rotation and scale.
        tmp.set(x, y, z, 1f).mul(pos);
        vc.method_22912(tmp.x(), tmp.y(), tmp.z())
                .method_39415(argb)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(n.x(), n.y(), n.z());
    }

    public static void invalidate() {
        disabled = false;
        KeyringMesh.clear();
    }
}
