// Stand-in for Minecraft 1.20.1's VertexConsumer: takes vertices of position and colour.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    void m_5752_();
}
