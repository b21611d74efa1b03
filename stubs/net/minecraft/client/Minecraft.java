// Stand-in for Minecraft 1.20.1's client (net.minecraft.client.Minecraft): the game's state and a plain game loop; nothing is shown.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font font = new Font();
    // The view the last frame was drawn with, after the ComputeFov and ComputeCameraAngles listeners
    public double fov;
    public float cameraYaw, cameraPitch, cameraRoll;

    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread gameThread = Thread.currentThread();

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public void m_91152_(Screen screen) {
        // A null screen just closes here; the game itself opens the title screen instead when no
        // level is loaded.
        f_91080_ = screen;
        if (screen != null) screen.open(this, window.m_85445_(), window.m_85446_());
    }

    public SoundManager m_91106_() { return soundManager; }

    public Window m_91268_() { return window; }

    public void m_6937_(Runnable task) { tasks.add(task); }

    /** isSameThread: true on the game thread, the one that made the game. */
    public boolean m_18695_() { return Thread.currentThread() == gameThread; }

    /** One client tick: the queued tasks, ClientTickEvent START, the level's entities, ClientTickEvent END. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null) f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: in a world the camera angles, the FOV and the HUD's overlay event; then the open screen. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(new MultiBufferSource.BufferSource());
        if (f_91074_ != null && f_91073_ != null) {
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(f_91074_.yRot, f_91074_.xRot, 0f);
            MinecraftForge.EVENT_BUS.post(angles);
            cameraYaw = angles.getYaw();
            cameraPitch = angles.getPitch();
            cameraRoll = angles.getRoll();
            ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(f_91066_.fov);
            MinecraftForge.EVENT_BUS.post(fovEvent);
            fov = fovEvent.getFOV();
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g));
        }
        if (f_91080_ != null) f_91080_.m_88315_(g, mouseX, mouseY, 1f);
        g.m_280091_().endBatch();
        return g;
    }
}
