// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;

public class ItemInHandLayer<T, M> {
    public ItemInHandLayer(MobRenderer<?, ?> parent, ItemInHandRenderer itemInHandRenderer) {
    }
}
