// Stand-in for Minecraft 1.20.1's ServerPlayer: prints the messages and sounds that the
// player would see and hear.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server.m_129783_(), profile);
        this.f_8924_ = server;
    }

    /** serverLevel(). */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** displayClientMessage(message, actionBar). */
    public void m_5661_(Component message, boolean actionBar) {
        // Prints to standard output, where Minecraft sends this player's client a packet that
        // shows the line in chat or action bar.
        System.out.println("[" + m_36316_().getName() + (actionBar ? " action bar] " : " chat] ") + message.getString());
    }

    /** playNotifySound(sound, source, volume, pitch). */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[" + m_36316_().getName() + " hears] " + BuiltInRegistries.f_256894_.m_7981_(sound)
                + " volume " + volume + " pitch " + pitch);
    }
}
