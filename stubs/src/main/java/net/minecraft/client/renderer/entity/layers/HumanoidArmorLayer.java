// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.model.ModelManager;

public class HumanoidArmorLayer<T, M, A> {
    public HumanoidArmorLayer(MobRenderer<?, ?> parent, A innerModel, A outerModel, ModelManager modelManager) {
    }
}
