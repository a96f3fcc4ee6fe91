/*
 * Checks that the nightfall and dawn action-bar messages each appear exactly once in the 200 ticks
 * after the time is set to 13000 and then to 24000, and that dawn brings no repeat of the night
 * message.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PeriodMessageTest extends HostTest {
    /**
     * Counts exact line matches only, so a longer line holding the message would not count.
     */
    private static long count(List<String> out, String line) {
        return out.stream().filter(line::equals).count();
    }

    @Test
    void nightfallAndDawnAreAnnouncedOnceEach() {
        quietTimers();
        List<String> night = run("/time set 13000");
        night.addAll(tick(200));
        assertEquals(1, count(night, "[actionbar] Night time has fallen, find shelter."));
        List<String> dawn = run("/time set 24000");
        dawn.addAll(tick(200));
        assertEquals(1, count(dawn, "[actionbar] Dawn has come. You are safe."));
        assertEquals(0, count(dawn, "[actionbar] Night time has fallen, find shelter."));
    }
}
