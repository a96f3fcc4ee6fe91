// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Font font = new Font();
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final Window window = new Window();
    public Level level;
    public Player player;
    public Screen screen;
    public List<String> lastFrame = List.of();
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Entity getCameraEntity() {
        return cameraEntity == null ? player : cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
        // This stub also prints where the camera now views from, which the game does not.
        Main.print("[camera] viewing from " + entity.getScoreboardName() + " at " + entity.getBlockX() + " " + entity.getBlockY() + " " + entity.getBlockZ());
    }

    /**
     * Unlike the game, which draws the GUI in its render pass, this tick also renders one frame
     * and saves its text in lastFrame.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (screen != null) {
            screen.render(graphics, 0, 0, 0.0F);
        }
        lastFrame = graphics.getStrings();
    }
}
