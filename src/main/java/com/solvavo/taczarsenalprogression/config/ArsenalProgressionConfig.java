/*
 * Declares the mod's Forge common config and the helpers that turn its raw values into gameplay
 * numbers. A static initializer defines every value in seven TOML sections and then builds SPEC,
 * which the mod constructor registers. Custom validators passed to define and defineList reject
 * malformed entries, such as bad IDs or negative amounts. The helpers call get() on every use
 * instead of caching the values. They cover progression mode parsing with a fallback, the gun
 * whitelist/blacklist filter, kill XP with per-entity overrides and a boss multiplier, table-based
 * XP thresholds, and the damage bonus for each level.
 */
package com.solvavo.taczarsenalprogression.config;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeConfigSpec;

public final class ArsenalProgressionConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLE_PROGRESSION;
    /**
     * Bounded to 2..100 with a default of 10. The level commands cap requested levels to this
     * value.
     */
    public static final ForgeConfigSpec.IntValue MAX_LEVEL;
    /**
     * Stored as free text and turned into ProgressionMode by getProgressionMode. The validator
     * admits only the two mode names, in any letter case and with surrounding spaces.
     */
    public static final ForgeConfigSpec.ConfigValue<String> PROGRESSION_MODE;

    public static final ForgeConfigSpec.BooleanValue ENABLE_KILL_XP;
    public static final ForgeConfigSpec.IntValue DEFAULT_KILL_XP;
    public static final ForgeConfigSpec.IntValue PLAYER_KILL_XP;
    public static final ForgeConfigSpec.DoubleValue GLOBAL_XP_MULTIPLIER;

    public static final ForgeConfigSpec.IntValue BASE_XP;
    public static final ForgeConfigSpec.IntValue XP_INCREASE_PER_LEVEL;
    public static final ForgeConfigSpec.BooleanValue USE_XP_TABLE;
    /**
     * Entry i holds the cumulative total XP for level i + 1. Entry 0 is never read, because
     * getXpThresholdFromTable returns 0 for level 1.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> XP_THRESHOLDS;

    /**
     * Entries take the form "namespace:entity=amount" and are split at the last '='.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_XP_OVERRIDES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BOSS_ENTITY_IDS;
    public static final ForgeConfigSpec.DoubleValue BOSS_XP_MULTIPLIER;

    public static final ForgeConfigSpec.BooleanValue ENABLE_DAMAGE_BONUS;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_PER_LEVEL;
    public static final ForgeConfigSpec.DoubleValue MAX_DAMAGE_BONUS;
    public static final ForgeConfigSpec.BooleanValue USE_DAMAGE_TABLE;
    /**
     * Entry i is the bonus fraction for level i + 1. getDamageBonusForLevel reads it only when
     * useDamageTable is on.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Number>> DAMAGE_BY_LEVEL;

    public static final ForgeConfigSpec.BooleanValue ENABLE_TOOLTIP;
    public static final ForgeConfigSpec.BooleanValue ENABLE_KILL_COUNTER;
    public static final ForgeConfigSpec.BooleanValue SHOW_XP_BAR;
    public static final ForgeConfigSpec.IntValue XP_BAR_SEGMENTS;
    public static final ForgeConfigSpec.BooleanValue SHOW_GUN_ID_DEBUG;

    public static final ForgeConfigSpec.BooleanValue ENABLE_LEVEL_UP_MESSAGE;
    public static final ForgeConfigSpec.ConfigValue<String> LEVEL_UP_MESSAGE_MODE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LEVEL_UP_SOUND;
    public static final ForgeConfigSpec.ConfigValue<String> LEVEL_UP_SOUND;
    public static final ForgeConfigSpec.DoubleValue LEVEL_UP_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue LEVEL_UP_SOUND_PITCH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LEVEL_UP_PARTICLES;
    public static final ForgeConfigSpec.ConfigValue<String> LEVEL_UP_PARTICLE;
    public static final ForgeConfigSpec.IntValue LEVEL_UP_PARTICLE_COUNT;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GUN_WHITELIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GUN_BLACKLIST;

    static {
        // Each push opens a TOML section and the matching pop closes it, so values defined between
        // them live under that section key. build() comes last so that every value above is part
        // of SPEC.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("general");
        ENABLE_PROGRESSION = builder
                .comment("Master switch for the weapon progression system.")
                .define("enableProgression", true);
        MAX_LEVEL = builder
                .comment("Maximum weapon level.")
                .defineInRange("maxLevel", 10, 2, 100);
        builder.pop();

        builder.push("progression");
        PROGRESSION_MODE = builder
                .comment(
                        "Progression storage mode.",
                        "INDIVIDUAL = each physical weapon copy has its own progression.",
                        "PLAYER_GLOBAL = each player has one shared progression per TACZ gun ID.",
                        "The two modes keep independent data; switching modes never migrates or deletes progress."
                )
                .define("progressionMode", "INDIVIDUAL", ArsenalProgressionConfig::isValidProgressionMode);
        builder.pop();

        builder.push("experience");
        ENABLE_KILL_XP = builder
                .comment("Award weapon XP on gun kills.")
                .define("enableKillXp", true);
        DEFAULT_KILL_XP = builder
                .comment("Default kill XP.")
                .defineInRange("defaultKillXp", 10, 0, 1_000_000);
        PLAYER_KILL_XP = builder
                .comment("XP for killing another player.")
                .defineInRange("playerKillXp", 25, 0, 1_000_000);
        GLOBAL_XP_MULTIPLIER = builder
                .comment("Global multiplier applied to kill XP.")
                .defineInRange("globalXpMultiplier", 1.0D, 0.0D, 1000.0D);

        BASE_XP = builder
                .comment("XP needed for level 1 -> 2 when useXpTable=false.")
                .defineInRange("baseXp", 100, 1, 10_000_000);
        XP_INCREASE_PER_LEVEL = builder
                .comment("Additional XP required per successive level when useXpTable=false.")
                .defineInRange("xpIncreasePerLevel", 50, 0, 10_000_000);
        USE_XP_TABLE = builder
                .comment("Use exact cumulative XP thresholds instead of the formula.")
                .define("useXpTable", false);
        XP_THRESHOLDS = builder
                .comment("Cumulative total XP required for levels 1..N.")
                .defineList(
                        "xpThresholds",
                        List.of(0, 100, 250, 450, 700, 1000, 1350, 1750, 2200, 2700),
                        ArsenalProgressionConfig::isNonNegativeInteger
                );

        ENTITY_XP_OVERRIDES = builder
                .comment("Per-entity XP: namespace:entity=amount")
                .defineList(
                        "entityXpOverrides",
                        List.of(
                                "minecraft:zombie=10",
                                "minecraft:husk=12",
                                "minecraft:drowned=15"
                        ),
                        ArsenalProgressionConfig::isValidXpOverride
                );
        BOSS_ENTITY_IDS = builder
                .comment("Entity IDs treated as bosses for XP multiplier.")
                .defineList(
                        "bossEntityIds",
                        List.of("minecraft:wither", "minecraft:ender_dragon"),
                        ArsenalProgressionConfig::isValidResourceLocationEntry
                );
        BOSS_XP_MULTIPLIER = builder
                .comment("Multiplier applied to configured boss kills.")
                .defineInRange("bossXpMultiplier", 3.0D, 0.0D, 1000.0D);
        builder.pop();

        builder.push("damage");
        ENABLE_DAMAGE_BONUS = builder
                .comment("Enable level-based damage bonus.")
                .define("enableDamageBonus", true);
        DAMAGE_PER_LEVEL = builder
                .comment("Damage bonus per level after level 1. 0.02 = 2%.")
                .defineInRange("damagePerLevel", 0.02D, 0.0D, 10.0D);
        MAX_DAMAGE_BONUS = builder
                .comment("Maximum total damage bonus.")
                .defineInRange("maxDamageBonus", 0.18D, 0.0D, 100.0D);
        USE_DAMAGE_TABLE = builder
                .comment("Use exact damage bonus values by level.")
                .define("useDamageTable", false);
        DAMAGE_BY_LEVEL = builder
                .comment("Damage bonus for levels 1..N. 0.02 = 2%.")
                .defineList(
                        "damageByLevel",
                        List.of(0.0D, 0.02D, 0.04D, 0.06D, 0.08D, 0.10D, 0.12D, 0.14D, 0.16D, 0.18D),
                        ArsenalProgressionConfig::isNonNegativeNumber
                );
        builder.pop();

        builder.push("display");
        ENABLE_TOOLTIP = builder
                .comment("Show progression information in TACZ weapon tooltips.")
                .define("enableTooltip", true);
        ENABLE_KILL_COUNTER = builder
                .comment("Track/display kill counter.")
                .define("enableKillCounter", true);
        SHOW_XP_BAR = builder
                .comment("Show visual XP bar.")
                .define("showXpBar", true);
        XP_BAR_SEGMENTS = builder
                .comment("XP bar segment count.")
                .defineInRange("xpBarSegments", 10, 5, 30);
        SHOW_GUN_ID_DEBUG = builder
                .comment("Show TACZ gun ID in tooltip for debugging/pack makers.")
                .define("showGunIdDebug", false);
        builder.pop();

        builder.push("levelUpFeedback");
        ENABLE_LEVEL_UP_MESSAGE = builder
                .comment("Show a level-up message.")
                .define("enableLevelUpMessage", true);
        LEVEL_UP_MESSAGE_MODE = builder
                .comment("ACTIONBAR or CHAT.")
                .define("messageMode", "ACTIONBAR", ArsenalProgressionConfig::isValidMessageMode);
        ENABLE_LEVEL_UP_SOUND = builder
                .comment("Play a sound on level-up.")
                .define("enableSound", true);
        LEVEL_UP_SOUND = builder
                .comment("Sound event ID.")
                .define("sound", "minecraft:entity.player.levelup", ArsenalProgressionConfig::isValidResourceLocationEntry);
        LEVEL_UP_SOUND_VOLUME = builder
                .comment("Sound volume.")
                .defineInRange("soundVolume", 1.0D, 0.0D, 10.0D);
        LEVEL_UP_SOUND_PITCH = builder
                .comment("Sound pitch.")
                .defineInRange("soundPitch", 1.0D, 0.1D, 2.0D);
        ENABLE_LEVEL_UP_PARTICLES = builder
                .comment("Spawn particles on level-up.")
                .define("enableParticles", true);
        LEVEL_UP_PARTICLE = builder
                .comment("Particle ID.")
                .define("particle", "minecraft:happy_villager", ArsenalProgressionConfig::isValidResourceLocationEntry);
        LEVEL_UP_PARTICLE_COUNT = builder
                .comment("Particle count.")
                .defineInRange("particleCount", 16, 0, 500);
        builder.pop();

        builder.push("filters");
        // An empty whitelist means no restriction. isGunAllowed trims the entries of both lists
        // before comparing.
        GUN_WHITELIST = builder
                .comment("Optional TACZ gun ID whitelist; empty allows all except blacklist.")
                .defineList("gunWhitelist", List.of(), ArsenalProgressionConfig::isValidResourceLocationEntry);
        GUN_BLACKLIST = builder
                .comment("TACZ gun IDs excluded from progression.")
                .defineList("gunBlacklist", List.of(), ArsenalProgressionConfig::isValidResourceLocationEntry);
        builder.pop();

        SPEC = builder.build();
    }

    private ArsenalProgressionConfig() {
    }

    public enum ProgressionMode {
        INDIVIDUAL,
        PLAYER_GLOBAL
    }

    public static ProgressionMode getProgressionMode() {
        try {
            // Locale.ROOT keeps the upper-casing independent of the system locale, so "
            // player_global " becomes PLAYER_GLOBAL. Any text that valueOf rejects, or any other
            // exception, yields INDIVIDUAL.
            return ProgressionMode.valueOf(PROGRESSION_MODE.get().trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return ProgressionMode.INDIVIDUAL;
        }
    }

    public static boolean isPlayerGlobalMode() {
        return getProgressionMode() == ProgressionMode.PLAYER_GLOBAL;
    }

    /**
     * The blacklist is checked first, so an ID on both lists is excluded. Matching compares the
     * full "namespace:path" text exactly; list entries are trimmed, but there is no wildcard or
     * namespace-only form. Example: a whitelist of [" ns:gun "] admits ns:gun and rejects
     * ns:other.
     */
    public static boolean isGunAllowed(ResourceLocation gunId) {
        if (!ENABLE_PROGRESSION.get() || gunId == null) {
            return false;
        }

        String id = gunId.toString();

        if (GUN_BLACKLIST.get().stream().map(String::trim).anyMatch(id::equals)) {
            return false;
        }

        return GUN_WHITELIST.get().isEmpty() || GUN_WHITELIST.get().stream().map(String::trim).anyMatch(id::equals);
    }

    public static int getXpForEntity(LivingEntity entity) {
        // The base XP is PLAYER_KILL_XP for any Player; for other entities it is the per-entity
        // override or the default. The multiplier is the global one, multiplied again by the boss
        // multiplier when the entity's registry ID is in the boss list.
        int base = entity instanceof Player ? PLAYER_KILL_XP.get() : getConfiguredEntityXp(entity);
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        double mult = GLOBAL_XP_MULTIPLIER.get();

        if (id != null && isBoss(id)) {
            mult *= BOSS_XP_MULTIPLIER.get();
        }

        // Math.round on the double product gives a long, which is clamped to [0,
        // Integer.MAX_VALUE] before the int cast, so large products saturate instead of wrapping.
        // Example: base 10 with global 1.5 and boss 3.0 gives 45. Base 1,000,000 with both
        // multipliers at 1000 gives 10^12, which is clamped to 2147483647.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, Math.round(base * mult)));
    }

    /**
     * Returns the first override whose trimmed key equals the entity ID and whose amount parses.
     * Negative amounts are clamped to 0, and unparsable entries are skipped while the scan goes
     * on. With no match, defaultKillXp applies. Example: "minecraft:husk=12" gives 12 for a husk.
     */
    private static int getConfiguredEntityXp(LivingEntity entity) {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());

        if (id != null) {
            for (String entry : ENTITY_XP_OVERRIDES.get()) {
                int separator = entry.lastIndexOf('=');

                // The separator > 0 test skips entries with an empty key, such as "=5".
                if (separator > 0 && id.toString().equals(entry.substring(0, separator).trim())) {
                    try {
                        return Math.max(0, Integer.parseInt(entry.substring(separator + 1).trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        return DEFAULT_KILL_XP.get();
    }

    public static boolean isBoss(ResourceLocation id) {
        // Each configured entry is trimmed and compared exactly. id must be non-null, since its
        // toString is taken.
        return BOSS_ENTITY_IDS.get().stream().map(String::trim).anyMatch(id.toString()::equals);
    }

    /**
     * Maps a level to its cumulative XP from the table, never decreasing as the level rises; the
     * result is the largest non-negative entry among indices 0..level-1. Levels at or below 1 need
     * 0 XP. A level past the end of the table returns -1, which marks that the table has no entry
     * for it.
     */
    public static int getXpThresholdFromTable(int level) {
        if (level <= 1) {
            return 0;
        }

        List<? extends Integer> list = XP_THRESHOLDS.get();
        int index = level - 1;

        if (index < 0 || index >= list.size()) {
            return -1;
        }

        int value = Math.max(0, list.get(index));
        int previousMax = 0;

        // Example: for the table [0, 100, 80] at level 3, the entry read is 80, but the running
        // maximum over indices 0..2 is 100, so 100 is returned. Negative entries count as 0.
        for (int i = 0; i <= index; i++) {
            previousMax = Math.max(previousMax, Math.max(0, list.get(i)));
        }

        return Math.max(value, previousMax);
    }

    /**
     * Returns a fraction, where 0.02 means 2%. It is 0 when the bonus is disabled or the level is
     * 1 or below. Otherwise it is a table entry or (level - 1) * damagePerLevel, and in both cases
     * it is capped by maxDamageBonus.
     */
    public static double getDamageBonusForLevel(int level) {
        if (!ENABLE_DAMAGE_BONUS.get() || level <= 1) {
            return 0.0D;
        }

        double bonus;

        if (USE_DAMAGE_TABLE.get()) {
            List<? extends Number> list = DAMAGE_BY_LEVEL.get();
            int index = level - 1;
            // index is at least 1 here, because level is at least 2. The check therefore only
            // catches levels past the end of the table, which fall back to the formula. Example:
            // with a 10-entry table, level 12 gives 11 * damagePerLevel.
            bonus = index < 0 || index >= list.size()
                    ? (level - 1) * DAMAGE_PER_LEVEL.get()
                    : Math.max(0.0D, list.get(index).doubleValue());
        } else {
            bonus = (level - 1) * DAMAGE_PER_LEVEL.get();
        }

        // With the defaults, level 10 gives 9 * 0.02 = 0.18, and level 15 gives 0.28, which is
        // capped to 0.18.
        return Math.min(bonus, MAX_DAMAGE_BONUS.get());
    }

    public static boolean levelUpMessageUsesActionbar() {
        // The comparison is trimmed and ignores case. It returns false for CHAT.
        return "ACTIONBAR".equalsIgnoreCase(LEVEL_UP_MESSAGE_MODE.get().trim());
    }

    /**
     * Validators receive raw Object values, so any value that is not a String is rejected.
     */
    private static boolean isValidProgressionMode(Object value) {
        return value instanceof String s
                && ("INDIVIDUAL".equalsIgnoreCase(s.trim()) || "PLAYER_GLOBAL".equalsIgnoreCase(s.trim()));
    }

    private static boolean isValidResourceLocationEntry(Object value) {
        return value instanceof String s && ResourceLocation.m_135820_(s.trim()) != null;
    }

    /**
     * Requires a '=' that is neither the first nor the last character, a key that passes the same
     * ResourceLocation check as the other ID lists, and an amount that parses to a non-negative
     * int. "minecraft:zombie=10" passes, while "=5", "minecraft:zombie=" and "minecraft:zombie=-1"
     * fail.
     */
    private static boolean isValidXpOverride(Object value) {
        if (!(value instanceof String s)) {
            return false;
        }

        int separator = s.lastIndexOf('=');

        if (separator <= 0 || separator >= s.length() - 1) {
            return false;
        }

        if (ResourceLocation.m_135820_(s.substring(0, separator).trim()) == null) {
            return false;
        }

        try {
            return Integer.parseInt(s.substring(separator + 1).trim()) >= 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Only boxed Integer values pass, so a number loaded as another type, such as a Double, is
     * rejected.
     */
    private static boolean isNonNegativeInteger(Object value) {
        return value instanceof Integer i && i >= 0;
    }

    /**
     * Accepts any Number type, so both whole and decimal entries pass.
     */
    private static boolean isNonNegativeNumber(Object value) {
        return value instanceof Number n && n.doubleValue() >= 0.0D;
    }

    private static boolean isValidMessageMode(Object value) {
        return value instanceof String s
                && ("ACTIONBAR".equalsIgnoreCase(s.trim()) || "CHAT".equalsIgnoreCase(s.trim()));
    }
}
