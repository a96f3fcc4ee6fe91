/*
 * Follows the run from sanity reaching zero to the player's death. Nights are stepped until one
 * where the watcher won't stalk. Draining the last 5 sanity must then bring a thunderstorm, the
 * song, the warning, and the watcher 14 blocks above and ahead of the player. The jumpscare must
 * wait about 800 ticks and come with a lost-signal screen. Within 120 ticks after it, lightning
 * strikes, the player falls out of the world near concrete or barrier blocks, and the watcher is
 * sent far off.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FinaleTest extends HostTest {
    @Test
    void sanityAtZeroBringsTheWatcherTheStormAndDeath() {
        quietTimers();
        run("/tp -20 64 -20");
        // The loop always runs day 0, then goes on while the last update reported a nightly stalk,
        // so it stops on the first night whose update says the watcher won't stalk.
        for (long day = 0; day == 0 || watcher().getNightlyWillStalk(); day++) {
            level().setDayTime(day * 24000L + 14000L);
            untilUpdate();
        }
        setSanity(5);
        // Marks the log size before the drain, so only lines from the drain and the following tick
        // are checked.
        int mark = Main.LOG.size();
        TheNightWatcher.drainSanity(player(), 5);
        tick(1);
        List<String> start = Main.LOG.subList(mark, Main.LOG.size());
        assertTrue(start.contains("[weather] thunderstorm"));
        assertTrue(start.contains("[sound] thenightwatcher:daisy_bell"));
        assertTrue(start.contains("[actionbar] it is coming"));
        assertEquals(player().getY() + 14, watcher().getY(), 0.5);
        // The dot product of the offset with the look vector exceeds 20, meaning more than 20
        // blocks along the view direction.
        assertTrue(watcher().position().subtract(player().position()).dot(player().getLookAngle()) > 20, "ahead of the player");

        // With 1 tick already gone, no jumpscare may come by tick 799 after the drain, but it must
        // come in the next 6, that is between 800 and 805.
        List<String> waiting = tick(798);
        assertFalse(waiting.contains("[sound] thenightwatcher:jumpscare"));
        assertTrue(waiting.stream().noneMatch(line -> line.contains("fell out of the world")));
        List<String> glitch = tick(6);
        assertTrue(glitch.contains("[sound] thenightwatcher:jumpscare"));
        assertTrue(Minecraft.getInstance().lastFrame.contains("SIGNAL LOST"));

        BlockPos deathPlace = player().blockPosition();
        List<String> end = tick(120);
        assertTrue(end.stream().anyMatch(line -> line.startsWith("[lightning] a flash of lightning")), String.valueOf(end));
        assertTrue(end.contains("Player fell out of the world"));
        assertTrue(near(deathPlace, 6, Blocks.WHITE_CONCRETE) || near(deathPlace, 6, Blocks.BLACK_CONCRETE)
                || near(deathPlace, 6, Blocks.LIGHT_GRAY_CONCRETE) || near(deathPlace, 6, Blocks.BARRIER));
        assertTrue(watcher().distanceTo(player()) > 1000);

        // A tick count of 0 mimics a fresh login; a warning then would mean the finale was not
        // cleared.
        player().tickCount = 0;
        assertFalse(run("/watcher event message").contains("[actionbar] it is coming"), "warning again after a relog");
    }
}
