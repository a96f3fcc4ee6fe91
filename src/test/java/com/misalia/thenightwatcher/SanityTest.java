/*
 * Checks the sanity change per update and its upper bound. By day with Benjamin near, sanity gains
 * 3 and is held at 100. At night in the open, with Benjamin left behind, it loses 2. At night at
 * home with him near, it gains 1. The HUD then shows the new value.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class SanityTest extends HostTest {
    @Test
    void darknessLowersItAndLightShelterAndCompanyRaiseItWithinBounds() {
        quietTimers();
        setSanity(50);
        untilUpdate();
        assertEquals(53, sanity(), "daylight +1, Benjamin near +2");
        // 99 + 3 would be 102; the result stops at 100.
        setSanity(99);
        untilUpdate();
        assertEquals(100, sanity());

        run("stay here");
        // 61 ticks give the stay order time to be answered and to take effect before the player
        // moves away.
        tick(61);
        run("/time set 14000", "/tp -20 64 -20");
        setSanity(50);
        untilUpdate();
        assertEquals(48, sanity(), "dark and unsheltered -2");
        run("/tp 6 64 0");
        setSanity(50);
        untilUpdate();
        assertEquals(51, sanity(), "dark -2, sheltered +1, Benjamin near +2");

        tick(20);
        assertTrue(Minecraft.getInstance().lastFrame.contains("51%"));
    }
}
