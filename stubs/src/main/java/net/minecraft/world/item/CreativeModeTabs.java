// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceLocation BUILDING_BLOCKS = ResourceLocation.fromNamespaceAndPath("minecraft", "building_blocks");
    public static final ResourceLocation TOOLS_AND_UTILITIES = ResourceLocation.fromNamespaceAndPath("minecraft", "tools_and_utilities");
    public static final ResourceLocation INGREDIENTS = ResourceLocation.fromNamespaceAndPath("minecraft", "ingredients");
    public static final List<ResourceLocation> ALL = List.of(BUILDING_BLOCKS, TOOLS_AND_UTILITIES, INGREDIENTS);

    private CreativeModeTabs() {
    }
}
