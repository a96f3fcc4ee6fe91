/*
 * Holds the mod's client-side HUD and camera state in static fields and drives it from game
 * events. Each client tick counts down the low-sanity scare and the Watcher camera view. Each HUD
 * render draws a day clock, a sanity bar and, while the scare is in its glitch phase, a
 * full-screen distortion overlay. setSanity, startLowSanityVisuals and startWatcherVision start or
 * update this state, and the tick handler consumes it and resets it whenever no world or player is
 * loaded.
 */
package com.misalia.thenightwatcher.client;

import com.misalia.thenightwatcher.TheNightWatcher;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientEvents {
    /**
     * Kept in 0..100 by setSanity, and read by the HUD bar and the guide screen.
     */
    private static int sanity = 100;
    /**
     * This is the countdown of the whole scare; sounds and the overlay run only once it has fallen
     * to or below lowSanityGlitchTicks.
     */
    private static int lowSanityWarningTicks;
    private static int lowSanityGlitchTicks;
    /**
     * Holds the glitch length from the latest start and serves as the denominator of the overlay's
     * progress.
     */
    private static int lowSanityMaxGlitchTicks;
    /**
     * A value of -1 means no Watcher view is active.
     */
    private static int watcherVisionEntityId = -1;
    private static int watcherVisionTicks;
    /**
     * Ticks left to wait for the target entity to appear on the client before the view gives up.
     */
    private static int watcherVisionRetryTicks;
    /**
     * Camera mode to restore when the view ends; it is null while no view holds it.
     */
    private static CameraType previousCameraType;

    private ClientEvents() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientEvents::registerRenderers);
        // Registering the class object hooks up only its static @SubscribeEvent methods on the
        // game bus.
        NeoForge.EVENT_BUS.register(ClientEvents.class);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TheNightWatcher.NIGHT_WATCHER.get(), NightWatcherRenderer::new);
        event.registerEntityRenderer(TheNightWatcher.BENJAMIN.get(), BenjaminRenderer::new);
    }

    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        renderClock(event.getGuiGraphics());
        // The overlay is drawn after the clock, so it covers the clock and the sanity bar.
        renderLowSanityOverlay(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void addGuideButton(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof OptionsScreen screen)) {
            return;
        }

        int buttonWidth = 150;
        // The button is centered horizontally and sits 52 px above the screen's bottom edge.
        int x = screen.width / 2 - buttonWidth / 2;
        int y = screen.height - 52;
        event.addListener(Button.builder(Component.literal("Night Watcher Guide"),
                        button -> Minecraft.getInstance().setScreen(new NightWatcherGuideScreen(screen)))
                .bounds(x, y, buttonWidth, 20)
                .build());
    }

    public static void renderClock(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // The sanity bar drawn at the end shares this check, so it also hides when there is no
        // world or the GUI is toggled off.
        if (minecraft.level == null || minecraft.options.hideGui) {
            return;
        }

        String clock = formatTime(minecraft.level.getDayTime());

        // The push and pop limit the 1.35 scale to the clock text, so the sanity bar keeps its
        // normal size.
        graphics.pose().pushPose();
        graphics.pose().scale(1.35F, 1.35F, 1.0F);
        graphics.drawString(minecraft.font, clock, 4, 4, 0xFFFFFFFF, true);
        graphics.pose().popPose();
        renderSanity(graphics);
    }

    public static void setSanity(int value) {
        sanity = Math.max(0, Math.min(100, value));
    }

    public static int getSanity() {
        return sanity;
    }

    public static void startLowSanityVisuals(int warningTicks, int glitchTicks) {
        // Taking the max lets overlapping calls extend a running scare but never shorten it.
        lowSanityWarningTicks = Math.max(lowSanityWarningTicks, warningTicks);
        lowSanityGlitchTicks = Math.max(lowSanityGlitchTicks, glitchTicks);
        // Kept at least 1 so the overlay's progress division always has a nonzero divisor; a call
        // with (100, 40) on idle state gives warning 100, glitch 40 and max 40.
        lowSanityMaxGlitchTicks = Math.max(1, lowSanityGlitchTicks);
    }

    public static void startWatcherVision(int entityId, int ticks) {
        Minecraft minecraft = Minecraft.getInstance();
        // Asking again for the view that is already running acts as a toggle and ends it.
        if (watcherVisionEntityId == entityId && watcherVisionTicks > 0) {
            stopWatcherVision(minecraft);
            return;
        }

        // The mode is saved only when no view holds one, so retargeting during a view still
        // restores the player's own camera mode.
        if (previousCameraType == null) {
            previousCameraType = minecraft.options.getCameraType();
        }
        watcherVisionEntityId = entityId;
        watcherVisionTicks = Math.max(20, ticks);
        watcherVisionRetryTicks = 40;
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            lowSanityWarningTicks = 0;
            lowSanityGlitchTicks = 0;
            stopWatcherVision(minecraft);
            return;
        }

        // The camera view is ticked before the scare countdown.
        tickWatcherVision(minecraft);

        if (lowSanityWarningTicks > 0) {
            lowSanityWarningTicks--;
            // Sounds play on every fifth tick inside the glitch window; with glitch 40 they play
            // at 40, 35, and so on down to 0, since 0 % 5 == 0.
            if (lowSanityWarningTicks <= lowSanityGlitchTicks && lowSanityWarningTicks % 5 == 0) {
                minecraft.player.playSound(TheNightWatcher.JUMPSCARE.get(), 2.5F, 0.7F + (minecraft.level.random.nextFloat() * 0.45F));
                minecraft.player.playSound(SoundEvents.GHAST_SCREAM, 2.0F, 0.45F + (minecraft.level.random.nextFloat() * 0.7F));
                minecraft.player.playSound(SoundEvents.WARDEN_SONIC_BOOM, 1.6F, 0.7F + (minecraft.level.random.nextFloat() * 0.5F));
            }
        }

        if (lowSanityWarningTicks <= 0) {
            lowSanityGlitchTicks = 0;
        } else if (lowSanityWarningTicks < lowSanityGlitchTicks && lowSanityGlitchTicks > 0) {
            lowSanityGlitchTicks--;
        }
    }

    private static void tickWatcherVision(Minecraft minecraft) {
        if (watcherVisionEntityId < 0) {
            return;
        }

        Entity watcher = minecraft.level.getEntity(watcherVisionEntityId);
        if (watcher == null) {
            // This is a post-decrement, so a 40-tick budget ends the view on the 41st failed
            // lookup; finding the entity does not refill the budget.
            if (watcherVisionRetryTicks-- <= 0) {
                stopWatcherVision(minecraft);
            }
            return;
        }

        // The camera type is set on every tick, so any perspective switch during the view is
        // overridden.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        if (minecraft.getCameraEntity() != watcher) {
            minecraft.setCameraEntity(watcher);
        }

        // The countdown runs only while the entity is found, so ticks spent waiting for it are not
        // counted.
        watcherVisionTicks--;
        if (watcherVisionTicks <= 0) {
            stopWatcherVision(minecraft);
        }
    }

    private static void stopWatcherVision(Minecraft minecraft) {
        // Gives the camera back to the player, then restores the saved mode, then clears every
        // field so the next start saves a fresh mode.
        if (minecraft.player != null && minecraft.getCameraEntity() != minecraft.player) {
            minecraft.setCameraEntity(minecraft.player);
        }
        if (previousCameraType != null) {
            minecraft.options.setCameraType(previousCameraType);
        }
        previousCameraType = null;
        watcherVisionEntityId = -1;
        watcherVisionTicks = 0;
        watcherVisionRetryTicks = 0;
    }

    private static void renderSanity(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        int x = 5;
        int y = 24;
        int width = 82;
        int height = 6;
        // For sanity 50 the fill is round(82 * 0.5) = 41 px in yellow (36..65); values above 65
        // are green and values of 35 or below are red.
        int fill = Math.round(width * (sanity / 100.0F));
        int color = sanity > 65 ? 0xFF4CC76A : sanity > 35 ? 0xFFE0B84C : 0xFFC74343;

        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xAA000000);
        graphics.fill(x, y, x + width, y + height, 0xFF262626);
        graphics.fill(x, y, x + fill, y + height, color);
        graphics.drawString(minecraft.font, sanity + "%", x + width + 6, y - 1, 0xFFFFFFFF, true);
        graphics.drawString(minecraft.font, "Sanity", x, y + 8, 0xFFFFFFFF, true);
    }

    private static void renderLowSanityOverlay(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Drawn only while 0 < warning <= glitch, which is the same window in which the tick
        // handler plays sounds.
        if (minecraft.level == null || lowSanityWarningTicks <= 0 || lowSanityWarningTicks > lowSanityGlitchTicks) {
            return;
        }

        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        // With glitch 20 of max 40, progress is 0.5 and alpha is 120 + 55 = 175.
        float progress = 1.0F - (float) lowSanityGlitchTicks / lowSanityMaxGlitchTicks;
        int alpha = Math.min(235, 120 + Math.round(progress * 110.0F));

        // Zero RGB with alpha in the top byte gives a black veil of that opacity.
        graphics.fill(0, 0, width, height, alpha << 24);

        // Every pattern below comes from the countdown, so it holds still within a tick and jumps
        // on the next one.
        int seed = lowSanityWarningTicks * 31;
        if (lowSanityWarningTicks % 8 < 3) {
            graphics.fill(0, 0, width, height, 0xCCFFFFFF);
        } else if (lowSanityWarningTicks % 11 < 4) {
            graphics.fill(0, 0, width, height, 0xAA660000);
        }

        for (int i = 0; i < 36; i++) {
            // These are 36 streaks; y wraps into the height, x shifts by -8..8, and each is 1 to 4
            // px thick.
            int y = Math.floorMod(seed + i * 17, Math.max(1, height));
            int xOffset = Math.floorMod(seed * (i + 3), 17) - 8;
            int color = i % 3 == 0 ? 0x66FFFFFF : (i % 3 == 1 ? 0x88AA0000 : 0x77111111);
            graphics.fill(xOffset, y, width + xOffset, Math.min(height, y + 1 + (i % 4)), color);
        }

        for (int i = 0; i < 14; i++) {
            // These are 14 blocks, 10 to 89 wide and 4 to 27 tall, alternating white and black and
            // clipped to the right and bottom edges.
            int x = Math.floorMod(seed * (i + 11), Math.max(1, width));
            int y = Math.floorMod(seed * (i + 19), Math.max(1, height));
            int w = 10 + Math.floorMod(seed + i * 9, 80);
            int h = 4 + Math.floorMod(seed + i * 5, 24);
            graphics.fill(x, y, Math.min(width, x + w), Math.min(height, y + h), i % 2 == 0 ? 0xFFFFFFFF : 0xFF000000);
        }

        int centerX = width / 2;
        int centerY = height / 2;
        int pulse = 8 + Math.floorMod(seed, 12);
        graphics.fill(centerX - 58 - pulse, centerY - 42, centerX + 58 + pulse, centerY + 42, 0xDD000000);
        graphics.drawCenteredString(minecraft.font, "SIGNAL LOST", centerX + Math.floorMod(seed, 7) - 3, centerY - 4, 0xFFFFEEEE);
    }

    private static String formatTime(long dayTime) {
        int ticks = (int) (dayTime % 24000L);
        // Day time 0 corresponds to 6:00 AM.
        int totalMinutes = (int) Math.floor((((ticks + 6000L) % 24000L) / 1000.0) * 60.0);
        int hour24 = (totalMinutes / 60) % 24;
        int minute = totalMinutes % 60;
        String suffix = hour24 >= 12 ? "PM" : "AM";
        int hour12 = hour24 % 12;
        // Hours 0 and 12 both display as 12.
        if (hour12 == 0) {
            hour12 = 12;
        }
        return String.format("%d:%02d %s", hour12, minute, suffix);
    }
}
