// Stand-in for Forge 47's RegisterKeyMappingsEvent: adds key bindings to the controls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) { KeyMapping.ALL.add(mapping); }
}
