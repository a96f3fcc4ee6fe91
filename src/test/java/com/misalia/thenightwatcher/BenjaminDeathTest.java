/*
 * Checks that killing Benjamin costs sanity and announces a ten-minute return. While he is away,
 * chat gets a gone reply, and he comes back holding the sword he was given.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misalia.thenightwatcher.common.BenjaminEntity;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class BenjaminDeathTest extends HostTest {
    @Test
    void benjaminDiesCostsSanityAndReturnsWithHisItems() {
        quietTimers();
        run("/give iron_sword", "/use benjamin");
        List<String> out = run("/kill benjamin");
        assertTrue(out.contains("Benjamin died"));
        assertTrue(out.contains("Benjamin will return in 10 minutes."));
        assertEquals(40, sanity());
        assertTrue(all(BenjaminEntity.class).isEmpty());

        out = run("hello");
        out.addAll(tick(60));
        assertTrue(out.contains("Benjamin is gone. He will return soon."));
        // Ten minutes is 12,000 ticks. Counting the earlier ticks, about 11,864 have passed here,
        // so he must still be absent, and the next 300 cross the mark.
        tick(11_800);
        assertTrue(all(BenjaminEntity.class).isEmpty(), "not back before 10 minutes");
        tick(300);
        assertTrue(benjamin().getItemInHand(InteractionHand.MAIN_HAND).is(Items.IRON_SWORD));
    }
}
