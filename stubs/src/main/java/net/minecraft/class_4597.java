// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and its Immediate (class_4598): each
// layer's vertices are counted and drawn (reported as quads of the frame) when the layer is flushed.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private final Map<class_1921, int[]> pending = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            int[] count = pending.computeIfAbsent(layer, l -> new int[1]);
            return new class_4588() {
                @Override
                public class_4588 method_22912(float x, float y, float z) {
                    count[0]++;
                    return this;
                }
            };
        }

        public void method_22994(class_1921 layer) {
            int[] count = pending.remove(layer);
            if (count != null && count[0] >= 4) class_310.count("world " + layer, count[0] / 4);
        }
    }
}
