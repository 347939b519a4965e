// Stand-in for Minecraft 1.20.1's ServerLevel: the overworld, with its data storage;
// particles are printed as the players would see them.
package net.minecraft.server.level;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.util.Locale;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** sendParticles(particle, x, y, z, count, dx, dy, dz, speed). */
    public int m_8767_(SimpleParticleType particle, double x, double y, double z, int count,
                       double dx, double dy, double dz, double speed) {
        System.out.printf(Locale.ROOT, "[particles] %s x%d at %.1f %.1f %.1f%n",
                BuiltInRegistries.f_257034_.m_7981_(particle), count, x, y, z);
        return count;
    }
}
