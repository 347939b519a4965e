// Stand-in for Minecraft 1.20.1's Player: a profile and an inventory whose selected slot
// is the main hand.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    /**
     * Takes no spawn position or yaw, unlike Minecraft 1.20.1's Player, which also takes a
     * BlockPos and float.
     */
    public Player(Level level, GameProfile profile) {
        super(BuiltInRegistries.f_256780_.m_6612_(new ResourceLocation("player")).orElseThrow(), level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.m_8020_(inventory.selected);
    }

    @Override
    public ItemStack m_21206_() {
        return inventory.m_8020_(Inventory.OFFHAND_SLOT);
    }
}
