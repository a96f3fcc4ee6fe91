/*
 * Checks the daytime roll at low sanity. Each step sets the clock to 1000 ticks into the next day
 * with sanity 30 and runs one update. When the watcher is not on a scheduled stalk, that day must
 * be stored under the day-watch key, until the watcher comes within 100 blocks. It must then stand
 * 45 to 80 blocks away. At sanity 40 the new day is not stored.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DayWatchTest extends HostTest {
    private static long rolledDay() {
        return player().getPersistentData().getLong("NightWatcherDayWatchDay");
    }

    @Test
    void lowSanityByDayRollsAtMostOnceADayForAPeek() {
        quietTimers();
        untilUpdate();
        long day = 1;
        for (; day < 400 && watcher().distanceTo(player()) > 100; day++) {
            // Day N morning is N * 24000 + 1000; day 3, for example, sets 73000.
            level().setDayTime(day * 24000L + 1000L);
            setSanity(30);
            untilUpdate();
            if (!watcher().isScheduledStalking()) {
                assertEquals(day, rolledDay());
            }
        }
        float peek = watcher().distanceTo(player());
        assertTrue(peek >= 45 && peek <= 80, "peeks from " + peek);

        level().setDayTime(day * 24000L + 1000L);
        setSanity(40);
        untilUpdate();
        assertNotEquals(day, rolledDay(), "no roll above 35 sanity");
    }
}
