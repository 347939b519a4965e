// Stand-in for TACZ's ModernKineticGunItem: the one item of every TACZ gun; the stack's tag
// names the gun, and the gun id is its name here.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IGun;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ModernKineticGunItem extends Item implements IGun {
    private static final String GUN_ID = "GunId";

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        return ResourceLocation.m_135820_(stack.m_41784_().m_128461_(GUN_ID));
    }

    @Override
    public void setGunId(ItemStack stack, ResourceLocation gunId) {
        stack.m_41784_().m_128359_(GUN_ID, gunId.toString());
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(String.valueOf(getGunId(stack)));
    }
}
