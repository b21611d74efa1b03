// Stand-in for Minecraft 1.20.1's Options: the hide-GUI flag (F1) and the field of view.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    public double fov = 70.0;
}
