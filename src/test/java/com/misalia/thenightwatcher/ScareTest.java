/*
 * Checks the small night scares. The scare timer is forced due and the update retried until a
 * sound plays. That update must show one of five known action-bar lines, and sanity must drop to
 * 70 or below from 80. The second test repeats this after a mimicked relog, where the timer was
 * last set at a much larger tick count.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ScareTest extends HostTest {
    private static final Set<String> SCARES = Set.of("You hear breathing behind you.", "Something knocks nearby.",
            "The communicator clicks by itself.", "You feel worse when Benjamin is far away.", "A shadow moves where nothing should move.");

    @Test
    void nowAndThenAScareCostsTenSanity() {
        quietTimers();
        run("/time set 14000", "/tp -20 64 -20");
        List<String> out = List.of();
        // Ends on the first update that logs a sound, up to 200 updates.
        for (int i = 0; i < 200 && out.stream().noneMatch(line -> line.startsWith("[sound]")); i++) {
            player().getPersistentData().putInt("NightWatcherNextSmallEvent", 0);
            // Sanity goes back to 80 each round, so the final check sees only the scare round's
            // changes.
            setSanity(80);
            out = untilUpdate();
        }
        // substring(12) strips the 12-character "[actionbar] " prefix.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[actionbar] ") && SCARES.contains(line.substring(12))), String.valueOf(out));
        assertTrue(sanity() <= 70, "sanity " + sanity());
    }

    @Test
    void scaresGoOnAfterARelog() {
        quietTimers();
        run("/time set 14000", "/tp -20 64 -20");
        // The update at tick count 1,000,000 reschedules the scare against that count; resetting
        // to 0 then mimics a relog with a deadline far ahead.
        player().tickCount = 1_000_000;
        player().getPersistentData().putInt("NightWatcherNextSmallEvent", 0);
        untilUpdate();
        player().tickCount = 0;
        List<String> out = List.of();
        for (int i = 0; i < 200 && out.stream().noneMatch(line -> line.startsWith("[sound]")); i++) {
            setSanity(80);
            out = untilUpdate();
        }
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[actionbar] ") && SCARES.contains(line.substring(12))), String.valueOf(out));
    }
}
