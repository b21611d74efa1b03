/*
 * Checks the ring drawn around the screen centre when the player is hurt. Its angle shows where
 * the damage came from relative to the player's look. Its width and red grow with damage and
 * closeness, and settings move, scale, fade, hide or replace it. The hurt helper applies damage,
 * runs a tick, draws a frame and returns the arcs whose green and blue are 20 and 10. Environment
 * damage and teammates from DamageOverlay's UUID list are covered too.
 */
package com.daldalix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import com.daldalix.client.DaldaLixConfig;
import com.daldalix.client.DamageOverlay;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J7 hit ring, J8 environment damage, J12 teammates. */
class HitRingTest {
    private static final int CX = Game.WIDTH / 2, CY = Game.HEIGHT / 2;

    @BeforeEach
    void join() throws Exception {
        Game.join();
    }

    private static Mob mob(double x, double z, boolean targeting) {
        Mob mob = Game.spawn(new Mob(1.95f, 20f), x, 64, z);
        // Mobs with the player as target are preferred as the damage's direction over nearer idle
        // ones.
        if (targeting) mob.setTarget(Game.player);
        return mob;
    }

    /** The player takes this damage; the hit-ring arcs of the frame after it. */
    private static List<List<Vertex>> hurt(Entity attacker, String msgId, float amount) {
        Game.player.hurt(new DamageSource(msgId, attacker), amount);
        Game.ticks(1);
        Game.frame();
        return Game.arcs(Game.HIT_RING);
    }

    private static double radius(Vertex v, double cx, double cy) {
        return Math.hypot(v.x() - cx, v.y() - cy);
    }

    @Test
    void ringPointsToTheAttackerRelativeToTheLook() throws Exception {
        // The player faces south, so a mob at z = 5 is straight ahead at angle 0, and the arc lies
        // between the default radii 28 and 48.
        List<Vertex> ahead = hurt(mob(0, 5, true), "mob", 4f).get(0);
        assertEquals(0, Game.angle(ahead, CX, CY), 0.5);
        assertTrue(ahead.stream().allMatch(v -> radius(v, CX, CY) > 27.99 && radius(v, CX, CY) < 48.01));

        Game.join();
        // At x = -5 the mob is on the right of a player facing south: 90 degrees clockwise.
        assertEquals(90, Game.angle(hurt(mob(-5, 0, true), "mob", 4f).get(0), CX, CY), 0.5);

        Game.join();
        // yRot 90 turns the player west, so the same southern mob is now on the left, at -90.
        Game.player.yRot = 90;
        assertEquals(-90, Game.angle(hurt(mob(0, 5, true), "mob", 4f).get(0), CX, CY), 0.5);
    }

    @Test
    void arcWidthAndRedGrowWithDamageAndCloseness() throws Exception {
        // One damage from 20 blocks gives 22.5 degrees and red 208; ten damage from 2 blocks gives
        // 40 degrees and full red 255.
        List<Vertex> light = hurt(mob(0, 20, true), "mob", 1f).get(0);
        assertEquals(22.5, Game.span(light, CX, CY), 0.2);
        assertEquals(208, light.get(0).r());

        Game.join();
        List<Vertex> heavy = hurt(mob(0, 2, true), "mob", 10f).get(0);
        assertEquals(40, Game.span(heavy, CX, CY), 0.2);
        assertEquals(255, heavy.get(0).r());
    }

    @Test
    void ringFollowsTheSettingsAndFadesOut() throws Exception {
        DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
        cfg.centerOffsetX = 10;
        cfg.damageOffsetY = -20;
        cfg.globalScale = 2f;
        cfg.damageBaseAlpha = 0.5f;
        List<Vertex> arc = hurt(mob(0, 5, true), "mob", 4f).get(0);
        // globalScale 2 doubles the radii to 56 and 96, and the offsets move the centre by 10 and
        // -20, to (330, 160).
        assertTrue(arc.stream().allMatch(v -> radius(v, CX + 10, CY - 20) > 55.99 && radius(v, CX + 10, CY - 20) < 96.01));
        assertTrue(arc.stream().allMatch(v -> v.a() <= 100));

        // The first frame's 100 ms, 200 ms here and 100 ms in the next frame put it at least 400
        // ms past the hit, beyond the 300 ms duration.
        cfg.damageDurationMs = 300;
        Thread.sleep(200);
        Game.frame();
        assertTrue(Game.arcs(Game.HIT_RING).isEmpty());
    }

    @Test
    void noRingWithTheHudHiddenOrTheRingOrTheModOff() throws Exception {
        // Setting f_92062_ on f_91066_ hides the ring; it is cleared again so later joins draw
        // normally.
        Game.mc.f_91066_.f_92062_ = true;
        assertTrue(hurt(mob(0, 5, true), "mob", 4f).isEmpty());
        Game.mc.f_91066_.f_92062_ = false;

        Game.join();
        DaldaLixConfig.get().damageDirectionEnabled = false;
        assertTrue(hurt(mob(0, 5, true), "mob", 4f).isEmpty());

        Game.join();
        DaldaLixConfig.get().enabled = false;
        assertTrue(hurt(mob(0, 5, true), "mob", 4f).isEmpty());
    }

    @Test
    void withNoAttackerTheRingPointsWhereTheProjectileCameFrom() {
        Mob skeleton = mob(0, -40, true);
        Projectile arrow = Game.spawn(new Projectile(skeleton), 0, 65, -1);
        arrow.setDeltaMovement(new Vec3(0, 0, 1.5));
        // abs is taken because a point straight behind may land at either end of angle's (-180,
        // 180] range.
        assertEquals(180, Math.abs(Game.angle(hurt(skeleton, "arrow", 4f).get(0), CX, CY)), 0.5);
    }

    @Test
    void aTargetingMobWinsAndTooWeakAGuessGivesNoRing() throws Exception {
        mob(0, 2, false);
        // The targeting mob 10 blocks to the right wins over the idle mob 2 blocks ahead.
        assertEquals(90, Game.angle(hurt(mob(-10, 0, true), "mob", 4f).get(0), CX, CY), 0.5);

        Game.join();
        // An idle mob 20 blocks away is too weak a guess, so no ring is drawn at all.
        assertTrue(hurt(mob(0, 20, false), "mob", 4f).isEmpty());
    }

    @Test
    void environmentDamageShowsAFaintFullRingOrFourAlertArcsByItsToggles() throws Exception {
        String[][] kinds = {{"fall", "Fall"}, {"lava", "Fire"}, {"explosion.player", "Explosion"}, {"magic", "OtherEnv"}};
        for (String[] kind : kinds) {
            Game.join();
            assertTrue(hurt(null, kind[0], 4f).isEmpty());
            assertTrue(Game.arcs(255, 255, 255).isEmpty());

            Game.join();
            // Toggles are found by name: detect, then Fall, Fire, Explosion or OtherEnv, then
            // Damage. Renaming a field makes getField throw.
            DaldaLixConfig.ConfigData.class.getField("detect" + kind[1] + "Damage").setBoolean(DaldaLixConfig.get(), true);
            List<Vertex> ring = hurt(null, kind[0], 4f).get(0);
            assertEquals(360, Game.span(ring, CX, CY), 4, kind[0]);
            assertTrue(ring.stream().allMatch(v -> v.a() <= 100));

            Game.join();
            DaldaLixConfig.ConfigData.class.getField("nearMissOn" + kind[1] + "Damage").setBoolean(DaldaLixConfig.get(), true);
            assertTrue(hurt(null, kind[0], 4f).isEmpty());
            List<Double> angles = Game.arcs(255, 255, 255).stream().map(a -> Game.angle(a, CX, CY)).sorted().toList();
            assertEquals(4, angles.size(), kind[0]);
            // The four alert arcs sit at -90, 0, 90 and 180 degrees: left, top, right and bottom.
            for (int i = 0; i < 4; i++) assertEquals(-90 + 90 * i, angles.get(i), 0.5);
        }
        Game.join();
        DaldaLixConfig.get().nearMissOnAnyHurt = true;
        hurt(null, "fall", 4f);
        assertEquals(4, Game.arcs(255, 255, 255).size());
    }

    @Test
    void teammatesMakeNoRing() throws Exception {
        Mob mate = mob(0, 5, true);
        // Spaces around the UUIDs and the comma are trimmed, and an unknown second UUID does not
        // disturb the match.
        DamageOverlay.setTeammateUUIDs(" " + mate.m_20148_() + " , " + UUID.randomUUID());
        assertTrue(hurt(mate, "mob", 4f).isEmpty());
        // After ten ticks, the teammate's arrow and a bullet pass near the player; neither may
        // raise an alert arc.
        Game.ticks(10);
        Projectile arrow = Game.spawn(new Projectile(mate), -6, 65, 2);
        arrow.setDeltaMovement(new Vec3(12, 0, 0));
        EntityKineticBullet bullet = Game.spawn(new EntityKineticBullet(), 0.5, 66.2, 5);
        bullet.setDeltaMovement(new Vec3(0, 0, -12));
        Game.ticks(1);
        Game.frame();
        assertTrue(Game.arcs(255, 255, 255).isEmpty());

        DamageOverlay.setTeammateUUIDs("");
        // An empty list clears the teammates, so the same hit now draws one arc.
        assertEquals(1, hurt(mate, "mob", 4f).size());
    }
}
