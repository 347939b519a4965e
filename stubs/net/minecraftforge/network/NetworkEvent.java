// Stand-in for Forge's NetworkEvent.Context: where a received packet is handled.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public final class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        /** Runs the work at once: the main thread is this one here. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Nothing waits on the flag here: the handler has already run. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
