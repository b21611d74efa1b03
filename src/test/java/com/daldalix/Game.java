package com.daldalix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import com.daldalix.client.DaldaLixConfig;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** The host's part in the tests: Forge's start of the mod on the client, a level with the local player, the game loop. */
public final class Game {
    /**
     * A relative path, resolved against the working directory.
     */
    public static final Path CONFIG = Path.of("config", "daldalix.json");
    public static final int WIDTH = 640, HEIGHT = 360;
    /** Vertices of the hit ring in its default colour: the red follows the hit, green and blue stay 20 and 10. */
    public static final Predicate<BufferBuilder.Vertex> HIT_RING = v -> v.g() == 20 && v.b() == 10;
    public static Minecraft mc;
    public static LocalPlayer player;

    private Game() { }

    /** Starts the mod once (no settings file yet), then joins a new level: the player at the origin looking south,
     *  what earlier tests left on screen gone, default settings. */
    public static void join() throws IOException, InterruptedException {
        // The mod is built only on the first call in a JVM; later calls only rejoin.
        if (mc == null) {
            Files.deleteIfExists(CONFIG);
            // This must be set before the mod is built, because it starts on the client only (see
            // ModStartTest).
            FMLEnvironment.dist = Dist.CLIENT;
            mc = new Minecraft(new Window(WIDTH, HEIGHT));
            new DaldaLixMod();
            // Key mappings come from this event on the mod bus, after the constructor.
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());
        } else if (mc.f_91074_ != null) {
            // Zero durations let the last test's rings end within the ticks below.
            DaldaLixConfig.get().damageDurationMs = 0;
            DaldaLixConfig.get().nearMissDurationMs = 0;
            Thread.sleep(100); // past the camera punch's hold
            ticks(30);
        }
        // This reset comes after the ticks, so the zeroed durations do not carry over.
        DaldaLixConfig.reset();
        mc.m_91152_(null);
        mc.f_91073_ = new ClientLevel();
        player = spawn(new LocalPlayer(), 0, 64, 0);
        mc.f_91074_ = player;
        ticks(1);
        // Sounds from the join are dropped, so a test sees only its own.
        mc.m_91106_().played.clear();
    }

    public static <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        mc.f_91073_.addEntity(entity);
        return entity;
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++) mc.tick();
    }

    /** Draws one frame with the mouse at (mx, my); what it drew with vertices is then in BufferUploader.drawn. */
    public static GuiGraphics frame(int mx, int my) {
        // Cleared first, so arcs() sees only this frame's draws.
        BufferUploader.drawn.clear();
        return mc.render(mx, my);
    }

    /** A frame drawn once the rings that just started have faded in. */
    public static GuiGraphics frame() {
        try {
            // Real time, not ticks, because the fade-in follows the clock.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return frame(0, 0);
    }

    /** The last frame's draws whose vertices all are of this colour: each ring arc is one. */
    public static List<List<BufferBuilder.Vertex>> arcs(Predicate<BufferBuilder.Vertex> colour) {
        // Empty draws are dropped, because allMatch is true on an empty list.
        return BufferUploader.drawn.stream().map(BufferBuilder.RenderedBuffer::vertices)
                .filter(vs -> !vs.isEmpty() && vs.stream().allMatch(colour)).toList();
    }

    public static List<List<BufferBuilder.Vertex>> arcs(int r, int g, int b) {
        return arcs(v -> v.r() == r && v.g() == g && v.b() == b);
    }

    /** Where the vertices lie around (cx, cy): degrees clockwise from the top of the screen, in (-180, 180]. */
    public static double angle(List<BufferBuilder.Vertex> vertices, double cx, double cy) {
        double x = 0, y = 0;
        for (BufferBuilder.Vertex v : vertices) {
            x += v.x() - cx;
            y += v.y() - cy;
        }
        // Screen y grows downward, so -y points up: a summed offset of (0, -10) gives 0, and one
        // of (10, 0) gives 90.
        return Math.toDegrees(Math.atan2(x, -y));
    }

    /** How many degrees an arc around (cx, cy) spans. */
    public static double span(List<BufferBuilder.Vertex> arc, double cx, double cy) {
        // min and max start at 0, so the span always includes the middle direction.
        double mid = angle(arc, cx, cy), min = 0, max = 0;
        for (BufferBuilder.Vertex v : arc) {
            double off = Math.toDegrees(Math.atan2(v.x() - cx, cy - v.y())) - mid;
            // Wraps into [-180, 180), so an arc across ±180 is measured about its middle; for
            // example, 190 becomes (730 % 360) - 180 = -170.
            off = (off + 540) % 360 - 180;
            min = Math.min(min, off);
            max = Math.max(max, off);
        }
        return max - min;
    }
}
