/*
 * Connects TACZ gun events to weapon progression on the Forge event bus. Login pushes progression
 * to the client, and logout drops that player's shot-tracking state. Each uncanceled shot is
 * captured, and each kinetic bullet joining a server level is tagged, so the hurt and kill
 * handlers can recover the firing weapon's level or UUID from the bullet. When that fails, they
 * search the player's inventory by gun id instead. Hurt scales base damage by the level bonus,
 * kill adds kills and XP and plays level-up feedback, and the tooltip renders progress from the
 * client cache or the stack.
 */
package com.solvavo.taczarsenalprogression.event;

import com.solvavo.taczarsenalprogression.TaczArsenalProgression;
import com.solvavo.taczarsenalprogression.command.ArsenalProgressionCommands;
import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.solvavo.taczarsenalprogression.data.PlayerWeaponProgressionData;
import com.solvavo.taczarsenalprogression.data.ProgressionService;
import com.solvavo.taczarsenalprogression.data.WeaponLevelData;
import com.solvavo.taczarsenalprogression.network.ClientProgressionCache;
import com.solvavo.taczarsenalprogression.network.ProgressionNetwork;
import com.solvavo.taczarsenalprogression.weapon.WeaponLocator;
import com.solvavo.taczarsenalprogression.weapon.WeaponShotTracker;
import com.solvavo.taczarsenalprogression.weapon.WeaponValidator;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = TaczArsenalProgression.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArsenalProgressionEvents {
    /**
     * Holds only static handlers and is never instantiated.
     */
    private ArsenalProgressionEvents() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        ArsenalProgressionCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ProgressionNetwork.syncPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Tracking state is keyed by the player's UUID, so it is cleared on logout rather than
        // kept across sessions.
        WeaponShotTracker.clearPlayer(event.getEntity().m_20148_());
    }

    /**
     * Lowest priority lets every other listener cancel the shot first, so canceled shots are never
     * captured.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGunFire(GunFireEvent event) {
        if (event.isCanceled()) {
            return;
        }
        WeaponShotTracker.captureFire(event);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only bullets joining a server-side level are tagged; client copies and other entities
        // are ignored.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof EntityKineticBullet bullet)) {
            return;
        }
        WeaponShotTracker.attachToBullet(bullet);
    }

    /**
     * Lowest priority applies the multiplier after other listeners have set the base amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event) {
        if (event.getLogicalSide() != LogicalSide.SERVER) {
            return;
        }
        if (!ArsenalProgressionConfig.ENABLE_DAMAGE_BONUS.get()) {
            return;
        }
        if (!(event.getAttacker() instanceof ServerPlayer player)) {
            return;
        }

        int level = resolveWeaponLevelForDamage(event, player);
        double bonus = ArsenalProgressionConfig.getDamageBonusForLevel(level);
        // A bonus of zero or less leaves damage untouched; with base 10 and bonus 0.15 the new
        // base is 10 × 1.15 = 11.5.
        if (bonus > 0.0D) {
            event.setBaseAmount((float) (event.getBaseAmount() * (1.0D + bonus)));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityKillByGun(EntityKillByGunEvent event) {
        if (event.getLogicalSide() != LogicalSide.SERVER) {
            return;
        }
        if (!(event.getAttacker() instanceof ServerPlayer player)) {
            return;
        }

        ResourceLocation gunId = event.getGunId();
        // A missing or disallowed gun id counts nothing at all, neither kills nor XP.
        if (gunId == null || !ArsenalProgressionConfig.isGunAllowed(gunId)) {
            return;
        }

        // Stays empty in player-global mode; later steps then fall back to the gun id alone, such
        // as the inventory search for the level-up name.
        ItemStack individual = ItemStack.f_41583_;
        if (!ArsenalProgressionConfig.isPlayerGlobalMode()) {
            Optional<ItemStack> found = resolveWeaponForKill(event, player);
            // In individual mode, a kill whose weapon cannot be found or is not eligible is
            // dropped entirely.
            if (found.isEmpty() || !WeaponValidator.isEligible(found.get())) {
                return;
            }

            individual = found.get();
            // The reset is applied before kills and XP are added, so they land on the stack's
            // post-reset values.
            ProgressionService.applyIndividualReset(player, individual);
        }

        // The kill counter is independent of the XP toggle, so kills still count when kill XP is
        // off.
        if (ArsenalProgressionConfig.ENABLE_KILL_COUNTER.get()) {
            ProgressionService.addKill(player, gunId, individual);
        }

        if (!ArsenalProgressionConfig.ENABLE_KILL_XP.get()) {
            return;
        }

        int xp = ArsenalProgressionConfig.getXpForEntity(event.getKilledEntity());

        // Entities worth zero or negative XP grant nothing and can never trigger a level-up.
        if (xp <= 0) {
            return;
        }

        WeaponLevelData.LevelChange change = ProgressionService.addXp(player, gunId, individual, xp);
        if (change.leveledUp()) {
            // Name choice: the credited stack's own name, else the single inventory match for the
            // gun id, else the raw gun id text.
            Component weaponName = !individual.m_41619_()
                    ? individual.m_41786_()
                    : WeaponLocator.findUniqueByGunId(player, gunId)
                    .map(ItemStack::m_41786_)
                    .orElse(Component.m_237113_(gunId.toString()));
            sendLevelUpFeedback(player, weaponName, change.newLevel());
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (!ArsenalProgressionConfig.ENABLE_TOOLTIP.get()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (!WeaponValidator.isEligible(stack)) {
            return;
        }

        ResourceLocation gunId = WeaponValidator.getGunId(stack).orElse(null);
        if (gunId == null) {
            return;
        }

        int level;
        int xp;
        int kills;
        // Global mode reads the synced per-gun snapshot instead of the stack, so every copy of a
        // gun shows the same values.
        if (ClientProgressionCache.isPlayerGlobalMode()) {
            PlayerWeaponProgressionData.Snapshot snapshot = ClientProgressionCache.get(gunId);
            level = snapshot.level();
            xp = snapshot.xp();
            kills = snapshot.kills();
        } else {
            // A stack from before the last reset shows reset level and XP until the server updates it
            boolean stale = WeaponLevelData.getResetGeneration(stack) < ClientProgressionCache.getResetGeneration();
            level = stale ? 1 : WeaponLevelData.getLevel(stack);
            xp = stale ? 0 : WeaponLevelData.getXp(stack);
            // Kills are not reset for stale stacks; only level and XP fall back to 1 and 0.
            kills = WeaponLevelData.getKills(stack);
        }

        int max = ArsenalProgressionConfig.MAX_LEVEL.get();

        event.getToolTip().add(Component.m_237110_("tooltip.tacz_arsenal_progression.level", level, max).m_130940_(ChatFormatting.GOLD));

        // At or above max level, a max-XP line replaces the progress numbers and the bar.
        if (level >= max) {
            event.getToolTip().add(Component.m_237115_("tooltip.tacz_arsenal_progression.xp_max").m_130940_(ChatFormatting.AQUA));
        } else {
            int into = WeaponLevelData.getXpIntoCurrentLevel(xp, level);
            int needed = WeaponLevelData.getXpNeededForCurrentLevel(level);
            event.getToolTip().add(Component.m_237110_("tooltip.tacz_arsenal_progression.xp", into, needed)
                    .m_130940_(ChatFormatting.AQUA));

            if (ArsenalProgressionConfig.SHOW_XP_BAR.get()) {
                event.getToolTip().add(buildXpBar(into, needed));
            }
        }

        if (ArsenalProgressionConfig.ENABLE_KILL_COUNTER.get()) {
            event.getToolTip().add(Component.m_237110_("tooltip.tacz_arsenal_progression.kills", kills)
                    .m_130940_(ChatFormatting.GRAY));
        }

        if (ArsenalProgressionConfig.ENABLE_DAMAGE_BONUS.get()) {
            // Locale.ROOT keeps a dot decimal separator; a bonus of 0.125 renders as "12.5%".
            String bonus = String.format(Locale.ROOT, "%.1f%%", ArsenalProgressionConfig.getDamageBonusForLevel(level) * 100.0D);
            event.getToolTip().add(Component.m_237110_("tooltip.tacz_arsenal_progression.damage_bonus", bonus)
                    .m_130940_(ChatFormatting.GREEN));
        }

        if (ArsenalProgressionConfig.SHOW_GUN_ID_DEBUG.get()) {
            event.getToolTip().add(Component.m_237110_("tooltip.tacz_arsenal_progression.gun_id", gunId.toString())
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Renders a bracketed bar of filled and empty blocks whose total equals the configured segment
     * count. The ratio is clamped to 0..1, and a non-positive requirement shows a full bar.
     * Example: 10 segments, 3 of 40 XP gives 0.075, which floors to 0 filled and is then bumped to
     * 1, so any progress stays visible.
     */
    private static MutableComponent buildXpBar(int current, int needed) {
        int segments = ArsenalProgressionConfig.XP_BAR_SEGMENTS.get();
        double ratio = needed <= 0 ? 1.0D : Math.max(0.0D, Math.min(1.0D, current / (double) needed));
        int filled = (int) Math.floor(ratio * segments);
        if (current > 0 && filled == 0) {
            filled = 1;
        }
        // Math.max guards against a negative repeat count if the configured segment count is below
        // the filled count.
        String full = "\u2588".repeat(Math.max(0, filled));
        String empty = "\u2591".repeat(Math.max(0, segments - filled));

        return Component.m_237113_("XP [").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_(full).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(empty).m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("]").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Message, sound and particles are each gated by their own toggle, so any combination can be
     * on.
     */
    private static void sendLevelUpFeedback(ServerPlayer player, Component weaponName, int level) {
        if (ArsenalProgressionConfig.ENABLE_LEVEL_UP_MESSAGE.get()) {
            player.m_5661_(Component.m_237110_("message.tacz_arsenal_progression.level_up", weaponName, level)
                    .m_130940_(ChatFormatting.GOLD), ArsenalProgressionConfig.levelUpMessageUsesActionbar());
        }

        if (ArsenalProgressionConfig.ENABLE_LEVEL_UP_SOUND.get()) {
            // An unparsable id yields null and skips the sound; an id missing from the sound
            // registry plays nothing.
            ResourceLocation id = ResourceLocation.m_135820_(ArsenalProgressionConfig.LEVEL_UP_SOUND.get().trim());
            if (id != null) {
                BuiltInRegistries.f_256894_.m_6612_(id).ifPresent(sound -> player.m_6330_(
                        sound,
                        SoundSource.PLAYERS,
                        ArsenalProgressionConfig.LEVEL_UP_SOUND_VOLUME.get().floatValue(),
                        ArsenalProgressionConfig.LEVEL_UP_SOUND_PITCH.get().floatValue()
                ));
            }
        }

        // A non-positive count skips particle lookup and spawning even when particles are enabled.
        if (ArsenalProgressionConfig.ENABLE_LEVEL_UP_PARTICLES.get()
                && ArsenalProgressionConfig.LEVEL_UP_PARTICLE_COUNT.get() > 0) {
            ResourceLocation id = ResourceLocation.m_135820_(ArsenalProgressionConfig.LEVEL_UP_PARTICLE.get().trim());
            if (id != null) {
                Object raw = BuiltInRegistries.f_257034_.m_6612_(id).orElse(null);
                // Only simple particle types are spawned; any other type, or an unknown id,
                // produces nothing.
                if (raw instanceof SimpleParticleType simple) {
                    // The burst is centered one block above the player's feet, spread 0.45, 0.65
                    // and 0.45 on the three axes with speed 0.08.
                    player.m_284548_().m_8767_(
                            simple,
                            player.m_20185_(),
                            player.m_20186_() + 1.0D,
                            player.m_20189_(),
                            ArsenalProgressionConfig.LEVEL_UP_PARTICLE_COUNT.get(),
                            0.45D,
                            0.65D,
                            0.45D,
                            0.08D
                    );
                }
            }
        }
    }

    /**
     * Resolution order: the level recorded on the bullet at fire time comes first. Next, in global
     * mode, the server's per-player snapshot for the gun is used. Otherwise it is the single
     * inventory stack matching the gun id, with its reset applied first. With no unique match the
     * level is 1.
     */
    private static int resolveWeaponLevelForDamage(EntityHurtByGunEvent.Pre event, ServerPlayer player) {
        OptionalInt tracked = WeaponShotTracker.getWeaponLevel(event.getBullet());
        if (tracked.isPresent()) {
            return tracked.getAsInt();
        }

        if (ArsenalProgressionConfig.isPlayerGlobalMode()) {
            return PlayerWeaponProgressionData.get(player.f_8924_)
                    .getSnapshot(player.m_20148_(), event.getGunId())
                    .level();
        }

        return WeaponLocator.findUniqueByGunId(player, event.getGunId())
                .map(stack -> {
                    ProgressionService.applyIndividualReset(player, stack);
                    return WeaponLevelData.getLevel(stack);
                })
                .orElse(1);
    }

    /**
     * An exact UUID match from the bullet wins. If the bullet carries no UUID, or that item is no
     * longer held, the unique gun-id match is used. An empty result makes the kill handler drop
     * the kill in individual mode.
     */
    private static Optional<ItemStack> resolveWeaponForKill(EntityKillByGunEvent event, ServerPlayer player) {
        Optional<UUID> uuid = WeaponShotTracker.getWeaponUuid(event.getBullet());
        if (uuid.isPresent()) {
            Optional<ItemStack> exact = WeaponLocator.findByUuid(player, uuid.get());
            if (exact.isPresent()) {
                return exact;
            }
        }
        return WeaponLocator.findUniqueByGunId(player, event.getGunId());
    }
}
