/*
 * Summons a zombie with the host command and checks that its target selector has a
 * nearest-attackable-target goal whose target type is BenjaminEntity.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misalia.thenightwatcher.common.BenjaminEntity;

import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class ZombieTest extends HostTest {
    @Test
    void enemiesHuntBenjamin() {
        assertTrue(run("/summon zombie").contains("Summoned new minecraft:zombie"));
        Zombie zombie = all(Zombie.class).getFirst();
        assertTrue(zombie.targetSelector.getAvailableGoals().stream()
                .anyMatch(goal -> goal instanceof NearestAttackableTargetGoal<?> target && target.targetType == BenjaminEntity.class));
    }
}
