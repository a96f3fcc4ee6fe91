/*
 * Checks what the host logged while booting: the mod's entity types, items, sounds, attributes,
 * creative tab contents, network payloads, renderers and the /watcher command, with no
 * missing-resource warnings. It then checks the first join: full sanity, the dawn message, and
 * Benjamin joining 2 blocks behind the player. A second login event must add neither another
 * Benjamin nor a second communicator.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misalia.thenightwatcher.common.BenjaminEntity;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class LoadJoinTest extends HostTest {
    @Test
    void loadRegistersEverythingTheModDeclares() {
        List<String> log = Main.LOG;
        // Each line must match exactly, including the order of entries inside the brackets.
        assertTrue(log.contains("[load] entity types: [thenightwatcher:night_watcher, thenightwatcher:benjamin]"));
        assertTrue(log.contains("[load] items: [thenightwatcher:distance_communicator, thenightwatcher:perspective_visualizer]"));
        assertTrue(log.contains("[load] sounds: [thenightwatcher:daisy_bell, thenightwatcher:jumpscare]"));
        assertTrue(log.contains("[load] attributes: [thenightwatcher:night_watcher, thenightwatcher:benjamin]"));
        // The building-blocks tab gets no items, while both items go into the tools and
        // ingredients tabs.
        assertTrue(log.contains("[load] tab building_blocks: []"));
        assertTrue(log.contains("[load] tab tools_and_utilities: [thenightwatcher:distance_communicator, thenightwatcher:perspective_visualizer]"));
        assertTrue(log.contains("[load] tab ingredients: [thenightwatcher:distance_communicator, thenightwatcher:perspective_visualizer]"));
        assertTrue(log.contains("[load] payloads: [thenightwatcher:sanity_sync, thenightwatcher:low_sanity_visual, thenightwatcher:watcher_vision]"));
        // Two renderer lines, matching the two entity types.
        assertEquals(2, log.stream().filter(line -> line.startsWith("[load] renderer ")).count());
        assertTrue(log.contains("[load] commands: [/watcher]"));
        assertTrue(log.stream().noneMatch(line -> line.startsWith("[warn]")), "no resource is missing");
    }

    @Test
    void joinGivesSanityCommunicatorAndBenjaminOnce() {
        List<String> log = Main.LOG;
        assertEquals(100, sanity());
        assertTrue(log.contains("[actionbar] Dawn has come. You are safe."));
        assertTrue(log.contains("Benjamin joined the game (yellow)"));
        assertTrue(log.contains("Benjamin: I am with you."));
        assertEquals(2.0D, benjamin().position().distanceTo(player().position()), 0.01D);
        // Behind is checked as a Z coordinate lower than the player's.
        assertTrue(benjamin().getZ() < player().getZ(), "Benjamin stands behind the player");

        // Counts join lines before and after a fresh login event posted on the NeoForge bus; the
        // count must not change.
        int joins = (int) log.stream().filter(line -> line.startsWith("Benjamin joined")).count();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player()));
        assertEquals(joins, log.stream().filter(line -> line.startsWith("Benjamin joined")).count());
        // Exactly one communicator across all inventory stacks after both logins.
        assertEquals(1, player().getInventory().items.stream()
                .filter(stack -> stack.is(TheNightWatcher.DISTANCE_COMMUNICATOR.get())).mapToInt(ItemStack::getCount).sum());
        assertEquals(1, all(BenjaminEntity.class).size());
    }
}
