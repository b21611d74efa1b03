// Stand-in for Minecraft 1.20.1's ItemStack: an item, or none (empty).
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public boolean m_41619_() { return item == null; }

    public Item m_41720_() { return item; }
}
