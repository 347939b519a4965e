/*
 * Keeps each player's level, XP and kill count for each gun, keyed by player UUID and then by gun
 * id string, as world saved data stored in NBT. get fetches or creates the one instance by name,
 * load rebuilds it from a tag, and the save method writes the same layout back. Every mutator
 * works on entries created on demand and then flags the data for saving. The class also holds a
 * reset generation counter, which ProgressionService compares with each stack's stored generation
 * to clear per-item progress.
 */
package com.solvavo.taczarsenalprogression.data;

import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerWeaponProgressionData extends SavedData {
    private static final String DATA_NAME = "tacz_arsenal_progression_player_weapon_progression";
    private final Map<UUID, Map<String, Entry>> players = new HashMap<>();
    private int individualResetGeneration = 0;

    public static PlayerWeaponProgressionData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(PlayerWeaponProgressionData::load, PlayerWeaponProgressionData::new, DATA_NAME);
    }

    public static PlayerWeaponProgressionData load(CompoundTag root) {
        PlayerWeaponProgressionData data = new PlayerWeaponProgressionData();
        // A negative stored generation becomes 0.
        data.individualResetGeneration = Math.max(0, root.m_128451_("IndividualResetGeneration"));
        ListTag playersTag = root.m_128437_("Players", 10);
        for (int i = 0; i < playersTag.size(); i++) {
            CompoundTag p = playersTag.m_128728_(i);
            // Player compounds without a UUID are skipped.
            if (!p.m_128403_("Player")) continue;
            UUID uuid = p.m_128342_("Player");
            Map<String, Entry> guns = new HashMap<>();
            ListTag gunsTag = p.m_128437_("Guns", 10);
            for (int j = 0; j < gunsTag.size(); j++) {
                CompoundTag g = gunsTag.m_128728_(j);
                String id = g.m_128461_("GunId");
                // Ids that don't parse as a ResourceLocation are dropped, level is raised to at
                // least 1, and XP and kills to at least 0. Level is not capped at MAX_LEVEL here;
                // getSnapshot does that on read. If a GunId repeats, the last one wins.
                if (ResourceLocation.m_135820_(id) != null) guns.put(id, new Entry(Math.max(1, g.m_128451_("Level")), Math.max(0, g.m_128451_("Xp")), Math.max(0, g.m_128451_("Kills"))));
            }
            // Players left with no valid guns are not kept.
            if (!guns.isEmpty()) data.players.put(uuid, guns);
        }
        return data;
    }

    /**
     * Writes the same tag names that load reads, with one compound per player holding a Guns list.
     */
    @Override public CompoundTag m_7176_(CompoundTag root) {
        root.m_128405_("IndividualResetGeneration", individualResetGeneration);
        ListTag playersTag = new ListTag();
        for (Map.Entry<UUID, Map<String, Entry>> player : players.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.m_128362_("Player", player.getKey());
            ListTag gunsTag = new ListTag();
            for (Map.Entry<String, Entry> gun : player.getValue().entrySet()) {
                CompoundTag g = new CompoundTag();
                g.m_128359_("GunId", gun.getKey());
                g.m_128405_("Level", gun.getValue().level);
                g.m_128405_("Xp", gun.getValue().xp);
                g.m_128405_("Kills", gun.getValue().kills);
                gunsTag.add(g);
            }
            p.m_128365_("Guns", gunsTag);
            playersTag.add(p);
        }
        root.m_128365_("Players", playersTag);
        return root;
    }

    public Snapshot getSnapshot(UUID player, ResourceLocation gunId) {
        // An unknown player falls back to an empty map, so a lookup for a missing player or gun
        // gives null instead of throwing.
        Entry e = players.getOrDefault(player, Map.of()).get(gunId.toString());
        // Reads never create an entry. An untracked gun reports level 1 with no XP or kills.
        if (e == null) return new Snapshot(1,0,0);
        int max = ArsenalProgressionConfig.MAX_LEVEL.get();
        // Level is capped at the current MAX_LEVEL because stored values may exceed a lowered
        // config.
        return new Snapshot(Math.max(1, Math.min(max, e.level)), Math.max(0, e.xp), Math.max(0, e.kills));
    }

    public WeaponLevelData.LevelChange addXp(UUID player, ResourceLocation gunId, int amount) {
        Entry e = getOrCreate(player, gunId);
        int max = ArsenalProgressionConfig.MAX_LEVEL.get();
        int oldLevel = Math.max(1, Math.min(max, e.level));
        int oldXp = Math.max(0, e.xp);
        // A negative amount counts as 0. The sum is done in long so it can't wrap. It is then
        // capped at the total for MAX_LEVEL. For example, if that total is 500, old XP 480 plus 50
        // gives 500, and the reported gain is 20.
        long sum = (long)oldXp + Math.max(0, amount);
        int maxXp = WeaponLevelData.getTotalXpRequiredForLevel(max);
        e.xp = (int)Math.min(maxXp, Math.min(Integer.MAX_VALUE, sum));
        // Level is always recomputed from the new XP total, not incremented, so it can jump
        // several levels at once.
        e.level = WeaponLevelData.calculateLevelFromXp(e.xp, max);
        this.m_77762_();
        return new WeaponLevelData.LevelChange(oldLevel, e.level, e.xp - oldXp, e.xp);
    }

    public void addKill(UUID player, ResourceLocation gunId) { Entry e = getOrCreate(player, gunId); e.kills = Math.max(0, e.kills) + 1; this.m_77762_(); }
    /**
     * XP is set to the start threshold of the clamped level, so level and XP stay consistent for
     * later addXp calls.
     */
    public void setLevel(UUID player, ResourceLocation gunId, int level) { Entry e = getOrCreate(player, gunId); e.level = Math.max(1, Math.min(ArsenalProgressionConfig.MAX_LEVEL.get(), level)); e.xp = WeaponLevelData.getTotalXpRequiredForLevel(e.level); this.m_77762_(); }
    /**
     * Kills are kept. Only entries already stored are touched.
     */
    public void resetAllXp() { for (Map<String, Entry> guns : players.values()) for (Entry e : guns.values()) { e.level = 1; e.xp = 0; } this.m_77762_(); }
    /**
     * If the increment overflows to a negative value, the counter restarts at 1, so it stays
     * positive.
     */
    public int bumpIndividualResetGeneration() { individualResetGeneration++; if (individualResetGeneration < 0) individualResetGeneration = 1; this.m_77762_(); return individualResetGeneration; }
    public int getIndividualResetGeneration() { return individualResetGeneration; }

    public Map<String, Snapshot> getPlayerSnapshots(UUID player) {
        Map<String, Snapshot> out = new HashMap<>();
        Map<String, Entry> guns = players.get(player);
        // Returns raw stored values without the MAX_LEVEL cap, in a fresh map that is empty for
        // unknown players.
        if (guns != null) guns.forEach((id, e) -> out.put(id, new Snapshot(e.level, e.xp, e.kills)));
        return out;
    }

    private Entry getOrCreate(UUID player, ResourceLocation gunId) { return players.computeIfAbsent(player, u -> new HashMap<>()).computeIfAbsent(gunId.toString(), id -> new Entry(1,0,0)); }

    /**
     * Mutable holder changed in place by the mutators. Snapshot is the read-only copy handed out.
     */
    private static final class Entry { int level, xp, kills; Entry(int level,int xp,int kills){this.level=level; this.xp=xp; this.kills=kills;} }
    public record Snapshot(int level,int xp,int kills) {}
}
