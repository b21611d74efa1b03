package com.daldalix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import com.daldalix.Game;
import com.google.gson.JsonParser;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J4 Config button in the mods list, J5 settings screen, J6 Save / Reset / Cancel / Esc. */
class SettingsScreenTest {
    // Layout in the 640 x 360 window: entries' switches and sliders on the left panel, the preview's centre
    private static final int SWITCH_X = 210, SLIDER_X = 102, SLIDER_W = 88;
    private Screen modsList;

    @BeforeEach
    void openFromTheModsList() throws Exception {
        Game.join();
        ConfigScreen.zhCN = false;
        modsList = new Screen(Component.m_237113_("Mods")) { };
        Game.mc.m_91152_(modsList);
        ConfigScreenHandler.ConfigScreenFactory factory =
                ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        Game.mc.m_91152_(factory.screenFunction().apply(Game.mc, modsList));
        assertInstanceOf(ConfigScreen.class, Game.mc.f_91080_);
    }

    private static GuiGraphics.Text text(String label) {
        return Game.frame().texts.stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow();
    }

    private static void click(double x, double y) {
        Game.mc.f_91080_.m_6375_(x, y, 0);
        Game.mc.f_91080_.m_6348_(x, y, 0);
    }

    private static void clickText(String label) {
        GuiGraphics.Text t = text(label);
        click(t.x() + 1, t.y() + 1);
    }

    /** Clicks a slider's row at this share of its track. */
    private static void slide(String label, double share) {
        click(SLIDER_X + share * SLIDER_W, text(label).y());
    }

    private static float savedScale() throws Exception {
        return JsonParser.parseString(Files.readString(Game.CONFIG)).getAsJsonObject().get("globalScale").getAsFloat();
    }

    @Test
    void resetThenEditThenSaveKeepsTheEdit() throws Exception {
        DaldaLixConfig.get().damageInnerRadius = 40;
        clickText("Reset");
        assertEquals(28, DaldaLixConfig.get().damageInnerRadius);
        slide("Global Scale", 0.6);
        clickText("Save");
        assertSame(modsList, Game.mc.f_91080_);
        assertEquals(2.0f, savedScale(), 0.01f);
        assertEquals(2.0f, DaldaLixConfig.get().globalScale, 0.01f);
    }
}
