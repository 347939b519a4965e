/*
 * Decides whether a stack is a gun this mod handles. getGunId reads the id through IGun, and the
 * other two checks build on it.
 */
package com.solvavo.taczarsenalprogression.weapon;

import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.tacz.guns.api.item.IGun;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class WeaponValidator {
    private WeaponValidator() {
    }

    public static boolean isTaczGun(ItemStack stack) {
        return getGunId(stack).isPresent();
    }

    public static boolean isEligible(ItemStack stack) {
        // A stack without a gun id is never eligible. Otherwise the config decides from the id.
        return getGunId(stack).map(ArsenalProgressionConfig::isGunAllowed).orElse(false);
    }

    public static Optional<ResourceLocation> getGunId(ItemStack stack) {
        // Null or empty stacks, non-gun items and guns that report a null id all give empty.
        if (stack == null || stack.m_41619_()) return Optional.empty();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return Optional.empty();
        return Optional.ofNullable(gun.getGunId(stack));
    }
}
