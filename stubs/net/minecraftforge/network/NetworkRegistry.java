// Stand-in for Forge's NetworkRegistry: makes a mod's channel.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.function.Predicate;
import java.util.function.Supplier;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> protocolVersion,
                                                 Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        // Checks the version at creation; Forge checks only during connection negotiation.
        if (!clientAccepted.test(protocolVersion.get()) || !serverAccepted.test(protocolVersion.get())) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version");
        }
        return new SimpleChannel();
    }
}
