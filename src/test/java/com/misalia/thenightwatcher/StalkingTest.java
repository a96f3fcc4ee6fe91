/*
 * Follows one stalking night through save and reload. It steps morning by morning until a stalk is
 * scheduled. It checks that the watcher draws in from beyond 14700 to about 7500 blocks by midday
 * and watches from 40 to 80 blocks at night. It then copies the watcher into a fresh entity and
 * expects the Watched advancement before it leaves.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misalia.thenightwatcher.common.NightWatcherEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class StalkingTest extends HostTest {
    @Test
    void aChosenNightTheWatcherClosesInWatchesUnseenAndLeaves() {
        quietTimers();
        long day = 1;
        // day lives outside the loop so later times reuse the chosen day; if days 1 to 79 never
        // schedule, day ends at 80.
        for (; day < 80; day++) {
            // 3000 ticks into the chosen day; day 2 gives 2 * 24000 + 3000 = 51000.
            level().setDayTime(day * 24000L + 3000L);
            untilUpdate();
            if (watcher().isScheduledStalking()) {
                break;
            }
        }
        assertTrue(watcher().getNightlyWillStalk());
        float farAway = watcher().distanceTo(player());
        level().setDayTime(day * 24000L + 8000L);
        untilUpdate();
        float closer = watcher().distanceTo(player());
        assertTrue(farAway > 14700 && closer > 7400 && closer < 7700, farAway + " then " + closer);

        level().setDayTime(day * 24000L + 14000L);
        untilUpdate();
        float watching = watcher().distanceTo(player());
        assertTrue(watching >= 40 && watching <= 80, "watches from " + watching);
        // 2300 ticks at 20 per second is the 115 s named in the message.
        List<String> out = tick(2300);
        assertTrue(watcher().distanceTo(player()) < 100, "still watching after 115 s");
        // Saved data is copied into a fresh entity at the same spot before the old one is
        // discarded, so the ending must survive a reload.
        NightWatcherEntity reloaded = TheNightWatcher.NIGHT_WATCHER.get().create(level());
        CompoundTag saved = new CompoundTag();
        watcher().addAdditionalSaveData(saved);
        reloaded.readAdditionalSaveData(saved);
        reloaded.moveTo(watcher().getX(), watcher().getY(), watcher().getZ());
        watcher().discard();
        level().addFreshEntity(reloaded);
        out = tick(200);
        assertTrue(out.contains("Player has made the advancement [Watched]"), String.valueOf(out));
        assertTrue(watcher().distanceTo(player()) > 1000);
    }
}
