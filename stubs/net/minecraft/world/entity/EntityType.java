// Stand-in for Minecraft 1.20.1's EntityType: a kind of entity, named by its registry id.
package net.minecraft.world.entity;

public class EntityType {
}
