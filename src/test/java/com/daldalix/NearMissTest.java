/*
 * Checks the white alert arcs. One appears for a projectile passing near the player, placed toward
 * where it came from; four at the screen's sides pulse while health is low. fly spawns an entity
 * on the player's right, flying along +x, and runs one tick. alerts draws a frame and returns its
 * pure white arcs.
 */
package com.daldalix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.daldalix.client.DaldaLixConfig;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J9 near-miss alert ring, J10 low-health alert pulse. */
class NearMissTest {
    private static final int CX = Game.WIDTH / 2, CY = Game.HEIGHT / 2;

    @BeforeEach
    void join() throws Exception {
        Game.join();
    }

    /** Sends the entity flying along +x (from the player's right) at this height and z, for one tick. */
    private static void fly(Entity entity, double x, double y, double z, double speed) {
        Game.spawn(entity, x, y, z);
        entity.setDeltaMovement(new Vec3(speed, 0, 0));
        Game.ticks(1);
    }

    private static int maxAlpha(List<Vertex> arc) {
        return arc.stream().mapToInt(Vertex::a).max().orElse(0);
    }

    private static double maxRadius(List<Vertex> arc) {
        return arc.stream().mapToDouble(v -> Math.hypot(v.x() - CX, v.y() - CY)).max().orElse(0);
    }

    private static List<List<Vertex>> alerts() {
        Game.frame();
        return Game.arcs(255, 255, 255);
    }

    @Test
    void passingProjectileShowsOneArcTowardWhereItCameFrom() {
        // Starting at x = -6, on the right of a player facing south, and passing 2 blocks ahead,
        // the arc sits at 90 degrees; three more ticks add no second arc.
        fly(new Projectile(null), -6, 65, 2, 4);
        List<List<Vertex>> arcs = alerts();
        assertEquals(1, arcs.size());
        assertEquals(90, Game.angle(arcs.get(0), CX, CY), 0.5);
        Game.ticks(3);
        assertEquals(1, alerts().size());
    }

    @Test
    void closerPassesGiveLargerBrighterArcs() throws Exception {
        // Passing at 1.5 blocks rather than 6 gives a more opaque arc reaching further out.
        fly(new Projectile(null), -6, 65, 1.5, 12);
        List<Vertex> close = alerts().get(0);
        Game.join();
        fly(new Projectile(null), -6, 65, 6, 12);
        List<Vertex> far = alerts().get(0);
        assertTrue(maxAlpha(close) > maxAlpha(far));
        assertTrue(maxRadius(close) > maxRadius(far));
    }

    @Test
    void noArcOutsideTheBandForOwnOrStillProjectilesOrRightAfterAHit() throws Exception {
        Projectile struck = new Projectile(null);
        fly(struck, -6, 65, 0.3, 6);
        struck.setDeltaMovement(new Vec3(0, 0, 0)); // it ends in the player
        // A pass 9 blocks ahead lies outside the band, and the player's own and a motionless
        // projectile give nothing either.
        fly(new Projectile(null), -6, 65, 9, 12);
        fly(new Projectile(Game.player), -6, 65, 2, 12);
        fly(new Projectile(null), 0, 65, 2, 0);
        assertTrue(alerts().isEmpty());

        // A hurt, here magic with no attacker, stops alerts for a pass right after it, and none
        // appears ten ticks later.
        Game.player.hurt(new DamageSource("magic", null), 1f);
        fly(new Projectile(null), -6, 65, 2, 4);
        Game.ticks(10);
        assertTrue(alerts().isEmpty());
    }

    @Test
    void taczBulletCountsUnlessFiredByThePlayer() throws Exception {
        fly(new EntityKineticBullet(), -6, 65, 2, 10);
        assertEquals(1, alerts().size());

        Game.join();
        // A bullet starting at the player's own position and flying out gives no alert, even after
        // two more ticks.
        fly(new EntityKineticBullet(), 0.5, 65.5, 0, 10);
        Game.ticks(2);
        assertTrue(alerts().isEmpty());
    }

    @Test
    void lowHealthPulsesFourArcsEveryInterval() throws Exception {
        Game.player.setHealth(6f);
        Game.ticks(1);
        assertTrue(alerts().isEmpty());

        DaldaLixConfig.get().nearMissOnLowHealth = true;
        DaldaLixConfig.get().nearMissLowHealthIntervalMs = 0; // never under 200 ms
        Game.ticks(1);
        Thread.sleep(120);
        Game.ticks(1);
        List<Double> angles = alerts().stream().map(a -> Game.angle(a, CX, CY)).sorted().toList();
        assertEquals(4, angles.size());
        for (int i = 0; i < 4; i++) assertEquals(-90 + 90 * i, angles.get(i), 0.5);
        // 120 ms of sleep plus the 100 ms in alerts' frame put this tick past 200 ms, so a second
        // pulse of four arcs joins the first, making 8.
        Game.ticks(1);
        assertEquals(8, alerts().size());

        Game.join();
        DaldaLixConfig.get().nearMissOnLowHealth = true;
        // At 9 health nothing pulses, while 6 did, so the low-health limit lies between them.
        Game.player.setHealth(9f);
        Game.ticks(1);
        assertTrue(alerts().isEmpty());
    }
}
