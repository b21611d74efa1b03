// Stand-in for Minecraft 1.20.1's ParticleTypes: the crit particle.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final ParticleOptions f_123797_ = new ParticleOptions("crit");
}
