// Stand-in for Minecraft 1.20.1's Mob: a living entity with a target.
package net.minecraft.world.entity;

public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(float bbHeight, float maxHealth) { super(bbHeight, maxHealth); }

    public void setTarget(LivingEntity target) { this.target = target; }

    public LivingEntity m_5448_() { return target; }
}
