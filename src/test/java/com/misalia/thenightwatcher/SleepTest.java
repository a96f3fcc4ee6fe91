/*
 * Checks sleeping at home. By day the bed refuses and no bed position is stored. At night with
 * sanity 50, the player lies down and the bed X of 8 is stored. Within 100 ticks the sleep ends,
 * the day clock has advanced by just those ticks, and sanity has risen by at least 10.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class SleepTest extends HostTest {
    @Test
    void theNightsSleepRestoresSanityRemembersTheBedAndKeepsTheClock() {
        quietTimers();
        run("/tp 6 64 0");
        assertEquals(List.of("You can sleep only at night or during thunderstorms"), run("/sleep"));
        assertFalse(player().getPersistentData().contains("NightWatcherSleepX"), "no bed remembered by day");

        run("/time set 14000");
        setSanity(50);
        assertTrue(run("/sleep").contains("[sleep] Player lies down in the bed"));
        assertEquals(8, player().getPersistentData().getInt("NightWatcherSleepX"));
        long before = level().getDayTime();
        List<String> out = tick(100);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[sleep] The night's sleep is over")));
        // Plain ticking adds one per tick, so any skip to morning would show as more than 100.
        assertEquals(before + 100, level().getDayTime(), "the clock does not skip");
        assertFalse(player().isSleeping());
        assertTrue(sanity() >= 60, "sanity " + sanity());
    }
}
