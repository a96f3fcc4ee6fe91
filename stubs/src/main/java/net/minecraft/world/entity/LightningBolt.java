// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.client.main.Main;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        Main.print("[lightning] " + (visualOnly ? "a flash of lightning" : "lightning strikes") + " at " + getBlockX() + " " + getBlockZ());
        discard();
    }
}
