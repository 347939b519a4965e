// Stand-in for Forge's ModLoadingContext: registering a config loads it at once from
// config/<fileName> under the game directory, as a Forge server does.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.nio.file.Path;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** Where config/ lies: the working directory unless the host says otherwise. */
    public static Path gameDirectory = Path.of("");

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        spec.load(gameDirectory.resolve("config").resolve(fileName));
    }
}
