// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob);
    }

    public DamageSource starve() {
        return new DamageSource("starve", null);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource("outOfWorld", null);
    }

    public DamageSource genericKill() {
        return new DamageSource("genericKill", null);
    }
}
