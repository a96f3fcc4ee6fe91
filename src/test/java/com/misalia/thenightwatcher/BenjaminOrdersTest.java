/*
 * Tests chat orders in sequence on one shared world, so later tests rely on where Benjamin and the
 * player were left. The orders covered are stay, follow, come and wake; gathering wood until told
 * to stop; and taking dropped food. Every order goes through order(), which checks both the reply
 * delay and the exact reply text.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misalia.thenightwatcher.common.BenjaminEntity;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BenjaminOrdersTest extends HostTest {
    /**
     * The chat line takes 1 tick and 18 more follow, so no reply may exist at 19 ticks. The next
     * 42 ticks bring the total to 61, by which time the exact answer must be in the log.
     */
    static void order(String chat, String answer) {
        List<String> out = run(chat);
        out.addAll(tick(18));
        assertTrue(out.stream().noneMatch(line -> line.startsWith("Benjamin:")), "no answer before 20 ticks");
        out.addAll(tick(42));
        assertTrue(out.contains(answer), String.valueOf(out));
    }

    /**
     * Counts oak logs lying on the ground plus those in the player's inventory items. Logs moving
     * from the ground to the player therefore leave the total unchanged, and only logs Benjamin
     * drops raise it.
     */
    static int logsLying() {
        return all(ItemEntity.class).stream().filter(item -> item.getItem().is(Items.OAK_LOG)).mapToInt(item -> item.getItem().getCount()).sum()
                + player().getInventory().items.stream().filter(stack -> stack.is(Items.OAK_LOG)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    @Order(1)
    void stayFollowComeAndWake() {
        quietTimers();
        order("stay here", "Benjamin: I will stay here.");
        Vec3 stayed = benjamin().position();
        run("/tp 30 64 -20");
        tick(100);
        // Staying means not moving at all: within 0.01 blocks after 100 ticks, even with the
        // player teleported away.
        assertEquals(0.0D, benjamin().position().distanceTo(stayed), 0.01D);
        order("Benjamin follow me", "Benjamin: I am with you.");
        tick(200);
        // Following keeps him within 20.5 blocks; coming, below, brings him within 2.8.
        assertTrue(benjamin().distanceTo(player()) <= 20.5F);
        order("come here", "Benjamin: Coming.");
        tick(100);
        assertTrue(benjamin().distanceTo(player()) <= 2.8F);
        order("wake up", "Benjamin: I am awake.");
    }

    @Test
    @Order(2)
    void getWoodFellsTreesAndBringsTheLogsUntilStopped() {
        order("can you get wood?", "Benjamin: I will keep getting wood until you tell me to stop.");
        List<String> out = tick(1);
        // Polls up to 100 times, 100 ticks each, for the report of 64 logs.
        for (int i = 0; i < 100 && !out.contains("Benjamin: I brought 64 logs."); i++) {
            out = tick(100);
        }
        assertTrue(out.contains("Benjamin: I brought 64 logs."));
        tick(200);
        int lying = logsLying();
        order("stop", "Benjamin: I will stop.");
        // Stopping makes him drop the logs he carries, so the count of loose and player-held logs
        // must rise.
        assertTrue(logsLying() > lying, "drops the logs he carries");
    }

    @Test
    @Order(3)
    void takeThisFoodPicksItUpOrHoldsIt() {
        // Asked before any food is dropped, he reports seeing none.
        order("take this food", "Benjamin: I do not see any food.");
        // Stands 5 blocks from him along Z and drops bread there.
        run("/tp " + benjamin().getX() + " 64 " + (benjamin().getZ() - 5), "/give bread", "/drop");
        // The first order sends him to pick the bread up; the next, once he has it, makes him hold
        // it in his off hand.
        order("take this food", "Benjamin: I will pick it up.");
        order("take this food", "Benjamin: I will hold this food.");
        BenjaminEntity benjamin = benjamin();
        assertTrue(benjamin.getItemInHand(InteractionHand.OFF_HAND).is(Items.BREAD));
    }
}
