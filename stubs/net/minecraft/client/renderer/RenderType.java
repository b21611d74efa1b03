// Stand-in for Minecraft 1.20.1's RenderType: a named way of drawing.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType GUI = new RenderType("gui");
    public final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType m_285907_() { return GUI; }
}
