// Stand-in for Minecraft 1.20.1's Screen: size, font, widgets, and the base input handling.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    public final Component title;
    public Minecraft f_96541_;
    public int f_96543_, f_96544_;
    public Font f_96547_;
    private final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    /** Opened by Minecraft.m_91152_: takes the game, its font and the GUI-scaled size, then lays out anew. */
    public void open(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.font;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() { }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Button widget : widgets) widget.render(g, f_96547_);
    }

    /**
     * Unlike Minecraft, a press here neither focuses the button nor marks the screen as dragging.
     */
    public boolean m_6375_(double x, double y, int button) {
        if (button != 0) return false;
        for (Button widget : List.copyOf(widgets)) {
            if (widget.isMouseOver(x, y)) {
                widget.press();
                return true;
            }
        }
        return false;
    }

    /**
     * Drag, release and scroll always return false in this stub, where Minecraft passes them on to
     * the focused or hovered child.
     */
    public boolean m_7979_(double x, double y, int button, double dragX, double dragY) { return false; }

    public boolean m_6348_(double x, double y, int button) { return false; }

    public boolean m_6050_(double x, double y, double delta) { return false; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    protected <T extends Button> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169413_() { widgets.clear(); }
}
