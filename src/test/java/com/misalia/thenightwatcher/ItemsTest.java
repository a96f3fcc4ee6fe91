/*
 * Tests the two items in order. With no watcher, both reply nil. Once a watcher exists, the
 * communicator reports its rounded distance after a delay and ignores a second use during its
 * cooldown. The visualizer moves the camera to the watcher in third person and back again, and its
 * view also ends by itself after 200 ticks.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ItemsTest extends HostTest {
    @Test
    @Order(1)
    void withoutAWatcherBothItemsAnswerNil() {
        List<String> out = run("/use");
        // The run takes 1 tick and 28 more follow: nothing may appear by tick 29, and the nil
        // reply comes on the 30th.
        out.addAll(tick(28));
        assertTrue(out.isEmpty(), "the communicator answers after 30 ticks");
        assertEquals(List.of("[actionbar] error.response.nil (red)"), tick(1));
        tick(5);
        assertTrue(run("/give thenightwatcher:perspective_visualizer", "/use").contains("[actionbar] error.response.nil (red)"));
    }

    @Test
    @Order(2)
    void theCommunicatorMeasuresTheWatcherWithACooldown() {
        // After one update a watcher must exist, since watcher() below throws otherwise.
        untilUpdate();
        run("/give thenightwatcher:distance_communicator");
        String expected = "[actionbar] response." + Math.round(player().distanceTo(watcher())) + ".meters";
        // The second use comes one tick later, inside the 40-tick cooldown, so only one reply
        // appears over these 42 ticks.
        List<String> out = run("/use", "/use");
        out.addAll(tick(40));
        assertEquals(List.of(expected), out);
        // 42 ticks have passed since the first use, past the cooldown; 31 ticks cover the 30-tick
        // reply delay.
        out = run("/use");
        out.addAll(tick(30));
        assertEquals(1, out.stream().filter(line -> line.startsWith("[actionbar] response.")).count(), "usable again after the cooldown");
    }

    @Test
    @Order(3)
    void theVisualizerMovesTheCameraToTheWatcherAndBack() {
        Minecraft minecraft = Minecraft.getInstance();
        run("/give thenightwatcher:perspective_visualizer", "/use");
        assertSame(watcher(), minecraft.getCameraEntity());
        assertEquals(CameraType.THIRD_PERSON_BACK, minecraft.options.getCameraType());
        run("/use");
        assertSame(player(), minecraft.getCameraEntity());
        assertEquals(CameraType.FIRST_PERSON, minecraft.options.getCameraType());
        // A third use starts the view again; with no further use, it must end after 200 ticks.
        run("/use");
        tick(200);
        assertSame(player(), minecraft.getCameraEntity(), "the view ends by itself after 200 ticks");
    }
}
