// Stand-in for Minecraft 1.20.1's Entity: position, last-tick position, velocity, rotation and size, as plain data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final float bbHeight;
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    public float yRot, xRot; // degrees: yaw 0 faces +Z (south), 90 faces -X (west); pitch 90 looks down

    public Entity(float bbHeight) { this.bbHeight = bbHeight; }

    /** Places the entity, its last-tick position with it. */
    public void setPos(double x, double y, double z) {
        this.x = f_19790_ = x;
        this.y = f_19791_ = y;
        this.z = f_19792_ = z;
    }

    public void setDeltaMovement(Vec3 velocity) { deltaMovement = velocity; }

    /** One tick: the position is kept as the last-tick one, then the entity moves by its velocity. */
    public void tick() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        x += deltaMovement.f_82479_;
        y += deltaMovement.f_82480_;
        z += deltaMovement.f_82481_;
    }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public Vec3 m_20184_() { return deltaMovement; }

    public float m_20206_() { return bbHeight; }

    public float m_20270_(Entity other) { return (float) m_20182_().m_82554_(other.m_20182_()); }

    /** The eyes, at 85 % of the height, between the last-tick and the current position. */
    public Vec3 m_20299_(float partialTick) {
        // Eyes sit at 85 % of the height for every entity here; a standing player's are at 1.62 in
        // the game.
        return new Vec3(f_19790_ + (x - f_19790_) * partialTick,
                f_19791_ + (y - f_19791_) * partialTick + bbHeight * 0.85,
                f_19792_ + (z - f_19792_) * partialTick);
    }

    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float m_146908_() { return yRot; }
}
