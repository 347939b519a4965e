/*
 * Mod entry point. Its constructor runs once when the mod is constructed: it registers the common
 * config spec under the file name MOD_ID plus ".toml", then calls ProgressionNetwork.init.
 */
package com.solvavo.taczarsenalprogression;

import com.solvavo.taczarsenalprogression.config.ArsenalProgressionConfig;
import com.solvavo.taczarsenalprogression.network.ProgressionNetwork;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(TaczArsenalProgression.MOD_ID)
public final class TaczArsenalProgression {
    public static final String MOD_ID = "tacz_arsenal_progression";

    public TaczArsenalProgression() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                ArsenalProgressionConfig.SPEC,
                MOD_ID + ".toml"
        );

        ProgressionNetwork.init();
    }
}
