// Stand-in for Minecraft 1.20.1's LivingEntity: a mob with hands (empty unless a player's).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }

    /** getMainHandItem(). */
    public ItemStack m_21205_() {
        return ItemStack.f_41583_;
    }

    /** getOffhandItem(). */
    public ItemStack m_21206_() {
        return ItemStack.f_41583_;
    }
}
