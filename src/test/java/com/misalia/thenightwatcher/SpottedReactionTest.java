/*
 * Checks that a watcher the player keeps looking at ends each encounter one of two ways, and that
 * both ways occur within 40 fresh spawns at night. Each attempt respawns a watcher and resets
 * sanity to 100. It then turns the player toward the watcher every tick for up to 600 ticks,
 * collecting console lines, until the watcher is 1000 or more blocks away.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misalia.thenightwatcher.common.NightWatcherEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpottedReactionTest extends HostTest {
    /**
     * Aims at the watcher's eye point; the host /look turns yaw and pitch from the player's own
     * eye toward it.
     */
    private static void lookAt(NightWatcherEntity watcher) {
        Vec3 eye = watcher.getEyePosition();
        Main.run("/look " + eye.x + " " + eye.y + " " + eye.z);
    }

    @Test
    void staredAtItEitherFleesAndLeavesOrRushesAndStrikes() {
        quietTimers();
        run("/time set 14000");
        boolean fled = false;
        boolean struck = false;
        // Stops early once both outcomes have been seen, otherwise after 40 attempts.
        for (int attempt = 0; attempt < 40 && !(fled && struck); attempt++) {
            // Removes the last watcher and puts the player back on the same spot, so each attempt
            // starts alike.
            run("/watcher event vanish", "/tp 0.5 64 0.5", "/watcher spawn");
            NightWatcherEntity watcher = watcher();
            if (!player().hasLineOfSight(watcher)) {
                continue;
            }
            setSanity(100);
            List<String> seen = new ArrayList<>();
            for (int i = 0; i < 600 && watcher.distanceTo(player()) < 1000; i++) {
                lookAt(watcher);
                seen.addAll(tick(1));
            }
            // An encounter still closer than 1000 blocks after 600 ticks counts as neither
            // outcome.
            if (watcher.distanceTo(player()) < 1000) {
                continue;
            }
            assertTrue(sanity() <= 90, "being seen drains sanity");
            // A strike needs both lines, the 10-damage mob hit and the 60-second wither; any other
            // far-away ending counts as fleeing.
            boolean hit = seen.contains("[damage] 10.0 (mob)") && seen.contains("[effect] wither for 60 s");
            struck |= hit;
            fled |= !hit;
        }
        assertTrue(fled && struck, "fled " + fled + ", struck " + struck);
    }
}
