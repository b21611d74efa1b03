/*
 * Client-side combat feedback: it detects hits and kills by the local player and answers with a
 * fading crosshair hit marker, a UI sound, a camera punch, a brief FOV squeeze and particles. Hits
 * arrive three ways: the attack event for melee, a per-tick scan for hurt-time rising edges
 * matched against a held melee weapon or a nearby player projectile, and reflective listeners on
 * TaCZ gun events. Each path records the victim in recentAttacks, so a later death event can
 * choose full kill feedback or a marker only. Trigger methods set shared static state, which the
 * client tick decays every tick and the camera, FOV and overlay handlers read each frame.
 */
package com.daldalix.client;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class FeedbackRenderer {

    private static final int TYPE_MELEE  = 0;
    private static final int TYPE_RANGED = 1;

    /**
     * Keyed by entity id; the value is {timestamp in ms, TYPE_MELEE or TYPE_RANGED}. Entries
     * expire after ATTACK_MEMORY_MS and are removed early when the victim dies.
     */
    private static final Map<Integer, long[]> recentAttacks = new HashMap<>();
    private static final long ATTACK_MEMORY_MS = 5000;

    /**
     * Hurt time of each living entity within 80 blocks as of the previous tick, rebuilt every tick
     * so only zero-to-positive transitions count as new hits.
     */
    private static final Map<Integer, Integer> prevHurtTime = new HashMap<>();

    /**
     * Last time the tick scan fired feedback for an entity, so the same hurt transition cannot
     * fire again within 120 ms.
     */
    private static final Map<Integer, Long> rangedHitCooldown = new HashMap<>();
    private static final long RANGED_HIT_COOLDOWN_MS = 120;

    /**
     * Entity id mapped to the last tick a player projectile passed within 5 blocks of its centre.
     * Such a mark turns a later hurt transition into a ranged hit.
     */
    private static final Map<Integer, Long> playerProjNearEntity = new HashMap<>();
    private static final long PROJ_NEAR_EXPIRY_MS = 800;

    private static boolean taczListenersRegistered = false;

    /**
     * Resolved lazily by isMeleeWeapon; each stays null when its mod's class cannot be loaded, and
     * every check against it is then skipped.
     */
    private static Class<?> taczGunClass   = null;
    private static Class<?> taczBulletClass = null;
    private static Class<?> lrMeleeClass   = null;
    private static boolean weaponClassesChecked = false;

    private static final int WEAPON_UNKNOWN = -1;
    private static final int WEAPON_GUN     = 0;
    private static final int WEAPON_MELEE   = 1;

    /**
     * Camera feedback state written by the trigger methods, decayed by onClientTick and read by
     * onCameraSetup and onComputeFov.
     */
    private static float shakeIntensity = 0f;
    private static float shakeDecay     = 0f;
    private static long  shakeStartTime = 0;
    private static float punchPitch = 0f;
    private static float punchYaw   = 0f;
    private static long  punchStartTime = 0;
    private static final long PUNCH_HOLD_MS = 80;
    private static float fovOffset = 0f;

    /**
     * Hit marker state. Alpha runs from 1 down to 0 at a rate set by hitMarkerIsKill, and the
     * start time drives the pop-in scale in renderHitMarker.
     */
    private static float   hitMarkerAlpha     = 0f;
    private static boolean hitMarkerIsKill    = false;
    private static long    hitMarkerStartTime = 0;

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Only the local player's attacks with a melee weapon count. Recording the attack first
        // makes the tick scan skip this target's hurt transition for the next 300 ms, so one swing
        // gives feedback only once.
        Minecraft mc = Minecraft.m_91087_();
        if (event.getEntity() != mc.f_91074_) return;
        if (event.getTarget() instanceof LivingEntity target) {
            if (!isMeleeWeapon(event.getEntity())) return;
            long now = System.currentTimeMillis();
            recentAttacks.put(target.m_19879_(), new long[]{ now, TYPE_MELEE });
            Vec3 pos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            triggerHitFeedback(target.m_19879_(), pos);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Feedback is given only if the local player hit this victim within the last 5 seconds. A
        // melee hit gives full kill feedback and a ranged hit gives the kill marker only.
        LivingEntity victim = event.getEntity();
        Minecraft mc = Minecraft.m_91087_();
        // In single player the integrated server posts it too, on its own thread: handle that one on the game thread
        if (!mc.m_18695_()) { mc.m_6937_(() -> onLivingDeath(event)); return; }
        if (mc.f_91074_ == null) return;
        int victimId = victim.m_19879_();
        long now = System.currentTimeMillis();
        long[] info = recentAttacks.get(victimId);
        if (info != null && (now - info[0] < ATTACK_MEMORY_MS)) {
            int type = (int) info[1];
            if (type == TYPE_MELEE) {
                Vec3 pos = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
                triggerKillFeedback(victimId, pos);
            } else {
                triggerKillMarkerOnly();
            }
            // Removing the entry means a second death event for the same id finds nothing and
            // triggers nothing.
            recentAttacks.remove(victimId);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at END, after the client has updated entities, so hurt times read
        // here are the current tick's values.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        long now = System.currentTimeMillis();
        Player player = mc.f_91074_;
        Vec3 eyePos  = player.m_20299_(1f);
        Vec3 lookDir = player.m_20154_();

        // TaCZ listeners are registered once, on the first tick where both player and level exist.
        // If registration fails, the flag stays true and it is not retried.
        if (!taczListenersRegistered) {
            taczListenersRegistered = true;
            initTaczEventListeners();
        }

        // Projectile proximity is refreshed before the hurt scan, so a projectile that hits this
        // tick has already marked its target.
        trackPlayerProjectiles(player, now);

        boolean holdingMelee = isMeleeWeapon(player);

        // A fresh map replaces prevHurtTime after the loop. An entity that was out of range or
        // absent last tick has a null previous value and cannot trigger on its first tick seen.
        Map<Integer, Integer> newHurtTime = new HashMap<>();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity le) || le == player) continue;
            double dist = le.m_20270_(player);
            if (dist > 80) continue;

            int id = le.m_19879_();
            int ht = le.f_20916_;
            newHurtTime.put(id, ht);

            // React only to the tick where hurt time goes from zero to positive
            Integer prevHt = prevHurtTime.get(id);
            if (prevHt == null || prevHt > 0 || ht <= 0) continue;

            long[] existing = recentAttacks.get(id);
            if (existing != null && (now - existing[0]) < 300) continue;

            Long lastHit = rangedHitCooldown.get(id);
            if (lastHit != null && (now - lastHit) < RANGED_HIT_COOLDOWN_MS) continue;

            // Melee attribution needs a melee item, distance of at most 5 blocks, player.f_20911_
            // set, and a look-target dot product above 0.3 (within about 72.5 degrees of the view
            // direction). When the first three hold, the ranged check is skipped even if the angle
            // test fails.
            if (holdingMelee && dist <= 5.0 && player.f_20911_) {
                Vec3 entityCenter = le.m_20182_().m_82520_(0, le.m_20206_() * 0.5, 0);
                Vec3 toEntity = entityCenter.m_82546_(eyePos).m_82541_();
                double dot = lookDir.m_82526_(toEntity);
                if (dot > 0.3) {
                    recentAttacks.put(id, new long[]{ now, TYPE_MELEE });
                    rangedHitCooldown.put(id, now);
                    triggerHitFeedback(id, entityCenter);
                }
                continue;
            }

            // Ranged attribution needs a player projectile within 5 blocks of this entity in the
            // last 800 ms. The mark is consumed, so one projectile pass yields at most one marker.
            Long projTime = playerProjNearEntity.get(id);
            if (projTime != null && (now - projTime) < PROJ_NEAR_EXPIRY_MS) {
                recentAttacks.put(id, new long[]{ now, TYPE_RANGED });
                rangedHitCooldown.put(id, now);
                playerProjNearEntity.remove(id);
                triggerHitMarkerOnly();
            }
        }
        prevHurtTime.clear();
        prevHurtTime.putAll(newHurtTime);

        // Ticks are treated as a fixed 50 ms. A plain hit marker loses 0.175 alpha per tick and
        // fades in 6 ticks; a kill marker loses 0.1 and lasts 10.
        float dt = 0.05f;
        if (hitMarkerAlpha > 0f) {
            hitMarkerAlpha -= dt * (hitMarkerIsKill ? 2.0f : 3.5f);
            if (hitMarkerAlpha < 0f) hitMarkerAlpha = 0f;
        }
        if (shakeIntensity > 0f) {
            shakeIntensity -= dt * shakeDecay;
            if (shakeIntensity < 0f) shakeIntensity = 0f;
        }
        if (punchPitch != 0f || punchYaw != 0f) {
            long punchAge = now - punchStartTime;
            // The punch is held at full strength for 80 ms, then quartered each tick. 1.8 goes to
            // 0.45, 0.1125, 0.028, then 0.007, which is under 0.02 and snaps to 0.
            if (punchAge > PUNCH_HOLD_MS) {
                punchPitch *= 0.25f;
                punchYaw   *= 0.25f;
                if (Math.abs(punchPitch) < 0.02f) punchPitch = 0f;
                if (Math.abs(punchYaw) < 0.02f)   punchYaw   = 0f;
            }
        }
        if (fovOffset != 0f) {
            // Exponential return toward the normal FOV. -1.5 reaches the 0.05 snap threshold after
            // 18 ticks, and -2.5 after 20.
            fovOffset *= 0.82f;
            if (Math.abs(fovOffset) < 0.05f) fovOffset = 0f;
        }

        // Age-based pruning keeps the maps from growing with every entity ever hit or passed. The
        // 1000 ms cooldown window is longer than its 120 ms use.
        recentAttacks.entrySet().removeIf(e -> (now - e.getValue()[0]) > ATTACK_MEMORY_MS);
        rangedHitCooldown.entrySet().removeIf(e -> (now - e.getValue()) > 1000);
        playerProjNearEntity.entrySet().removeIf(e -> (now - e.getValue()) > PROJ_NEAR_EXPIRY_MS);
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // The offset is negative after a hit, so adding it narrows the FOV briefly, like a small
        // zoom.
        if (fovOffset != 0f) {
            event.setFOV(event.getFOV() + fovOffset);
        }
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // Punch and shake offsets are summed, so both can apply in the same frame. Each setter is
        // called only when its sum is non-zero.
        float pitchOffset = 0f, yawOffset = 0f, rollOffset = 0f;
        if (punchPitch != 0f || punchYaw != 0f) {
            pitchOffset += punchPitch;
            yawOffset   += punchYaw;
        }
        if (shakeIntensity > 0f) {
            long now = System.currentTimeMillis();
            // Shake is driven by wall-clock time since shakeStartTime rather than ticks, so it
            // stays smooth between ticks. Each axis uses a different multiplier and weight, so the
            // motion does not repeat in step.
            float elapsed = (now - shakeStartTime) / 1000f;
            float freq = 18f;
            pitchOffset += (float)(Math.sin(elapsed * freq * 6.28) * shakeIntensity * 0.4);
            yawOffset   += (float)(Math.cos(elapsed * freq * 4.17) * shakeIntensity * 0.25);
            rollOffset  += (float)(Math.sin(elapsed * freq * 3.14) * shakeIntensity * 0.15);
        }
        if (pitchOffset != 0f) event.setPitch(event.getPitch() + pitchOffset);
        if (yawOffset   != 0f) event.setYaw(event.getYaw()     + yawOffset);
        if (rollOffset  != 0f) event.setRoll(event.getRoll()   + rollOffset);
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        GuiGraphics g = event.getGuiGraphics();
        // Screen size is in scaled GUI units, so the marker is centred on the crosshair whatever
        // the GUI scale.
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Values at or below 0.01 are skipped here, saving the draw once the marker is practically
        // invisible.
        if (hitMarkerAlpha > 0.01f) {
            renderHitMarker(g, sw, sh, hitMarkerAlpha, hitMarkerIsKill);
        }
    }

    private static boolean isMeleeWeapon(Player player) {
        // The three optional classes are looked up once. ClassNotFoundException only leaves the
        // field null, so the method works with or without those mods.
        if (!weaponClassesChecked) {
            try { taczGunClass         = Class.forName("com.tacz.guns.api.item.IGun");               } catch (ClassNotFoundException ignored) {}
            try { taczBulletClass      = Class.forName("com.tacz.guns.entity.EntityKineticBullet"); } catch (ClassNotFoundException ignored) {}
            try { lrMeleeClass         = Class.forName("me.xjqsh.lrtactical.api.item.IMeleeWeapon"); } catch (ClassNotFoundException ignored) {}
            weaponClassesChecked = true;
        }
        ItemStack stack = player.m_21205_();
        // An empty hand never counts as a melee weapon. Swords, axes, tridents and the LR tactical
        // melee interface do; everything else returns false.
        if (stack.m_41619_()) return false;
        Object item = stack.m_41720_();
        if (item instanceof SwordItem)   return true;
        if (item instanceof AxeItem)     return true;
        if (item instanceof TridentItem) return true;
        if (lrMeleeClass != null && lrMeleeClass.isInstance(item)) return true;
        if (taczGunClass != null && taczGunClass.isInstance(item)) return false;
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void initTaczEventListeners() {
        try {
            // All TaCZ types are reached by reflection, so this class loads without TaCZ. Any
            // lookup failure ends in the outer catch, and the listeners registered before it stay
            // active.
            Class hurtEventClass = Class.forName("com.tacz.guns.api.event.common.EntityHurtByGunEvent$Post");
            Method getAttackerHurt  = hurtEventClass.getMethod("getAttacker");
            Method getHurtEntity    = hurtEventClass.getMethod("getHurtEntity");
            Method getLogicalSideHurt = hurtEventClass.getMethod("getLogicalSide");

            // addListener with an explicit event class is used because the event type is only
            // known at run time.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                    hurtEventClass, event -> {
                try {
                    Object side = getLogicalSideHurt.invoke(event);
                    // Compare the logical side by name
                    if (!"CLIENT".equals(side.toString())) return;
                    Object attacker = getAttackerHurt.invoke(event);
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc.f_91074_ == null) return;
                    // The attacker is matched by entity id against the local player. The victim is
                    // recorded as ranged, so its death event gives a kill marker rather than melee
                    // kill feedback.
                    if (attacker instanceof LivingEntity le && le.m_19879_() == mc.f_91074_.m_19879_()) {
                        Object hurt = getHurtEntity.invoke(event);
                        if (hurt instanceof LivingEntity target) {
                            recentAttacks.put(target.m_19879_(), new long[]{ System.currentTimeMillis(), TYPE_RANGED });
                        }
                        triggerHitMarkerOnly();
                    }
                } catch (Exception ignored) {}
            });

            Class killEventClass   = Class.forName("com.tacz.guns.api.event.common.EntityKillByGunEvent");
            Method getAttackerKill    = killEventClass.getMethod("getAttacker");
            Method getLogicalSideKill = killEventClass.getMethod("getLogicalSide");

            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                    killEventClass, event -> {
                try {
                    Object side = getLogicalSideKill.invoke(event);
                    if (!"CLIENT".equals(side.toString())) return;
                    Object attacker = getAttackerKill.invoke(event);
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc.f_91074_ == null) return;
                    if (attacker instanceof LivingEntity le && le.m_19879_() == mc.f_91074_.m_19879_()) {
                        triggerKillMarkerOnly();
                    }
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    /**
     * Marks every living entity, other than the player, whose centre came within 5 blocks of any
     * projectile the player owns. The check covers the projectile's straight path between its
     * previous and current tick positions, not only its endpoints.
     */
    private static void trackPlayerProjectiles(Player player, long now) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        for (Entity entity : mc.f_91073_.m_104735_()) {
            boolean isPlayerProjectile = false;
            Vec3 projPos = null;

            if (entity instanceof Projectile proj) {
                Entity owner = proj.m_19749_();
                if (owner == player) {
                    isPlayerProjectile = true;
                    projPos = entity.m_20182_();
                }
            }

            if (!isPlayerProjectile && taczBulletClass != null && taczBulletClass.isInstance(entity)
                    || !isPlayerProjectile || projPos == null) continue;

            // Previous-tick coordinates are used as the start of the segment travelled this tick.
            Vec3 prevPos = new Vec3(entity.f_19790_, entity.f_19791_, entity.f_19792_);

            for (Entity target : mc.f_91073_.m_104735_()) {
                if (!(target instanceof LivingEntity le) || le == player) continue;

                Vec3 targetCenter = le.m_20182_().m_82520_(0, le.m_20206_() * 0.5, 0);

                double distCur  = targetCenter.m_82554_(projPos);
                double distPrev = targetCenter.m_82554_(prevPos);
                double closestDist = Math.min(distCur, distPrev);

                // Closest point on the segment travelled since the last tick
                Vec3 seg = projPos.m_82546_(prevPos);
                double segLen = seg.m_82553_();
                // Very short segments skip the projection and fall back to the endpoint distances,
                // avoiding normalising a near-zero vector.
                if (segLen > 0.01) {
                    Vec3 segDir = seg.m_82541_();
                    // The target centre is projected onto the segment, clamped to [0, segLen]. For
                    // prevPos (0,0,0), projPos (10,0,0) and centre (5,3,0), t is 5 and the closest
                    // point is (5,0,0), 3 blocks away, so the entity is marked.
                    double t = Math.max(0, Math.min(segLen, targetCenter.m_82546_(prevPos).m_82526_(segDir)));
                    Vec3 closest = prevPos.m_82549_(segDir.m_82490_(t));
                    closestDist = Math.min(closestDist, targetCenter.m_82554_(closest));
                }

                if (closestDist < 5.0) {
                    playerProjNearEntity.put(le.m_19879_(), now);
                }
            }
        }
    }

    /**
     * Full hit feedback: marker, sound, an upward pitch punch with a random yaw of up to ±0.4, a
     * -1.5 FOV squeeze and 8 particles. worldPos is not read; particles use the entity's current
     * position.
     */
    private static void triggerHitFeedback(int entityId, Vec3 worldPos) {
        hitMarkerAlpha     = 1.0f;
        hitMarkerIsKill    = false;
        long now = System.currentTimeMillis();
        hitMarkerStartTime = now;
        Minecraft mc = Minecraft.m_91087_();
        // The sound is queued through mc.m_6937_ rather than played inline. The null check skips
        // it when no sound manager is available.
        mc.m_6937_(() -> { if (mc.m_91106_() != null) mc.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12444_, 1.8f, 0.35f)); });
        punchPitch     = 1.8f;
        punchYaw       = ((float) Math.random() - 0.5f) * 0.8f;
        punchStartTime = now;
        fovOffset      = -1.5f;
        spawnHitParticles(entityId, 8);
    }

    /**
     * Kill version of triggerHitFeedback: stronger punch (2.5 pitch, yaw up to ±0.6), a -2.5 FOV
     * squeeze, twice the particles, and sound values 1.4f/0.45f instead of 1.8f/0.35f.
     */
    private static void triggerKillFeedback(int entityId, Vec3 worldPos) {
        hitMarkerAlpha     = 1.0f;
        hitMarkerIsKill    = true;
        long now = System.currentTimeMillis();
        hitMarkerStartTime = now;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_6937_(() -> { if (mc.m_91106_() != null) mc.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12444_, 1.4f, 0.45f)); });
        punchPitch     = 2.5f;
        punchYaw       = ((float) Math.random() - 0.5f) * 1.2f;
        punchStartTime = now;
        fovOffset      = -2.5f;
        spawnHitParticles(entityId, 16);
    }

    /**
     * Marker and sound only, with no punch, FOV or particles. Used for ranged and gun hits.
     */
    private static void triggerHitMarkerOnly() {
        hitMarkerAlpha     = 1.0f;
        hitMarkerIsKill    = false;
        hitMarkerStartTime = System.currentTimeMillis();
        Minecraft mc = Minecraft.m_91087_();
        mc.m_6937_(() -> { if (mc.m_91106_() != null) mc.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12444_, 1.8f, 0.35f)); });
    }

    /**
     * Kill marker and kill sound only, used when a ranged or gun kill is confirmed.
     */
    private static void triggerKillMarkerOnly() {
        hitMarkerAlpha     = 1.0f;
        hitMarkerIsKill    = true;
        hitMarkerStartTime = System.currentTimeMillis();
        Minecraft mc = Minecraft.m_91087_();
        mc.m_6937_(() -> { if (mc.m_91106_() != null) mc.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12444_, 1.4f, 0.45f)); });
    }

    private static void spawnHitParticles(int entityId, int count) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The entity is looked up by id when particles spawn. If it has already left the client
        // level, no particles appear.
        Entity ent = mc.f_91073_.m_6815_(entityId);
        if (ent == null) return;
        // Particles start within ±0.25 blocks of the body centre. They move sideways up to ±0.15
        // per axis and upward between 0 and 0.2.
        double px = ent.m_20185_(), py = ent.m_20186_() + ent.m_20206_() * 0.5, pz = ent.m_20189_();
        for (int i = 0; i < count; i++) {
            mc.f_91073_.m_7106_(ParticleTypes.f_123797_,
                    px + (Math.random() - 0.5) * 0.5,
                    py + (Math.random() - 0.5) * 0.5,
                    pz + (Math.random() - 0.5) * 0.5,
                    (Math.random() - 0.5) * 0.3,
                    Math.random() * 0.2,
                    (Math.random() - 0.5) * 0.3);
        }
    }

    /**
     * Draws four diagonal arms of small squares around the screen centre, forming an X. A plain
     * hit uses 3 squares per arm at distances 3, 4 and 5; a kill uses 4 squares at 2.5 to 5.5,
     * rounded.
     */
    private static void renderHitMarker(GuiGraphics g, int sw, int sh, float alpha, boolean isKill) {
        int cx = sw / 2, cy = sh / 2;

        // ── Pop-in punch: brief overscale when first shown ─────────────────
        // Time since hit start in seconds
        long now = System.currentTimeMillis();
        float age = (now - hitMarkerStartTime) / 1000f;
        float popScale = 1.0f;
        // At age 0 the scale is 1.5, at 25 ms it is 1.25, and from 50 ms on it stays 1.0.
        if (age < 0.05f) {
            // over-scale to ~1.5× then snap back in first 50 ms
            popScale = 1.0f + 0.5f * (1f - age / 0.05f);
        }

        // ── Alpha fade curve ────────────────────────────────────────────────
        // alpha is 0→1 where 1=just hit, 0=expired.
        float eased = alpha * alpha;   // quadratic
        // Squaring the alpha makes the fade slow at first and fast near the end. A value of 1 or
        // less after scaling is invisible, so nothing is drawn.
        int a = (int)(eased * 255);
        if (a <= 1) return;

        // ── Kill colour: red at first, paling toward white as it fades ─────
        int color;
        if (isKill) {
            int r = 255;
            // At eased 1 the colour is (255, 80, 80); at eased 0.25 the green and blue channels
            // reach 211. The values are packed as ARGB with alpha in the top byte.
            int gb = (int)(80 + 175 * (1f - eased)); // starts low, rises as it fades
            color = (a << 24) | (r << 16) | (gb << 8) | gb;
        } else {
            color = (a << 24) | 0xFFFFFF;
        }

        float baseGap = isKill ? 2.5f : 3.0f;
        int   len     = isKill ? 4 : 3;

        for (int i = 0; i < len; i++) {
            float d = (baseGap + i) * popScale;
            int dx = Math.round(d);
            // Each square spans dx-1 to dx+2, a 3x3 pixel block centred on the arm point. The four
            // calls mirror it into each diagonal quadrant.
            g.m_280509_(cx - dx - 1, cy - dx - 1, cx - dx + 2, cy - dx + 2, color);
            g.m_280509_(cx + dx - 1, cy - dx - 1, cx + dx + 2, cy - dx + 2, color);
            g.m_280509_(cx - dx - 1, cy + dx - 1, cx - dx + 2, cy + dx + 2, color);
            g.m_280509_(cx + dx - 1, cy + dx - 1, cx + dx + 2, cy + dx + 2, color);
        }

        // ── Kill glow ring (slightly larger, low alpha) ─────────────────────
        if (isKill && eased > 0.25f) {
            // The glow alpha goes from 67 at full strength down to 0 at eased 0.25, where it stops
            // being drawn.
            int ga = (int)((eased - 0.25f) * 90);
            int glowColor = (ga << 24) | 0xFF6633;  // warm orange glow
            for (int i = 0; i < len; i++) {
                float d = (baseGap + i) * popScale;
                int dx = Math.round(d);
                // Blocks one pixel wider on each side than the main squares (5x5), drawn over them
                // so the low-alpha orange shows around their edges.
                g.m_280509_(cx - dx - 2, cy - dx - 2, cx - dx + 3, cy - dx + 3, glowColor);
                g.m_280509_(cx + dx - 2, cy - dx - 2, cx + dx + 3, cy - dx + 3, glowColor);
                g.m_280509_(cx - dx - 2, cy + dx - 2, cx - dx + 3, cy + dx + 3, glowColor);
                g.m_280509_(cx + dx - 2, cy + dx - 2, cx + dx + 3, cy + dx + 3, glowColor);
            }
        }
    }
}
