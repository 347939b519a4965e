/*
 * Registers the /tap command tree and runs its three actions: setting a player's level for a gun
 * ID, setting the level on a stack the player holds, and a two-step reset of all XP. The level
 * commands check the gun filter or weapon eligibility, cap the level at MAX_LEVEL and hand storage
 * to ProgressionService. The reset is split into an arm step, which records a per-source deadline
 * in RESET_CONFIRMATIONS, and a confirm step, which consumes that deadline. The destructive work
 * therefore runs only when confirm follows arm from the same source key within CONFIRM_MS. Each
 * handler returns 1 when it acts and 0 when it refuses.
 */
package com.solvavo.taczarsenalprogression.command;

import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.solvavo.taczarsenalprogression.data.PlayerWeaponProgressionData;
import com.solvavo.taczarsenalprogression.data.ProgressionService;
import com.solvavo.taczarsenalprogression.data.WeaponLevelData;
import com.solvavo.taczarsenalprogression.network.ProgressionNetwork;
import com.solvavo.taczarsenalprogression.weapon.WeaponValidator;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ArsenalProgressionCommands {
    /**
     * Window between arming and confirming a reset. The text sent by armReset says 30 seconds, so
     * the two must be changed together.
     */
    private static final long CONFIRM_MS = 30_000L;
    /**
     * Maps a source key to the epoch-millisecond deadline of its pending reset. Arming again
     * overwrites the earlier deadline. Entries are removed only by a confirm attempt, so a key
     * that is armed but never confirmed stays in the map.
     */
    private static final Map<String, Long> RESET_CONFIRMATIONS = new ConcurrentHashMap<>();

    private ArsenalProgressionCommands() {
    }

    /**
     * The paths are /tap level set <player> <gunId> <level>, /tap level setheld <player> <level>,
     * /tap reset xp all, and /tap reset xp all confirm. All of them sit behind the requires check
     * on the root node. Both level arguments reject values below 1 before any handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tap")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("level")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("gunId", ResourceLocationArgument.m_106984_())
                                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                                        .executes(context -> setGlobalLevel(
                                                                context.getSource(),
                                                                EntityArgument.m_91474_(context, "player"),
                                                                ResourceLocationArgument.m_107011_(context, "gunId"),
                                                                IntegerArgumentType.getInteger(context, "level")
                                                        ))
                                                )
                                        )
                                )
                        )
                        .then(Commands.m_82127_("setheld")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                                .executes(context -> setHeldLevel(
                                                        context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "level")
                                                ))
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82127_("xp")
                                .then(Commands.m_82127_("all")
                                        .executes(context -> armReset(context.getSource()))
                                        .then(Commands.m_82127_("confirm")
                                                .executes(context -> confirmReset(context.getSource()))
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Writes the PLAYER_GLOBAL progression for a gun ID, so it needs no stack in hand.
     * isGunAllowed also returns false when enableProgression is off, so this command refuses in
     * that case too.
     */
    private static int setGlobalLevel(CommandSourceStack source, ServerPlayer player, ResourceLocation gunId, int requestedLevel) {
        if (!ArsenalProgressionConfig.isGunAllowed(gunId)) {
            source.m_81352_(Component.m_237113_("Gun ID is excluded by TACZ Arsenal Progression filters: " + gunId));
            return 0;
        }

        // Caps the level only from above, because the argument already guarantees at least 1. With
        // maxLevel 10, a request of 25 stores 10 and the feedback message reports 10.
        int level = Math.min(requestedLevel, ArsenalProgressionConfig.MAX_LEVEL.get());
        ProgressionService.setGlobalLevel(player, gunId, level);

        source.m_288197_(() -> Component.m_237113_(
                "PLAYER_GLOBAL: " + player.m_36316_().getName() + " / " + gunId + " -> level " + level
        ), true);
        return 1;
    }

    /**
     * Writes INDIVIDUAL progression onto one concrete stack that the player carries.
     */
    private static int setHeldLevel(CommandSourceStack source, ServerPlayer player, int requestedLevel) {
        ItemStack stack = player.m_21205_();

        // Uses the m_21205_ stack unless it is ineligible and the m_21206_ stack is eligible. When
        // both stacks are eligible, the first one wins.
        if (!WeaponValidator.isEligible(stack) && WeaponValidator.isEligible(player.m_21206_())) {
            stack = player.m_21206_();
        }

        if (!WeaponValidator.isEligible(stack)) {
            source.m_81352_(Component.m_237113_(player.m_36316_().getName() + " is not holding an eligible TACZ weapon."));
            return 0;
        }

        int level = Math.min(requestedLevel, ArsenalProgressionConfig.MAX_LEVEL.get());
        ProgressionService.setHeldLevel(player, stack, level);

        source.m_288197_(() -> Component.m_237113_(
                "INDIVIDUAL held weapon for " + player.m_36316_().getName() + " -> level " + level
        ), true);
        return 1;
    }

    private static int armReset(CommandSourceStack source) {
        RESET_CONFIRMATIONS.put(sourceKey(source), System.currentTimeMillis() + CONFIRM_MS);

        source.m_81352_(Component.m_237113_(
                "WARNING: This will reset XP/level for ALL players and ALL weapons in BOTH progression modes. "
                        + "Kills are preserved."
        ));
        source.m_81352_(Component.m_237113_("Confirm within 30 seconds with: /tap reset xp all confirm"));
        return 1;
    }

    private static int confirmReset(CommandSourceStack source) {
        String key = sourceKey(source);
        // The entry is removed before it is checked, so each arm allows one confirm attempt. A
        // second confirm, or a late one, finds nothing and the reset must be armed again. Example:
        // armed at 1000 ms gives a deadline of 31000; a confirm at 31000 passes and one at 31001
        // fails.
        Long expiry = RESET_CONFIRMATIONS.remove(key);

        if (expiry == null || System.currentTimeMillis() > expiry) {
            source.m_81352_(Component.m_237113_("No pending reset confirmation, or it expired. Run /tap reset xp all first."));
            return 0;
        }

        MinecraftServer server = source.m_81377_();
        PlayerWeaponProgressionData data = PlayerWeaponProgressionData.get(server);
        // Clears the stored XP first. The generation number returned next is then stamped by
        // applyResetGeneration onto each eligible stack in the inventories of the listed players.
        // Stacks outside those inventories are not visited by this loop.
        data.resetAllXp();
        int generation = data.bumpIndividualResetGeneration();

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                ItemStack stack = player.m_150109_().m_8020_(slot);

                if (WeaponValidator.isEligible(stack)) {
                    WeaponLevelData.applyResetGeneration(stack, generation);
                }
            }

            // Each player is synced after all of their own slots have been stamped.
            ProgressionNetwork.syncPlayer(player);
        }

        source.m_288197_(() -> Component.m_237113_(
                "TACZ Arsenal Progression: all XP/levels reset. Kill counters were preserved."
        ), true);
        return 1;
    }

    /**
     * Arm and confirm pair up only when both return the same string here. Two sources that give
     * the same string share one pending confirmation.
     */
    private static String sourceKey(CommandSourceStack source) {
        return source.m_81368_();
    }
}
