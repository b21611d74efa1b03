// Stand-in for Minecraft 1.20.1's Item: the base of item types.
package net.minecraft.world.item;

public class Item {
}
