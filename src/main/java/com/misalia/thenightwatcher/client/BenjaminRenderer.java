/*
 * Draws the Benjamin mob with the player-shaped humanoid model and one fixed texture. It adds
 * layers so that equipped armor and held items show on the body, and it shrinks the whole figure
 * to nine tenths of its size.
 */
package com.misalia.thenightwatcher.client;

import com.misalia.thenightwatcher.TheNightWatcher;
import com.misalia.thenightwatcher.common.BenjaminEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class BenjaminRenderer extends MobRenderer<BenjaminEntity, HumanoidModel<BenjaminEntity>> {
    private static final ResourceLocation TEXTURE = TheNightWatcher.id("textures/entity/benjamin.png");

    public BenjaminRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.38F);
        // The armor layer gets its own inner and outer player armor models, each baked from this
        // renderer's context.
        addLayer(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()
        ));
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(BenjaminEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(BenjaminEntity entity, PoseStack poseStack, float partialTickTime) {
        // The scale is the same on all three axes, so the player proportions are kept, and the
        // armor and held items drawn by the layers shrink with the body.
        poseStack.scale(0.9F, 0.9F, 0.9F);
    }
}
