/*
 * Checks what the client draws, read from the host's last rendered frame as a list of text and
 * drawable entries. It covers the HUD clock and sanity, and the six-page guide reached from the
 * options screen. The guide is moved through with the forward, back and home buttons, without
 * resource warnings.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class ScreenTest extends HostTest {
    private static List<String> frame() {
        return Minecraft.getInstance().lastFrame;
    }

    @Test
    void theHudDrawsTheClockAndSanity() {
        tick(1);
        // Day time 0 reads 6:00 AM, and each 1000 ticks is an hour, so 13000 reads 7:00 PM.
        assertTrue(frame().containsAll(List.of("6:00 AM", "100%", "Sanity")));
        run("/time set 13000");
        assertTrue(frame().contains("7:00 PM"));
    }

    @Test
    void theGuideWalksItsSixPagesFromTheOptionsScreen() {
        run("/options");
        assertTrue(frame().containsAll(List.of("Options", "[Night Watcher Guide]")));
        run("/click Night Watcher Guide");
        assertTrue(frame().containsAll(List.of("The Night Watcher Guide", "Page 1 / 6", "Sanity", "100% Sanity")));
        run("/click Forward >");
        assertTrue(frame().containsAll(List.of("Page 2 / 6", "Benjamin", "[entity Benjamin thenightwatcher:textures/entity/benjamin.png]")));
        // Five more forward clicks take page 2 to page 6.
        run("/click Forward >", "/click Forward >", "/click Forward >", "/click Forward >", "/click Forward >");
        assertTrue(frame().containsAll(List.of("Page 6 / 6", "Perspective Visualizer", "[item thenightwatcher:perspective_visualizer]")));
        run("/click < Back");
        assertTrue(frame().containsAll(List.of("Page 5 / 6", "Entity Tracker")));
        // Home returns to the options screen, not to page 1.
        run("/click Home");
        assertTrue(frame().containsAll(List.of("Options", "[Night Watcher Guide]")));
        assertFalse(frame().contains("Page 5 / 6"));
        assertTrue(Main.LOG.stream().noneMatch(line -> line.startsWith("[warn]")));
    }
}
