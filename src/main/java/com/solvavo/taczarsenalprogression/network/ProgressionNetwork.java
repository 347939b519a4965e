/*
 * Sets up the mod's network channel and sends each player their own progression state. init
 * registers the sync packet under id 0, so it has to run before syncPlayer sends anything.
 * syncPlayer puts the configured mode, the data's individual reset counter and that player's
 * snapshots into one packet, and sends it to that player alone.
 */
package com.solvavo.taczarsenalprogression.network;

import com.solvavo.taczarsenalprogression.TaczArsenalProgression;
import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.solvavo.taczarsenalprogression.data.PlayerWeaponProgressionData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ProgressionNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both sides report the same PROTOCOL string and accept only an exact match, so a peer whose
     * string differs is not accepted on this channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(TaczArsenalProgression.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private ProgressionNetwork() {
    }

    public static void init() {
        CHANNEL.registerMessage(
                0,
                SyncProgressionPacket.class,
                SyncProgressionPacket::encode,
                SyncProgressionPacket::decode,
                SyncProgressionPacket::handle
        );
    }

    /**
     * Only the snapshots stored under this player's UUID are read, so each client receives its own
     * progression and nobody else's.
     */
    public static void syncPlayer(ServerPlayer player) {
        PlayerWeaponProgressionData data = PlayerWeaponProgressionData.get(player.f_8924_);
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncProgressionPacket(ArsenalProgressionConfig.isPlayerGlobalMode(),
                        data.getIndividualResetGeneration(),
                        data.getPlayerSnapshots(player.m_20148_()))
        );
    }
}
