/*
 * Three checks of Benjamin's own behaviour: eating dropped food when hungry; fleeing a zombie
 * without a sword and killing it with one; and at night sleeping in a nearby bed, or staying
 * sheltered after being woken near the owner's home.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class BenjaminLifeTest extends HostTest {
    @Test
    void aHungryBenjaminEatsDroppedFood() {
        quietTimers();
        // Hunger is set through his save-data reader, using a tag that holds only FoodLevel at 5.
        CompoundTag hungry = new CompoundTag();
        hungry.putInt("FoodLevel", 5);
        benjamin().readAdditionalSaveData(hungry);
        List<String> out = run("/give bread", "/drop");
        out.addAll(tick(150));
        assertTrue(out.contains("Benjamin: Thank you. I needed that."), String.valueOf(out));
    }

    @Test
    void withoutASwordBenjaminFleesAZombieAndWithOneHeFights() {
        quietTimers();
        run("/summon zombie");
        Zombie zombie = all(Zombie.class).getFirst();
        float before = benjamin().distanceTo(zombie);
        tick(30);
        // He must gain more than 5 blocks on the zombie within 30 ticks.
        assertTrue(benjamin().distanceTo(zombie) > before + 5, "flees");
        zombie.discard();
        // Benjamin's coordinates are read before the commands run, so the player is placed beside
        // him before the second zombie is summoned.
        run("/give iron_sword", "/use benjamin", "/tp " + benjamin().getX() + " 64 " + benjamin().getZ(), "/summon zombie");
        zombie = all(Zombie.class).getFirst();
        tick(300);
        assertTrue(!zombie.isAlive(), "fights it off");
    }

    @Test
    void atNightBenjaminSleepsInANearbyBedOrKeepsToTheOwnersShelter() {
        quietTimers();
        // Fixed spot from which a bed must be reached and slept in within 100 ticks of nightfall.
        benjamin().teleportTo(0.5D, 64.0D, -1.5D);
        run("/time set 14000");
        tick(100);
        assertTrue(benjamin().isSleeping(), "sleeps");
        // Moves the player to the home at 6 64 0 and says wake up, after which he must leave the
        // bed and stay under shelter.
        run("/tp 6 64 0", "wake up");
        tick(200);
        assertTrue(!benjamin().isSleeping() && StalkerLogic.isSheltered(level(), benjamin().blockPosition()));
    }
}
