// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * asItem finds the item by the block's name, not through Minecraft's block-to-item map; a miss
 * gives air.
 */
public class Block {
    public final String name;
    public final boolean collides;
    public final boolean opaque;
    public final float destroySpeed;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean collides, boolean opaque, float destroySpeed) {
        this.name = name;
        this.collides = collides;
        this.opaque = opaque;
        this.destroySpeed = destroySpeed;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minecraft", name));
        return item == null ? Items.AIR : item;
    }
}
