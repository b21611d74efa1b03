// Stand-in for Minecraft 1.20.1's MultiBufferSource: a buffer a render type, drawn when the frame ends.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) { return builders.computeIfAbsent(type, t -> new BufferBuilder()); }

        /** Draws every buffer built during the frame. */
        public void endBatch() {
            for (BufferBuilder builder : builders.values()) BufferUploader.m_231202_(builder.m_231175_());
            builders.clear();
        }
    }
}
