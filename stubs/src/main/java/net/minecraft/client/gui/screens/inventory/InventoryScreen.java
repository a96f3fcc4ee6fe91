// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
            float yOffset, float angleX, float angleY, LivingEntity entity) {
        // Instead of rendering the model, this stub looks up the type's registered renderer and
        // records its texture as text.
        EntityRenderer renderer = Minecraft.getInstance().renderers.get(entity.getType());
        if (renderer == null) {
            Main.print("[warn] no renderer for " + entity.getScoreboardName());
            return;
        }
        ResourceLocation texture = renderer.getTextureLocation(entity);
        Main.warnIfMissing("assets/" + texture.namespace() + "/" + texture.path());
        graphics.drawString(Minecraft.getInstance().font, "[entity " + entity.getScoreboardName() + " " + texture + "]", x1, y1, 0, false);
    }
}
