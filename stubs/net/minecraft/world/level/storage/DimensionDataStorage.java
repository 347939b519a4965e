// Stand-in for Minecraft 1.20.1's DimensionDataStorage: one SavedData per name, loaded
// from the tag saved before, else created; saving keeps each dirty one's tag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    /** computeIfAbsent(load, create, name). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) loaded.computeIfAbsent(name, n -> saved.containsKey(n) ? load.apply(saved.get(n)) : create.get());
    }

    /** Saves each dirty SavedData, then forgets the loaded ones, as a world closing does. */
    public void saveAndClose() {
        loaded.forEach((name, data) -> {
            if (data.isDirty()) {
                // Keeps the tag in memory; Minecraft writes it to a file.
                saved.put(name, data.m_7176_(new CompoundTag()));
                data.setDirty(false);
            }
        });
        loaded.clear();
    }
}
