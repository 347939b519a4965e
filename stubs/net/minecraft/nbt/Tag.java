// Stand-in for Minecraft 1.20.1's Tag: what a CompoundTag or ListTag holds.
package net.minecraft.nbt;

public interface Tag {
}
