/*
 * Sends progression reads and writes either to the per-player world data or to NBT on the weapon
 * stack, depending on whether player-global mode is on. In global mode the stack is ignored and
 * the player is synced after each change. In individual mode every access first applies the
 * world's reset generation to the stack, so a bump clears older stacks lazily, the next time each
 * one is used.
 */
package com.solvavo.taczarsenalprogression.data;

import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.solvavo.taczarsenalprogression.network.ProgressionNetwork;
import com.solvavo.taczarsenalprogression.weapon.WeaponValidator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ProgressionService {
    private ProgressionService() {}

    public static PlayerWeaponProgressionData.Snapshot get(ServerPlayer player, ItemStack stack) {
        ResourceLocation gunId = WeaponValidator.getGunId(stack).orElse(null);
        // A stack with no gun id gets the default level 1, zero-XP snapshot.
        return gunId == null ? new PlayerWeaponProgressionData.Snapshot(1,0,0) : get(player, gunId, stack);
    }

    public static PlayerWeaponProgressionData.Snapshot get(ServerPlayer player, ResourceLocation gunId, ItemStack individualStack) {
        if (ArsenalProgressionConfig.isPlayerGlobalMode()) return PlayerWeaponProgressionData.get(player.f_8924_).getSnapshot(player.m_20148_(), gunId);
        // The reset is applied before reading so a stack from before a reset never reports its old
        // progress.
        applyIndividualReset(player, individualStack);
        return new PlayerWeaponProgressionData.Snapshot(WeaponLevelData.getLevel(individualStack), WeaponLevelData.getXp(individualStack), WeaponLevelData.getKills(individualStack));
    }

    public static WeaponLevelData.LevelChange addXp(ServerPlayer player, ResourceLocation gunId, ItemStack individualStack, int amount) {
        if (ArsenalProgressionConfig.isPlayerGlobalMode()) {
            WeaponLevelData.LevelChange c = PlayerWeaponProgressionData.get(player.f_8924_).addXp(player.m_20148_(), gunId, amount);
            ProgressionNetwork.syncPlayer(player);
            return c;
        }
        applyIndividualReset(player, individualStack);
        // Here the stack itself is changed, so the caller must pass the live stack, not a copy.
        return WeaponLevelData.addXp(individualStack, amount);
    }

    public static void addKill(ServerPlayer player, ResourceLocation gunId, ItemStack individualStack) {
        if (ArsenalProgressionConfig.isPlayerGlobalMode()) { PlayerWeaponProgressionData.get(player.f_8924_).addKill(player.m_20148_(), gunId); ProgressionNetwork.syncPlayer(player); }
        else { applyIndividualReset(player, individualStack); WeaponLevelData.addKill(individualStack); }
    }

    /**
     * This uses the same path as get, so in individual mode it may write the reset onto the stack.
     */
    public static int getLevelForFire(ServerPlayer player, ResourceLocation gunId, ItemStack stack) { return get(player, gunId, stack).level(); }

    /**
     * This always writes world data, whatever the current mode.
     */
    public static void setGlobalLevel(ServerPlayer player, ResourceLocation gunId, int level) {
        PlayerWeaponProgressionData.get(player.f_8924_).setLevel(player.m_20148_(), gunId, level);
        ProgressionNetwork.syncPlayer(player);
    }

    /**
     * The reset is applied first. Otherwise the stack would keep an old generation and the next
     * access would wipe the level just set.
     */
    public static void setHeldLevel(ServerPlayer player, ItemStack stack, int level) { applyIndividualReset(player, stack); WeaponLevelData.setLevel(stack, level); }

    public static void applyIndividualReset(ServerPlayer player, ItemStack stack) {
        // Null and ineligible stacks are left alone.
        if (stack == null || !WeaponValidator.isEligible(stack)) return;
        int generation = PlayerWeaponProgressionData.get(player.f_8924_).getIndividualResetGeneration();
        WeaponLevelData.applyResetGeneration(stack, generation);
    }
}
