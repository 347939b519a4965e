// Stand-in for Minecraft 1.20.1's Registry: ids to values and back.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class Registry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public T register(String id, T value) {
        values.put(new ResourceLocation(id), value);
        return value;
    }

    /** getKey(value): its id, or null when not registered. */
    public ResourceLocation m_7981_(T value) {
        return values.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** getOptional(id). */
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(values.get(id));
    }
}
