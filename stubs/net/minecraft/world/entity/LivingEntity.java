// Stand-in for Minecraft 1.20.1's LivingEntity: health, hurt time, arm swing, last damage and the main-hand item.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    public int f_20916_;
    public boolean f_20911_;
    private final float maxHealth;
    private float health;
    private DamageSource lastDamageSource;
    private ItemStack mainHand = new ItemStack(null);

    public LivingEntity(float bbHeight, float maxHealth) {
        super(bbHeight);
        this.maxHealth = health = maxHealth;
    }

    /** Takes damage: health drops and hurt time starts at 10; with no health left the entity dies (LivingDeathEvent). */
    public void hurt(DamageSource source, float amount) {
        // Every hit lands in full here; the game gives no invulnerability frames in this stub.
        health = Math.max(0f, health - amount);
        lastDamageSource = source;
        f_20916_ = 10;
        if (health == 0f) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this));
    }

    public void setHealth(float health) { this.health = health; }

    public void setMainHandItem(ItemStack stack) { mainHand = stack; }

    @Override
    public void tick() {
        super.tick();
        if (f_20916_ > 0) f_20916_--;
    }

    public float m_21223_() { return health; }

    public float m_21233_() { return maxHealth; }

    public DamageSource m_21225_() { return lastDamageSource; }

    public ItemStack m_21205_() { return mainHand; }
}
