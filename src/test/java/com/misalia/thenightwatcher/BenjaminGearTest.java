/*
 * Checks that using a held item on Benjamin hands over a sword to his main hand, emptying the
 * player's hand, and a chestplate to his chest slot, each with a reply. Bread is refused without a
 * word and stays in the player's hand.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class BenjaminGearTest extends HostTest {
    @Test
    void benjaminTakesASwordAndArmourButNotBread() {
        assertTrue(run("/give iron_sword", "/use benjamin").contains("Benjamin: I can defend myself now."));
        assertTrue(benjamin().getItemInHand(InteractionHand.MAIN_HAND).is(Items.IRON_SWORD));
        assertTrue(player().getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertTrue(run("/give iron_chestplate", "/use benjamin").contains("Benjamin: I will wear this."));
        assertTrue(benjamin().getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        // Any line beginning with "Benjamin:" would mean he answered the bread, which fails.
        assertTrue(run("/give bread", "/use benjamin").stream().noneMatch(line -> line.startsWith("Benjamin:")));
        assertTrue(player().getItemInHand(InteractionHand.MAIN_HAND).is(Items.BREAD));
    }
}
