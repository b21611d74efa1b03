/*
 * Posts TACZ gun events on the game bus alongside the player's matching hurt and checks what is
 * drawn. When the player is shot, a hit ring points toward the shooter; when the player shoots,
 * the hit marker appears and then the kill marker. Only client-side events act; with a server-side
 * shot the ring falls back to the health lost. The gunner stands at x = -10, on the right of the
 * player, who faces south.
 */
package com.daldalix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J16: TACZ guns' events. */
class TaczTest {
    private static final int CX = Game.WIDTH / 2, CY = Game.HEIGHT / 2;
    private Mob gunner;

    @BeforeEach
    void join() throws Exception {
        Game.join();
        gunner = Game.spawn(new Mob(1.95f, 20f), -10, 64, 0);
        Game.ticks(1);
    }

    private void shotBy(Mob shooter, LogicalSide side) {
        // The event carries 2 damage while the player loses 8, so the ring's width shows which
        // amount was used.
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(Game.player, shooter, 2f, side));
        Game.player.hurt(new DamageSource("bullet", shooter), 8f);
        Game.ticks(1);
        Game.frame();
    }

    @Test
    void shotAtThePlayerShowsOneRingTowardTheShooterAtFiveTimesTheBaseAmount() {
        shotBy(gunner, LogicalSide.CLIENT);
        List<List<Vertex>> arcs = Game.arcs(Game.HIT_RING);
        assertEquals(1, arcs.size());
        assertEquals(90, Game.angle(arcs.get(0), CX, CY), 0.5);
        // 26.4 degrees comes from five times the event's 2 at 10 blocks, narrower than the
        // fallback's 35.7 from the 8 lost.
        assertEquals(26.4, Game.span(arcs.get(0), CX, CY), 0.2);
    }

    @Test
    void playerShootingShowsTheHitMarkerThenTheKillMarker() {
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(gunner, Game.player, 5f, LogicalSide.CLIENT));
        // Before the kill, every fill of the marker is white.
        assertTrue(Game.frame().fills.stream().allMatch(f -> (f[4] & 0xFFFFFF) == 0xFFFFFF));
        assertFalse(Game.frame().fills.isEmpty());
        MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(Game.player, LogicalSide.CLIENT));
        assertTrue(Game.frame().fills.stream().anyMatch(f -> (f[4] & 0xFFFFFF) == 0xFF6633));
    }

    @Test
    void serverSideEventsAreIgnored() {
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(gunner, Game.player, 5f, LogicalSide.SERVER));
        MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(Game.player, LogicalSide.SERVER));
        assertTrue(Game.frame().fills.isEmpty());

        shotBy(gunner, LogicalSide.SERVER);
        List<List<Vertex>> arcs = Game.arcs(Game.HIT_RING);
        assertEquals(1, arcs.size());
        assertEquals(35.7, Game.span(arcs.get(0), CX, CY), 0.2); // the fallback's, from the health lost
    }
}
