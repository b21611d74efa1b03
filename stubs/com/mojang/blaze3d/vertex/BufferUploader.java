// Stand-in for Minecraft 1.20.1's BufferUploader: "draws" a built buffer by keeping it, vertices and all, in a list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    public static final List<BufferBuilder.RenderedBuffer> drawn = new ArrayList<>();

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { drawn.add(buffer); }
}
