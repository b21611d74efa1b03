// Stand-in for Minecraft 1.20.1's BufferBuilder: keeps the vertices built (position after the matrix, and colour).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, int r, int g, int b, int a) { }

    private List<Vertex> vertices = new ArrayList<>();
    private final Vector3f pos = new Vector3f();
    private final int[] color = new int[4];

    /**
     * Ignores the mode and format and starts a fresh list even while a build is running, where
     * Minecraft throws "Already building!".
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { vertices = new ArrayList<>(); }

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        matrix.transformPosition(x, y, z, pos);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        color[0] = r; color[1] = g; color[2] = b; color[3] = a;
        return this;
    }

    @Override
    public void m_5752_() { vertices.add(new Vertex(pos.x, pos.y, color[0], color[1], color[2], color[3])); }

    public RenderedBuffer m_231175_() {
        RenderedBuffer built = new RenderedBuffer(vertices);
        vertices = new ArrayList<>();
        return built;
    }

    public record RenderedBuffer(List<Vertex> vertices) { }
}
