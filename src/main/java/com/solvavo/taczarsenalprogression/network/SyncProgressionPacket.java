/*
 * Carries one player's progression state from server to client. encode writes the mode flag, the
 * reset counter, an entry count and then each gun id with its level, xp and kills. decode reads
 * the same fields in the same order, and handle passes the rebuilt packet to the client cache on
 * the main thread.
 */
package com.solvavo.taczarsenalprogression.network;

import com.solvavo.taczarsenalprogression.data.PlayerWeaponProgressionData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SyncProgressionPacket(
        boolean playerGlobalMode,
        int individualResetGeneration,
        Map<String, PlayerWeaponProgressionData.Snapshot> snapshots
) {
    public static void encode(SyncProgressionPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.playerGlobalMode);
        buf.m_130130_(msg.individualResetGeneration);
        // The count goes before the entries so decode knows how many id/level/xp/kills groups
        // follow. Any change to the field order here has to be mirrored in decode.
        buf.m_130130_(msg.snapshots.size());
        msg.snapshots.forEach((id, snapshot) -> {
            buf.m_130070_(id);
            buf.m_130130_(snapshot.level());
            buf.m_130130_(snapshot.xp());
            buf.m_130130_(snapshot.kills());
        });
    }

    public static SyncProgressionPacket decode(FriendlyByteBuf buf) {
        boolean global = buf.readBoolean();
        int gen = buf.m_130242_();
        int size = buf.m_130242_();
        Map<String, PlayerWeaponProgressionData.Snapshot> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            // Java evaluates arguments left to right, so the three reads land as level, xp and
            // kills, matching the order encode wrote them.
            map.put(id, new PlayerWeaponProgressionData.Snapshot(buf.m_130242_(), buf.m_130242_(), buf.m_130242_()));
        }
        return new SyncProgressionPacket(global, gen, map);
    }

    public static void handle(SyncProgressionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the cache update off the network thread. DistExecutor confines the
        // ClientProgressionCache call to the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientProgressionCache.accept(msg)));
        ctx.get().setPacketHandled(true);
    }
}
