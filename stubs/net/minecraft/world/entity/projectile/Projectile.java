// Stand-in for Minecraft 1.20.1's Projectile: a small entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(Entity owner) {
        super(0.5f);
        this.owner = owner;
    }

    public Entity m_19749_() { return owner; }
}
