// Stand-in for Minecraft 1.20.1's RenderSystem: keeps the render state it is given; nothing is shown.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static boolean blend, cull = true;
    public static final float[] shaderColor = {1f, 1f, 1f, 1f};
    public static ShaderInstance shader;

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Empty in this stub, unlike Minecraft, where it sets the standard alpha blend function.
     */
    public static void defaultBlendFunc() { }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
}
