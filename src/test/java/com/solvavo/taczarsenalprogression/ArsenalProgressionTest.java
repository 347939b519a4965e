/*
 * Runs the mod inside the Example host and checks each player-facing job, then the config rules
 * behind them. Before every test, start() builds a fresh host in a new temporary directory, joins
 * Steve and puts an AK47 in his main hand. Tests then post Forge events, run /tap commands and
 * shoot mobs, and read back item progress, saved per-player snapshots and the client cache. Config
 * values are changed in place through the statically imported config entries. The helpers make a
 * bullet the shot tracker has seen, read a stack's progress as [level, XP, kills] and capture what
 * an action prints to standard output, where the host's chat, sound and particle lines appear.
 */
package com.solvavo.taczarsenalprogression;

import static com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.solvavo.taczarsenalprogression.command.ArsenalProgressionCommands;
import com.solvavo.taczarsenalprogression.data.PlayerWeaponProgressionData;
import com.solvavo.taczarsenalprogression.data.PlayerWeaponProgressionData.Snapshot;
import com.solvavo.taczarsenalprogression.data.WeaponLevelData;
import com.solvavo.taczarsenalprogression.network.ClientProgressionCache;
import com.solvavo.taczarsenalprogression.network.SyncProgressionPacket;
import com.solvavo.taczarsenalprogression.weapon.WeaponShotTracker;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.entity.EntityKineticBullet;
import example.Example;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.LogicalSide;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of shared/jobs.md, through the mod as the example host loads it, then the rules they rest on. */
class ArsenalProgressionTest {
    /**
     * Gun id shared by the bullets, the kill event and the player-global snapshots below; shooting
     * the AK47 stack stores its snapshot under this same id.
     */
    private static final ResourceLocation AK47 = new ResourceLocation("tacz:ak47");

    /**
     * JUnit gives each test a new empty directory, and the host keeps its config file there, as
     * the first test reads it back.
     */
    @TempDir
    Path dir;
    Example game;
    ServerPlayer steve;
    ItemStack ak;

    @BeforeEach
    void start() throws Exception {
        game = new Example(dir);
        steve = game.join("Steve");
        // The false flag puts the gun in the selected main-hand slot; true, used for the pistol in
        // the setheld test, puts it in the offhand, slot 40.
        ak = game.give("Steve", "tacz:ak47", false);
    }

    @Test
    void loadingWritesTheConfigAndReadsItBackReplacingInvalidEntries() throws Exception {
        Path file = dir.resolve("config/tacz_arsenal_progression.toml");
        String text = Files.readString(file);
        // Loading has already written the defaults with their comments, so the edits below can
        // match exact text such as maxLevel = 10.
        assertTrue(text.contains("#Maximum weapon level.") && text.contains("maxLevel = 10"), text);
        // Writes a valid kill XP of 7 and turns the damage table on with its level-3 entry set to
        // an integer 0, beside two invalid values: a maximum level of 1000 and an unknown mode.
        Files.writeString(file, text.replace("maxLevel = 10", "maxLevel = 1000")
                .replace("defaultKillXp = 10", "defaultKillXp = 7")
                .replace("\"INDIVIDUAL\"", "\"SOMETIMES\"")
                .replace("useDamageTable = false", "useDamageTable = true")
                .replace("[0.0, 0.02, 0.04,", "[0, 0.02, 0,"));
        new Example(dir);
        // Level 3 reads 0 from the edited table, where the per-level formula would give 0.04, so
        // the table and its integer entry were accepted.
        assertEquals(0.0, getDamageBonusForLevel(3));
        // The out-of-range maximum and the unknown mode fall back to their defaults while the
        // valid kill XP is kept, and the file itself is rewritten with the default maximum.
        assertEquals(10, MAX_LEVEL.get());
        assertEquals(7, DEFAULT_KILL_XP.get());
        assertEquals("INDIVIDUAL", PROGRESSION_MODE.get());
        assertTrue(Files.readString(file).contains("maxLevel = 10"));
    }

    @Test
    void aShotBindsItsWeaponWithinTwoTicksOnly() {
        // Game time is moved by hand, so the bullets below join exactly two and three ticks after
        // the shot.
        Level level = steve.m_9236_();
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(steve, ak, LogicalSide.SERVER));
        level.gameTime += 2;
        EntityKineticBullet bound = bullet();
        level.gameTime += 1;
        EntityKineticBullet late = bullet();
        // The bullet two ticks after the shot carries the fired stack's UUID and its level 1; the
        // one three ticks after gets no level.
        assertEquals(WeaponLevelData.getWeaponUuid(ak), WeaponShotTracker.getWeaponUuid(bound));
        assertEquals(OptionalInt.of(1), WeaponShotTracker.getWeaponLevel(bound));
        assertEquals(OptionalInt.empty(), WeaponShotTracker.getWeaponLevel(late));

        // A cancelled shot records nothing, so a bullet right after it is unbound.
        GunFireEvent cancelled = new GunFireEvent(steve, ak, LogicalSide.SERVER);
        cancelled.setCanceled(true);
        MinecraftForge.EVENT_BUS.post(cancelled);
        assertEquals(OptionalInt.empty(), WeaponShotTracker.getWeaponLevel(bullet()));

        // Game time is not advanced here, yet a shot made before Steve leaves does not bind a
        // bullet after he joins again.
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(steve, ak, LogicalSide.SERVER));
        game.leave("Steve");
        game.join("Steve");
        assertEquals(OptionalInt.empty(), WeaponShotTracker.getWeaponLevel(bullet()));
    }

    @Test
    void damageGrowsWithTheWeaponLevel() throws Exception {
        // At level 1 the base damage of 10 is unchanged; level 5 adds (5 - 1) x 0.02 = 8%, giving
        // 10.8.
        assertEquals(10.0f, game.shoot("Steve", "minecraft:zombie", 10, false));
        game.command("tap level setheld Steve 5");
        assertEquals(10.8f, game.shoot("Steve", "minecraft:zombie", 10, false), 1e-4);
        ENABLE_DAMAGE_BONUS.set(false);
        assertEquals(10.0f, game.shoot("Steve", "minecraft:zombie", 10, false));
    }

    @Test
    void damageBonusComesPerLevelOrFromTheTableCappedByTheMaximum() {
        // Per-level mode adds 0.02 for each level above 1: level 4 gives 3 x 0.02 = 0.06, and
        // level 30 is held to 0.18, the value at the maximum level 10.
        assertEquals(0.0, getDamageBonusForLevel(1));
        assertEquals(0.06, getDamageBonusForLevel(4), 1e-9);
        assertEquals(0.18, getDamageBonusForLevel(30), 1e-9);
        // In table mode level n reads entry n - 1: level 2 gets 0.05; level 3's 0.5 is cut to the
        // same 0.18 cap; level 4 lies past the three entries and gets the per-level 0.06.
        USE_DAMAGE_TABLE.set(true);
        DAMAGE_BY_LEVEL.set(List.of(0.0, 0.05, 0.5));
        assertEquals(0.05, getDamageBonusForLevel(2), 1e-9);
        assertEquals(0.18, getDamageBonusForLevel(3), 1e-9);
        assertEquals(0.06, getDamageBonusForLevel(4), 1e-9);
    }

    @Test
    void killsLevelTheCopyThatFiredAndNoneWhenTwoCopiesCannotBeTold() {
        // Ten zombie kills at 10 XP each give 100 XP, exactly the level-2 threshold.
        for (int i = 0; i < 10; i++) game.shoot("Steve", "minecraft:zombie", 10, true);
        assertEquals(List.of(2, 100, 10), progress(ak));

        // Selecting the empty slot 1 makes the second copy the held gun, so the husk kill and its
        // 12 XP go to it alone.
        steve.m_150109_().selected = 1;
        ItemStack second = game.give("Steve", "tacz:ak47", false);
        game.shoot("Steve", "minecraft:husk", 10, true);
        assertEquals(List.of(1, 12, 1), progress(second));
        assertEquals(List.of(2, 100, 10), progress(ak));

        // This bullet never joins the level, so the tracker has no stack for it; with two AK47
        // copies in the inventory the kill goes to neither.
        LivingEntity zombie = entity("zombie");
        MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(
                new EntityKineticBullet(steve.m_9236_(), steve, AK47), zombie, steve, AK47, LogicalSide.SERVER));
        assertEquals(List.of(1, 12, 1), progress(second));
        assertEquals(List.of(2, 100, 10), progress(ak));
    }

    @Test
    void killXpComesFromOverridesDefaultsPlayersAndBossesTimesTheMultiplier() {
        // The husk has its own 12, players 25 and the wither 30; other mobs take the default, here
        // changed to 7. The multiplier applies after the choice: 12 x 2 = 24.
        assertEquals(12, getXpForEntity(entity("husk")));
        assertEquals(25, getXpForEntity(entity("player")));
        assertEquals(30, getXpForEntity(entity("wither")));
        DEFAULT_KILL_XP.set(7);
        assertEquals(7, getXpForEntity(entity("skeleton")));
        GLOBAL_XP_MULTIPLIER.set(2.0);
        assertEquals(24, getXpForEntity(entity("husk")));
    }

    @Test
    void levelComesFromXpByFormulaOrTableAndNeverPassesTheMaximum() {
        // Thresholds seen in these tests are 100 for level 2, 250 for level 3 and 450 for level 4:
        // 99 stays at 1, 250 reaches 3, and Integer.MAX_VALUE stops at the maximum 10.
        assertEquals(1, WeaponLevelData.calculateLevelFromXp(99, 10));
        assertEquals(3, WeaponLevelData.calculateLevelFromXp(250, 10));
        assertEquals(10, WeaponLevelData.calculateLevelFromXp(Integer.MAX_VALUE, 10));
        // With the table [0, 10, 30], 29 XP falls short of 30 and gives level 2; past the table
        // the formula takes over, so 449 gives 3 and 450 gives 4.
        USE_XP_TABLE.set(true);
        XP_THRESHOLDS.set(List.of(0, 10, 30));
        assertEquals(2, WeaponLevelData.calculateLevelFromXp(29, 10));
        assertEquals(3, WeaponLevelData.calculateLevelFromXp(449, 10));
        assertEquals(4, WeaponLevelData.calculateLevelFromXp(450, 10));
    }

    @Test
    void playerGlobalKillsAreKeptPerPlayerAndGunIdAndSentToTheClient() {
        // Steve rejoins after the switch, and the client cache then reports player-global mode.
        assertFalse(ClientProgressionCache.isPlayerGlobalMode());
        PROGRESSION_MODE.set("PLAYER_GLOBAL");
        game.leave("Steve");
        game.join("Steve");
        assertTrue(ClientProgressionCache.isPlayerGlobalMode());
        game.shoot("Steve", "minecraft:zombie", 10, true);
        // Snapshots hold (level, XP, kills): one zombie kill gives (1, 10, 1), the client cache
        // holds an equal copy, and the stack itself stays at [1, 0, 0].
        Snapshot snapshot = PlayerWeaponProgressionData.get(game.server).getSnapshot(steve.m_20148_(), AK47);
        assertEquals(new Snapshot(1, 10, 1), snapshot);
        assertEquals(snapshot, ClientProgressionCache.get(AK47));
        assertEquals(List.of(1, 0, 0), progress(ak));
    }

    @Test
    void theSyncPacketComesBackEqualThroughItsBytes() {
        // Encoding and then decoding through one buffer must give an equal packet, so encode and
        // decode keep the same field order, including each map entry.
        SyncProgressionPacket packet = new SyncProgressionPacket(true, 3,
                Map.of("tacz:ak47", new Snapshot(4, 450, 7), "tacz:m4a1", new Snapshot(1, 20, 300)));
        FriendlyByteBuf buf = new FriendlyByteBuf();
        SyncProgressionPacket.encode(packet, buf);
        assertEquals(packet, SyncProgressionPacket.decode(buf));
    }

    @Test
    void levelUpShowsTheMessageSoundAndParticlesEachSwitchable() {
        // A multiplier of 15 makes each zombie worth 150 XP: 150 passes 100 for level 2, 300
        // passes 250 for level 3 and 450 reaches level 4.
        GLOBAL_XP_MULTIPLIER.set(15.0);
        String first = output(() -> game.shoot("Steve", "minecraft:zombie", 10, true));
        assertTrue(first.contains("[Steve action bar] tacz:ak47 reached level 2!"), first);
        assertTrue(first.contains("[Steve hears] minecraft:entity.player.levelup"), first);
        assertTrue(first.contains("[particles] minecraft:happy_villager x16"), first);

        // Chat mode replaces the action bar, and with sound and particles off the chat line is the
        // only output.
        LEVEL_UP_MESSAGE_MODE.set("CHAT");
        ENABLE_LEVEL_UP_SOUND.set(false);
        ENABLE_LEVEL_UP_PARTICLES.set(false);
        assertEquals("[Steve chat] tacz:ak47 reached level 3!\n",
                output(() -> game.shoot("Steve", "minecraft:zombie", 10, true)).replace("\r", ""));
        // With messages off nothing is printed, yet the third kill still raises the level to 4.
        ENABLE_LEVEL_UP_MESSAGE.set(false);
        assertEquals("", output(() -> game.shoot("Steve", "minecraft:zombie", 10, true)));
        assertEquals(4, WeaponLevelData.getLevel(ak));
    }

    @Test
    void tooltipShowsTheProgressAndInPlayerGlobalTheClientCache() throws Exception {
        // One zombie kill gives 10 of the 100 XP needed for level 2, which fills one of the ten
        // bar cells; the debug flag adds the final Gun ID line.
        game.shoot("Steve", "minecraft:zombie", 10, true);
        SHOW_GUN_ID_DEBUG.set(true);
        assertEquals(List.of("tacz:ak47", "Level 1/10", "XP: 10/100", "XP [\u2588\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591]",
                "Kills: 1", "Damage bonus: +0.0%", "Gun ID: tacz:ak47"), game.hover("Steve"));
        // At the maximum level the XP line shows MAX instead of a count.
        game.command("tap level setheld Steve 10");
        assertEquals("XP: MAX", game.hover("Steve").get(2));

        // In player-global mode the tooltip follows the client cache, which level set updates:
        // level 3 starts at 250 XP, so 0 of the 200 XP to level 4 is shown.
        PROGRESSION_MODE.set("PLAYER_GLOBAL");
        game.command("tap level set Steve tacz:ak47 3");
        assertEquals(List.of("Level 3/10", "XP: 0/200"), game.hover("Steve").subList(1, 3));
    }

    @Test
    void levelSetChangesThePlayersGlobalLevelForOpsOnly() throws Exception {
        // Success returns 1, and setting level 4 stores that level's total XP, 450, with zero
        // kills.
        assertEquals(1, game.command("tap level set Steve tacz:ak47 4"));
        assertEquals(new Snapshot(4, 450, 0), ClientProgressionCache.get(AK47));
        // A leading slash is accepted, and 50 is held to the maximum 10 together with its total
        // XP.
        game.command("/tap level set Steve tacz:ak47 50");
        assertEquals(new Snapshot(10, WeaponLevelData.getTotalXpRequiredForLevel(10), 0),
                PlayerWeaponProgressionData.get(game.server).getSnapshot(steve.m_20148_(), AK47));

        // A blacklisted gun returns 0, level 0 fails to parse, and a source at permission level 0
        // is refused with an exception.
        GUN_BLACKLIST.set(List.of("tacz:ak47"));
        assertEquals(0, game.command("tap level set Steve tacz:ak47 2"));
        assertThrows(CommandSyntaxException.class, () -> game.command("tap level set Steve tacz:ak47 0"));
        assertThrows(CommandSyntaxException.class, () -> game.dispatcher.execute("tap level set Steve tacz:m4 2",
                new CommandSourceStack(game.server, 0, "Steve")));
    }

    @Test
    void setheldSetsTheMainHandElseTheOffhandWeapon() throws Exception {
        // Setting level 3 writes its 250 XP threshold and zero kills to the held stack.
        game.command("tap level setheld Steve 3");
        assertEquals(List.of(3, 250, 0), progress(ak));
        ItemStack pistol = game.give("Steve", "tacz:glock_17", true);
        // Main-hand slot 1 is empty, so the offhand pistol is set; once the offhand is cleared
        // too, the command returns 0.
        steve.m_150109_().selected = 1;
        game.command("tap level setheld Steve 2");
        assertEquals(2, WeaponLevelData.getLevel(pistol));
        steve.m_150109_().setItem(40, ItemStack.f_41583_);
        assertEquals(0, game.command("tap level setheld Steve 2"));
    }

    @Test
    void resetNeedsAFreshConfirmationAndClearsXpKeepingKillsOfflineStacksLater() throws Exception {
        // Confirming with no request pending does nothing.
        assertEquals(0, game.command("tap reset xp all confirm"));
        game.shoot("Steve", "minecraft:zombie", 10, true);
        game.command("tap level setheld Steve 5");
        game.command("tap level set Steve tacz:ak47 4");
        // Alex's gun reaches level 3 while he is online, and then he leaves, so the reset finds
        // his stack offline.
        game.join("Alex");
        ItemStack alexGun = game.give("Alex", "tacz:ak47", false);
        game.command("tap level setheld Alex 3");
        game.leave("Alex");

        // After a request and its confirmation, Steve's held gun drops to level 1 with 0 XP but
        // keeps its kill, and the confirmation is used up, so a second confirm returns 0.
        game.command("tap reset xp all");
        assertEquals(1, game.command("tap reset xp all confirm"));
        assertEquals(List.of(1, 0, 1), progress(ak));
        assertEquals(new Snapshot(1, 0, 0),
                PlayerWeaponProgressionData.get(game.server).getSnapshot(steve.m_20148_(), AK47));
        assertEquals(0, game.command("tap reset xp all confirm"));

        // Alex's offline stack still reads level 3 while the tooltip already shows 1 and 0/100.
        // His first kill applies the reset and adds 10 XP and a kill, and a later setheld survives
        // the next kill, so each reset applies once.
        game.join("Alex");
        assertEquals(List.of("Level 1/10", "XP: 0/100"), game.hover("Alex").subList(1, 3));
        assertEquals(3, WeaponLevelData.getLevel(alexGun));
        game.shoot("Alex", "minecraft:zombie", 10, true);
        assertEquals(List.of(1, 10, 1), progress(alexGun));
        game.command("tap level setheld Alex 3");
        game.shoot("Alex", "minecraft:zombie", 10, true);
        assertEquals(3, WeaponLevelData.getLevel(alexGun));

        game.command("tap reset xp all");
        // Sets every pending expiry one millisecond in the past, so the confirmation has timed out
        // and is refused.
        Field pending = ArsenalProgressionCommands.class.getDeclaredField("RESET_CONFIRMATIONS");
        pending.setAccessible(true);
        ((Map<String, Long>) pending.get(null)).replaceAll((source, expiry) -> System.currentTimeMillis() - 1);
        assertEquals(0, game.command("tap reset xp all confirm"));
    }

    @Test
    void savedDataSurvivesARestart() throws Exception {
        // Player-global mode makes the level sets land in saved per-player data, and the one
        // confirmed reset raises the reset generation to 1.
        PROGRESSION_MODE.set("PLAYER_GLOBAL");
        game.command("tap level set Steve tacz:ak47 4");
        game.shoot("Steve", "minecraft:zombie", 10, true);
        game.command("tap reset xp all");
        game.command("tap reset xp all confirm");
        game.command("tap level set Steve tacz:m4a1 2");
        PlayerWeaponProgressionData before = PlayerWeaponProgressionData.get(game.server);
        Map<String, Snapshot> snapshots = before.getPlayerSnapshots(steve.m_20148_());
        // After the restart a new saved-data object is loaded, and it holds the same snapshots and
        // generation.
        game.restart();
        PlayerWeaponProgressionData after = PlayerWeaponProgressionData.get(game.server);
        assertNotSame(before, after);
        assertEquals(snapshots, after.getPlayerSnapshots(steve.m_20148_()));
        assertEquals(1, after.getIndividualResetGeneration());
    }

    @Test
    void disabledBlacklistedOrUnlistedGunsAreNotEligible() {
        // A blacklisted gun shows only its name in the tooltip. A whitelist without the AK47, or
        // progression switched off, leaves its progress at [1, 0, 0]; once progression is switched
        // back on, one kill counts.
        GUN_BLACKLIST.set(List.of("tacz:ak47"));
        game.shoot("Steve", "minecraft:zombie", 10, true);
        assertEquals(List.of("tacz:ak47"), game.hover("Steve"));
        GUN_BLACKLIST.set(List.of());
        GUN_WHITELIST.set(List.of("tacz:m4a1"));
        game.shoot("Steve", "minecraft:zombie", 10, true);
        GUN_WHITELIST.set(List.of("tacz:ak47"));
        ENABLE_PROGRESSION.set(false);
        game.shoot("Steve", "minecraft:zombie", 10, true);
        assertEquals(List.of(1, 0, 0), progress(ak));
        ENABLE_PROGRESSION.set(true);
        game.shoot("Steve", "minecraft:zombie", 10, true);
        assertEquals(List.of(1, 10, 1), progress(ak));
    }

    /**
     * Posting the join event lets the shot tracker see the new bullet, as it would for a fired
     * bullet entering the level.
     */
    private EntityKineticBullet bullet() {
        EntityKineticBullet bullet = new EntityKineticBullet(steve.m_9236_(), steve, AK47);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(bullet, steve.m_9236_()));
        return bullet;
    }

    private LivingEntity entity(String id) {
        return Example.entity(id, steve.m_9236_());
    }

    /**
     * Progress as [level, XP, kills], the order every assertion on it uses.
     */
    private static List<Integer> progress(ItemStack stack) {
        return List.of(WeaponLevelData.getLevel(stack), WeaponLevelData.getXp(stack), WeaponLevelData.getKills(stack));
    }

    /**
     * Restores the real System.out in finally even if the action throws; the capture stream
     * flushes on each println.
     */
    private static String output(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }
}
