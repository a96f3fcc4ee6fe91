/*
 * Tests the timed events at home at night; each test starts with timers quieted and the player at
 * 6 64 0 at 14000 after one update. The bait and house-fire timers are forced due by setting their
 * next tick to 1 and retried up to a bound, since one due timer need not fire. The bait must lie
 * within 10 blocks of the home, and the fire within 7.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HomeEventsTest extends HostTest {
    @BeforeEach
    void atHomeAtNight() {
        quietTimers();
        run("/tp 6 64 0", "/time set 14000");
        untilUpdate();
    }

    @Test
    void theTimedBaitLiesByTheHomeDoor() {
        for (int i = 0; i < 200 && all(ItemEntity.class).isEmpty(); i++) {
            // A next tick of 1 is already past, so the timer is due at the next update.
            player().getPersistentData().putInt("NightWatcherNextBaitTick", 1);
            untilUpdate();
        }
        ItemEntity diamond = all(ItemEntity.class).getFirst();
        assertTrue(diamond.getPersistentData().getBoolean("NightWatcherBait"));
        assertTrue(diamond.blockPosition().distSqr(new BlockPos(6, 64, 0)) <= 10 * 10);
    }

    @Test
    void theTimedBaitStillComesAfterARelog() {
        all(ItemEntity.class).forEach(ItemEntity::discard);
        // The update at tick count 1,000,000 reschedules the bait against that count. Resetting
        // the count to 0 then mimics a relog with a deadline far ahead, and the bait must still
        // appear within 2000 updates.
        player().tickCount = 1_000_000;
        player().getPersistentData().putInt("NightWatcherNextBaitTick", 0);
        untilUpdate();
        player().tickCount = 0;
        for (int i = 0; i < 2000 && all(ItemEntity.class).isEmpty(); i++) {
            untilUpdate();
        }
        assertFalse(all(ItemEntity.class).isEmpty(), "no bait after the relog");
    }

    @Test
    void rarelyTheHouseCatchesFireAtNight() {
        List<String> out = List.of();
        for (int i = 0; i < 2000 && !out.contains("your house is on fire."); i++) {
            player().getPersistentData().putInt("NightWatcherNextHouseFireTick", 1);
            out = untilUpdate();
            // Pushes the bait timer back after each update, so only the fire timer is left to
            // fire.
            quietBait();
        }
        assertTrue(out.contains("your house is on fire."));
        assertTrue(near(new BlockPos(6, 64, 0), 7, Blocks.FIRE));
    }

    /**
     * Integer.MAX_VALUE puts the bait deadline beyond any tick count these tests reach.
     */
    private static void quietBait() {
        player().getPersistentData().putInt("NightWatcherNextBaitTick", Integer.MAX_VALUE);
    }
}
