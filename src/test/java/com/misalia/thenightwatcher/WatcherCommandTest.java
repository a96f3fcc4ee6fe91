/*
 * Drives the /watcher command through its cases in a fixed order: locate with no watcher, the
 * one-watcher cap on spawn and its placement, each event, and parse and permission errors.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misalia.thenightwatcher.common.NightWatcherEntity;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatcherCommandTest extends HostTest {
    @Test
    @Order(1)
    void locateWithoutAWatcherSaysNil() {
        assertEquals(List.of("nil..."), run("/watcher locate"));
    }

    @Test
    @Order(2)
    void spawnPlacesOneWatcherAtTreeCoverAndLocateMeasuresIt() {
        quietTimers();
        run("/time set 14000");
        Main.run("/watcher spawn");
        // A second spawn must not add a second watcher.
        Main.run("/watcher spawn");
        assertEquals(1, all(NightWatcherEntity.class).size());
        NightWatcherEntity watcher = watcher();
        float distance = watcher.distanceTo(player());
        assertTrue(distance >= 70 && distance <= 170, "distance " + distance);
        // Placement passes if a log is within 2 blocks, or if the distance is 100 to within 1.5.
        assertTrue(near(watcher.blockPosition(), 2, Blocks.OAK_LOG) || Math.abs(distance - 100) < 1.5, "beside a trunk, or on the ground 100 behind");
        // locate rounds the distance, so 123.6 is printed as 124 blocks.
        String expected = "The Night Watcher is " + Math.round(distance) + " blocks away and is now glowing.";
        assertEquals(expected, run("/watcher locate").getFirst());
        assertTrue(watcher.isCurrentlyGlowing());
    }

    @Test
    @Order(3)
    void eventsDoTheirCases() {
        assertTrue(run("/watcher event stalk").contains("The Night Watcher is now stalking."));
        assertTrue(run("/watcher event glow").contains("Triggered watcher glow event."));
        assertTrue(run("/watcher event message").contains("[actionbar] Night time has fallen, find shelter."));
        // window fails until the player has stood in the shelter; after the teleport and an update
        // the same event succeeds.
        assertTrue(run("/watcher event window").contains("No window spot found. Stand inside the shelter first so it can be remembered."));
        run("/tp 6 64 0");
        untilUpdate();
        assertTrue(run("/watcher event window").contains("Triggered watcher window event."));
        // The window spot is under open sky and within 11 blocks of the player.
        assertTrue(level().canSeeSky(watcher().blockPosition()) && watcher().distanceTo(player()) < 11);
        assertTrue(run("/watcher event vanish").contains("Removed 1 watcher(s)."));
        assertTrue(all(NightWatcherEntity.class).isEmpty());
        // With no watcher left, window still brings one back, and it must stay there for 20 ticks.
        run("/watcher event window");
        tick(20);
        assertTrue(level().canSeeSky(watcher().blockPosition()) && watcher().distanceTo(player()) < 11, "still at the window");
        assertTrue(run("/watcher event dance").contains("Unknown watcher event. Try spawn, stalk, window, glow, vanish, despawn, message, or bait."));
    }

    @Test
    @Order(4)
    void commandErrors() {
        assertEquals(List.of("Unknown or incomplete command, see below for error"), run("/watcher"));
        assertEquals(List.of("Incorrect argument for command: nonsense"), run("/watcher nonsense"));
        // Permission 0 hides the command entirely; level 4 is restored for the last check.
        player().permissionLevel = 0;
        assertEquals(List.of("Unknown command: watcher"), run("/watcher locate"));
        player().permissionLevel = 4;
        // No surface spawn spot is expected around 5000, 5000.
        run("/tp 5000 64 5000");
        assertTrue(run("/watcher spawn").contains("No surface spawn spot found."));
    }
}
