// Stand-in for Minecraft 1.20.1's GuiGraphics: keeps the rectangles, strings and textures drawn; nothing is shown.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) { }

    public final List<int[]> fills = new ArrayList<>(); // {x1, y1, x2, y2, argb}
    public final List<Text> texts = new ArrayList<>();
    public final List<ResourceLocation> blits = new ArrayList<>();
    public int[] scissor;

    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(MultiBufferSource.BufferSource bufferSource) { this.bufferSource = bufferSource; }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { fills.add(new int[]{x1, y1, x2, y2, argb}); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }

    /**
     * Keeps only the latest rectangle, unlike Minecraft, which pushes it onto a stack and
     * intersects it with the enclosing one; disabling here clears it rather than popping one.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) { scissor = new int[]{x1, y1, x2, y2}; }

    public void m_280618_() { scissor = null; }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blits.add(texture);
    }

    public PoseStack m_280168_() { return pose; }

    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }
}
