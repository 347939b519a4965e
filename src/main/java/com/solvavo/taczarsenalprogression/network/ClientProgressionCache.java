/*
 * Holds on the client the latest progression state pushed from the server. The sync packet handler
 * replaces the snapshots, mode flag and reset counter together, and readers query them by gun id.
 * All state is static, so every caller sees the same copy.
 */
package com.solvavo.taczarsenalprogression.network;

import com.solvavo.taczarsenalprogression.data.PlayerWeaponProgressionData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ClientProgressionCache {
    private static final Map<String, PlayerWeaponProgressionData.Snapshot> GLOBAL = new HashMap<>();
    private static boolean playerGlobalMode;
    private static int resetGeneration;

    private ClientProgressionCache() {}

    static void accept(SyncProgressionPacket packet) {
        // Clearing before putAll means a gun absent from the newest packet falls back to the
        // default instead of keeping a stale value, so the cache reflects one packet only.
        GLOBAL.clear();
        GLOBAL.putAll(packet.snapshots());
        playerGlobalMode = packet.playerGlobalMode();
        resetGeneration = packet.individualResetGeneration();
    }

    public static boolean isPlayerGlobalMode() {
        return playerGlobalMode;
    }

    public static int getResetGeneration() {
        return resetGeneration;
    }

    /**
     * Keys are the gun id's string form, as the packet carries them. An unknown gun gets a new
     * Snapshot(1, 0, 0) on each call: level 1, no xp and no kills.
     */
    public static PlayerWeaponProgressionData.Snapshot get(ResourceLocation gunId) {
        return GLOBAL.getOrDefault(gunId.toString(),
                new PlayerWeaponProgressionData.Snapshot(1, 0, 0));
    }
}
