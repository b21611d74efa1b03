// Stand-in for the TACZ guns mod's EntityHurtByGunEvent: an entity hurt by a gun, on one logical side.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class EntityHurtByGunEvent extends Event {
    private final Entity hurtEntity;
    private final LivingEntity attacker;
    private final float baseAmount;
    private final LogicalSide logicalSide;

    public EntityHurtByGunEvent(Entity hurtEntity, LivingEntity attacker, float baseAmount, LogicalSide logicalSide) {
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.baseAmount = baseAmount;
        this.logicalSide = logicalSide;
    }

    public Entity getHurtEntity() { return hurtEntity; }

    public LivingEntity getAttacker() { return attacker; }

    public float getBaseAmount() { return baseAmount; }

    public LogicalSide getLogicalSide() { return logicalSide; }

    public static class Post extends EntityHurtByGunEvent {
        public Post(Entity hurtEntity, LivingEntity attacker, float baseAmount, LogicalSide logicalSide) {
            super(hurtEntity, attacker, baseAmount, logicalSide);
        }
    }
}
