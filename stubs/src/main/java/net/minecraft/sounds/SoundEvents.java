// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> AMBIENT_CAVE = Holder.direct(sound("ambient.cave"));
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(sound("particle.soul_escape"));
    public static final SoundEvent WARDEN_AMBIENT = sound("entity.warden.ambient");
    public static final SoundEvent WARDEN_SONIC_BOOM = sound("entity.warden.sonic_boom");
    public static final SoundEvent ZOMBIE_ATTACK_WOODEN_DOOR = sound("entity.zombie.attack_wooden_door");
    public static final SoundEvent LEVER_CLICK = sound("block.lever.click");
    public static final SoundEvent ENDERMAN_STARE = sound("entity.enderman.stare");
    public static final SoundEvent GHAST_SCREAM = sound("entity.ghast.scream");

    private SoundEvents() {
    }

    /**
     * Unlike the game's SoundEvents, these events are never registered in
     * BuiltInRegistries.SOUND_EVENT, so looking them up there finds nothing.
     */
    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}
