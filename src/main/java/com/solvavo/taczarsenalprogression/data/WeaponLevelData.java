/*
 * Stores a weapon's progression in one compound tag on the item stack: a per-weapon UUID, level,
 * XP, kills and reset generation. Getters return defaults when the tag is absent and clamp what
 * they read. Writers act only on eligible weapons and fill in missing keys first. The class also
 * defines the XP curve: total thresholds come from a config table or an arithmetic series, and
 * level is derived from total XP. Helpers give progress within the current level.
 */
package com.solvavo.taczarsenalprogression.data;

import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.solvavo.taczarsenalprogression.weapon.WeaponValidator;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class WeaponLevelData {
    private static final String ROOT = "TACZArsenalProgression";
    private static final String WEAPON_UUID = "WeaponUUID";
    private static final String LEVEL = "Level";
    private static final String XP = "Xp";
    private static final String KILLS = "Kills";
    private static final String RESET_GEN = "ResetGeneration";

    private WeaponLevelData() {}

    /**
     * Only missing keys are filled and existing values are never overwritten, so repeated calls
     * are harmless. It throws for ineligible stacks and returns the weapon's UUID.
     */
    public static UUID ensureInitialized(ItemStack stack) {
        if (!WeaponValidator.isEligible(stack)) throw new IllegalArgumentException("Cannot initialize progression on non-eligible TACZ weapon");
        CompoundTag d = stack.m_41698_(ROOT);
        if (!d.m_128403_(WEAPON_UUID)) d.m_128362_(WEAPON_UUID, UUID.randomUUID());
        if (!d.m_128441_(LEVEL)) d.m_128405_(LEVEL, 1);
        if (!d.m_128441_(XP)) d.m_128405_(XP, 0);
        if (!d.m_128441_(KILLS)) d.m_128405_(KILLS, 0);
        if (!d.m_128441_(RESET_GEN)) d.m_128405_(RESET_GEN, 0);
        return d.m_128342_(WEAPON_UUID);
    }

    public static Optional<UUID> getWeaponUuid(ItemStack stack) { CompoundTag d = getData(stack); return d != null && d.m_128403_(WEAPON_UUID) ? Optional.of(d.m_128342_(WEAPON_UUID)) : Optional.empty(); }
    /**
     * Level is clamped to 1..MAX_LEVEL. A stack with no tag reads as level 1.
     */
    public static int getLevel(ItemStack stack) { CompoundTag d = getData(stack); return d == null ? 1 : Math.max(1, Math.min(ArsenalProgressionConfig.MAX_LEVEL.get(), d.m_128451_(LEVEL))); }
    public static int getXp(ItemStack stack) { CompoundTag d = getData(stack); return d == null ? 0 : Math.max(0, d.m_128451_(XP)); }
    public static int getKills(ItemStack stack) { CompoundTag d = getData(stack); return d == null ? 0 : Math.max(0, d.m_128451_(KILLS)); }
    public static int getResetGeneration(ItemStack stack) { CompoundTag d = getData(stack); return d == null ? 0 : Math.max(0, d.m_128451_(RESET_GEN)); }

    // Clears level and XP once when the stack's stored generation is older than the given one.
    public static void applyResetGeneration(ItemStack stack, int generation) {
        if (!WeaponValidator.isEligible(stack)) return;
        ensureInitialized(stack);
        CompoundTag d = stack.m_41698_(ROOT);
        // For example, a stack at generation 0 checked against 2 gets XP 0, level 1 and generation
        // 2. Kills are kept. A second call with 2 changes nothing.
        if (d.m_128451_(RESET_GEN) < generation) { d.m_128405_(XP, 0); d.m_128405_(LEVEL, 1); d.m_128405_(RESET_GEN, generation); }
    }

    public static void setLevel(ItemStack stack, int level) {
        if (!WeaponValidator.isEligible(stack)) return;
        ensureInitialized(stack);
        int clamped = Math.max(1, Math.min(ArsenalProgressionConfig.MAX_LEVEL.get(), level));
        CompoundTag d = stack.m_41698_(ROOT);
        d.m_128405_(LEVEL, clamped);
        // XP is set to the level's start threshold, so the level shown matches
        // calculateLevelFromXp.
        d.m_128405_(XP, getTotalXpRequiredForLevel(clamped));
    }

    public static void addKill(ItemStack stack) { if (!WeaponValidator.isEligible(stack)) return; ensureInitialized(stack); CompoundTag d = stack.m_41698_(ROOT); d.m_128405_(KILLS, Math.max(0, d.m_128451_(KILLS)) + 1); }

    public static LevelChange addXp(ItemStack stack, int amount) {
        // Ineligible stacks or non-positive amounts write nothing and return a no-change result.
        if (!WeaponValidator.isEligible(stack) || amount <= 0) { int l=getLevel(stack); return new LevelChange(l,l,0,getXp(stack)); }
        ensureInitialized(stack);
        CompoundTag d = stack.m_41698_(ROOT);
        int max = ArsenalProgressionConfig.MAX_LEVEL.get();
        int oldL = getLevel(stack), oldXp = getXp(stack);
        // XP is capped at the total for MAX_LEVEL, so extra XP past the top level is discarded and
        // not reported as gained.
        int newXp = safeAddAndCap(oldXp, amount, getTotalXpRequiredForLevel(max));
        int newL = calculateLevelFromXp(newXp, max);
        d.m_128405_(XP, newXp);
        d.m_128405_(LEVEL, newL);
        return new LevelChange(oldL, newL, newXp - oldXp, newXp);
    }

    /**
     * Walks up from level 1 while XP reaches the next threshold. With base 100 and step 50, levels
     * 2, 3 and 4 start at 100, 250 and 450, so 260 XP gives level 3.
     */
    public static int calculateLevelFromXp(int xp, int max) { int l=1; while (l<max && xp >= getTotalXpRequiredForLevel(l+1)) l++; return l; }
    public static int getTotalXpRequiredForLevel(int level) {
        if (level <= 1) return 0;
        // A table value is used only when it is zero or more. A negative result falls through to
        // the formula.
        if (ArsenalProgressionConfig.USE_XP_TABLE.get()) { int table = ArsenalProgressionConfig.getXpThresholdFromTable(level); if (table >= 0) return table; }
        // Sum of per-level costs that start at base and grow by step each level.
        long base = ArsenalProgressionConfig.BASE_XP.get(), step = ArsenalProgressionConfig.XP_INCREASE_PER_LEVEL.get();
        // For level 4, t is 3, so 3*100 + 50*3*2/2 = 450. The math is done in long and capped at
        // Integer.MAX_VALUE.
        long t = level - 1L; return (int)Math.min(Integer.MAX_VALUE, t*base + step*t*(t-1L)/2L);
    }
    public static int getCurrentLevelStartThreshold(int level) { return getTotalXpRequiredForLevel(Math.max(1, level)); }
    /**
     * At level 3 with 260 total XP this gives 10. It never goes below 0.
     */
    public static int getXpIntoCurrentLevel(int totalXp, int level) { return Math.max(0, totalXp - getCurrentLevelStartThreshold(level)); }
    /**
     * This is 0 at or above MAX_LEVEL, and otherwise at least 1 even when two thresholds are
     * equal.
     */
    public static int getXpNeededForCurrentLevel(int level) { if (level >= ArsenalProgressionConfig.MAX_LEVEL.get()) return 0; return Math.max(1, getTotalXpRequiredForLevel(level+1) - getTotalXpRequiredForLevel(level)); }
    /**
     * At MAX_LEVEL there is no next level, so the current level's threshold is returned.
     */
    public static int getNextLevelThreshold(int level) { return level >= ArsenalProgressionConfig.MAX_LEVEL.get() ? getTotalXpRequiredForLevel(level) : getTotalXpRequiredForLevel(level+1); }
    private static int safeAddAndCap(int c, int a, int cap) { long r=(long)c+a; return (int)Math.min(cap, Math.min(Integer.MAX_VALUE,r)); }
    /**
     * Null or empty stacks yield null, so getters fall back to defaults.
     */
    private static CompoundTag getData(ItemStack s){ return s==null||s.m_41619_()?null:s.m_41737_(ROOT); }
    public record LevelChange(int oldLevel,int newLevel,int addedXp,int totalXp){ public boolean leveledUp(){return newLevel>oldLevel;} }
}
