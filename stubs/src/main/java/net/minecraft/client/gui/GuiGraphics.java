// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> strings = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public List<String> getStrings() {
        return strings;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /**
     * Empty here, as is fillGradient below, while the game's versions paint rectangles.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    /**
     * Instead of drawing, this stub passes a non-minecraft item's model path to Main.warnIfMissing
     * and records a text marker.
     */
    public void renderFakeItem(ItemStack stack, int x, int y) {
        ResourceLocation id = ResourceLocation.tryParse(stack.getItem().toString());
        if (!id.namespace().equals("minecraft")) {
            Main.warnIfMissing("assets/" + id.namespace() + "/models/item/" + id.path() + ".json");
        }
        strings.add("[item " + id + "]");
    }
}
