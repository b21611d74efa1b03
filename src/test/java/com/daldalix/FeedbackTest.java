/*
 * Drives the mod's hit feedback through the game's event bus. It reads the feedback back from a
 * frame's fills, the camera pitch and field of view, the level's particles and the sound manager.
 * Melee hits come from AttackEntityEvent or from a swing at a target that starts hurting. Kills
 * count only for the entity last hit and only within a time limit. The player's own projectiles
 * give markers without camera or particle effects. Each test joins a fresh level with one
 * 20-health mob two blocks ahead.
 */
package com.daldalix;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import me.xjqsh.lrtactical.api.item.IMeleeWeapon;

/** J13 melee hit feedback, J14 kill feedback, J15 ranged hit marker. */
class FeedbackTest {
    /**
     * Compared against the low 24 bits of a fill's colour, so alpha never matters.
     */
    private static final int WHITE = 0xFFFFFF, KILL_GLOW = 0xFF6633;
    private Mob zombie;

    @BeforeEach
    void join() throws Exception {
        Game.join();
        zombie = Game.spawn(new Mob(1.95f, 20f), 0, 64, 2);
        Game.ticks(1);
    }

    /**
     * Index 4 of each fill holds its packed colour; this counts the fills of one RGB.
     */
    private static long fills(GuiGraphics g, int rgb) {
        return g.fills.stream().filter(f -> (f[4] & 0xFFFFFF) == rgb).count();
    }

    private static long crits() {
        return Game.mc.f_91073_.particles.stream().filter(p -> p.type() == ParticleTypes.f_123797_).count();
    }

    private void attack(Item item) {
        Game.player.setMainHandItem(new ItemStack(item));
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(Game.player, zombie));
    }

    @Test
    void meleeHitShowsMarkerSoundPunchFovKickAndParticles() throws Exception {
        attack(new SwordItem());
        GuiGraphics g = Game.frame();
        assertTrue(fills(g, WHITE) > 0);
        // Every fill lies within 12 pixels of the screen centre (320, 180), so the marker sits on
        // the crosshair.
        assertTrue(g.fills.stream().allMatch(f -> Math.abs(f[0] - Game.WIDTH / 2) < 12 && Math.abs(f[1] - Game.HEIGHT / 2) < 12));
        // A hit pitches the camera by 1.8 and narrows the field of view from 70 to 68.5.
        assertEquals(1.8f, Game.mc.cameraPitch, 1e-4);
        assertEquals(68.5, Game.mc.fov, 1e-4);
        assertEquals(8, crits());
        // The hit sound only reaches the sound manager's played list once a tick runs.
        Game.ticks(1);
        SimpleSoundInstance sound = (SimpleSoundInstance) Game.mc.m_91106_().played.get(0);
        assertSame(SoundEvents.f_12444_, sound.sound);

        // 100 ms passes the camera punch's hold, and 30 ticks let the marker, pitch and field of
        // view return to rest.
        Thread.sleep(100);
        Game.ticks(30);
        g = Game.frame();
        assertTrue(g.fills.isEmpty());
        assertEquals(0f, Game.mc.cameraPitch);
        assertEquals(70.0, Game.mc.fov);
    }

    @Test
    void onlyMeleeWeaponsGiveFeedback() {
        attack(new Item());
        // An empty stack built from null must give nothing either.
        Game.player.setMainHandItem(new ItemStack(null));
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(Game.player, zombie));
        assertTrue(Game.frame().fills.isEmpty());
        assertEquals(0, crits());

        // Any item implementing IMeleeWeapon counts, not only SwordItem.
        class Knife extends Item implements IMeleeWeapon { }
        attack(new Knife());
        assertTrue(fills(Game.frame(), WHITE) > 0);
    }

    @Test
    void swingAtATargetThatStartsHurtingGivesFeedback() {
        Game.player.setMainHandItem(new ItemStack(new SwordItem()));
        // With f_20911_ set, the target's hurt from the player is taken as the swing's hit once a
        // tick runs.
        Game.player.f_20911_ = true;
        zombie.hurt(new DamageSource("player", Game.player), 3f);
        Game.ticks(1);
        assertTrue(fills(Game.frame(), WHITE) > 0);
        assertEquals(8, crits());
    }

    @Test
    void killOfTheEntityHitGivesKillFeedback() {
        Mob other = Game.spawn(new Mob(1.95f, 20f), 3, 64, 2);
        attack(new SwordItem());
        other.hurt(new DamageSource("player", Game.player), 30f);
        // Killing a mob other than the one just hit gives no kill marker.
        assertEquals(0, fills(Game.frame(), KILL_GLOW));

        zombie.hurt(new DamageSource("player", Game.player), 30f);
        GuiGraphics g = Game.frame();
        assertTrue(fills(g, KILL_GLOW) > 0);
        // At least one fill has red 255 and blue 80.
        assertTrue(g.fills.stream().anyMatch(f -> (f[4] >> 16 & 0xFF) == 255 && (f[4] & 0xFF) == 80));
        // A kill strengthens the effects: pitch 2.5, field of view 67.5, and 16 particles on top
        // of the hit's 8.
        assertEquals(2.5f, Game.mc.cameraPitch, 1e-4);
        assertEquals(67.5, Game.mc.fov, 1e-4);
        assertEquals(8 + 16, crits());
    }

    @Test
    void deathPostedOnTheIntegratedServerThreadIsHandledOnTheGameThread() throws Exception {
        attack(new SwordItem());
        Thread server = new Thread(() -> MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(zombie)));
        server.start();
        server.join();
        // Still 8 right after the other thread posts the death, because the kill effects wait for
        // the next game tick.
        assertEquals(8, crits());
        Game.ticks(1);
        assertTrue(fills(Game.frame(), KILL_GLOW) > 0);
        assertEquals(8 + 16, crits());
    }

    @Test
    void killLongAfterTheHitGivesNothing() throws Exception {
        attack(new SwordItem());
        // 5.1 s after the hit, the kill no longer counts as following it.
        Thread.sleep(5100);
        zombie.hurt(new DamageSource("player", Game.player), 30f);
        assertEquals(0, fills(Game.frame(), KILL_GLOW));
    }

    @Test
    void ownProjectileHitShowsTheMarkerAloneAndItsKillTheKillMarker() {
        Projectile stranger = Game.spawn(new Projectile(zombie), 0.5, 65, -1);
        stranger.setDeltaMovement(new Vec3(0, 0, 1.5));
        Game.ticks(2);
        // A projectile owned by the zombie gives no marker, even when it hurts the zombie.
        zombie.hurt(new DamageSource("arrow", stranger), 2f);
        Game.ticks(1);
        assertTrue(Game.frame().fills.isEmpty());
        Game.ticks(10);

        Projectile arrow = Game.spawn(new Projectile(Game.player), 0.5, 65, -1);
        arrow.setDeltaMovement(new Vec3(0, 0, 1.5));
        Game.ticks(2);
        zombie.hurt(new DamageSource("arrow", arrow), 2f);
        Game.ticks(1);
        assertTrue(fills(Game.frame(), WHITE) > 0);
        // Hits and kills by the player's own projectile show markers only: the field of view stays
        // at 70 and no particles appear.
        assertEquals(70.0, Game.mc.fov);
        assertEquals(0, crits());

        zombie.hurt(new DamageSource("arrow", arrow), 30f);
        assertTrue(fills(Game.frame(), KILL_GLOW) > 0);
        assertEquals(70.0, Game.mc.fov);
        assertEquals(0, crits());
    }
}
