// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart hat = new ModelPart();

    /**
     * root is ignored here; the real model reads its parts from it.
     */
    public HumanoidModel(ModelPart root) {
    }
}
