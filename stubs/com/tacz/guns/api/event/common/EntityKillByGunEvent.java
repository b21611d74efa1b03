// Stand-in for the TACZ guns mod's EntityKillByGunEvent: an entity killed by a gun, on one logical side.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class EntityKillByGunEvent extends Event {
    private final LivingEntity attacker;
    private final LogicalSide logicalSide;

    public EntityKillByGunEvent(LivingEntity attacker, LogicalSide logicalSide) {
        this.attacker = attacker;
        this.logicalSide = logicalSide;
    }

    public LivingEntity getAttacker() { return attacker; }

    public LogicalSide getLogicalSide() { return logicalSide; }
}
