// Stand-in for Minecraft 1.20.1's Player: 1.8 blocks tall, 20 health.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    public Player() { super(1.8f, 20f); }
}
