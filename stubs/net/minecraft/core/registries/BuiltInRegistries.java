// Stand-in for Minecraft 1.20.1's BuiltInRegistries: the vanilla ids that the mod's config
// names, the player and skeleton, and TACZ's bullet.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType> f_256780_ = new Registry<>();
    public static final Registry<SoundEvent> f_256894_ = new Registry<>();
    public static final Registry<SimpleParticleType> f_257034_ = new Registry<>();

    static {
        for (String id : new String[]{"zombie", "husk", "drowned", "wither", "ender_dragon", "player", "skeleton", "tacz:bullet"}) {
            f_256780_.register(id, new EntityType());
        }
        f_256894_.register("entity.player.levelup", new SoundEvent());
        f_257034_.register("happy_villager", new SimpleParticleType());
    }

    private BuiltInRegistries() {
    }
}
