// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, String title, Set<String> criteria) {
}
