/*
 * Draws a client-side HUD overlay of directional damage arcs, near-miss projectile arcs and a
 * low-health edge vignette, fed by per-tick sampling of the local player and nearby entities.
 * onClientTick detects the start of a hurt window, scans for passing projectiles and queues
 * HitEntry and NearMissEntry records, while a reflectively registered gun-hit listener can queue
 * hits directly. onRenderGui draws whatever is queued each frame, and the tick prunes expired
 * entries. The two entry lists are static state shared by these paths and are only touched inside
 * synchronized blocks on the list itself. Timing, colors, radii and toggles are read from
 * DaldaLixConfig.get() at each use.
 */
package com.daldalix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

public class DamageOverlay {

    // Distance range (blocks) used to scale hit arcs
    private static final float CLOSE_DIST = 5.0f;
    /**
     * CLOSE_DIST and FAR_DIST bound the linear ramp in HitEntry.distanceFactor: at 5 blocks or
     * closer the factor is 1, at 50 or beyond it is 0, and 27.5 blocks gives 0.5.
     */
    private static final float FAR_DIST = 50.0f;

    /**
     * Minimum segment count for a directional damage arc; wider arcs get more segments so each
     * quad spans at most about 0.6 degrees.
     */
    private static final int ARC_SEGMENTS = 64;

    // ==================== Hit Entry ====================
    private static class HitEntry {
        final float angle;  // world yaw of the damage source (degrees)
        final float damage; // displayed damage amount
        final float distance; // distance to attacker (blocks)
        /**
         * Wall-clock creation time in milliseconds; alpha and expiry are both measured from it
         * against the configured duration, so changing the duration in config also affects entries
         * already queued.
         */
        final long startTime;
        final boolean omni; // true for fall/fire/env damage (full circle, no arc taper)

        HitEntry(float angle, float damage, float distance, boolean omni) {
            this.angle = angle;
            this.damage = damage;
            this.distance = distance;
            this.omni = omni;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Brightness envelope over the configured lifetime: a linear rise over the first 6% then a
         * quadratic fall to zero. With a 1000 ms duration, 30 ms gives 0.5, 530 ms gives
         * fadeProgress 0.5 and alpha 0.75, and 1000 ms or more gives 0.
         */
        float getAlpha() {
            long durationMs = DaldaLixConfig.get().damageDurationMs;
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= durationMs) return 0f;
            float progress = (float) elapsed / durationMs;
            if (progress < 0.06f) return progress / 0.06f; // ultra fast peak
            float fadeProgress = (progress - 0.06f) / 0.94f;
            return 1f - fadeProgress * fadeProgress;        // accelerating fade to zero
        }

        /**
         * Uses the same comparison as the first check in getAlpha, so an entry is removed exactly
         * when its alpha has reached 0.
         */
        boolean isExpired() { return System.currentTimeMillis() - startTime >= DaldaLixConfig.get().damageDurationMs; }

        // Distance factor: closer = 1.0, farther = 0.0
        float distanceFactor() {
            float t = (distance - CLOSE_DIST) / (FAR_DIST - CLOSE_DIST);
            return 1.0f - Math.min(1.0f, Math.max(0.0f, t));
        }

        // Damage factor: higher damage = 1.0, lower = 0.0
        float damageFactor() { return Math.min(1.0f, damage / 50f); }

        /**
         * Arc width in degrees: omni entries span the full circle; otherwise a blend of damage and
         * distance factors (weights 0.6 and 0.4) interpolates between the configured min and max.
         * A displayed damage of 25 at 27.5 blocks gives 0.5*0.6+0.5*0.4 = 0.5, the midpoint of the
         * range.
         */
        float arcDeg() {
            if (omni) return 360f;
            // Damage-based arc width: low damage = thin arc, high damage = wide arc
            float df = damageFactor(); // 0~1 based on damage
            float distF = distanceFactor(); // close = 1, far = 0
            // Combine damage and distance factors (damage weighted higher)
            float combined = df * 0.6f + distF * 0.4f;
            DaldaLixConfig.ConfigData c = DaldaLixConfig.get();
            return c.damageMinArcDeg + (c.damageMaxArcDeg - c.damageMinArcDeg) * combined;
        }

        /**
         * Red channel used only when the configured damage color is the default triple; equal
         * weights of damage and proximity map 0..1 onto 180..255, so 25 damage at 27.5 blocks
         * yields 217. Omni entries are created with distance 10, which gives a proximity factor of
         * about 0.89.
         */
        int dynamicRed() {
            // Higher damage + closer = more red/intense
            float df = damageFactor();
            float distF = distanceFactor();
            float intensity = df * 0.5f + distF * 0.5f;
            // Range: 180 to 255
            return (int) (180f + 75f * intensity);
        }
    }

    // ==================== Near-miss Entry ====================
    private static class NearMissEntry {
        /**
         * Uses the same world-angle convention as HitEntry.angle, so the renderer converts both
         * the same way.
         */
        final float angle;    // direction in world coords (degrees)
        final float closeness; // 1.0 = super close, lower = farther
        final long startTime;

        NearMissEntry(float angle, float closeness) {
            this.angle = angle;
            this.closeness = closeness;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Fraction of the configured near-miss duration elapsed, capped at 1 so the first check in
         * getAlpha catches expiry.
         */
        float getProgress() {
            long elapsed = System.currentTimeMillis() - startTime;
            return Math.min(1f, (float) elapsed / DaldaLixConfig.get().nearMissDurationMs);
        }

        /**
         * Rises linearly over the first 8%, then decays as exp(-3t); that curve only reaches about
         * 0.05 at the end of the lifetime, where the p >= 1 check cuts it to 0.
         */
        float getAlpha() {
            float p = getProgress();
            if (p >= 1f) return 0f;
            if (p < 0.08f) return p / 0.08f; // super fast appear
            // Fast exponential decay
            float t = (p - 0.08f) / 0.92f;
            return (float) Math.exp(-t * 3.0);
        }

        boolean isExpired() { return System.currentTimeMillis() - startTime >= DaldaLixConfig.get().nearMissDurationMs; }
    }

    /**
     * Queued damage arcs, written by the tick fallback and the gun-hit listener and read by the
     * renderer; every access synchronizes on this list.
     */
    private static final List<HitEntry> hits = new ArrayList<>();
    /**
     * Queued near-miss and alert arcs, filled by projectile detection, hurt alerts and the
     * low-health timer; guarded by synchronizing on this list.
     */
    private static final List<NearMissEntry> nearMisses = new ArrayList<>();
    /**
     * Entity ids of projectiles that have already produced a near-miss arc, so one projectile
     * triggers at most one arc while it keeps being seen; pruned after each scan to the ids still
     * present.
     */
    private static final Set<Integer> nearMissTracked = new HashSet<>();

    // TACZ bullet class (resolved once)
    private static Class<?> taczBulletClass = null;
    /**
     * Set after the first lookup attempt in detectNearMissProjectiles so Class.forName runs once.
     * Until that method has run, taczBulletClass stays null and findHittingProjectileDirection
     * recognizes only vanilla projectiles.
     */
    private static boolean bulletClassChecked = false;
    /**
     * Guards the one-time reflective listener registration done from onClientTick.
     */
    private static boolean taczDamageListenersRegistered = false;

    // ==================== Tracking state ====================
    private static long lastTaczGunHitTime = 0;

    /**
     * Hurt-time counter from the previous tick; a change from 0 to a positive value marks the
     * start of a new hurt window.
     */
    private static int prevPlayerHurtTime = 0;
    /**
     * Health at the end of the previous tick, compared with current health in onPlayerHurt to
     * measure damage taken; -1 means no tick has recorded it yet.
     */
    private static float prevPlayerHealth = -1f;

    // Low-health near-miss ring auto-alert timer

    private static long lastLowHealthAlertTime = 0;

    /**
     * Friendly entity ids as strings, compared by exact string equality with the entity id's
     * toString, so entries must match that text exactly.
     */
    private static final Set<String> teammateUUIDs = new HashSet<>();

    /**
     * Parse comma-delimited UUID string into friendly set, excluded from damage/near-miss detection.
     */
    public static void setTeammateUUIDs(String csv) {
        // Replaces rather than merges: each call discards the previous set, and a null or empty
        // argument leaves no teammates. Input " a , ,b" yields {a, b}.
        teammateUUIDs.clear();
        if (csv != null && !csv.isEmpty()) {
            for (String uuid : csv.split(",")) {
                String trimmed = uuid.trim();
                if (!trimmed.isEmpty()) {
                    teammateUUIDs.add(trimmed);
                }
            }
        }
    }

    // ==================== Tick: Track damage + Detect near-miss ====================
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase, so sampled state reflects the finished tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // Both the local player and the world must exist; outside a loaded world nothing is
        // sampled or pruned.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Global enabled switch
        DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
        // Disabling also skips pruning; stale entries stay invisible because their alpha is 0 once
        // their duration has passed, and they are removed on the first enabled tick.
        if (!cfg.enabled) return;

        // Lazily register TACZ event listeners on the first client tick
        if (!taczDamageListenersRegistered) {
            // The flag is set before the attempt, so a failed reflective lookup is never retried.
            taczDamageListenersRegistered = true;
            initTaczDamageListeners();
        }

        Player player = mc.f_91074_;
        int currentHurtTime = player.f_20916_;

        // --- Detect hurt start (fallback when no TACZ gun hit was just reported) ---
        if (prevPlayerHurtTime == 0 && currentHurtTime > 0) {
            // A gun hit reported by the listener within the last 200 ms has already queued its own
            // arc from the attacker's position, so the guess-based fallback is skipped to avoid a
            // duplicate.
            if (System.currentTimeMillis() - lastTaczGunHitTime > 200) {
                onPlayerHurt(player);
            }
        }
        prevPlayerHurtTime = currentHurtTime;

        // --- Low-health periodic near-miss ring alert ---
        if (cfg.nearMissEnabled && cfg.nearMissOnLowHealth) {
            float maxHp = player.m_21233_();
            if (maxHp > 0 && player.m_21223_() / maxHp < cfg.vignetteThreshold) {
                // Interval floored at 200 ms so a tiny config value cannot queue four arcs every
                // tick.
                long interval = Math.max(200, cfg.nearMissLowHealthIntervalMs);
                if (System.currentTimeMillis() - lastLowHealthAlertTime >= interval) {
                    lastLowHealthAlertTime = System.currentTimeMillis();
                    // These four arcs use world angles, so on screen they rotate with the player's
                    // yaw.
                    synchronized (nearMisses) {
                        // Fire 4 near-miss rings at 0/90/180/270°
                        nearMisses.add(new NearMissEntry(0f, 0.9f));
                        nearMisses.add(new NearMissEntry(90f, 0.9f));
                        nearMisses.add(new NearMissEntry(180f, 0.9f));
                        nearMisses.add(new NearMissEntry(270f, 0.9f));
                    }
                }
            }
        }

        // --- Update prevHealth ---
        float health = player.m_21223_();
        // onPlayerHurt runs earlier in this method and still sees the previous tick's value;
        // updating only here is what lets it measure the health drop on the next hurt.
        if (prevPlayerHealth < 0) prevPlayerHealth = health;
        prevPlayerHealth = health;

        // --- Detect near-miss projectiles ---
        if (cfg.nearMissEnabled) {
            detectNearMissProjectiles(player);
        }

        // Cleanup expired entries
        synchronized (hits) { hits.removeIf(HitEntry::isExpired); }
        synchronized (nearMisses) { nearMisses.removeIf(NearMissEntry::isExpired); }
    }

    /** Fallback: player has iframe (hurtTime>0), was just hurt, TACZ didn't handle it (e.g. melee) */
    private static void onPlayerHurt(Player player) {
        DaldaLixConfig.ConfigData c = DaldaLixConfig.get();
        float damageTaken = Math.max(0.0f, prevPlayerHealth - player.m_21223_());
        // Health lost since the last tick, times 5; a hurt window with no measured loss still
        // shows 10. Losing 4 health gives 20, which is a damageFactor of 0.4.
        float displayDamage = damageTaken > 0 ? damageTaken * 5f : 10f; // visual amplification 5x

        // Classify environment damage kind (for per-kind toggles)
        DamageSource src = player.m_21225_();
        int envKind = 0; // 0=attacker-based; 1=fall; 2=fire/lava; 3=explosion; 4=other env
        // Only sources whose m_7639_() result is null are classified by message id; all others
        // stay kind 0 and go through the attacker search.
        if (src != null && src.m_7639_() == null) {
            String msgId = src.m_19385_();
            switch (msgId) {
                case "fall", "stalagmite" -> envKind = 1;
                case "inFire", "onFire", "lava", "hotFloor" -> envKind = 2;
                case "explosion", "explosion.player" -> envKind = 3;
                default -> envKind = 4;
            }
        }

        // Compute per-category permission flags
        boolean allowHitRing;      // show hit ring?
        boolean allowAlertRing;    // show alert ring?
        if (envKind == 0) {
            // Attacker-based: directionEnabled controls hit ring; nearMiss+anyHurt controls alert ring
            allowHitRing = c.damageDirectionEnabled;
            allowAlertRing = c.nearMissEnabled && c.nearMissOnAnyHurt;
        } else {
            // Environment damage: per-kind toggles decide both
            boolean envHitOk;
            boolean envAlertOk;
            switch (envKind) {
                case 1: envHitOk = c.detectFallDamage;        envAlertOk = c.nearMissOnFallDamage; break;
                case 2: envHitOk = c.detectFireDamage;        envAlertOk = c.nearMissOnFireDamage; break;
                case 3: envHitOk = c.detectExplosionDamage;   envAlertOk = c.nearMissOnExplosionDamage; break;
                default: envHitOk = c.detectOtherEnvDamage;   envAlertOk = c.nearMissOnOtherEnvDamage; break;
            }
            allowHitRing = c.damageDirectionEnabled && envHitOk;
            // nearMissOnAnyHurt acts as global alert master toggle
            allowAlertRing = c.nearMissEnabled && (envAlertOk || c.nearMissOnAnyHurt);
        }
        // Neither ring may be shown, so the attacker and projectile scans are skipped entirely.
        if (!allowHitRing && !allowAlertRing) return;

        // Find attacker among nearby entities; projectiles are the fallback
        LivingEntity attacker = (envKind == 0) ? findLikelyAttacker(player) : null;

        // FF: teammate check
        if (attacker != null && !teammateUUIDs.isEmpty() &&
                teammateUUIDs.contains(attacker.m_20148_().toString())) return;

        // Defaults used when no direction is found; haveDir records whether angle and distance
        // hold measured values.
        float angle = 0f;
        float distance = 0f;
        boolean haveDir = false;

        if (attacker != null) {
            double dx = attacker.m_20185_() - player.m_20185_();
            double dz = attacker.m_20189_() - player.m_20189_();
            // World angle convention shared by every direction here: atan2(dz, dx) in degrees
            // minus 90. An attacker at dx=0, dz=+5 gives 0, and one at dx=-5, dz=0 gives 90; the
            // renderer subtracts the player's yaw, so a source whose angle equals the yaw value
            // draws at the top of the ring.
            angle = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
            // Horizontal distance only; height difference is ignored.
            distance = (float) Math.sqrt(dx * dx + dz * dz);
            haveDir = true;
        } else if (envKind == 0) {
            // Find projectile/bullet at hurt time for directional alert
            float[] projDir = findHittingProjectileDirection(player);
            if (projDir != null) {
                angle = projDir[0];
                distance = projDir[1];
                haveDir = true;
            }
        }

        // Hit ring
        if (allowHitRing) {
            // With no direction, attacker-based hits draw no hit ring; only environment kinds fall
            // back to a full-circle ring.
            if (haveDir) {
                synchronized (hits) {
                    hits.add(new HitEntry(angle, displayDamage, distance, false));
                }
            } else if (envKind != 0) {
                // Env damage: omni-directional ring
                synchronized (hits) {
                    // The -1 angle is never read for omni entries, and the distance of 10 only
                    // feeds dynamicRed.
                    hits.add(new HitEntry(-1f, displayDamage, 10f, true));
                }
            }
        }

        // Alert ring: directional if we have direction; else 4 orthogonal rings
        if (allowAlertRing) {
            synchronized (nearMisses) {
                if (haveDir) {
                    // A known direction gives one full-closeness arc; otherwise four arcs at 0.9
                    // cover every side.
                    nearMisses.add(new NearMissEntry(angle, 1.0f));
                } else {
                    // Fallback: 4 orthogonal rings when no direction is known
                    nearMisses.add(new NearMissEntry(0f, 0.9f));
                    nearMisses.add(new NearMissEntry(90f, 0.9f));
                    nearMisses.add(new NearMissEntry(180f, 0.9f));
                    nearMisses.add(new NearMissEntry(270f, 0.9f));
                }
            }
        }
    }

    // ==================== Register TACZ EntityHurtByGunEvent listener (lazy, called on first tick) ====================
    @SuppressWarnings("unchecked")
    private static void initTaczDamageListeners() {
        try {
            // The event class and its accessors are looked up by name so this code loads without
            // the gun mod; any lookup failure lands in the outer catch and no listener is added.
            Class hurtEventClass = Class.forName(
                    "com.tacz.guns.api.event.common.EntityHurtByGunEvent$Post");
            Method getAttacker = hurtEventClass.getMethod("getAttacker");
            Method getHurtEntity = hurtEventClass.getMethod("getHurtEntity");
            Method getLogicalSide = hurtEventClass.getMethod("getLogicalSide");
            Method getAmount = hurtEventClass.getMethod("getBaseAmount");

            // Registered against the raw event class; every value is read through the reflected
            // accessors inside the lambda.
            MinecraftForge.EVENT_BUS.addListener(
                    EventPriority.NORMAL,
                    false,
                    hurtEventClass,
                    rawEvent -> {
                        try {
                            Object side = getLogicalSide.invoke(rawEvent);
                            // The side is compared by its toString text, so only client-side posts
                            // are used.
                            if (!"CLIENT".equals(side.toString())) return;

                            Minecraft mc = Minecraft.m_91087_();
                            if (mc.f_91074_ == null) return;

                            Object hurtEntity = getHurtEntity.invoke(rawEvent);
                            if (!(hurtEntity instanceof Player hurtPlayer)) return;
                            // Hits on other players are ignored by comparing entity ids with the
                            // local player.
                            if (hurtPlayer.m_19879_() != mc.f_91074_.m_19879_()) return;

                            Object attacker = getAttacker.invoke(rawEvent);
                            // Only living attackers produce an arc; every early return skips the
                            // timestamp, so the tick fallback can still handle that hurt.
                            if (!(attacker instanceof LivingEntity attackerEntity)) return;

                            // FF: teammate check
                            if (!teammateUUIDs.isEmpty() &&
                                    teammateUUIDs.contains(attackerEntity.m_20148_().toString())) return;

                            double dx = attackerEntity.m_20185_() - hurtPlayer.m_20185_();
                            double dz = attackerEntity.m_20189_() - hurtPlayer.m_20189_();
                            float angle = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
                            float distance = (float) Math.sqrt(dx * dx + dz * dz);

                            // Base amount times 5, matching the fallback's amplification; if the
                            // accessor throws or returns a non-number, the default of 10 stands.
                            float dmg = 10f;
                            try {
                                dmg = ((Number) getAmount.invoke(rawEvent)).floatValue() * 5f;
                            } catch (Exception ignored) {}

                            synchronized (hits) {
                                hits.add(new HitEntry(angle, dmg, distance, false));
                            }
                            // Read by onClientTick to suppress the fallback for 200 ms after this
                            // gun hit.
                            lastTaczGunHitTime = System.currentTimeMillis();
                        } catch (Exception ignored) {}
                    }
            );
        } catch (Exception ignored) {
            // TACZ not present or EntityHurtByGunEvent incompatible — fallback detection covers vanilla melee
        }
    }

    /** Find the projectile/bullet closest to the player (within 3 blocks) on player damage.
     *  Returns {angle, distance}; null if none found. */
    private static float[] findHittingProjectileDirection(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        // Distances are measured from half the player's height above its position, the same point
        // detectNearMissProjectiles uses as its target.
        Vec3 playerPos = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        Entity bestProj = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof LivingEntity) continue;
            boolean isProj = (entity instanceof Projectile);
            boolean isTaczBullet = !isProj && taczBulletClass != null && taczBulletClass.isInstance(entity);
            if (!isProj && !isTaczBullet) continue;
            // Exclude player's own projectiles
            if (isProj) {
                Entity owner = ((Projectile) entity).m_19749_();
                // Reference comparison with the player skips its own shots; bullets recognized by
                // class get no owner check here.
                if (owner == player) continue;
                // FF: teammate check
                if (owner != null && !teammateUUIDs.isEmpty() &&
                        teammateUUIDs.contains(owner.m_20148_().toString())) continue;
            }
            // Only projectiles within 3 blocks of the player
            double dist = entity.m_20182_().m_82554_(playerPos);
            // Strictly under 3 blocks and closer than the best so far; on a tie the earlier entity
            // is kept.
            if (dist < 3.0 && dist < bestDist) {
                bestDist = dist;
                bestProj = entity;
            }
        }
        if (bestProj == null) return null;
        // Compute direction of flight
        Vec3 moveDir = bestProj.m_20182_().m_82546_(
                new Vec3(bestProj.f_19790_, bestProj.f_19791_, bestProj.f_19792_));
        // Displacement since the previous position is tried first, then the velocity vector; both
        // use the same 0.001 threshold for counting as no motion.
        if (moveDir.m_82556_() < 0.001) moveDir = bestProj.m_20184_();
        if (moveDir.m_82556_() < 0.001) {
            // Still no movement: fall back to player->bullet direction
            double dx = bestProj.m_20185_() - player.m_20185_();
            double dz = bestProj.m_20189_() - player.m_20189_();
            float angle = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
            return new float[]{angle, (float) bestDist};
        }
        // Point opposite the flight direction, toward where the projectile came from
        float angle = (float) (Math.atan2(-moveDir.f_82481_, -moveDir.f_82479_) * 180.0 / Math.PI) - 90.0f;
        return new float[]{angle, (float) bestDist};
    }

    // ==================== Near-miss projectile detection ====================
    private static void detectNearMissProjectiles(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // === Initialize TACZ bullet class ===
        if (!bulletClassChecked) {
            try {
                // Resolved once; when the class is absent it stays null and only vanilla
                // projectiles are considered.
                taczBulletClass = Class.forName("com.tacz.guns.entity.EntityKineticBullet");
            } catch (ClassNotFoundException ignored) { /* TACZ not installed */ }
            bulletClassChecked = true;
        }

        // Ids of every moving candidate seen in this scan, used afterward to prune
        // nearMissTracked.
        Set<Integer> activeProjectiles = new HashSet<>();
        // Use player body center (feet + 50% height) as near-miss target
        Vec3 playerCenter = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        // The eye position is used only to recognize bullets fired by the player.
        Vec3 playerEye = player.m_20299_(1.0f);

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof LivingEntity) continue;

            // Check vanilla projectiles first, then TACZ bullets
            boolean isVanillaProj = (entity instanceof Projectile);
            boolean isTaczBullet = !isVanillaProj && taczBulletClass != null && taczBulletClass.isInstance(entity);

            if (!isVanillaProj && !isTaczBullet) continue;

            // Exclude player's own projectiles
            if (isVanillaProj) {
                Entity owner = ((Projectile) entity).m_19749_();
                if (owner == player) continue;
                // FF: teammate check
                if (owner != null && !teammateUUIDs.isEmpty() &&
                        teammateUUIDs.contains(owner.m_20148_().toString())) continue;
            } else {
                // TACZ bullets: filter by previous position relative to the player's eye
                Vec3 bulletOrigin = new Vec3(
                        entity.f_19790_, entity.f_19791_, entity.f_19792_);
                // A bullet whose previous position is within 2.5 blocks of the player's eye is
                // treated as the player's own shot and skipped for this tick.
                if (bulletOrigin.m_82554_(playerEye) < 2.5) continue; // fired by player
                // Teammate spawn filter
                if (!teammateUUIDs.isEmpty()) {
                    boolean fromTeammate = false;
                    // Scans all entities for each bullet; the bullet is dropped when its previous
                    // position is within 2.5 blocks of any teammate's eye.
                    for (Entity ent : mc.f_91073_.m_104735_()) {
                        if (ent instanceof LivingEntity le &&
                                teammateUUIDs.contains(le.m_20148_().toString()) &&
                                bulletOrigin.m_82554_(le.m_20299_(1.0f)) < 2.5) {
                            fromTeammate = true;
                            break;
                        }
                    }
                    if (fromTeammate) continue;
                }
            }

            // Skip projectiles that are not moving
            Vec3 vel = entity.m_20184_();
            // Below the 0.01 threshold a projectile is skipped and not added to activeProjectiles,
            // so its tracking entry is dropped and it can trigger again if it moves later.
            if (vel.m_82556_() < 0.01) continue; // nearly stationary

            int id = entity.m_19879_();
            activeProjectiles.add(id);
            // Already reported projectiles stay in activeProjectiles, so they remain tracked but
            // add no further arcs.
            if (nearMissTracked.contains(id)) continue;

            // Use line segment closest point to judge passing (not just current position, prevents fast-moving bullets from being missed)
            Vec3 prevPos = new Vec3(entity.f_19790_, entity.f_19791_, entity.f_19792_);
            Vec3 curPos = entity.m_20182_();
            // Testing the whole path travelled this tick catches fast bullets whose start and end
            // points both lie outside the band.
            double closestDist = getClosestDistToSegment(playerCenter, prevPos, curPos);

            DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
            double nmMaxDist = cfg.nearMissMaxDist;
            double nmMinDist = cfg.nearMissMinDist;
            // Both bounds are exclusive; a pass inside the min distance is neither reported nor
            // tracked, so the same projectile can still qualify on a later tick.
            if (closestDist < nmMaxDist && closestDist > nmMinDist) {
                // Marked before the hurt check, so a pass suppressed there is never reported
                // later.
                nearMissTracked.add(id);

                // Suppress near-miss ring right after taking a hit
                if (player.f_20916_ > 5) continue;

                // Direction: opposite of bullet flight (alert points where projectile came from)
                Vec3 moveDir = curPos.m_82546_(prevPos);
                if (moveDir.m_82556_() < 0.001) {
                    moveDir = entity.m_20184_();
                }
                // Same negated-flight convention as findHittingProjectileDirection. Closeness maps
                // the band linearly and clamps to 0.15..1: with max 3 and min 0.5, a pass at 1
                // block gives 2/2.5 = 0.8.
                float angle = (float) (Math.atan2(-moveDir.f_82481_, -moveDir.f_82479_) * 180.0 / Math.PI) - 90.0f;
                // closeness: closer = higher
                float closeness = (float) Math.max(0.15, Math.min(1.0,
                        (nmMaxDist - closestDist) / (nmMaxDist - nmMinDist)));

                synchronized (nearMisses) {
                    nearMisses.add(new NearMissEntry(angle, closeness));
                }
            }
        }

        // Drops ids not seen moving in this scan, so the set cannot grow without bound and a
        // reused id can trigger again.
        nearMissTracked.retainAll(activeProjectiles);
    }

    /** Shortest distance from point to line segment */
    private static double getClosestDistToSegment(Vec3 point, Vec3 segStart, Vec3 segEnd) {
        // Projects the point onto the segment, clamps the projection length to [0, lineLen] and
        // measures to that point. For segment (0,0,0)-(2,0,0) and point (3,1,0), t clamps from 3
        // to 2 and the distance is about 1.414.
        Vec3 lineDir = segEnd.m_82546_(segStart);
        double lineLen = lineDir.m_82553_();
        // A near-zero-length segment falls back to the distance from its start point.
        if (lineLen < 0.001) return point.m_82554_(segStart);
        Vec3 lineNorm = lineDir.m_82541_();
        double t = point.m_82546_(segStart).m_82526_(lineNorm);
        t = Math.max(0, Math.min(lineLen, t));
        Vec3 closestPoint = segStart.m_82549_(lineNorm.m_82490_(t));
        return closestPoint.m_82554_(point);
    }

    /**
     * Picks the living entity within 30 blocks with the highest heuristic score: proximity gives
     * 10 minus 0.3 per block, a mob targeting the player adds 15, another player 3, a look-vector
     * dot product above 0.5 adds 5, and the f_20911_ flag adds 8. A mob 10 blocks away that
     * targets and faces the player scores 7+15+5 = 27.
     */
    private static LivingEntity findLikelyAttacker(Player player) {
        // Score nearby living entities; a mob targeting the player scores highest
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;

        LivingEntity best = null;
        double bestScore = -1;

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity le) || le == player) continue;
            double dist = le.m_20270_(player);
            if (dist > 30) continue;

            double score = 0;
            // Proximity as base
            score += Math.max(0, 10.0 - dist * 0.3);
            // Confirmed mob target: strong weight
            if (le instanceof Mob mob) {
                if (mob.m_5448_() == player) score += 15.0;
            }
            // Player attacker nearby: medium weight
            if (le instanceof Player) {
                score += 3.0;
            }
            // Facing player
            Vec3 toPlayer = player.m_20182_().m_82546_(le.m_20182_()).m_82541_();
            Vec3 entityLook = le.m_20154_();
            double dot = entityLook.m_82526_(toPlayer);
            if (dot > 0.5) score += 5.0;
            // Swing animation: strong hint
            if (le.f_20911_) score += 8.0;

            // Strict comparison keeps the first of equally scored entities; the final > 5 test
            // means an entity beyond about 16.7 blocks with no other signal, whose base score is
            // at most 5, is never returned.
            if (score > bestScore) {
                bestScore = score;
                best = le;
            }
        }

        // Only return attacker when above some confidence threshold
        return bestScore > 5.0 ? best : null;
    }

    // ==================== Rendering ====================
    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        // Global enabled switch
        DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
        // The same switch gates the tick logic, so nothing is queued or drawn while it is off.
        if (!cfg.enabled) return;

        var g = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        // 0. Low-health edge vignette (bottom layer)
        if (cfg.vignetteEnabled) {
            // Drawing order sets the layering: vignette first, near-miss arcs over it, damage arcs
            // on top.
            renderLowHealthVignette(g, mc, sw, sh);
        }
        // 1. Near-miss ring (below)
        if (cfg.nearMissEnabled) {
            renderNearMissRing(g, mc, sw, sh);
        }
        // 2. Damage direction ring (hit feedback)
        if (cfg.damageDirectionEnabled) {
            renderDamageDirection(g, mc, sw, sh);
        }
    }

    /** Render damage direction ring for each active hit */
    private static void renderDamageDirection(GuiGraphics g, Minecraft mc, int sw, int sh) {
        synchronized (hits) {
            if (hits.isEmpty()) return;

            DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
            float gScale = cfg.globalScale;
            // Ring center is the screen midpoint plus the shared and damage-specific offsets, in
            // whole pixels.
            int cx = sw / 2 + cfg.centerOffsetX + cfg.damageOffsetX;
            int cy = sh / 2 + cfg.centerOffsetY + cfg.damageOffsetY;
            float outerR = cfg.damageOuterRadius * gScale;
            float innerR = cfg.damageInnerRadius * gScale;

            for (HitEntry hit : hits) {
                // Lifetime alpha times the configured base; near-invisible entries skip all render
                // setup.
                float alpha = hit.getAlpha() * cfg.damageBaseAlpha;
                if (alpha <= 0.01f) continue;

                float arcDeg = hit.arcDeg();
                float playerYaw = mc.f_91074_.m_146908_();
                // omni: start at 0° (directly ahead) for a symmetric full circle
                float relAngle = hit.omni ? 0f : (hit.angle - playerYaw);
                float halfArc = arcDeg / 2f;
                // Omni uses fixed 96 segments to ensure closed full circle
                int segments = hit.omni ? 96
                        : Math.max(ARC_SEGMENTS, (int)(arcDeg / 0.6f)); // adaptive segment count
                float startRad = hit.omni
                        ? 0f
                        : (float) Math.toRadians(relAngle - halfArc);
                // Segments: 96 for omni, otherwise at least 64 and one per 0.6 degrees, so a
                // 90-degree arc uses 150 quads centered on relAngle.
                float stepRad = (float) Math.toRadians(arcDeg) / segments;

                // Each hit sets up blend state, builds and draws its own quad batch, then restores
                // culling and blend.
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableCull();
                RenderSystem.setShader(GameRenderer::m_172811_);

                Matrix4f mat = g.m_280168_().m_85850_().m_252922_();
                BufferBuilder buf = Tesselator.m_85913_().m_85915_();
                buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

                int rr = cfg.damageColorR, rg = cfg.damageColorG, rb = cfg.damageColorB;
                // Only the exact default triple 255/20/10 switches to dynamicRed; any other
                // configured color is used as given.
                if (cfg.damageColorR == 255 && cfg.damageColorG == 20 && cfg.damageColorB == 10) {
                    // Default color: red channel scales with damage and proximity
                    rr = hit.dynamicRed();
                }
                // omni: use lower alpha factor
                float alphaScale = hit.omni ? 0.5f : 1.0f;
                for (int i = 0; i < segments; i++) {
                    float a1 = startRad + i * stepRad;
                    float a2 = startRad + (i + 1) * stepRad;

                    // Center brightest, edges fade out
                    float edgeFade = 1.0f;
                    if (!hit.omni) {
                        // Bell-shaped taper across the arc: the middle segment gets about 1 and
                        // the end segments about exp(-5), roughly 0.007, giving soft ends; omni
                        // rings stay uniform.
                        float t = (i + 0.5f) / segments;
                        float edgeDist = Math.abs(t - 0.5f) * 2f;
                        edgeFade = (float) Math.exp(-edgeDist * edgeDist * 5.0);
                    }

                    // Outer alpha peaks at 200 of 255 and is halved for omni; the inner edge is 0,
                    // so each quad fades toward the center.
                    int outerA = (int)(alpha * edgeFade * alphaScale * 200f);
                    int innerA = 0; // inner edge fully transparent

                    if (outerA <= 0) continue;

                    float sin1 = (float) Math.sin(a1), cos1 = (float) Math.cos(a1);
                    float sin2 = (float) Math.sin(a2), cos2 = (float) Math.cos(a2);

                    float ox1 = cx + outerR * sin1, oy1 = cy - outerR * cos1;
                    float ox2 = cx + outerR * sin2, oy2 = cy - outerR * cos2;
                    float ix1 = cx + innerR * sin1, iy1 = cy - innerR * cos1;
                    float ix2 = cx + innerR * sin2, iy2 = cy - innerR * cos2;

                    // Vertex order outer1, inner1, inner2, outer2 forms one band quad; culling is
                    // off, so winding direction does not matter.
                    buf.m_252986_(mat, ox1, oy1, 0f).m_6122_(rr, rg, rb, outerA).m_5752_();
                    buf.m_252986_(mat, ix1, iy1, 0f).m_6122_(rr, rg, rb, innerA).m_5752_();
                    buf.m_252986_(mat, ix2, iy2, 0f).m_6122_(rr, rg, rb, innerA).m_5752_();
                    buf.m_252986_(mat, ox2, oy2, 0f).m_6122_(rr, rg, rb, outerA).m_5752_();
                }

                // Draws this hit's batch before the next hit starts a new one.
                Tesselator.m_85913_().m_85914_();
                RenderSystem.enableCull();
                RenderSystem.disableBlend();
            }
        }
    }

    /** Render near-miss rings: one arc per active entry */
    private static void renderNearMissRing(GuiGraphics g, Minecraft mc, int sw, int sh) {
        synchronized (nearMisses) {
            if (nearMisses.isEmpty()) return;

            DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
            float gScale = cfg.globalScale;
            // Near-miss rings have their own offsets on top of the shared center offset.
            int cx = sw / 2 + cfg.centerOffsetX + cfg.nearMissOffsetX;
            int cy = sh / 2 + cfg.centerOffsetY + cfg.nearMissOffsetY;

            for (NearMissEntry nm : nearMisses) {
                float alpha = nm.getAlpha();
                if (alpha <= 0.01f) continue;

                float playerYaw = mc.f_91074_.m_146908_();
                float relAngle = nm.angle - playerYaw; // Convert world angle to screen angle

                // Closer = larger radius, more visible (range: 0.7x~1.3x base scale)
                float scale = (0.7f + nm.closeness * 0.6f) * cfg.nearMissBaseScale * gScale;
                // Band radii scale with closeness: closeness 1 gives 1.3x and 0.15 gives 0.79x of
                // base scale times global scale, so with both scales at 1 and closeness 1 the band
                // runs from 93.6 to 106.6.
                float innerR = 72f * scale;
                float outerR = 82f * scale; // 10-unit band before scaling

                // Arc width and both alpha factors are also multiplied by scale, so closer passes
                // draw wider and stronger arcs.
                renderNearMissArc(g, cx, cy, relAngle, innerR, outerR, cfg.nearMissArcDeg * scale,
                        cfg.nearMissColorR, cfg.nearMissColorG, cfg.nearMissColorB,
                        alpha * cfg.nearMissAlphaOuter * scale, alpha * cfg.nearMissAlphaInner * scale);
            }
        }
    }

    /** Render low-health edge vignette (four gradient edges). */
    private static void renderLowHealthVignette(GuiGraphics g, Minecraft mc, int sw, int sh) {
        Player player = mc.f_91074_;
        if (player == null) return;

        DaldaLixConfig.ConfigData cfg = DaldaLixConfig.get();
        float health = player.m_21223_();
        float maxHealth = player.m_21233_();
        float healthRatio = health / maxHealth;

        // At or above the configured threshold nothing is drawn.
        if (healthRatio >= cfg.vignetteThreshold) return;

        // Base intensity: lower health → deeper color
        float intensity = 1.0f - healthRatio / cfg.vignetteThreshold;
        // Linear depth below the threshold, then squared: threshold 0.3 and ratio 0.15 give 0.5,
        // then 0.25.
        intensity = intensity * intensity; // square for faster rise near-death

        // Subtle pulse near death as heartbeat hint
        if (cfg.vignettePulse && healthRatio < 0.2f) {
            long now = System.currentTimeMillis();
            // Under 20% health the intensity is multiplied by 0.7..1.0 along a sine wave; at ratio
            // 0.1 the speed is 3, so the wave repeats every 2/3 second.
            float pulseSpeed = 2.0f + (0.2f - healthRatio) * 10.0f; // faster near death
            float pulse = (float) (Math.sin(now / 1000.0 * pulseSpeed * Math.PI) * 0.5 + 0.5);
            intensity *= (0.7f + 0.3f * pulse);
        }

        float maxAlpha = cfg.vignetteMaxAlpha * intensity; // max alpha scaled by intensity

        // If invisible after scaling, skip
        if (maxAlpha <= 0.01f) return;

        // Edge ratio clamped to 0.02..0.5 and edge size floored at 2 pixels; with a shorter side
        // of 480 and ratio 0.1 the band is 48 pixels.
        float edgeRatio = Math.max(0.02f, Math.min(0.5f, cfg.vignetteEdgeRatio));
        int edgeSize = (int)(Math.min(sw, sh) * edgeRatio);
        if (edgeSize < 2) edgeSize = 2;

        int r = cfg.vignetteColorR;
        int green = cfg.vignetteColorG;
        int b = cfg.vignetteColorB;
        // Config alpha is a 0..1 fraction scaled to a color byte; the inner edge stays fully
        // transparent.
        int edgeA = (int)(maxAlpha * 255);
        int centerA = 0;

        int e = edgeSize;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Matrix4f mat = g.m_280168_().m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Four trapezoids in one batch, top first. Screen corners carry edgeA and the points inset
        // by e carry 0, so each edge fades inward and neighboring trapezoids meet along the corner
        // diagonals.
        buf.m_252986_(mat, 0, 0, 0f).m_6122_(r, green, b, edgeA).m_5752_();
        buf.m_252986_(mat, e, e, 0f).m_6122_(r, green, b, centerA).m_5752_();
        buf.m_252986_(mat, sw - e, e, 0f).m_6122_(r, green, b, centerA).m_5752_();
        buf.m_252986_(mat, sw, 0, 0f).m_6122_(r, green, b, edgeA).m_5752_();

        // Bottom trapezoid between the inset bottom corners and the screen's bottom corners.
        buf.m_252986_(mat, e, sh - e, 0f).m_6122_(r, green, b, centerA).m_5752_();
        buf.m_252986_(mat, 0, sh, 0f).m_6122_(r, green, b, edgeA).m_5752_();
        buf.m_252986_(mat, sw, sh, 0f).m_6122_(r, green, b, edgeA).m_5752_();
        buf.m_252986_(mat, sw - e, sh - e, 0f).m_6122_(r, green, b, centerA).m_5752_();

        // Left trapezoid, sharing its outer corners with the top and bottom pieces.
        buf.m_252986_(mat, 0, 0, 0f).m_6122_(r, green, b, edgeA).m_5752_();
        buf.m_252986_(mat, 0, sh, 0f).m_6122_(r, green, b, edgeA).m_5752_();
        buf.m_252986_(mat, e, sh - e, 0f).m_6122_(r, green, b, centerA).m_5752_();
        buf.m_252986_(mat, e, e, 0f).m_6122_(r, green, b, centerA).m_5752_();

        // Right trapezoid, closing the frame.
        buf.m_252986_(mat, sw - e, e, 0f).m_6122_(r, green, b, centerA).m_5752_();
        buf.m_252986_(mat, sw - e, sh - e, 0f).m_6122_(r, green, b, centerA).m_5752_();
        buf.m_252986_(mat, sw, sh, 0f).m_6122_(r, green, b, edgeA).m_5752_();
        buf.m_252986_(mat, sw, 0, 0f).m_6122_(r, green, b, edgeA).m_5752_();

        // Draws all four edges at once, then restores culling and blend.
        tess.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Near-miss arc band: inner/outer edge have independent alpha.
     * outerAlphaF/innerAlphaF control outer/inner band alpha; both fade toward the arc ends.
     */
    private static void renderNearMissArc(GuiGraphics g, int cx, int cy, float relAngle,
                                          float innerR, float outerR, float arcDeg,
                                          int r, int gVal, int b,
                                          float outerAlphaF, float innerAlphaF) {
        // Segment count is at least 36 and one per 0.5 degrees, so a 60-degree arc uses 120 quads.
        float halfArc = arcDeg / 2f;
        int segments = Math.max(36, (int)(arcDeg / 0.5f));
        float startRad = (float) Math.toRadians(relAngle - halfArc);
        float stepRad = (float) Math.toRadians(arcDeg) / segments;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Matrix4f mat = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (int i = 0; i < segments; i++) {
            float a1 = startRad + i * stepRad;
            float a2 = startRad + (i + 1) * stepRad;

            // Same bell-shaped end taper as the damage arc.
            float t = (i + 0.5f) / segments;
            float edgeDist = Math.abs(t - 0.5f) * 2f;
            float edgeFade = (float) Math.exp(-edgeDist * edgeDist * 5.0);

            // Outer/inner alpha multiplied by edgeFade
            int outerA = (int)(outerAlphaF * edgeFade * 255f);
            // Unlike the damage arc, both band edges carry their own alpha, scaled to 0..255.
            int innerA = (int)(innerAlphaF * edgeFade * 255f);

            // A segment is skipped only when both edges round to 0.
            if (outerA <= 0 && innerA <= 0) continue;

            float sin1 = (float) Math.sin(a1), cos1 = (float) Math.cos(a1);
            float sin2 = (float) Math.sin(a2), cos2 = (float) Math.cos(a2);

            float ox1 = cx + outerR * sin1, oy1 = cy - outerR * cos1;
            float ox2 = cx + outerR * sin2, oy2 = cy - outerR * cos2;
            float ix1 = cx + innerR * sin1, iy1 = cy - innerR * cos1;
            float ix2 = cx + innerR * sin2, iy2 = cy - innerR * cos2;

            // Same outer1, inner1, inner2, outer2 order as the damage arc, with culling off.
            buf.m_252986_(mat, ox1, oy1, 0f).m_6122_(r, gVal, b, outerA).m_5752_();
            buf.m_252986_(mat, ix1, iy1, 0f).m_6122_(r, gVal, b, innerA).m_5752_();
            buf.m_252986_(mat, ix2, iy2, 0f).m_6122_(r, gVal, b, innerA).m_5752_();
            buf.m_252986_(mat, ox2, oy2, 0f).m_6122_(r, gVal, b, outerA).m_5752_();
        }

        // Draws the whole arc in one batch and restores culling and blend.
        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }
}
