/*
 * Builds a two-pane settings screen. The left panel holds tabbed, scrollable rows of toggles,
 * sliders and colour swatches, each bound through getter/setter lambdas to the shared
 * DaldaLixConfig.ConfigData. The right panel animates sample arcs from the current values. Each
 * tab refills the entries list, which drawing (m_88315_) and click handling (m_6375_) both walk
 * with the same row heights and scroll offset, so their geometry must stay in step. Edits go
 * straight into cfg: Cancel and m_7379_ copy back a snapshot taken in the constructor, while Save
 * calls DaldaLixConfig.save(). A modal HSB colour picker, opened from a colour row, takes every
 * left click, drag and scroll until it closes.
 */
package com.daldalix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.joml.Matrix4f;

public class ConfigScreen extends Screen {

    /**
     * Drawn over the whole screen with the shader colour set to black at 0.3 alpha; the colour is
     * reset to white right after so later draws are not tinted.
     */
    private static final ResourceLocation VIGNETTE = new ResourceLocation("minecraft", "textures/misc/vignette.png");
    // Chinese as default
    static boolean zhCN = true;

    /**
     * Every label stores both languages and picks one at call time, so flipping zhCN changes text
     * on the next frame. Because zhCN is static, the choice is shared by all instances of this
     * screen.
     */
    static String t(String zh, String en) { return zhCN ? zh : en; }

    /**
     * Screen shown again by Save, Cancel and m_7379_.
     */
    private final Screen parent;
    /**
     * Not final because Reset rebinds it. The entry lambdas read this field each time they run
     * rather than capturing the object, so after a rebind they act on the new object.
     */
    private DaldaLixConfig.ConfigData cfg;
    /**
     * Snapshot of cfg taken once in the constructor; Cancel and m_7379_ copy it back into cfg to
     * undo every live edit.
     */
    private final DaldaLixConfig.ConfigData backup;

    // ── Tab / scroll state ────────────────────────────────────────────────────
    private int activeTab = 0;        // 0=Global 1=Red 2=White
    /**
     * Pixels by which the row list is shifted up; clamped to 0..maxScroll every frame and on each
     * wheel step.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed in m_88315_ from the total row height, so it stays 0 until the first frame is
     * drawn and wheel scrolling before then has no effect.
     */
    private int maxScroll = 0;

    // ── Layout ────────────────────────────────────────────────────────────────
    private long openTime;
    /**
     * Set in m_7856_ and read by drawing, hit testing and updateSlider.
     */
    private int px, py, panelW, panelH;         // control panel position & size
    /**
     * Assigned during each draw, so the crosshair click and drag code uses the values from the
     * last frame (all zero before the first frame).
     */
    private int previewX, previewY, previewW, previewH; // preview panel

    // ── Interaction state ─────────────────────────────────────────────────────
    private boolean draggingCenter = false;
    /**
     * Index into entries of the slider being dragged, or -1; m_6348_ clears it on release.
     */
    private int activeSliderIdx = -1;

    /**
     * While true, the picker overlay is drawn last and captures left clicks, drags and wheel
     * events.
     */
    private boolean cpOpen = false;
    /**
     * Picker colour in HSB form, each part in 0..1; hue is capped at 0.999 when set from the bar.
     */
    private float cpHue, cpSat, cpVal;
    /**
     * Top-left of the picker dialog, written while drawing it and read by handleCPClick, so hit
     * tests match the last drawn position.
     */
    private int cpX, cpY;
    /**
     * Side of the saturation/value square, height of the hue bar, and the gap between picker
     * parts, all in pixels.
     */
    private static final int CP_SIZE = 100, CP_HUE_H = 14, CP_PAD = 8;
    /**
     * Set by a press in the square or the hue bar; m_7979_ uses them to keep updating as the mouse
     * moves, even outside those areas.
     */
    private boolean draggingSV = false, draggingHueBar = false;
    /**
     * Setter of the colour row that opened the picker; OK passes it a fresh int[]{r,g,b}.
     */
    private Consumer<int[]> cpSetRGB;

    // ── Flat entry list for current tab ───────────────────────────────────────
    private final List<Object[]> entries = new ArrayList<>();

    /**
     * Binds the screen to the live config and snapshots it so Cancel can restore it.
     */
    public ConfigScreen(Screen parent) {
        // Fixed title text, not translated by t().
        super(Component.m_237113_("DaldaLix"));
        this.parent = parent;
        this.cfg = DaldaLixConfig.get();
        // A separate ConfigData instance, so later edits to cfg leave the snapshot untouched.
        this.backup = new DaldaLixConfig.ConfigData();
        copyFields(cfg, backup);
    }

    @Override
    protected void m_7856_() {
        // Start time for the preview's pulsing animation.
        openTime = System.currentTimeMillis();
        scrollOffset = 0;

        // Panel width is three eighths of f_96543_, capped at 260: 480 gives 180, while 800 gives
        // 300 and is capped to 260.
        panelW = Math.min(260, (f_96543_ * 3) / 8);
        // Leaves a 6-pixel margin above and below, matching px and py.
        panelH = f_96544_ - 12;
        px = 6;
        py = 6;

        // Rows are filled before the buttons are placed; addButtons depends on panelW and panelH
        // set just above.
        buildEntries();
        addButtons();
    }

    /**
     * Places Save, Reset and Cancel as three equal buttons centred under the panel. With panelW
     * 260: (260-16-8)/3 = 78, capped to 60, and bx = px + (260-180-8)/2 = px+36.
     */
    private void addButtons() {
        int gap = 4, bW = Math.min(60, (panelW - 16 - gap * 2) / 3);
        // Button row sits 24 pixels above the panel bottom, which lies inside the 30 pixels the
        // row list leaves free.
        int bbY = Math.min(py + panelH - 24, f_96544_ - 24);
        int bx = px + (panelW - bW * 3 - gap * 2) / 2;

        // Persists whatever cfg now holds, then returns to the parent screen.
        m_142416_(Button.m_253074_(Component.m_237113_(t("保存", "Save")), b -> {
            DaldaLixConfig.save();
            f_96541_.m_91152_(parent);
        }).m_252794_(bx, bbY).m_253046_(bW, 20).m_253136_());

        // After reset, cfg is fetched again and the rows are rebuilt, so both the lambdas and the
        // displayed values follow what get() now returns.
        m_142416_(Button.m_253074_(Component.m_237113_(t("重置", "Reset")), b -> {
            DaldaLixConfig.reset();
            cfg = DaldaLixConfig.get();
            buildEntries();
        }).m_252794_(bx + bW + gap, bbY).m_253046_(bW, 20).m_253136_());

        // Copies the snapshot back field by field, undoing every change made since the screen was
        // built.
        m_142416_(Button.m_253074_(Component.m_237113_(t("取消", "Cancel")), b -> {
            copyFields(backup, cfg);
            f_96541_.m_91152_(parent);
        }).m_252794_(bx + (bW + gap) * 2, bbY).m_253046_(bW, 20).m_253136_());
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  ENTRY SYSTEM — each setting is one entry in the scrollable list
    // ══════════════════════════════════════════════════════════════════════════

    private Object[] section(String zh, String en) { return new Object[]{"section", zh, en}; }

    /**
     * Entry layout: [type, zh, en, getter, setter]; renderEntry and handleEntryClick read indices
     * 3 and 4.
     */
    private Object[] toggle(String zh, String en,
                             Supplier<Boolean> getter, Consumer<Boolean> setter) {
        return new Object[]{"toggle", zh, en, getter, setter};
    }

    /**
     * Entry layout: [type, zh, en, min, max, getter, setter, format]. Min and max are boxed as
     * Float, which is what the (float) casts in renderEntry and updateSlider unbox.
     */
    private Object[] slider(String zh, String en, float min, float max,
                             Supplier<Float> getter, Consumer<Float> setter, String format) {
        return new Object[]{"slider", zh, en, min, max, getter, setter, format};
    }

    /**
     * Entry layout: [type, zh, en, getter, setter]; the getter returns three ints in 0..255 and
     * the setter receives the same shape.
     */
    private Object[] color(String zh, String en,
                            Supplier<int[]> getter, Consumer<int[]> setter) {
        return new Object[]{"color", zh, en, getter, setter};
    }

    /**
     * Row heights: section 22, color 24, others 20. They are shared by drawing, scroll-height
     * totals and click hit testing, so a change applies to all three.
     */
    private int entryH(Object[] e) {
        return "section".equals(e[0]) ? 22 : "color".equals(e[0]) ? 24 : 20;
    }

    private String eLabel(Object[] e) { return t((String) e[1], (String) e[2]); }

    /**
     * Refills the list for activeTab. An index outside 0..2 leaves the list empty, and the screen
     * then shows no rows.
     */
    private void buildEntries() {
        entries.clear();
        switch (activeTab) {
            case 0 -> buildGlobal();
            case 1 -> buildRed();
            case 2 -> buildWhite();
            default -> { }
        }
    }

    /**
     * Integer config fields are edited through float sliders whose setters round, for example a
     * drag to 12.6 stores 13.
     */
    private void buildGlobal() {
        entries.add(section("全局设置", "Global Settings"));
        entries.add(toggle("启用模组", "Mod Enabled",
                () -> cfg.enabled, v -> cfg.enabled = v));
        entries.add(slider("全局缩放", "Global Scale", 0.5f, 3.0f,
                () -> cfg.globalScale, v -> cfg.globalScale = v, "%.1fx"));
        // Also changed by dragging the crosshair in the preview.
        entries.add(slider("中心偏移 X", "Center X", -300, 300,
                () -> (float) cfg.centerOffsetX, v -> cfg.centerOffsetX = Math.round(v), "%+.0f"));
        entries.add(slider("中心偏移 Y", "Center Y", -300, 300,
                () -> (float) cfg.centerOffsetY, v -> cfg.centerOffsetY = Math.round(v), "%+.0f"));
    }

    /**
     * Tab 1: hit-ring layout and colour, then which damage types are detected.
     */
    private void buildRed() {
        entries.add(section("受击方向 (受击环)", "Damage Direction (Hit Ring)"));
        entries.add(toggle("启用", "Enabled",
                () -> cfg.damageDirectionEnabled, v -> cfg.damageDirectionEnabled = v));
        entries.add(slider("内径", "Inner Radius", 10, 100,
                () -> (float) cfg.damageInnerRadius, v -> cfg.damageInnerRadius = Math.round(v), "%.0f"));
        entries.add(slider("外径", "Outer Radius", 20, 150,
                () -> (float) cfg.damageOuterRadius, v -> cfg.damageOuterRadius = Math.round(v), "%.0f"));
        entries.add(slider("最小弧度", "Min Arc", 5, 90,
                () -> cfg.damageMinArcDeg, v -> cfg.damageMinArcDeg = v, "%.0f°"));
        entries.add(slider("最大弧度", "Max Arc", 20, 180,
                () -> cfg.damageMaxArcDeg, v -> cfg.damageMaxArcDeg = v, "%.0f°"));
        entries.add(slider("持续时间(ms)", "Duration(ms)", 200, 3000,
                () -> (float) cfg.damageDurationMs, v -> cfg.damageDurationMs = Math.round(v), "%.0f"));
        entries.add(slider("透明度", "Alpha", 0.1f, 1.0f,
                () -> cfg.damageBaseAlpha, v -> cfg.damageBaseAlpha = v, "%.2f"));
        // The getter builds a new array on each call, so writes to it do not reach cfg; only the
        // setter does.
        entries.add(color("颜色", "Color",
                () -> new int[]{cfg.damageColorR, cfg.damageColorG, cfg.damageColorB},
                c -> { cfg.damageColorR = c[0]; cfg.damageColorG = c[1]; cfg.damageColorB = c[2]; }));
        entries.add(slider("偏移 X", "Offset X", -100, 100,
                () -> (float) cfg.damageOffsetX, v -> cfg.damageOffsetX = Math.round(v), "%+.0f"));
        entries.add(slider("偏移 Y", "Offset Y", -100, 100,
                () -> (float) cfg.damageOffsetY, v -> cfg.damageOffsetY = Math.round(v), "%+.0f"));
        entries.add(section("伤害源过滤", "Damage Source Filter"));
        entries.add(toggle("摔落伤害", "Fall Damage",
                () -> cfg.detectFallDamage, v -> cfg.detectFallDamage = v));
        entries.add(toggle("火焰/岩浆", "Fire/Lava",
                () -> cfg.detectFireDamage, v -> cfg.detectFireDamage = v));
        entries.add(toggle("爆炸伤害", "Explosion",
                () -> cfg.detectExplosionDamage, v -> cfg.detectExplosionDamage = v));
        entries.add(toggle("其他环境伤害", "Other Env.",
                () -> cfg.detectOtherEnvDamage, v -> cfg.detectOtherEnvDamage = v));
    }

    /**
     * Tab 2: alert-ring look, then the extra events that also trigger it.
     */
    private void buildWhite() {
        entries.add(section("近弹感知 (警示环)", "Near-Miss (Alert Ring)"));
        entries.add(toggle("启用", "Enabled",
                () -> cfg.nearMissEnabled, v -> cfg.nearMissEnabled = v));
        entries.add(slider("最大检测距离", "Max Dist", 2f, 20f,
                () -> (float) cfg.nearMissMaxDist, v -> cfg.nearMissMaxDist = v, "%.1f"));
        entries.add(slider("最小检测距离", "Min Dist", 0.1f, 3f,
                () -> (float) cfg.nearMissMinDist, v -> cfg.nearMissMinDist = v, "%.1f"));
        entries.add(slider("持续时间(ms)", "Duration(ms)", 200, 3000,
                () -> (float) cfg.nearMissDurationMs, v -> cfg.nearMissDurationMs = Math.round(v), "%.0f"));
        entries.add(slider("缩放", "Scale", 0.5f, 3f,
                () -> cfg.nearMissBaseScale, v -> cfg.nearMissBaseScale = v, "%.1fx"));
        entries.add(slider("外层透明度", "Outer Alpha", 0.1f, 1f,
                () -> cfg.nearMissAlphaOuter, v -> cfg.nearMissAlphaOuter = v, "%.2f"));
        entries.add(slider("内层透明度", "Inner Alpha", 0.01f, 0.5f,
                () -> cfg.nearMissAlphaInner, v -> cfg.nearMissAlphaInner = v, "%.2f"));
        entries.add(slider("弧度", "Arc Deg", 5, 90,
                () -> cfg.nearMissArcDeg, v -> cfg.nearMissArcDeg = v, "%.0f°"));
        entries.add(color("颜色", "Color",
                () -> new int[]{cfg.nearMissColorR, cfg.nearMissColorG, cfg.nearMissColorB},
                c -> { cfg.nearMissColorR = c[0]; cfg.nearMissColorG = c[1]; cfg.nearMissColorB = c[2]; }));
        entries.add(slider("偏移 X", "Offset X", -100, 100,
                () -> (float) cfg.nearMissOffsetX, v -> cfg.nearMissOffsetX = Math.round(v), "%+.0f"));
        entries.add(slider("偏移 Y", "Offset Y", -100, 100,
                () -> (float) cfg.nearMissOffsetY, v -> cfg.nearMissOffsetY = Math.round(v), "%+.0f"));
        entries.add(section("额外触发源", "Extra Triggers"));
        entries.add(toggle("任何受伤时提示", "On Any Hurt",
                () -> cfg.nearMissOnAnyHurt, v -> cfg.nearMissOnAnyHurt = v));
        entries.add(toggle("摔落伤害", "Fall Damage",
                () -> cfg.nearMissOnFallDamage, v -> cfg.nearMissOnFallDamage = v));
        entries.add(toggle("火焰/岩浆", "Fire/Lava",
                () -> cfg.nearMissOnFireDamage, v -> cfg.nearMissOnFireDamage = v));
        entries.add(toggle("爆炸伤害", "Explosion",
                () -> cfg.nearMissOnExplosionDamage, v -> cfg.nearMissOnExplosionDamage = v));
        entries.add(toggle("其他环境伤害", "Other Env.",
                () -> cfg.nearMissOnOtherEnvDamage, v -> cfg.nearMissOnOtherEnvDamage = v));
        entries.add(toggle("低生命周期提示", "Low HP Pulse",
                () -> cfg.nearMissOnLowHealth, v -> cfg.nearMissOnLowHealth = v));
        entries.add(slider("低生命间隔(ms)", "Low HP Interval(ms)", 300, 5000,
                () -> (float) cfg.nearMissLowHealthIntervalMs,
                v -> cfg.nearMissLowHealthIntervalMs = Math.round(v), "%.0f"));
    }

    private void buildVignette() {
        entries.add(section("边框", "Border"));
        entries.add(toggle("启用", "Enabled",
                () -> cfg.vignetteEnabled, v -> cfg.vignetteEnabled = v));
        entries.add(slider("血量阈值(%)", "HP Threshold(%)", 5, 100,
                () -> cfg.vignetteThreshold * 100f, v -> cfg.vignetteThreshold = v / 100f, "%.0f%%"));
        entries.add(slider("浓度(透明度)", "Intensity (Alpha)", 0.02f, 1.0f,
                () -> cfg.vignetteMaxAlpha, v -> cfg.vignetteMaxAlpha = v, "%.2f"));
        entries.add(slider("宽度(%)", "Width(%)", 2, 40,
                () -> cfg.vignetteEdgeRatio * 100f, v -> cfg.vignetteEdgeRatio = v / 100f, "%.0f%%"));
        entries.add(toggle("脉冲效果", "Pulse Effect",
                () -> cfg.vignettePulse, v -> cfg.vignettePulse = v));
        entries.add(color("颜色", "Color",
                () -> new int[]{cfg.vignetteColorR, cfg.vignetteColorG, cfg.vignetteColorB},
                c -> { cfg.vignetteColorR = c[0]; cfg.vignetteColorG = c[1]; cfg.vignetteColorB = c[2]; }));
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  RENDERING
    // ══════════════════════════════════════════════════════════════════════════

    private String[] tabLabels() {
        // Three labels, matching activeTab values 0..2; their count sets the tab width in both
        // m_88315_ and m_6375_.
        return zhCN ? new String[]{"全局", "受击环", "警示环"} : new String[]{"Global", "Hit", "Alert"};
    }

    /**
     * Draw order: background, control panel, rows, scrollbar, preview, then super's widgets, then
     * the picker on top. Each frame also refreshes maxScroll and the preview rectangle that input
     * handling relies on.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Opaque black base under everything else.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(0.0f,0.0f,0.0f,0.3f);
        g.m_280163_(VIGNETTE,0,0,0.0f,0.0f,f_96543_,f_96544_,f_96543_,f_96544_);
        RenderSystem.setShaderColor(1.0f,1.0f,1.0f,1.0f);

        // ── Control panel ─────────────────────────────────────────
        g.m_280509_(px, py, px + panelW, py + panelH, 0xEE0E0E18);
        drawBorder(g, px, py, panelW, panelH, 0xFF2A2A3A);

        // Title
        String title = "DaldaLix " + t("设置", "Settings");
        g.m_280056_(f_96547_, title, px + 8, py + 5, 0xFF55FFFF, false);

        // Language toggle button (top-right)
        String langBtn = zhCN ? "EN" : "中文";
        // Language button geometry; m_6375_ repeats the same arithmetic for hit testing, so the
        // two must change together.
        int lbW = f_96547_.m_92895_(langBtn) + 8;
        int lbX = px + panelW - lbW - 6;
        int lbY = py + 3;
        boolean hovL = mx >= lbX && mx < lbX + lbW && my >= lbY && my < lbY + 14;
        g.m_280509_(lbX, lbY, lbX + lbW, lbY + 14, hovL ? 0xFF2A2A40 : 0xFF1A1A30);
        drawBorder(g, lbX, lbY, lbW, 14, hovL ? 0xFF55FFFF : 0xFF3A3A50);
        g.m_280056_(f_96547_, langBtn, lbX + 4, lbY + 3, 0xFFFFFFFF, false);

        // One-pixel divider under the title row.
        g.m_280509_(px + 6, py + 18, px + panelW - 6, py + 19, 0xFF2A2A3A);

        // Tabs
        String[] tabs = tabLabels();
        // Tab width splits the panel width minus margins evenly; with panelW 260 each of the three
        // tabs is (260-16)/3 = 81 pixels.
        int tabY = py + 22, tabH = 16, tabW = (panelW - 16) / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            int tx = px + 8 + i * tabW;
            boolean act = (i == activeTab);
            boolean hov = mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + tabH;
            if (act) {
                g.m_280509_(tx, tabY, tx + tabW, tabY + tabH, 0xFF2A2A40);
                // Two-pixel accent strip along the bottom of the active tab.
                g.m_280509_(tx, tabY + tabH - 2, tx + tabW, tabY + tabH, 0xFF55FFFF);
            } else if (hov) {
                g.m_280509_(tx, tabY, tx + tabW, tabY + tabH, 0xFF1A1A30);
            }
            int tw = f_96547_.m_92895_(tabs[i]);
            g.m_280056_(f_96547_, tabs[i], tx + (tabW - tw) / 2, tabY + 4,
                    act ? 0xFFFFFFFF : hov ? 0xFFCCCCCC : 0xFF888899, false);
        }

        g.m_280509_(px + 6, tabY + tabH, px + panelW - 6, tabY + tabH + 1, 0xFF2A2A3A);

        // Scrollable content area
        int cY = tabY + tabH + 4;
        // Height of the row area after the title, tabs and the 30 pixels kept for buttons. With
        // panelH 228, cY is py+42 and cH = 228-42-30 = 156.
        int cH = panelH - (cY - py) - 30; // leave room for buttons
        int totalH = 0;
        // The White tab sums to 22+20+7*20+24+2*20+22+6*20+20 = 408 pixels, so with cH 156
        // maxScroll becomes 252.
        for (Object[] e : entries) totalH += entryH(e);
        maxScroll = Math.max(0, totalH - cH);
        // Clamps here too because switching tabs or language can shrink the list below the current
        // offset.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        g.m_280588_(px, cY, px + panelW, cY + cH);
        // Row y starts above the area by the scroll offset; rows are laid out top-down by their
        // heights.
        int ey = cY - scrollOffset;
        for (int i = 0; i < entries.size(); i++) {
            Object[] e = entries.get(i);
            int eh = entryH(e);
            // Skips rows entirely outside the visible area, with a 5-pixel allowance on each side.
            if (ey + eh > cY - 5 && ey < cY + cH + 5) {
                // Passes the visible top and bottom so hover effects ignore a mouse over a row
                // part that is scrolled out of view.
                renderEntry(g, e, px + 8, ey, panelW - 18, mx, my, cY, cY + cH);
            }
            ey += eh;
        }
        g.m_280618_();

        // Scrollbar
        if (maxScroll > 0) {
            int sbX = px + panelW - 5, sbW = 3;
            // Thumb size is proportional to the visible share, at least 12 pixels: 156*156/408 =
            // 59 in the example above.
            int thumbH = Math.max(12, cH * cH / totalH);
            // Thumb moves over cH-thumbH pixels in proportion to scrollOffset/maxScroll; maxScroll
            // is above zero here, so the division is defined.
            int thumbY = cY + (int) ((float) scrollOffset / maxScroll * (cH - thumbH));
            g.m_280509_(sbX, cY, sbX + sbW, cY + cH, 0x33FFFFFF);
            g.m_280509_(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0x99FFFFFF);
        }

        // ── Preview panel (right side, full panel height) ──
        previewX = px + panelW + 8;
        previewY = py;  // align with control panel top
        previewW = f_96543_ - previewX - 6;
        previewH = panelH;
        renderPreview(g, mx, my);

        // ── Widgets, then the color picker overlay on top ─────────
        super.m_88315_(g, mx, my, pt);

        if (cpOpen) {
            renderColorPicker(g, mx, my);
        }
    }

    // ── Render a single entry ────────────────────────────────────────
    private void renderEntry(GuiGraphics g, Object[] e,
                              int x, int y, int w, int mx, int my, int clipT, int clipB) {
        // Draws one row at (x, y) with width w; the switch on the type string must match the ones
        // in entryH and handleEntryClick.
        String type = (String) e[0];
        String label = eLabel(e);

        // Row highlight on hover
        if (!"section".equals(type)) {
            int eh = entryH(e);
            boolean rowHov = mx >= x && mx < x + w && my >= y && my < y + eh
                    && my >= clipT && my < clipB;
            if (rowHov) {
                g.m_280509_(x - 2, y, x + w + 2, y + eh, 0x18FFFFFF);
            }
        }

        switch (type) {
            case "section" -> {
                g.m_280509_(x, y + 14, x + w, y + 15, 0xFF2A2A3A);
                g.m_280056_(f_96547_, label, x + 2, y + 4, 0xFF55FFFF, false);
            }
            case "toggle" -> {
                @SuppressWarnings("unchecked")
                Supplier<Boolean> getter = (Supplier<Boolean>) e[3];
                boolean on = getter.get();
                g.m_280056_(f_96547_, label, x + 4, y + 6, 0xFFCCCCDD, false);
                int sw = 32, sh = 14, sx = x + w - sw, sy = y + 3;
                boolean hov = mx >= sx && mx < sx + sw && my >= sy && my < sy + sh && my >= clipT && my < clipB;
                g.m_280509_(sx, sy, sx + sw, sy + sh, on ? 0xFF1A4A1A : 0xFF3A1A1A);
                drawBorder(g, sx, sy, sw, sh, hov ? 0xFF6A6A8A : 0xFF3A3A50);
                // Knob sits at the right end when on and the left end when off.
                int kx = on ? sx + sw - sh : sx;
                g.m_280509_(kx + 2, sy + 2, kx + sh - 2, sy + sh - 2, on ? 0xFF40FF40 : 0xFFFF4040);
            }
            case "slider" -> {
                float min = (float) e[3], max = (float) e[4];
                @SuppressWarnings("unchecked")
                Supplier<Float> getter = (Supplier<Float>) e[5];
                float val = getter.get();
                String fmt = (String) e[7];
                // Maps the value into 0..1 of the track; a stored value outside min..max is drawn
                // pinned to an end.
                float ratio = Math.max(0f, Math.min(1f, (val - min) / (max - min)));

                g.m_280056_(f_96547_, label, x + 4, y + 6, 0xFFCCCCDD, false);

                String vs = String.format(fmt, val);
                int valW = 46;
                // The track takes half of what is left after the 46-pixel value column. With w
                // 242: slW = 98, and the track spans x+98 to x+196.
                int slW = (w - valW) / 2, slH = 6;
                int sx = x + w - valW - slW, sy = y + 7;

                g.m_280509_(sx, sy, sx + slW, sy + slH, 0xFF000000);
                int handleW = 6;
                // The handle travels slW-handleW-2 pixels inside a 1-pixel inset: ratio 0.5 on a
                // 98-pixel track puts it 1+45 = 46 pixels in.
                int hx = sx + 1 + (int) (ratio * (slW - handleW - 2));
                // Hover area is 2 pixels wider than the track on each side and covers the full row
                // height.
                boolean hov = mx >= sx - 2 && mx < sx + slW + 2 && my >= y && my < y + 20
                        && my >= clipT && my < clipB;
                g.m_280509_(hx, sy - 2, hx + handleW, sy + slH + 2, hov ? 0xFFFFFFFF : 0xFFA0A0A0);
                // Value text is right-aligned to the row edge.
                g.m_280056_(f_96547_, vs, x + w - f_96547_.m_92895_(vs), y + 6, 0xFF88AACC, false);
            }
            case "color" -> {
                @SuppressWarnings("unchecked")
                Supplier<int[]> getter = (Supplier<int[]>) e[3];
                int[] rgb = getter.get();

                g.m_280056_(f_96547_, label, x + 4, y + 7, 0xFFCCCCDD, false);

                int sz = 16, sx = x + w - sz - 4, sy = y + 4;
                // Packs the components into an opaque ARGB int, assuming each is 0..255.
                g.m_280509_(sx, sy, sx + sz, sy + sz, 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
                drawBorder(g, sx, sy, sz, sz, 0xFFFFFFFF);

                String rt = String.format("R:%d G:%d B:%d", rgb[0], rgb[1], rgb[2]);
                // RGB text is right-aligned to end 6 pixels left of the swatch.
                g.m_280056_(f_96547_, rt, sx - f_96547_.m_92895_(rt) - 6, y + 7, 0xFF888899, false);

                boolean hov = mx >= sx && mx < sx + sz && my >= sy && my < sy + sz
                        && my >= clipT && my < clipB;
                if (hov) drawBorder(g, sx - 1, sy - 1, sz + 2, sz + 2, 0xFF55FFFF);
            }
            default -> { }
        }
    }

    // ── Render the combat effects preview (right side, full panel height) ──
    private void renderPreview(GuiGraphics g, int mx, int my) {
        // Draws sample hit arcs and alert arcs around a movable centre from the live cfg values,
        // so every slider change shows at once.
        g.m_280509_(previewX, previewY, previewX + previewW, previewY + previewH, 0xEE0A0A14);
        drawBorder(g, previewX, previewY, previewW, previewH, 0xFF2A2A3A);

        // Centre is the preview middle shifted by the global offsets, the same point the click and
        // drag code uses for the crosshair.
        int cx = previewX + previewW / 2 + cfg.centerOffsetX;
        int cy = previewY + previewH / 2 + cfg.centerOffsetY;
        float sc = cfg.globalScale;
        // Elapsed time since the screen opened drives the pulse.
        long el = System.currentTimeMillis() - openTime;

        // Red simulation (sine-wave animated)
        if (cfg.damageDirectionEnabled) {
            // Three sample hits at fixed angles and falling strengths; strength scales both alpha
            // and arc width.
            float[] angles = {-30f, 90f, 200f};
            float[] strengths = {1.0f, 0.7f, 0.4f};
            for (int i = 0; i < 3; i++) {
                // Pulse factor between 0.85 and 1.0, a period of about 3.1 seconds, with each arc
                // offset in phase.
                float p = (float) (0.85 + 0.15 * Math.sin(el * 0.002 + i * 2.0));
                float alpha = cfg.damageBaseAlpha * strengths[i] * p;
                // Arc width runs from min to max by strength: with min 15 and max 120, strength
                // 0.7 gives 15+105*0.7 = 88.5 degrees.
                float arc = cfg.damageMinArcDeg + (cfg.damageMaxArcDeg - cfg.damageMinArcDeg) * strengths[i];
                // Alpha is scaled to at most 200 on the outer rim with 0 on the inner rim, so each
                // arc fades inward; base alpha 0.8 at full strength and pulse gives 160.
                int outerA = (int)(alpha * 200f);
                renderArc(g, cx + cfg.damageOffsetX, cy + cfg.damageOffsetY,
                        cfg.damageInnerRadius * sc, cfg.damageOuterRadius * sc,
                        angles[i] - arc / 2f, arc,
                        cfg.damageColorR, cfg.damageColorG, cfg.damageColorB,
                        outerA, 0, true);
            }
        }

        // White simulation
        if (cfg.nearMissEnabled) {
            // Two sample near misses; a higher closeness makes the arc bigger and brighter.
            float[] angles = {45f, 225f};
            float[] closenessArr = {0.8f, 0.3f};
            for (int i = 0; i < 2; i++) {
                // Scale grows with closeness: 0.8 gives 0.7+0.48 = 1.18, then it is multiplied by
                // the near-miss and global scales.
                float nmScale = (0.7f + closenessArr[i] * 0.6f) * cfg.nearMissBaseScale * sc;
                float nmInnerR  = 72f * nmScale;
                float nmOuterR  = 82f * nmScale;
                float nmArcDeg  = cfg.nearMissArcDeg * nmScale;
                float p = (float)(0.85 + 0.15 * Math.sin(el * 0.003 + i * 3.0));
                // Alphas also scale with nmScale and can exceed 255 (1.0*1.18*255 = 300);
                // renderArc caps each segment at 255.
                int outerA = (int)(cfg.nearMissAlphaOuter * nmScale * p * 255);
                int innerA = (int)(cfg.nearMissAlphaInner * nmScale * p * 255);
                renderArc(g, cx + cfg.nearMissOffsetX, cy + cfg.nearMissOffsetY,
                        nmInnerR, nmOuterR,
                        angles[i] - nmArcDeg / 2f, nmArcDeg,
                        cfg.nearMissColorR, cfg.nearMissColorG, cfg.nearMissColorB,
                        outerA, innerA, true);
            }
        }

        // Draggable crosshair center
        int chL = 6;
        // Two one-pixel lines crossing at the centre, each 13 pixels long.
        g.m_280509_(cx - chL, cy, cx + chL + 1, cy + 1, 0xAAFFFFFF);
        g.m_280509_(cx, cy - chL, cx + 1, cy + chL + 1, 0xAAFFFFFF);
        String hint = t("拖拽十字准心移动中心位置", "Drag crosshair to move center");
        // Hint is centred along the preview bottom.
        g.m_280056_(f_96547_, hint, previewX + (previewW - f_96547_.m_92895_(hint)) / 2,
                previewY + previewH - 14, 0x66FFFFFF, false);
    }

    // ── Render vignette preview overlay ─────────────────────────────

    private void renderVignettePreview(GuiGraphics g,int vpx,int vpy,int vpw,int vph,float maxA,int edge){
        if(maxA<=0.01f)return;
        Matrix4f mat=g.m_280168_().m_85850_().m_252922_();
        VertexConsumer buf=g.m_280091_().m_6299_(RenderType.m_285907_());
        int r=cfg.vignetteColorR,gr=cfg.vignetteColorG,b=cfg.vignetteColorB;
        int ea=(int)(maxA*255f);
        int x0=vpx,y0=vpy,x1=vpx+vpw,y1=vpy+vph;
        int ix0=x0+edge,iy0=y0+edge,ix1=x1-edge,iy1=y1-edge;
        // Top strip
        buf.m_252986_(mat,x0,y0,0).m_6122_(r,gr,b,ea).m_5752_();
        buf.m_252986_(mat,ix0,iy0,0).m_6122_(r,gr,b,0).m_5752_();
        buf.m_252986_(mat,ix1,iy0,0).m_6122_(r,gr,b,0).m_5752_();
        buf.m_252986_(mat,x1,y0,0).m_6122_(r,gr,b,ea).m_5752_();
// Bottom strip
        buf.m_252986_(mat,ix0,iy1,0).m_6122_(r,gr,b,0).m_5752_();
        buf.m_252986_(mat,x0,y1,0).m_6122_(r,gr,b,ea).m_5752_();
        buf.m_252986_(mat,x1,y1,0).m_6122_(r,gr,b,ea).m_5752_();
        buf.m_252986_(mat,ix1,iy1,0).m_6122_(r,gr,b,0).m_5752_();
// Left strip
        buf.m_252986_(mat,x0,y0,0).m_6122_(r,gr,b,ea).m_5752_();
        buf.m_252986_(mat,x0,y1,0).m_6122_(r,gr,b,ea).m_5752_();
        buf.m_252986_(mat,ix0,iy1,0).m_6122_(r,gr,b,0).m_5752_();
        buf.m_252986_(mat,ix0,iy0,0).m_6122_(r,gr,b,0).m_5752_();
// Right strip
        buf.m_252986_(mat,ix1,iy0,0).m_6122_(r,gr,b,0).m_5752_();
        buf.m_252986_(mat,ix1,iy1,0).m_6122_(r,gr,b,0).m_5752_();
        buf.m_252986_(mat,x1,y1,0).m_6122_(r,gr,b,ea).m_5752_();
        buf.m_252986_(mat,x1,y0,0).m_6122_(r,gr,b,ea).m_5752_();
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  ARC RENDERING
    // ══════════════════════════════════════════════════════════════════════════

    private void renderArc(GuiGraphics g, int cx, int cy,
                            float inR, float outR,
                            float startDeg, float arcDeg,
                            int r, int gr, int b,
                            int outerAlpha, int innerAlpha,
                            boolean edgeFade) {
        // Nothing to draw when both alphas are zero or below, or the arc has no width.
        if((outerAlpha<=0&&innerAlpha<=0)||arcDeg<=0)return;
        Matrix4f mat=g.m_280168_().m_85850_().m_252922_();
        VertexConsumer buf=g.m_280091_().m_6299_(RenderType.m_285907_());
        // One segment per 2 degrees, but at least 12: a 90-degree arc gets 45 segments, a
        // 20-degree arc 12.
        int segs=Math.max(12,(int)(arcDeg/2f));
        float step=(float)Math.toRadians(arcDeg)/segs;
        // Subtracting 90 makes 0 degrees point straight up (cos 0, sin -1 in screen space where y
        // grows downward), with angles increasing clockwise.
        float start=(float)Math.toRadians(startDeg-90f);
        for(int i=0;i<segs;i++){
            // Optional Gaussian fade toward both ends of the arc
            float fade=1.0f;
            if(edgeFade){
                // t is the segment midpoint in 0..1 and ed its distance from the arc centre scaled
                // to 0..1.
                float t=(i+0.5f)/segs;
                float ed=Math.abs(t-0.5f)*2f;
                // Gaussian fade: 1 at the middle, exp(-1.25) ≈ 0.29 halfway out, and about 0.007
                // at the ends.
                fade=(float)Math.exp(-ed*ed*5.0);
            }
            int oa=Math.min(255,(int)(outerAlpha*fade));
            int ia=Math.min(255,(int)(innerAlpha*fade));
            // Segments faded to nothing add no vertices.
            if(oa<=0&&ia<=0)continue;
            float a1=start+step*i,a2=start+step*(i+1);
            float c1=(float)Math.cos(a1),s1=(float)Math.sin(a1);
            float c2=(float)Math.cos(a2),s2=(float)Math.sin(a2);
            // Quad with outer-edge alpha on the outer radius and inner-edge alpha on the inner radius
            buf.m_252986_(mat,cx+outR*c1,cy+outR*s1,0).m_6122_(r,gr,b,oa).m_5752_();
            buf.m_252986_(mat,cx+inR*c1,cy+inR*s1,0).m_6122_(r,gr,b,ia).m_5752_();
            buf.m_252986_(mat,cx+inR*c2,cy+inR*s2,0).m_6122_(r,gr,b,ia).m_5752_();
            buf.m_252986_(mat,cx+outR*c2,cy+outR*s2,0).m_6122_(r,gr,b,oa).m_5752_();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  COLOR PICKER
    // ══════════════════════════════════════════════════════════════════════════

    private void renderColorPicker(GuiGraphics g, int mx, int my) {
        int w = 116;
        int h = 188;
        cpX = (f_96543_ - w) / 2;
        // Stored for handleCPClick, which repeats this layout from the same origin.
        cpY = (f_96544_ - h) / 2;

        // Dim bg
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);

        // Dialog box
        g.m_280509_(cpX, cpY, cpX + w, cpY + h, 0xEE0E0E18);
        drawBorder(g, cpX, cpY, w, h, 0xFF55FFFF);
        g.m_280056_(f_96547_, t("选择颜色","Choose Color"), cpX + 8, cpY + 4, 0xFF55FFFF, false);

        int svX = cpX + 8, svY = cpY + 16;
        RenderSystem.enableBlend();
        // Sets the shader for the hand-built quads below, which carry position and colour only.
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        Matrix4f mat = g.m_280168_().m_85850_().m_252922_();

        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int step = 4;
        // The square is a 25×25 grid of 4-pixel cells, each coloured by its top-left corner:
        // saturation rises to the right, value falls downward, at the current hue.
        for (int sy = 0; sy < CP_SIZE; sy += step) {
            for (int sx = 0; sx < CP_SIZE; sx += step) {
                int[] c = hsbToRgb(cpHue, sx / (float) CP_SIZE, 1.0f - sy / (float) CP_SIZE);
                buf.m_252986_(mat, svX + sx, svY + sy, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
                buf.m_252986_(mat, svX + sx, svY + sy + step, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
                buf.m_252986_(mat, svX + sx + step, svY + sy + step, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
                buf.m_252986_(mat, svX + sx + step, svY + sy, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
            }
        }
        // Draws the batch before the border below is drawn on top of it.
        BufferUploader.m_231202_(buf.m_231175_());
        drawBorder(g, svX, svY, CP_SIZE, CP_SIZE, 0xFF3A3A50);
        // Marker position maps saturation to x and 1-value to y, mirroring how clicks set them.
        int scx = svX + (int)(cpSat * CP_SIZE), scy = svY + (int)((1.0f - cpVal) * CP_SIZE);
        drawBorder(g, scx - 3, scy - 3, 6, 6, 0xFFFFFFFF);

        int hbY = svY + CP_SIZE + CP_PAD;
        buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Hue bar made of 50 two-pixel strips at full saturation and value.
        for (int i = 0; i < CP_SIZE; i += 2) {
            int[] c = hsbToRgb(i / (float) CP_SIZE, 1.0f, 1.0f);
            buf.m_252986_(mat, svX + i, hbY, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
            buf.m_252986_(mat, svX + i, hbY + CP_HUE_H, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
            buf.m_252986_(mat, svX + i + 2, hbY + CP_HUE_H, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
            buf.m_252986_(mat, svX + i + 2, hbY, 0).m_6122_(c[0], c[1], c[2], 255).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());
        drawBorder(g, svX, hbY, CP_SIZE, CP_HUE_H, 0xFF3A3A50);
        int hcx = svX + (int)(cpHue * CP_SIZE);
        // Three-pixel white marker at the current hue, one pixel taller than the bar at each end.
        g.m_280509_(hcx - 1, hbY - 1, hcx + 2, hbY + CP_HUE_H + 1, 0xFFFFFFFF);

        int infoY = hbY + CP_HUE_H + CP_PAD;
        // Swatch and text show the colour OK would apply.
        int[] rgb = hsbToRgb(cpHue, cpSat, cpVal);
        g.m_280509_(svX, infoY, svX + 20, infoY + 20, 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
        drawBorder(g, svX, infoY, 20, 20, 0xFFFFFFFF);
        g.m_280056_(f_96547_, String.format("R:%d G:%d B:%d", rgb[0], rgb[1], rgb[2]), svX + 24, infoY + 6, 0xFFCCCCCC, false);

        // Button positions (24 below the info row, widths 40 and 50, second at +46) must match
        // handleCPClick.
        int btnY = infoY + 24;
        renderBtn(g, svX, btnY, 40, 16, "OK", 0xFF1A3A1A, 0xFF3A7A3A, 0xFF50C050, mx, my);
        renderBtn(g, svX + 46, btnY, 50, 16, t("取消","Cancel"), 0xFF2A1A1A, 0xFF5A3A3A, 0xFFC05050, mx, my);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  INPUT
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return super.m_6375_(mx, my, button);

        // With the picker open, every left click is consumed by it, so nothing behind the dialog
        // reacts.
        if (cpOpen) return handleCPClick(mx, my);

        // Language toggle button
        String langBtn = zhCN ? "EN" : "中文";
        int lbW = f_96547_.m_92895_(langBtn) + 8;
        int lbX = px + panelW - lbW - 6;
        int lbY = py + 3;
        if (inBtn(mx, my, lbX, lbY, lbW, 14)) {
            // Flipping the language rebuilds the rows and creates the three bottom buttons again
            // so their captions follow.
            zhCN = !zhCN;
            buildEntries();
            m_169413_();
            addButtons();
            click();
            return true;
        }

        // Tab clicks
        String[] tabs = tabLabels();
        int tabY = py + 22, tabH = 16, tabW = (panelW - 16) / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            int tx = px + 8 + i * tabW;
            if (mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + tabH) {
                // Clicking the already active tab is consumed without a rebuild.
                if (i != activeTab) {
                    activeTab = i;
                    scrollOffset = 0;
                    buildEntries();
                    click();
                }
                return true;
            }
        }

        // Content area
        int cY = tabY + tabH + 4;
        int cH = panelH - (cY - py) - 30;
        // Row clicks count only inside the visible row area, so parts scrolled out of view cannot
        // be hit.
        if (mx >= px && mx < px + panelW && my >= cY && my < cY + cH) {
            int ey = cY - scrollOffset;
            for (int i = 0; i < entries.size(); i++) {
                Object[] e = entries.get(i);
                int eh = entryH(e);
                if (my >= ey && my < ey + eh && ey + eh > cY && ey < cY + cH) {
                    // A row that does not use the click lets the scan continue; rows never
                    // overlap, so the click then falls through to the later checks.
                    if (handleEntryClick(e, i, px + 8, ey, panelW - 18, mx, my)) return true;
                }
                ey += eh;
            }
        }

        // Preview crosshair drag
        int ccx = previewX + previewW / 2 + cfg.centerOffsetX;
        int ccy = previewY + previewH / 2 + cfg.centerOffsetY;
        // Grab box is 19×19 pixels around the crosshair centre.
        if (Math.abs(mx - ccx) < 10 && Math.abs(my - ccy) < 10) {
            draggingCenter = true;
            return true;
        }

        return super.m_6375_(mx, my, button);
    }

    /**
     * Hit order: square, hue bar, OK, Cancel, then outside the dialog. Every left click returns
     * true while the picker is open.
     */
    private boolean handleCPClick(double mx, double my) {
        int svX = cpX + 8, svY = cpY + 16;
        int hbY = svY + CP_SIZE + CP_PAD;
        int infoY = hbY + CP_HUE_H + CP_PAD, btnY = infoY + 24;
        if (mx >= svX && mx < svX + CP_SIZE && my >= svY && my < svY + CP_SIZE) {
            draggingSV = true;
            // Clicking 25 pixels right of and 75 pixels below the square's top-left gives
            // saturation 0.25 and value 0.25.
            cpSat = Math.max(0, Math.min(1, (float)(mx - svX) / CP_SIZE));
            cpVal = Math.max(0, Math.min(1, 1.0f - (float)(my - svY) / CP_SIZE));
            return true;
        }
        if (mx >= svX && mx < svX + CP_SIZE && my >= hbY && my < hbY + CP_HUE_H) {
            draggingHueBar = true;
            cpHue = Math.max(0, Math.min(0.999f, (float)(mx - svX) / CP_SIZE));
            return true;
        }
        if (inBtn(mx, my, svX, btnY, 40, 16)) {
            // OK converts the HSB state to RGB and hands it to the opening row's setter before
            // closing.
            if (cpSetRGB != null) cpSetRGB.accept(hsbToRgb(cpHue, cpSat, cpVal));
            cpOpen = false;
            click();
            return true;
        }
        if (inBtn(mx, my, svX + 46, btnY, 50, 16)) { cpOpen = false; click(); return true; }
        int w = 116, h = 188;
        // A click outside the dialog closes it without applying, like Cancel, but plays no sound.
        if (mx < cpX || mx > cpX + w || my < cpY || my > cpY + h) { cpOpen = false; return true; }
        return true;
    }

    /**
     * Toggles react only on the switch, sliders on the track plus 4 pixels each side, and colour
     * rows anywhere on the row. Returns false when the click misses the control, so m_6375_ can
     * continue.
     */
    private boolean handleEntryClick(Object[] e, int idx, int x, int y, int w, double mx, double my) {
        String type = (String) e[0];
        switch (type) {
            case "toggle" -> {
                int sw = 32, sx = x + w - sw, sy = y + 3;
                if (mx >= sx && mx < sx + sw && my >= sy && my < sy + 14) {
                    @SuppressWarnings("unchecked")
                    Consumer<Boolean> setter = (Consumer<Boolean>) e[4];
                    @SuppressWarnings("unchecked")
                    Supplier<Boolean> getter = (Supplier<Boolean>) e[3];
                    // Flips the current value through the entry's own getter and setter.
                    setter.accept(!getter.get());
                    click();
                    return true;
                }
            }
            case "slider" -> {
                int valW = 46;
                int slW = (w - valW) / 2, sx = x + w - valW - slW;
                if (mx >= sx - 4 && mx < sx + slW + 4 && my >= y && my < y + 20) {
                    activeSliderIdx = idx;
                    // Applies the press position at once, so a click without a drag still sets the
                    // value.
                    updateSlider(idx, mx);
                    return true;
                }
            }
            case "color" -> {
                @SuppressWarnings("unchecked")
                Supplier<int[]> getter = (Supplier<int[]>) e[3];
                int[] rgb = getter.get();
                @SuppressWarnings("unchecked")
                Consumer<int[]> setter = (Consumer<int[]>) e[4];
                cpSetRGB = setter;
                // Seeds the picker from the row's current colour, so opening and pressing OK keeps
                // it unchanged apart from rounding.
                float[] hsb = rgbToHsb(rgb[0], rgb[1], rgb[2]);
                cpHue = hsb[0]; cpSat = hsb[1]; cpVal = hsb[2];
                cpOpen = true;
                click();
                return true;
            }
            default -> { }
        }
        return false;
    }

    /**
     * Recomputes the track from the panel fields with the same x and width renderEntry gets (px+8,
     * panelW-18). Only the mouse x matters, so dragging keeps working after the pointer leaves the
     * row vertically.
     */
    private void updateSlider(int idx, double mx) {
        Object[] e = entries.get(idx);
        float min = (float) e[3], max = (float) e[4];
        @SuppressWarnings("unchecked")
        Consumer<Float> setter = (Consumer<Float>) e[6];
        int w = panelW - 18, valW = 46;
        int slW = (w - valW) / 2, sx = px + 8 + w - valW - slW;
        // With slW 98 and the mouse 49 pixels into the track, ratio is 0.5; a 0.5..3.0 slider then
        // stores 1.75.
        float ratio = Math.max(0, Math.min(1, (float)(mx - sx) / slW));
        // Values are continuous; integer fields are rounded in their own setters.
        setter.accept(min + ratio * (max - min));
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (cpOpen) {
            int svX = cpX + 8, svY = cpY + 16;
            if (draggingSV) { cpSat = Math.max(0, Math.min(1, (float)(mx - svX) / CP_SIZE)); cpVal = Math.max(0, Math.min(1, 1.0f - (float)(my - svY) / CP_SIZE)); return true; }
            if (draggingHueBar) { cpHue = Math.max(0, Math.min(0.999f, (float)(mx - svX) / CP_SIZE)); return true; }
            return true;
        }
        if (activeSliderIdx >= 0 && button == 0) { updateSlider(activeSliderIdx, mx); return true; }
        if (draggingCenter && button == 0) {
            // Offsets become the mouse position minus the preview centre, so the crosshair snaps
            // under the cursor rather than keeping the grab offset.
            cfg.centerOffsetX = (int)(mx - (previewX + previewW / 2));
            cfg.centerOffsetY = (int)(my - (previewY + previewH / 2));
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any button release ends all four drag modes.
        draggingSV = false; draggingHueBar = false; activeSliderIdx = -1; draggingCenter = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (cpOpen) return true;
        if (mx >= px && mx < px + panelW) {
            // Each notch scrolls 12 pixels, a positive delta moving toward the top: delta 1 at
            // offset 30 gives 18. The clamp uses maxScroll from the last frame.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(delta * 12)));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    private void renderBtn(GuiGraphics g,int bx,int by,int bw,int bh,String label,int bg,int bgH,int tc,int mx,int my){
        boolean hov=mx>=bx&&mx<bx+bw&&my>=by&&my<by+bh;
        g.m_280509_(bx,by,bx+bw,by+bh,hov?bgH:bg);
        drawBorder(g,bx,by,bw,bh,hov?0xFF6A6A8A:0xFF3A3A50);
        int tw=f_96547_.m_92895_(label);
        g.m_280056_(f_96547_,label,bx+(bw-tw)/2,by+(bh-8)/2,hov?0xFFFFFFFF:tc,false);
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private boolean inBtn(double mx, double my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    /**
     * Plays SoundEvents.f_12490_ as a SimpleSoundInstance for UI feedback.
     */
    private void click() {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
    }

    /**
     * Four one-pixel strips drawn inside the w×h box, so the border does not enlarge it.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x, y, x + w, y + 1, c);
        g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c);
        g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }

    private void drawCorners(GuiGraphics g, int x, int y, int w, int h, int c, int len) {
        g.m_280509_(x, y, x + len, y + 1, c);
        g.m_280509_(x, y, x + 1, y + len, c);
        g.m_280509_(x + w - len, y, x + w, y + 1, c);
        g.m_280509_(x + w - 1, y, x + w, y + len, c);
        g.m_280509_(x, y + h - 1, x + len, y + h, c);
        g.m_280509_(x, y + h - len, x + 1, y + h, c);
        g.m_280509_(x + w - len, y + h - 1, x + w, y + h, c);
        g.m_280509_(x + w - 1, y + h - len, x + w, y + h, c);
    }

    /**
     * HSB to RGB by the chroma method; h, s and v are in 0..1. For h 0.5, s 1 and v 1: c = 1, x =
     * 1, hi = 3, giving (0, 255, 255). For h 1/12: x = 0.5, hi = 0, giving (255, 128, 0).
     */
    static int[] hsbToRgb(float h, float s, float v) {
        float c = v * s, x = c * (1 - Math.abs((h * 6) % 2 - 1)), m = v - c;
        float r, g, b;
        // Selects one of six 60-degree sectors; h 1.0 wraps to sector 0 through % 6, and default
        // covers sector 5.
        int hi = (int) (h * 6) % 6;
        switch (hi) {
            case 0 -> { r = c; g = x; b = 0; } case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; } case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; } default -> { r = c; g = 0; b = x; }
        }
        // Rounds each channel to 0..255, clamping float overshoot.
        return new int[]{clamp(Math.round((r + m) * 255)), clamp(Math.round((g + m) * 255)), clamp(Math.round((b + m) * 255))};
    }

    /**
     * Inverse of hsbToRgb, returning {hue, saturation, value} in 0..1. For (255,128,0): hue ≈
     * 0.502/6 ≈ 0.084, saturation 1, value 1. Greys (d = 0) get hue 0, and black gets saturation
     * 0.
     */
    static float[] rgbToHsb(int r, int g, int b) {
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf)), min = Math.min(rf, Math.min(gf, bf)), d = max - min;
        float h = 0;
        if (d > 0) {
            // Adding 6 before % 6 keeps the red-sector hue non-negative when blue exceeds green.
            if (max == rf) h = ((gf - bf) / d + 6) % 6;
            else if (max == gf) h = (bf - rf) / d + 2;
            else h = (rf - gf) / d + 4;
            h /= 6;
        }
        return new float[]{h, max > 0 ? d / max : 0, max};
    }

    /**
     * Limits a channel to 0..255.
     */
    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

    /**
     * Same as Cancel: restores the snapshot into cfg and returns to the parent screen.
     */
    @Override
    public void m_7379_() { copyFields(backup, cfg); f_96541_.m_91152_(parent); }
    /**
     * Copies every listed field from s to d. Fields added to ConfigData must also be added here,
     * or Cancel and m_7379_ will not restore them.
     */
    private void copyFields(DaldaLixConfig.ConfigData s, DaldaLixConfig.ConfigData d) {
        d.enabled=s.enabled;d.globalScale=s.globalScale;d.centerOffsetX=s.centerOffsetX;d.centerOffsetY=s.centerOffsetY;
        d.damageDirectionEnabled=s.damageDirectionEnabled;d.damageInnerRadius=s.damageInnerRadius;
        d.damageOuterRadius=s.damageOuterRadius;d.damageMinArcDeg=s.damageMinArcDeg;d.damageMaxArcDeg=s.damageMaxArcDeg;
        d.damageDurationMs=s.damageDurationMs;d.damageBaseAlpha=s.damageBaseAlpha;d.damageColorR=s.damageColorR;
        d.damageColorG=s.damageColorG;d.damageColorB=s.damageColorB;d.damageOffsetX=s.damageOffsetX;d.damageOffsetY=s.damageOffsetY;
        d.nearMissEnabled=s.nearMissEnabled;d.nearMissMaxDist=s.nearMissMaxDist;d.nearMissMinDist=s.nearMissMinDist;
        d.nearMissDurationMs=s.nearMissDurationMs;d.nearMissBaseScale=s.nearMissBaseScale;
        d.nearMissAlphaOuter=s.nearMissAlphaOuter;d.nearMissAlphaInner=s.nearMissAlphaInner;
        d.nearMissArcDeg=s.nearMissArcDeg;d.nearMissColorR=s.nearMissColorR;d.nearMissColorG=s.nearMissColorG;
        d.nearMissColorB=s.nearMissColorB;d.nearMissOffsetX=s.nearMissOffsetX;d.nearMissOffsetY=s.nearMissOffsetY;
        d.vignetteEnabled=s.vignetteEnabled;d.vignetteThreshold=s.vignetteThreshold;
        d.vignetteMaxAlpha=s.vignetteMaxAlpha;d.vignettePulse=s.vignettePulse;
        d.vignetteColorR=s.vignetteColorR;d.vignetteColorG=s.vignetteColorG;d.vignetteColorB=s.vignetteColorB;
        d.vignetteEdgeRatio=s.vignetteEdgeRatio;d.vignetteEdgeSoftness=s.vignetteEdgeSoftness;
        d.detectFallDamage=s.detectFallDamage;d.detectFireDamage=s.detectFireDamage;
        d.detectExplosionDamage=s.detectExplosionDamage;d.detectOtherEnvDamage=s.detectOtherEnvDamage;
        d.nearMissOnAnyHurt=s.nearMissOnAnyHurt;d.nearMissOnFallDamage=s.nearMissOnFallDamage;
        d.nearMissOnFireDamage=s.nearMissOnFireDamage;d.nearMissOnExplosionDamage=s.nearMissOnExplosionDamage;
        d.nearMissOnOtherEnvDamage=s.nearMissOnOtherEnvDamage;d.nearMissOnLowHealth=s.nearMissOnLowHealth;
        d.nearMissLowHealthIntervalMs=s.nearMissLowHealthIntervalMs;
    }
}
