// Stand-in for Minecraft 1.20.1's ClientLevel: its entities, ticked in order, and the particles added.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class ClientLevel {
    public record Particle(ParticleOptions type, double x, double y, double z) { }

    public final List<Particle> particles = new ArrayList<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public void addEntity(Entity entity) { entities.put(entity.m_19879_(), entity); }

    public Iterable<Entity> m_104735_() { return entities.values(); }

    public Entity m_6815_(int id) { return entities.get(id); }

    /**
     * Records only the type and position, dropping the velocity that Minecraft passes on to the
     * particle it spawns.
     */
    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(type, x, y, z));
    }

    public void tick() {
        for (Entity entity : List.copyOf(entities.values())) entity.tick();
    }
}
