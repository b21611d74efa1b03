/*
 * Checks the low-health vignette, drawn as vertices of colour (160, 15, 10) over the screen edges.
 * None is drawn when it is disabled or at 9 health, and its alpha grows as health falls from 6 to
 * 2.
 */
package com.daldalix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.daldalix.client.DaldaLixConfig;
import com.mojang.blaze3d.vertex.BufferBuilder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J11: the low-health vignette on the screen edges. */
class VignetteTest {

    @BeforeEach
    void join() throws Exception {
        Game.join();
    }

    /** The vignette's strongest alpha in a frame drawn at this health, 0 when none is drawn. */
    private static int edgeAlpha(float health) {
        Game.player.setHealth(health);
        Game.frame();
        return Game.arcs(160, 15, 10).stream().flatMap(List::stream).mapToInt(BufferBuilder.Vertex::a).max().orElse(0);
    }

    @Test
    void edgesDeepenAsHealthDropsBelowTheThreshold() {
        // Off by default, even at 4 health.
        assertEquals(0, edgeAlpha(4f));

        DaldaLixConfig.get().vignetteEnabled = true;
        assertEquals(0, edgeAlpha(9f));
        int low = edgeAlpha(6f), lower = edgeAlpha(2f);
        assertTrue(low > 0);
        assertTrue(lower > low);
        List<BufferBuilder.Vertex> edges = Game.arcs(160, 15, 10).get(0);
        // The strongest alpha sits at the corners (0, 0) and (640, 360).
        assertTrue(edges.stream().anyMatch(v -> v.x() == 0 && v.y() == 0 && v.a() == lower));
        assertTrue(edges.stream().anyMatch(v -> v.x() == Game.WIDTH && v.y() == Game.HEIGHT && v.a() == lower));
    }
}
