/*
 * Tests the bait event in a fixed order on one shared world, so the second test starts from the
 * player state the first one left. The first test triggers the event at night away from home. The
 * marked diamond must lie 19 to 32 blocks from the watcher, and picking it up must cost 10 sanity.
 * A hit, blindness and the watcher moving far off must follow. The second test checks that, with a
 * home, the diamond lands within 10 blocks of it under open sky.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BaitTest extends HostTest {
    /**
     * Finds the bait by its persistent-data flag, not by item type; orElseThrow fails the calling
     * test when no flagged item is alive.
     */
    static ItemEntity bait() {
        return all(ItemEntity.class).stream().filter(item -> item.getPersistentData().getBoolean("NightWatcherBait")).findFirst().orElseThrow();
    }

    @Test
    @Order(1)
    void pickingUpTheBaitCostsSanityAndTheWatcherAmbushes() {
        // Pushes the timed events out of reach so no other item or sanity change mixes into the
        // checks.
        quietTimers();
        run("/time set 14000", "/tp -20 64 -20");
        assertTrue(run("/watcher event bait").contains("Triggered watcher bait event."));
        ItemEntity diamond = bait();
        assertTrue(diamond.getItem().is(Items.DIAMOND));
        double fromWatcher = diamond.position().distanceTo(watcher().position());
        assertTrue(fromWatcher >= 19 && fromWatcher <= 32, "diamond " + fromWatcher + " from the watcher");

        int before = sanity();
        player().teleportTo(diamond.getX(), diamond.getY(), diamond.getZ());
        List<String> out = tick(1);
        assertEquals(List.of("[pickup] 1 minecraft:diamond"), out);
        assertEquals(before - 10, sanity());
        // The 90 ticks leave room for the ambush to reach the player after the pickup.
        out = tick(90);
        assertTrue(out.contains("[damage] 10.0 (mob)"));
        assertTrue(out.contains("[effect] blindness for 7 s"));
        assertTrue(watcher().distanceTo(player()) > 1000);
    }

    @Test
    @Order(2)
    void withAHomeTheBaitLiesByItsDoor() {
        // Clears leftover items from the first test so bait() cannot return an old diamond.
        all(ItemEntity.class).forEach(ItemEntity::discard);
        run("/tp 6 64 0");
        // Runs the periodic update with the player at 6 64 0 before the event, so a home is known
        // when the event is triggered.
        untilUpdate();
        run("/watcher event bait");
        ItemEntity diamond = bait();
        assertTrue(diamond.blockPosition().distSqr(StalkerLogic.getHome(player()).orElseThrow()) <= 10 * 10);
        assertTrue(level().canSeeSky(diamond.blockPosition()));
    }
}
