/*
 * Draws the Night Watcher with the player-shaped humanoid model, one fixed texture and a 0.45F
 * shadow radius, and adds no armor or held-item layers.
 */
package com.misalia.thenightwatcher.client;

import com.misalia.thenightwatcher.TheNightWatcher;
import com.misalia.thenightwatcher.common.NightWatcherEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class NightWatcherRenderer extends MobRenderer<NightWatcherEntity, HumanoidModel<NightWatcherEntity>> {
    private static final ResourceLocation TEXTURE = TheNightWatcher.id("textures/entity/night_watcher.png");

    public NightWatcherRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.45F);
        // Hides the model's hat part, so the texture's outer head layer is never drawn.
        model.hat.visible = false;
    }

    @Override
    public ResourceLocation getTextureLocation(NightWatcherEntity entity) {
        return TEXTURE;
    }
}
