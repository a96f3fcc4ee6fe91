// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final String BLINDNESS = "blindness";
    public static final String CONFUSION = "nausea";
    public static final String WITHER = "wither";

    private MobEffects() {
    }
}
