// Stand-in for the TACZ guns mod's EntityKineticBullet: a bullet entity, not a vanilla projectile.
package com.tacz.guns.entity;

import net.minecraft.world.entity.Entity;

public class EntityKineticBullet extends Entity {
    public EntityKineticBullet() { super(0.125f); }
}
