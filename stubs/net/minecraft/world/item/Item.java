// Stand-in for Minecraft 1.20.1's Item: the kind of an ItemStack.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public abstract class Item {
    /** getName(stack). */
    public abstract Component m_7626_(ItemStack stack);
}
