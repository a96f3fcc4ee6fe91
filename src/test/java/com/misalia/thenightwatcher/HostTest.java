/*
 * Shared base for the tests. Before each test class it boots the host with the mod's main class,
 * then gives static access to the player, the overworld and the host's log. run and tick return
 * only the log lines written during the call: they record the log size first and copy the tail.
 * Sanity and event timers are read and written through the player's persistent data, so tests can
 * set state directly between ticks.
 */
package com.misalia.thenightwatcher;

import com.misalia.thenightwatcher.common.BenjaminEntity;
import com.misalia.thenightwatcher.common.NightWatcherEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;

abstract class HostTest {
    @BeforeAll
    static void boot() throws Exception {
        Main.boot(TheNightWatcher.class.getName());
    }

    static ServerPlayer player() {
        return Main.player;
    }

    static ServerLevel level() {
        return Main.server.overworld();
    }

    /**
     * Each line is followed by one tick, so n lines advance n ticks. The returned list is a copy,
     * so callers may add to it.
     */
    static List<String> run(String... lines) {
        int mark = Main.LOG.size();
        for (String line : lines) {
            Main.run(line);
            Main.tick(1);
        }
        return new ArrayList<>(Main.LOG.subList(mark, Main.LOG.size()));
    }

    static List<String> tick(int ticks) {
        int mark = Main.LOG.size();
        Main.tick(ticks);
        return new ArrayList<>(Main.LOG.subList(mark, Main.LOG.size()));
    }

    static List<String> untilUpdate() {
        // Ticks up to the next multiple of 100 of the player's tick count: at 230 it runs 70
        // ticks, and at exactly 300 it runs a full 100, never 0.
        return tick(100 - player().tickCount % 100);
    }

    static <T extends Entity> List<T> all(Class<T> type) {
        // The box reaches past the ±30,000,000 world edge horizontally and spans Y from -100 to
        // 400; only living entities are kept.
        return level().getEntitiesOfClass(type, new AABB(-3e7, -100, -3e7, 3e7, 400, 3e7), Entity::isAlive);
    }

    static NightWatcherEntity watcher() {
        // getFirst throws on an empty list, so these lookups fail the test when the entity does
        // not exist.
        return all(NightWatcherEntity.class).getFirst();
    }

    static BenjaminEntity benjamin() {
        return all(BenjaminEntity.class).getFirst();
    }

    static boolean near(BlockPos center, int radius, Block block) {
        // Scans every block in a cube of side 2 * radius + 1; radius 6 means 13³ = 2197 positions.
        return StreamSupport.stream(BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius)).spliterator(), false)
                .anyMatch(pos -> level().getBlockState(pos).is(block));
    }

    static int sanity() {
        return TheNightWatcher.getSanity(player());
    }

    static void setSanity(int value) {
        // Writes the raw value under the sanity key with no clamping; bounds apply only when the
        // mod's own update runs.
        player().getPersistentData().putInt(TheNightWatcher.SANITY_KEY, value);
    }

    static void quietTimers() {
        // Integer.MAX_VALUE pushes each timer beyond any tick count a test reaches, keeping random
        // events out of the assertions.
        player().getPersistentData().putInt("NightWatcherNextSmallEvent", Integer.MAX_VALUE);
        player().getPersistentData().putInt("NightWatcherNextBaitTick", Integer.MAX_VALUE);
        player().getPersistentData().putInt("NightWatcherNextHouseFireTick", Integer.MAX_VALUE);
    }
}
