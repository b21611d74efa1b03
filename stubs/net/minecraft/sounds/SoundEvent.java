// Stand-in for Minecraft 1.20.1's SoundEvent: a named sound.
package net.minecraft.sounds;

public class SoundEvent {
    public final String location;

    public SoundEvent(String location) { this.location = location; }
}
