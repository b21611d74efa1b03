/*
 * Drives the mod's settings screen through a test game. Before each test it joins the game, shows
 * a blank parent screen, and opens the settings in English through the Forge config factory with
 * that parent. Helpers render a frame at mouse (0, 0) to read the drawn labels and where they are.
 * Other helpers send presses, releases, drags and wheel turns straight to the open screen. Checks
 * read the live DaldaLixConfig, the saved config file and the vertices that reach BufferUploader,
 * so edits are seen both as they happen and after Save, Reset, Cancel or Esc.
 */
package com.daldalix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.DoubleStream;

import com.daldalix.Game;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.google.gson.JsonParser;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J4 Config button in the mods list, J5 settings screen, J6 Save / Reset / Cancel / Esc. */
class SettingsScreenTest {
    // Layout in the 640 x 360 window: entries' switches and sliders on the left panel, the preview's centre
    private static final int SWITCH_X = 210, SLIDER_X = 102, SLIDER_W = 88;
    /**
     * The screen shown before the settings; Save, Cancel and Esc are expected to return to it.
     */
    private Screen modsList;

    @BeforeEach
    void openFromTheModsList() throws Exception {
        Game.join();
        // The flag is static and outlives a test, so it is set again each time; false gives the
        // English labels the tests look for.
        ConfigScreen.zhCN = false;
        modsList = new Screen(Component.m_237113_("Mods")) { };
        Game.mc.m_91152_(modsList);
        open();
    }

    private void open() {
        ConfigScreenHandler.ConfigScreenFactory factory =
                ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        // The factory takes the current screen as the parent, so open() must run while the wanted
        // parent is shown.
        Game.mc.m_91152_(factory.screenFunction().apply(Game.mc, Game.mc.f_91080_));
        assertInstanceOf(ConfigScreen.class, Game.mc.f_91080_);
    }

    private static List<String> texts() {
        return Game.frame(0, 0).texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** The label drawn last (on top) with this text. */
    private static GuiGraphics.Text text(String label) {
        // Keeping the last match matters where a label repeats, such as Cancel under the open
        // colour picker: the dialog's copy, drawn later, is the one clicked.
        return Game.frame(0, 0).texts.stream().filter(t -> t.text().equals(label)).reduce((a, b) -> b).orElseThrow();
    }

    private static void click(double x, double y) {
        Screen screen = Game.mc.f_91080_;
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    private static void clickText(String label) {
        GuiGraphics.Text t = text(label);
        // One pixel in from the label's top-left corner, so the point falls inside the label.
        click(t.x() + 1, t.y() + 1);
    }

    /** Clicks a slider's row at this share of its track. */
    private static void slide(String label, double share) {
        // x runs from 102 at share 0 to 190 at share 1, so share 0.6 gives 102 + 52.8 = 154.8.
        // Shares outside 0..1 land off the track, which tests clamping.
        click(SLIDER_X + share * SLIDER_W, text(label).y());
    }

    private static void drag(double x0, double y0, double x1, double y1) {
        Screen screen = Game.mc.f_91080_;
        screen.m_6375_(x0, y0, 0);
        screen.m_7979_(x1, y1, 0, x1 - x0, y1 - y0);
        screen.m_6348_(x1, y1, 0);
    }

    /** Distances from the preview's centre of the vertices that it draws in this colour. */
    private static DoubleStream previewed(int r, int g, int b) {
        Game.frame(0, 0);
        // (444, 180) is the preview's centre; a vertex counts only if its r, g and b all match,
        // whatever its alpha.
        return BufferUploader.drawn.stream().flatMap(d -> d.vertices().stream())
                .filter(v -> v.r() == r && v.g() == g && v.b() == b).mapToDouble(v -> Math.hypot(v.x() - 444, v.y() - 180));
    }

    private static float savedScale() throws Exception {
        // Reads the file that Save wrote, not the in-memory config, so the check proves the value
        // reached disk.
        return JsonParser.parseString(Files.readString(Game.CONFIG)).getAsJsonObject().get("globalScale").getAsFloat();
    }

    @Test
    void resetThenEditThenSaveKeepsTheEdit() throws Exception {
        DaldaLixConfig.get().damageInnerRadius = 40;
        clickText("Reset");
        // 28 is the default that Reset restores.
        assertEquals(28, DaldaLixConfig.get().damageInnerRadius);
        slide("Global Scale", 0.6);
        clickText("Save");
        assertSame(modsList, Game.mc.f_91080_);
        // 0.6 of the track gives 2.0, and the full track gives 3.0 in another test, which fits a
        // linear range from 0.5 to 3.0.
        assertEquals(2.0f, savedScale(), 0.01f);
        assertEquals(2.0f, DaldaLixConfig.get().globalScale, 0.01f);
    }

    @Test
    void homeKeyOpensTheSettingsOnlyWhilePlaying() {
        KeyMapping key = KeyMapping.ALL.get(0);
        // Relies on the mod's key being the first binding registered.
        assertEquals("key.daldalix.config", key.name);
        assertEquals(GLFW.GLFW_KEY_HOME, key.key);
        assertEquals("key.categories.daldalix", key.category);
        Screen open = Game.mc.f_91080_;
        // Home must not replace an open screen. The press must also be used up here, or the tick
        // after the screen closes would open the settings and fail the assertNull below.
        KeyMapping.click(GLFW.GLFW_KEY_HOME);
        Game.ticks(1);
        assertSame(open, Game.mc.f_91080_);

        Game.mc.m_91152_(null);
        Game.ticks(1);
        assertNull(Game.mc.f_91080_);
        KeyMapping.click(GLFW.GLFW_KEY_HOME);
        Game.ticks(1);
        assertInstanceOf(ConfigScreen.class, Game.mc.f_91080_);
        clickText("Cancel");
        assertNull(Game.mc.f_91080_);
    }

    @Test
    void cancelAndEscPutBackTheOpeningValues() {
        slide("Global Scale", 1.0);
        // Sliders write the live config at once; only Cancel or Esc puts the opening value back.
        assertEquals(3.0f, DaldaLixConfig.get().globalScale, 0.01f);
        clickText("Cancel");
        assertSame(modsList, Game.mc.f_91080_);
        assertEquals(1.0f, DaldaLixConfig.get().globalScale);

        open();
        slide("Global Scale", 0.0);
        // m_7379_ stands in for Esc here and must undo the edit as Cancel does.
        Game.mc.f_91080_.m_7379_();
        assertSame(modsList, Game.mc.f_91080_);
        assertEquals(1.0f, DaldaLixConfig.get().globalScale);
    }

    @Test
    void languageButtonSwitchesEveryLabel() {
        assertTrue(texts().containsAll(List.of("Global", "Hit", "Alert", "Save", "Reset", "Cancel", "Global Scale")));
        // In English mode, every label except the language button's is plain ASCII.
        assertTrue(texts().stream().filter(t -> !t.equals("中文")).allMatch(t -> t.chars().allMatch(c -> c < 128)));
        clickText("中文");
        assertTrue(texts().containsAll(List.of("全局", "受击环", "警示环", "保存", "重置", "取消", "全局缩放", "EN")));
        assertFalse(texts().contains("Global Scale"));
        clickText("EN");
        assertTrue(texts().contains("Save"));
    }

    @Test
    void tabsTogglesAndSlidersEditTheSettings() {
        clickText("Hit");
        click(SWITCH_X, text("Enabled").y());
        assertFalse(DaldaLixConfig.get().damageDirectionEnabled);
        click(SWITCH_X, text("Enabled").y());
        assertTrue(DaldaLixConfig.get().damageDirectionEnabled);

        // Share -0.04 lands at x 98.48, left of the track, and must clamp to the minimum 10. The
        // drag below ends at x 630, far right, and must clamp to 100.
        slide("Inner Radius", -0.04);
        assertEquals(10, DaldaLixConfig.get().damageInnerRadius);
        int y = text("Inner Radius").y();
        drag(SLIDER_X + SLIDER_W / 2.0, y, 630, y);
        assertEquals(100, DaldaLixConfig.get().damageInnerRadius);
    }

    @Test
    void wheelScrollsALongTab() {
        clickText("Alert");
        assertFalse(texts().contains("Low HP Interval(ms)"));
        // A negative amount scrolls down; the pointer at (100, 200) is over the left panel that
        // holds the entries.
        Game.mc.f_91080_.m_6050_(100, 200, -10);
        assertTrue(texts().contains("Low HP Interval(ms)"));
    }

    @Test
    void colourPickerAppliesOnOkAndDiscardsOnCancelOrOutside() {
        clickText("Hit");
        clickText("Color");
        clickText("OK");
        // cfg is fetched once, so the later checks hold only while the picker writes into this
        // same object rather than replacing it.
        DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
        // OK with nothing picked keeps the starting colour 255, 20, 10.
        assertArrayEquals(new int[]{255, 20, 10}, new int[]{cfg.damageColorR, cfg.damageColorG, cfg.damageColorB});

        // White: the top-left corner of the saturation/brightness square
        double whiteX = 270, whiteY = 102;
        clickText("Color");
        click(whiteX, whiteY);
        clickText("Cancel");
        clickText("Color");
        click(whiteX, whiteY);
        // (5, 5) is outside the dialog: the click must close the picker and drop the pick.
        click(5, 5);
        assertFalse(texts().contains("Choose Color"));
        assertEquals(20, cfg.damageColorG);

        clickText("Color");
        click(whiteX, whiteY);
        clickText("OK");
        assertArrayEquals(new int[]{255, 255, 255}, new int[]{cfg.damageColorR, cfg.damageColorG, cfg.damageColorB});
    }

    @Test
    void previewDrawsTheEnabledRingsAndItsCrosshairMovesTheCentre() {
        int cx = 444, cy = 180; // the middle of the preview panel
        DaldaLixConfig.get().globalScale = 2.0f;
        // At scale 2.0 the damage-colour vertices must lie between 56 and 96, which is 28 and 48
        // doubled. The white ones must lie between 144 × 0.7 = 100.8 and 164 × 1.3 = 213.2. Each
        // bound allows 0.01 of slack.
        assertTrue(previewed(255, 20, 10).allMatch(d -> d >= 56 - 0.01 && d <= 96 + 0.01));
        assertTrue(previewed(255, 255, 255).allMatch(d -> d >= 144 * 0.7 - 0.01 && d <= 164 * 1.3 + 0.01));
        // allMatch is true on an empty stream, so this count stops the two checks above from
        // passing with nothing drawn.
        assertTrue(previewed(255, 20, 10).count() > 0 && previewed(255, 255, 255).count() > 0);
        DaldaLixConfig.get().damageDirectionEnabled = false;
        assertEquals(0, previewed(255, 20, 10).count());

        // Dragging from the centre by (+20, -10) must move the offsets by the same numbers, one
        // unit per GUI pixel.
        drag(cx, cy, cx + 20, cy - 10);
        assertEquals(20, DaldaLixConfig.get().centerOffsetX);
        assertEquals(-10, DaldaLixConfig.get().centerOffsetY);
    }
}
