/*
 * Shows a six-page help screen that pages with Back and Forward buttons and returns to the screen
 * it was opened from. The page number is the only navigation state: each button changes it and
 * calls rebuildWidgets, and every frame, switches on it choose the title, the paragraphs and a
 * visual. Visuals need a loaded client world: the sanity bar reads ClientEvents, pages 2 and 3
 * show lazily created entity models, and later pages show item icons. Text wraps into a column
 * beside the visual on wide windows, or below it on narrow ones.
 */
package com.misalia.thenightwatcher.client;

import com.misalia.thenightwatcher.TheNightWatcher;
import com.misalia.thenightwatcher.common.BenjaminEntity;
import com.misalia.thenightwatcher.common.NightWatcherEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public class NightWatcherGuideScreen extends Screen {
    /**
     * Upper bound for Forward and the page counter, matching the cases in pageTitle, pageText and
     * renderPageVisual.
     */
    private static final int PAGE_COUNT = 6;

    /**
     * May be null; both Home and onClose pass it to setScreen.
     */
    private final Screen parent;
    private int page = 1;
    /**
     * Created on the first frame its page is shown, then reused for the life of this screen.
     */
    private BenjaminEntity benjaminPreview;
    private NightWatcherEntity watcherPreview;

    public NightWatcherGuideScreen(@Nullable Screen parent) {
        super(Component.literal("The Night Watcher Guide"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int buttonWidth = 90;
        int gap = 8;
        // Three 90 px buttons with two 8 px gaps span 286 px, centered 34 px above the bottom.
        int totalWidth = buttonWidth * 3 + gap * 2;
        int y = height - 34;
        int x = width / 2 - totalWidth / 2;

        addRenderableWidget(Button.builder(Component.literal("< Back"), button -> {
            // The page stays within 1..PAGE_COUNT, and rebuildWidgets runs init again after each
            // change.
            if (page > 1) {
                page--;
                rebuildWidgets();
            }
        }).bounds(x, y, buttonWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Home"), button -> Minecraft.getInstance().setScreen(parent))
                .bounds(x + buttonWidth + gap, y, buttonWidth, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Forward >"), button -> {
            if (page < PAGE_COUNT) {
                page++;
                rebuildWidgets();
            }
        }).bounds(x + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws the background and the buttons first, so the text and visuals land
        // on top.
        super.render(graphics, mouseX, mouseY, partialTick);

        graphics.drawCenteredString(font, title, width / 2, 18, 0xFFFFFFFF);
        graphics.drawCenteredString(font, pageTitle(), width / 2, 42, 0xFFFFFFFF);
        graphics.drawCenteredString(font, "Page " + page + " / " + PAGE_COUNT, width / 2, 56, 0xFFFFFFFF);

        int top = 74;
        int bottom = height - 48;
        // At width 480 the layout is wide, with text 192 px wide at x 272; at width 400 it is
        // narrow, with text 320 px wide at x 40, starting 112 px lower, under the visual.
        boolean wide = width >= 430;
        int textWidth = wide ? Math.min(260, width / 2 - 48) : Math.min(320, width - 48);
        int textX = wide ? width / 2 + 32 : width / 2 - textWidth / 2;
        int lineY = wide ? top + 6 : top + 112;

        renderPageVisual(graphics, wide);

        for (String paragraph : pageText()) {
            List<FormattedCharSequence> lines = font.split(Component.literal(paragraph), textWidth);
            for (FormattedCharSequence line : lines) {
                graphics.drawString(font, line, textX, lineY, 0xFFFFFFFF, true);
                lineY += 12;
                // The break ends a paragraph at bottom - 10; the 8 px gap then pushes lineY past
                // the limit, so the return ends the page and overflow is cut rather than scrolled.
                if (lineY > bottom - 10) {
                    break;
                }
            }
            lineY += 8;
            if (lineY > bottom - 10) {
                return;
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level == null) {
            // The panorama shows only without a world, and the translucent gradient then darkens
            // whatever backdrop lies behind it.
            renderPanorama(graphics, partialTick);
        }
        graphics.fillGradient(0, 0, width, height, 0xF0101010, 0xF0202020);
    }

    @Override
    public void onClose() {
        // Escape leads to the same parent as Home.
        Minecraft.getInstance().setScreen(parent);
    }

    private Component pageTitle() {
        return switch (page) {
            case 1 -> Component.literal("Sanity");
            case 2 -> Component.literal("Benjamin");
            case 3 -> Component.literal("The Watcher");
            case 4 -> Component.literal("Bait");
            case 5 -> Component.literal("Entity Tracker");
            case 6 -> Component.literal("Perspective Visualizer");
            // Reached only if page leaves 1..6, and gives an empty title.
            default -> Component.empty();
        };
    }

    private String[] pageText() {
        return switch (page) {
            case 1 -> new String[] {
                    "Sanity is your main survival meter. Darkness, small scares, bait, seeing the Watcher, and losing Benjamin can drain it.",
                    "Light, shelter, sleep, and staying near Benjamin slowly help you recover. Sleeping restores a chunk of sanity, but the night keeps going.",
                    "At 0% sanity, the final event begins. The storm starts, Daisy Bell plays, the sky flashes, and the world begins to break down."
            };
            case 2 -> new String[] {
                    "Benjamin is your companion. He follows you, can stay, come close, wake up, gather wood, eat dropped food, wear armor, and sleep in nearby beds.",
                    "Use chat naturally: come here, follow me, stay here, wake up, stop, take this, take this food, or get wood.",
                    "Hostile mobs can attack him. If he dies, everyone loses a large amount of sanity and he returns after 10 minutes with his saved items."
            };
            case 3 -> new String[] {
                    "The Watcher can stalk once per night, and not every night is chosen. It tries to stay far away, hide near cover, and watch from the dark.",
                    "It usually watches from about 50 to 70 blocks away. Looking at it for too long can make it retreat or attack.",
                    "During the day it stays far away unless your sanity gets low enough. Seeing it drains sanity, so do not stare unless you need to."
            };
            case 4 -> new String[] {
                    "Bait diamonds can appear outside your home door. Picking one up drains sanity and may trigger an ambush.",
                    "If you find the Watcher before taking the diamond, you are safe. If you pick it up without locating the Watcher first, you risk being attacked.",
                    "The bait is meant to feel tempting. Check the area, use your tools, and do not trust free diamonds at night."
            };
            case 5 -> new String[] {
                    "The Entity Tracker pings the Watcher when you right-click it.",
                    "It has a short cooldown. If the Watcher can be measured, it replies as response.distance.meters. If the response fails, it shows error.response.nil in red.",
                    "When the Watcher is far away, the number may be huge. Before a chosen stalk night, the distance starts to close."
            };
            case 6 -> new String[] {
                    "The Perspective Visualizer lets you see from the Watcher's side. Right-click once to enter the view, then right-click again to exit it.",
                    "Use it to find where the Watcher is hiding or to check bait safely. The view uses a watcher-side third person camera so you are not stuck inside its face.",
                    "The visualizer does not protect you by itself. It is a scouting tool, not a shield."
            };
            default -> new String[0];
        };
    }

    private void renderPageVisual(GuiGraphics graphics, boolean wide) {
        // Without a world no visual is drawn, which also hides the sanity bar and item icons,
        // since the entity previews need a level to be created in.
        if (minecraft == null || minecraft.level == null) {
            return;
        }

        // On wide windows the visual centers 116 px left of the middle, clear of the text column
        // that starts 32 px right of it; on narrow windows it sits centered above the text.
        int visualX = wide ? width / 2 - 116 : width / 2;
        int visualY = wide ? 92 : 82;

        if (page == 1) {
            renderSanityBar(graphics, visualX, visualY);
        } else if (page == 2) {
            if (benjaminPreview == null) {
                // If create returns null, the preview is skipped and the next frame tries again.
                benjaminPreview = TheNightWatcher.BENJAMIN.get().create(minecraft.level);
            }
            if (benjaminPreview != null) {
                renderEntityPreview(graphics, benjaminPreview, visualX, visualY + 12, 34);
            }
        } else if (page == 3) {
            if (watcherPreview == null) {
                watcherPreview = TheNightWatcher.NIGHT_WATCHER.get().create(minecraft.level);
            }
            if (watcherPreview != null) {
                renderEntityPreview(graphics, watcherPreview, visualX, visualY + 12, 36);
            }
        } else if (page == 4) {
            renderItemPreview(graphics, new ItemStack(Items.DIAMOND), visualX, visualY + 18, 3.3F);
        } else if (page == 5) {
            renderItemPreview(graphics, new ItemStack(TheNightWatcher.DISTANCE_COMMUNICATOR.get()), visualX, visualY + 18, 3.4F);
        } else if (page == 6) {
            renderItemPreview(graphics, new ItemStack(TheNightWatcher.PERSPECTIVE_VISUALIZER.get()), visualX, visualY + 18, 3.4F);
        }
    }

    private void renderSanityBar(GuiGraphics graphics, int centerX, int y) {
        int sanity = ClientEvents.getSanity();
        int width = 150;
        int x = centerX - width / 2;
        // Uses the same color thresholds as the HUD bar on a 150 px track, so 50% fills 75 px.
        int fill = Math.round(width * (sanity / 100.0F));
        int color = sanity > 65 ? 0xFF4CC76A : sanity > 35 ? 0xFFE0B84C : 0xFFC74343;

        graphics.fill(x - 2, y - 2, x + width + 2, y + 12, 0xCC000000);
        graphics.fill(x, y, x + width, y + 10, 0xFF252525);
        graphics.fill(x, y, x + fill, y + 10, color);
        graphics.drawCenteredString(font, sanity + "% Sanity", centerX, y + 18, 0xFFFFFFFF);
    }

    private void renderEntityPreview(GuiGraphics graphics, LivingEntity entity, int x, int y, int scale) {
        long time = System.currentTimeMillis();
        // Sways the model between -0.75 and 0.75 on a cycle of about 4.4 s (2π × 700 ms), driven
        // by wall-clock time rather than game ticks.
        float angle = (float) Math.sin(time / 700.0D) * 0.75F;
        InventoryScreen.renderEntityInInventoryFollowsAngle(graphics, x - 54, y - 46, x + 54, y + 58, scale, 0.08F, angle, 0.08F, entity);
    }

    private void renderItemPreview(GuiGraphics graphics, ItemStack stack, int centerX, int centerY, float scale) {
        graphics.pose().pushPose();
        // Items render as 16 px squares, so moving back by 8 × scale centers the scaled icon; at
        // 3.4 the icon is 54.4 px wide and offset by 27.2 px.
        graphics.pose().translate(centerX - 8.0F * scale, centerY - 8.0F * scale, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.renderFakeItem(stack, 0, 0);
        graphics.pose().popPose();
    }
}
