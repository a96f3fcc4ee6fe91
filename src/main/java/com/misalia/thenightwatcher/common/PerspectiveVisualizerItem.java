/*
 * Right-clicking this item passes the using player to TheNightWatcher.queueWatcherVision, but only
 * on the logical server, where the player is a ServerPlayer. Both sides then report the use as
 * handled.
 */
package com.misalia.thenightwatcher.common;

import com.misalia.thenightwatcher.TheNightWatcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PerspectiveVisualizerItem extends Item {
    public PerspectiveVisualizerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            TheNightWatcher.queueWatcherVision(serverPlayer);
        }
        // sidedSuccess gives SUCCESS on the client, which plays the arm swing, and CONSUME on the
        // server, so the use is not passed on to the other hand.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
