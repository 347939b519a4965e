// Stand-in for TACZ's EntityKineticBullet: a bullet fired by its owner from a gun id.
package com.tacz.guns.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    private final ResourceLocation gunId;

    public EntityKineticBullet(Level level, Entity owner, ResourceLocation gunId) {
        super(BuiltInRegistries.f_256780_.m_6612_(new ResourceLocation("tacz:bullet")).orElseThrow(), level, owner);
        this.gunId = gunId;
    }

    public ResourceLocation getGunId() {
        return gunId;
    }
}
