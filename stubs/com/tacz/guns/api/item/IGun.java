// Stand-in for TACZ's IGun: the item of a TACZ gun stack, which reads the stack's gun id.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack stack);

    void setGunId(ItemStack stack, ResourceLocation gunId);
}
