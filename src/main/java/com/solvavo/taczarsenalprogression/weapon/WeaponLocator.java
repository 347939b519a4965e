/*
 * Finds a weapon stack in a player's inventory, either by the UUID stored on the stack or by gun
 * id. Both lookups scan the slots in index order and return an empty Optional instead of null when
 * nothing fits.
 */
package com.solvavo.taczarsenalprogression.weapon;

import com.solvavo.taczarsenalprogression.data.WeaponLevelData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class WeaponLocator {
    private WeaponLocator() {
    }

    /**
     * Returns the first slot whose stored UUID equals the given one. A null UUID returns empty
     * without scanning.
     */
    public static Optional<ItemStack> findByUuid(ServerPlayer player, UUID weaponUuid) {
        if (weaponUuid == null) return Optional.empty();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            Optional<UUID> stackUuid = WeaponLevelData.getWeaponUuid(stack);
            if (stackUuid.isPresent() && stackUuid.get().equals(weaponUuid))
                return Optional.of(stack);
        }
        return Optional.empty();
    }

    /**
     * Succeeds only when exactly one eligible stack carries the gun id. With two matching guns the
     * second hit returns empty at once, so a caller never has to pick between copies. Stacks whose
     * gun the config does not allow are left out of the count.
     */
    public static Optional<ItemStack> findUniqueByGunId(ServerPlayer player, ResourceLocation gunId) {
        ItemStack match = ItemStack.f_41583_;
        int matches = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            Optional<ResourceLocation> stackGunId = WeaponValidator.getGunId(stack);
            if (stackGunId.isPresent() && stackGunId.get().equals(gunId) && WeaponValidator.isEligible(stack)) {
                match = stack;
                if (++matches > 1) return Optional.empty();
            }
        }
        return matches == 1 ? Optional.of(match) : Optional.empty();
    }
}
