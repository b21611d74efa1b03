// Stand-in for Minecraft 1.20.1's SoundEvents: the two sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final SoundEvent f_12444_ = new SoundEvent("click");
    public static final Holder<SoundEvent> f_12490_ = Holder.direct(new SoundEvent("ui.button.click"));
}
