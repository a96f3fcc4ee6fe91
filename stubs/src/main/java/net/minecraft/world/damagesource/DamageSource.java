// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity getEntity) {
    public String deathMessage(String victim) {
        return switch (type) {
            case "mob" -> victim + " was slain by " + getEntity.getScoreboardName();
            case "outOfWorld" -> victim + " fell out of the world";
            case "starve" -> victim + " starved to death";
            default -> victim + " died";
        };
    }
}
