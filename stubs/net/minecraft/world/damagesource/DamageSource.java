// Stand-in for Minecraft 1.20.1's DamageSource: a message id and the attacker, if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity attacker;

    public DamageSource(String msgId, Entity attacker) {
        this.msgId = msgId;
        this.attacker = attacker;
    }

    public Entity m_7639_() { return attacker; }

    public String m_19385_() { return msgId; }
}
