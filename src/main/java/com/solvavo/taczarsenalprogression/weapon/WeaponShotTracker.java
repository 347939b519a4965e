/*
 * Links each fired bullet to the gun stack and level that fired it. captureFire runs on the server
 * when a player shoots and records a pending entry for that player. attachToBullet copies the
 * entry into a bullet's persistent data when the bullet comes from the same gun within two ticks,
 * and the getters read it back later. The pending map is shared and keyed by shooter UUID, so each
 * new shot replaces the last one; clearPlayer drops it.
 */
package com.solvavo.taczarsenalprogression.weapon;

import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.solvavo.taczarsenalprogression.data.ProgressionService;
import com.solvavo.taczarsenalprogression.data.WeaponLevelData;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.LogicalSide;

public final class WeaponShotTracker {
    private static final String BULLET_WEAPON_UUID = "TAPWeaponUUID";
    private static final String BULLET_WEAPON_LEVEL = "TAPWeaponLevel";
    private static final long MAX_BIND_DELAY_TICKS = 2L;
    /**
     * Concurrent map holding at most one entry per player: that player's most recent shot.
     */
    private static final Map<UUID, PendingFire> PENDING_FIRES = new ConcurrentHashMap<>();

    private WeaponShotTracker() {
    }

    public static void captureFire(GunFireEvent event) {
        if (event.getLogicalSide() != LogicalSide.SERVER || !(event.getShooter() instanceof ServerPlayer player) ||
                !WeaponValidator.isEligible(event.getGunItemStack())) {
            return;
        }
        Optional<ResourceLocation> gun = WeaponValidator.getGunId(event.getGunItemStack());
        if (gun.isEmpty()) return;
        UUID uuid = null;
        // In player-global mode progression is not tied to a stack, so no reset or UUID is applied
        // and the pending UUID stays null. Otherwise the reset runs first, so both the UUID and
        // the level read below come after it.
        if (!ArsenalProgressionConfig.isPlayerGlobalMode()) {
            ProgressionService.applyIndividualReset(player, event.getGunItemStack());
            uuid = WeaponLevelData.ensureInitialized(event.getGunItemStack());
        }
        int level = ProgressionService.getLevelForFire(player, gun.get(), event.getGunItemStack());
        // The level is captured at fire time, so the value stamped on a bullet does not change if
        // the gun's level changes before the bullet spawns.
        PENDING_FIRES.put(player.m_20148_(), new PendingFire(uuid, gun.get(), level, player.m_9236_().m_46467_()));
    }

    public static void attachToBullet(EntityKineticBullet bullet) {
        Entity owner = bullet.m_19749_();
        if (!(owner instanceof ServerPlayer player)) return;
        PendingFire pending = PENDING_FIRES.get(player.m_20148_());
        // A bullet from a different gun id is skipped and leaves the pending entry in place.
        if (pending == null || !pending.gunId.equals(bullet.getGunId())) return;
        // Only bind bullets spawned within a short window after the recorded shot
        long age = bullet.m_9236_().m_46467_() - pending.gameTime;
        // Example: a shot recorded at tick 100 tags bullets seen at ticks 100 to 102. At tick 103
        // the age is 3 and the entry is dropped. The two-argument remove deletes only this exact
        // entry, so a newer shot stored meanwhile survives. A successful bind keeps the entry, so
        // several pellets from one shot can all be tagged.
        if (age < 0L || age > MAX_BIND_DELAY_TICKS) {
            PENDING_FIRES.remove(player.m_20148_(), pending);
            return;
        }
        CompoundTag data = bullet.getPersistentData();
        // The UUID is written only in per-stack mode; the level is always written.
        if (pending.weaponUuid != null) data.m_128362_(BULLET_WEAPON_UUID, pending.weaponUuid);
        data.m_128405_(BULLET_WEAPON_LEVEL, pending.level);
    }

    public static Optional<UUID> getWeaponUuid(Entity bullet) {
        if (bullet == null) return Optional.empty();
        CompoundTag data = bullet.getPersistentData();
        // Empty for an untagged bullet, and for one tagged in player-global mode, which carries no
        // UUID.
        return data.m_128403_(BULLET_WEAPON_UUID) ? Optional.of(data.m_128342_(BULLET_WEAPON_UUID)) : Optional.empty();
    }

    public static OptionalInt getWeaponLevel(Entity bullet) {
        if (bullet == null) return OptionalInt.empty();
        CompoundTag data = bullet.getPersistentData();
        // Stored levels below 1 are raised to 1, so a stored 0 reads as 1.
        return data.m_128441_(BULLET_WEAPON_LEVEL) ?
                OptionalInt.of(Math.max(1, data.m_128451_(BULLET_WEAPON_LEVEL))) : OptionalInt.empty();
    }

    public static void clearPlayer(UUID id) {
        PENDING_FIRES.remove(id);
    }

    private record PendingFire(UUID weaponUuid, ResourceLocation gunId, int level, long gameTime) {
    }
}
