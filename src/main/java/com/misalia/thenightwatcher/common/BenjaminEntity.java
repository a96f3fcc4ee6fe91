/*
 * A server-side companion mob that stays bound to one player and runs a fixed priority chain on
 * every server tick: sleeping, hunger, sword defence or fleeing, wood gathering, bed seeking at
 * night, a timed come-here, night shelter, and finally staying or keeping within range of the
 * owner. The public command methods only set flags, timers and the owner, and tick reads them
 * later. Most commands clear the wood flags, so a new order ends a running wood task. Wood
 * gathering finds a tree base, queues the connected logs, mines each one over a fixed number of
 * ticks while carrying the logs as one stack, then walks back to drop them at the owner. The tick
 * counter and most timers and flags are saved to NBT, so deadlines stay comparable after a reload.
 */
package com.misalia.thenightwatcher.common;

import com.misalia.thenightwatcher.CompanionDialogue;
import com.misalia.thenightwatcher.StalkerLogic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BenjaminEntity extends PathfinderMob {
    /**
     * Null until a command or an equip sets it. While it is null, getOwner falls back to the first
     * player in the level.
     */
    private UUID ownerId;
    private boolean staying;
    private boolean gatheringWood;
    /**
     * Once set, gatherWood hands every tick to returnWithWood until the drop-off completes.
     */
    private boolean returningWood;
    /**
     * Decides whether gatheringWood is switched back on after a drop-off, and whether finishing a
     * tree triggers a return.
     */
    private boolean continuousWoodTask;
    /**
     * The difference between the target and the gathered count limits how many logs
     * rebuildTreeLogQueue queues.
     */
    private int logsTarget;
    private int logsGathered;
    /**
     * Also the position of the crack overlay, so clearMiningProgress has to run before this is
     * replaced or nulled.
     */
    private BlockPos targetLog;
    /**
     * Ticks spent on the current log. The log breaks at 36.
     */
    private int mineTicks;
    /**
     * Ticks that must pass before tryPillarUp may place another block. It is saved with the
     * entity.
     */
    private int pillarCooldown;
    /**
     * Compared against tickCount. comeHere sets it 200 ticks ahead, and comeClose zeroes it on
     * arrival.
     */
    private int comeCloseUntilTick;
    /**
     * One stack holds one kind of log at a time, because carryLog only grows a matching stack.
     */
    private ItemStack carriedWood = ItemStack.EMPTY;
    /**
     * Kept within 0..20 by the clamps in updateHunger and eatHeldOrDroppedFood.
     */
    private int foodLevel = 20;
    /**
     * Makes sure the periodic hunger drop happens at most once for a given tick value.
     */
    private int lastHungerTick;
    /**
     * Enforces a gap of more than 100 ticks between meals.
     */
    private int lastMealTick;
    private int fleeUntilTick;
    private UUID fleeFromId;
    /**
     * A day index, computed as dayTime / 24000, on which bed seeking is skipped. It is -1 when no
     * wakeUp has been saved.
     */
    private int stayAwakeUntilDay = -1;
    private int nextDefenseSwingTick;
    /**
     * The logs of the tree currently being cut, in breadth-first order from the base. Entries that
     * are no longer logs are pruned when a new target is picked.
     */
    private final List<BlockPos> treeLogs = new ArrayList<>();

    public BenjaminEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setCustomName(Component.literal("Benjamin"));
        setCustomNameVisible(true);
        // An axe is not a sword, so hasSword starts out false, and Benjamin flees from attackers
        // until a player hands him a sword.
        setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // OpenDoorGoal can only walk through doors when the ground navigation is allowed to plan
        // paths through them.
        if (getNavigation() instanceof GroundPathNavigation navigation) {
            navigation.setCanOpenDoors(true);
        }
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OpenDoorGoal(this, true));
        // The idle goals only fill spare time. Most branches of tick call getNavigation().moveTo
        // or stop every tick, which replaces any path the stroll goal set.
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.82D));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // All custom behaviour is server-side. Clients only run the base mob tick.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // With no owner online, only the base mob logic and the registered goals run.
        ServerPlayer owner = getOwner(level);
        if (owner == null) {
            return;
        }
        // Reapplied every tick, so any other name set on the entity is overwritten on the next
        // tick.
        setCustomName(Component.literal("Benjamin"));
        setCustomNameVisible(true);

        // Each step returns early once it has claimed the tick. Sleeping therefore blocks
        // everything, hunger beats defence, defence beats fleeing, and all of these beat wood
        // gathering.
        if (handleSleepingState(level)) {
            return;
        }
        if (updateHunger(level, owner)) {
            return;
        }
        if (defendFromDanger(level) || fleeFromDanger(level, owner)) {
            return;
        }
        if (gatheringWood) {
            gatherWood(level, owner);
            return;
        }
        // Outside the wood task, any crack overlay still drawn on targetLog is removed.
        clearMiningProgress(level);
        if (sleepNearBedAtNight(level)) {
            return;
        }
        if (comeCloseUntilTick > tickCount) {
            comeClose(owner);
            return;
        }
        if (preferShelterAtNight(level, owner)) {
            return;
        }
        if (staying) {
            getNavigation().stop();
        } else if (distanceTo(owner) > 20.0F) {
            moveBackIntoCompanionRange(owner);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Runs on both sides. The equip itself happens only for a ServerPlayer, and sidedSuccess
        // reports success on the client so the hand animation plays there.
        if (held.getItem() instanceof SwordItem) {
            swing(InteractionHand.MAIN_HAND);
            equipItemFromPlayer(player, hand, held, EquipmentSlot.MAINHAND, "Benjamin: I can defend myself now.");
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        if (held.getItem() instanceof ArmorItem armor) {
            EquipmentSlot slot = armor.getEquipmentSlot();
            // Only head, chest, legs and feet slots are accepted. Armor for other slot types falls
            // through to the default interaction.
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                swing(InteractionHand.MAIN_HAND);
                equipItemFromPlayer(player, hand, held, slot, "Benjamin: I will wear this.");
                return InteractionResult.sidedSuccess(level().isClientSide());
            }
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Every command calls this, so the player who gave the latest command becomes the owner.
     */
    public void setOwner(ServerPlayer owner) {
        ownerId = owner.getUUID();
    }

    public UUID getOwnerId() {
        // Never returns null, so callers can compare the result without a null check even before
        // any owner is set.
        return ownerId == null ? new UUID(0L, 0L) : ownerId;
    }

    /**
     * Ends wood gathering but keeps carriedWood and continuousWoodTask as they were. Nothing is
     * dropped.
     */
    public void stay(ServerPlayer owner) {
        setOwner(owner);
        staying = true;
        gatheringWood = false;
        returningWood = false;
        getNavigation().stop();
        owner.displayClientMessage(Component.literal("Benjamin: I will stay here."), false);
    }

    public void follow(ServerPlayer owner) {
        setOwner(owner);
        staying = false;
        gatheringWood = false;
        returningWood = false;
        owner.displayClientMessage(Component.literal("Benjamin: I am with you."), false);
    }

    /**
     * Opens a 200-tick window for comeClose. The window closes early once Benjamin is within 2.8
     * blocks.
     */
    public void comeHere(ServerPlayer owner) {
        setOwner(owner);
        staying = false;
        gatheringWood = false;
        returningWood = false;
        targetLog = null;
        mineTicks = 0;
        comeCloseUntilTick = tickCount + 200;
        owner.displayClientMessage(Component.literal("Benjamin: Coming."), false);
    }

    public void wakeUp(ServerPlayer owner) {
        setOwner(owner);
        if (isSleeping()) {
            stopSleeping();
            // After leaving the bed, Benjamin is placed at the centre of the bed block it was
            // sleeping on.
            getSleepingPos().ifPresent(pos -> moveTo(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5, getYRot(), getXRot()));
        }
        // For example, a dayTime of 50000 gives day 2, so sleepNearBedAtNight skips beds until
        // dayTime reaches 72000.
        stayAwakeUntilDay = (int) (level().getDayTime() / 24000L);
        staying = false;
        owner.displayClientMessage(Component.literal("Benjamin: I am awake."), false);
    }

    /**
     * Any carried wood is discarded without being dropped. With logsTarget this large, the queue
     * built by rebuildTreeLogQueue is bounded by its 128 cap.
     */
    public void startWoodTask(ServerPlayer owner) {
        setOwner(owner);
        staying = false;
        gatheringWood = true;
        continuousWoodTask = true;
        returningWood = false;
        logsGathered = 0;
        logsTarget = 536870911;
        targetLog = null;
        treeLogs.clear();
        mineTicks = 0;
        carriedWood = ItemStack.EMPTY;
        owner.displayClientMessage(Component.literal("Benjamin: I will keep getting wood until you tell me to stop."), false);
    }

    public void stopWoodTask(ServerPlayer owner) {
        setOwner(owner);
        continuousWoodTask = false;
        gatheringWood = false;
        returningWood = false;
        // Clearing runs while targetLog is still set, because the overlay is removed by its
        // position.
        clearMiningProgress((ServerLevel) level());
        targetLog = null;
        treeLogs.clear();
        mineTicks = 0;
        // Carried logs are thrown toward the owner in stacks of at most the maximum stack size.
        if (!carriedWood.isEmpty() && level() instanceof ServerLevel serverLevel) {
            dropWood(serverLevel, owner);
            carriedWood = ItemStack.EMPTY;
        }
        owner.displayClientMessage(Component.literal("Benjamin: I will stop."), false);
    }

    public void takeDroppedFood(ServerPlayer owner) {
        setOwner(owner);
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Searches a box 8 blocks out from the block position and picks the nearest food by
        // squared distance.
        Optional<ItemEntity> nearest = findNearestDroppedFood(level, 8.0D);
        if (nearest.isEmpty()) {
            owner.displayClientMessage(Component.literal("Benjamin: I do not see any food."), false);
            return;
        }

        ItemEntity food = nearest.get();
        // A squared distance of 3 is about 1.73 blocks. When farther away, this call only starts
        // walking, and the pickup happens on a later call made within range.
        if (distanceToSqr(food) > 3.0D) {
            getNavigation().moveTo(food, 1.15D);
            owner.displayClientMessage(Component.literal("Benjamin: I will pick it up."), false);
            return;
        }

        ItemStack current = getItemInHand(InteractionHand.OFF_HAND);
        if (!current.isEmpty()) {
            // Any previous off-hand item is dropped into the world before it is replaced.
            spawnAtLocation(current.copy());
        }
        ItemStack stack = food.getItem();
        // Takes exactly one item. The rest of the stack stays on the ground in the same item
        // entity.
        setItemInHand(InteractionHand.OFF_HAND, stack.copyWithCount(1));
        stack.shrink(1);
        if (stack.isEmpty()) {
            food.discard();
        } else {
            food.setItem(stack);
        }
        swing(InteractionHand.MAIN_HAND);
        owner.displayClientMessage(Component.literal("Benjamin: I will hold this food."), false);
    }

    /**
     * Returns false without changing the owner when CompanionDialogue has no reply, which lets the
     * caller handle the message some other way.
     */
    public boolean answer(ServerPlayer owner, String message) {
        String answer = CompanionDialogue.answer(message);
        if (answer == null) {
            return false;
        }
        setOwner(owner);
        owner.displayClientMessage(Component.literal("Benjamin: " + answer), false);
        return true;
    }

    /**
     * A non-server player is ignored, so on the client nothing changes. The old item in the slot
     * is dropped, and exactly one item from the player's stack is equipped.
     */
    private void equipItemFromPlayer(Player player, InteractionHand hand, ItemStack held, EquipmentSlot slot, String response) {
        if (!(player instanceof ServerPlayer owner)) {
            return;
        }
        setOwner(owner);
        ItemStack current = getItemBySlot(slot);
        if (!current.isEmpty()) {
            spawnAtLocation(current.copy());
        }
        ItemStack equipped = held.copyWithCount(1);
        setItemSlot(slot, equipped);
        // A drop chance of 0 keeps the equipped item out of the loot rolled when the mob dies.
        setDropChance(slot, 0.0F);
        // Players in creative mode keep their held stack.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
            player.setItemInHand(hand, held);
        }
        owner.displayClientMessage(Component.literal(response), false);
    }

    private void moveBackIntoCompanionRange(ServerPlayer owner) {
        // For example, standing 25 blocks from the owner, Benjamin paths to the point 14 blocks
        // from the owner on the same line, about 11 blocks closer.
        Vec3 awayFromOwner = position().subtract(owner.position());
        if (awayFromOwner.lengthSqr() < 0.01D) {
            // When both stand on the same spot the direction is undefined, so the point is placed
            // behind the owner's view direction instead.
            awayFromOwner = owner.getLookAngle().scale(-1.0D);
        }
        Vec3 target = owner.position().add(awayFromOwner.normalize().scale(14.0D));
        double speed = distanceTo(owner) > 36.0F ? 1.05D : 0.88D;
        getNavigation().moveTo(target.x, target.y, target.z, speed);
    }

    /**
     * Returns true whenever it takes control, which keeps the leash and staying steps from
     * running. It does nothing unless StalkerLogic.isStalkingTime is true.
     */
    private boolean preferShelterAtNight(ServerLevel level, ServerPlayer owner) {
        if (!StalkerLogic.isStalkingTime(level)) {
            return false;
        }
        boolean ownerSheltered = StalkerLogic.isSheltered(level, owner.blockPosition());
        boolean benjaminSheltered = StalkerLogic.isSheltered(level, blockPosition());
        if (ownerSheltered && !benjaminSheltered) {
            getNavigation().moveTo(owner, 1.15D);
            return true;
        }
        if (benjaminSheltered && distanceTo(owner) <= 10.0F) {
            getNavigation().stop();
            // Turns toward the owner only once every 80 ticks, not every tick.
            if (tickCount % 80 == 0) {
                getLookControl().setLookAt(owner, 30.0F, 30.0F);
            }
            return true;
        }
        return false;
    }

    private boolean sleepNearBedAtNight(ServerLevel level) {
        if (!StalkerLogic.isStalkingTime(level)) {
            if (isSleeping()) {
                stopSleeping();
            }
            return false;
        }
        // A wakeUp on the current day suppresses bed seeking, but an existing sleep is still
        // handled earlier by handleSleepingState.
        if (stayAwakeUntilDay == (int) (level.getDayTime() / 24000L)) {
            return false;
        }
        Optional<BlockPos> bed = findNearbyBed(level);
        if (bed.isEmpty()) {
            return false;
        }
        BlockPos bedPos = bed.get();
        if (isSleeping()) {
            return true;
        }
        // This compares block positions. Neighbouring blocks give 1 or 2 and lie within 2.25, so
        // Benjamin lies down. A bed two blocks away gives 4, so Benjamin keeps walking.
        if (blockPosition().distSqr(bedPos) > 2.25D) {
            getNavigation().moveTo(bedPos.getX() + 0.5D, bedPos.getY(), bedPos.getZ() + 0.5D, 0.9D);
            return true;
        }
        getNavigation().stop();
        moveToBedCenter(bedPos);
        startSleeping(bedPos);
        return true;
    }

    /**
     * Scans a box 25 by 8 by 25 blocks around the mob. Both halves of a bed resolve to the same
     * head position, and the nearest head wins.
     */
    private Optional<BlockPos> findNearbyBed(ServerLevel level) {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-12, -3, -12), origin.offset(12, 4, 12))) {
            BlockPos sleepPos = normalizeBedPosition(level, pos);
            if (sleepPos == null) {
                continue;
            }
            double distance = sleepPos.distSqr(origin);
            if (distance < bestDistance) {
                // betweenClosed reuses one mutable position, so the position is made immutable
                // before it is stored.
                best = sleepPos.immutable();
                bestDistance = distance;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * While asleep during stalking time, movement is stopped and Benjamin is pinned to the bed
     * centre every tick, so pushes cannot move him. At any other time he wakes and the rest of
     * tick runs.
     */
    private boolean handleSleepingState(ServerLevel level) {
        if (!isSleeping()) {
            return false;
        }
        if (!StalkerLogic.isStalkingTime(level)) {
            stopSleeping();
            return false;
        }
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        getSleepingPos().ifPresent(this::moveToBedCenter);
        return true;
    }

    // Maps any bed block to its head part, or null if the block is not a bed.
    private BlockPos normalizeBedPosition(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return null;
        }
        Direction facing = state.getValue(BedBlock.FACING);
        // FACING points from the foot toward the head, so one step along it from the foot reaches
        // the head block.
        return state.getValue(BedBlock.PART) == BedPart.FOOT ? pos.relative(facing) : pos;
    }

    private void moveToBedCenter(BlockPos bedPos) {
        moveTo(bedPos.getX() + 0.5D, bedPos.getY() + 0.6D, bedPos.getZ() + 0.5D, getYRot(), getXRot());
    }

    /**
     * The target log is written as three ints, and its presence is detected by the X key alone.
     * The carried stack is written as a registry id plus a count.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        tag.putBoolean("Staying", staying);
        tag.putBoolean("GatheringWood", gatheringWood);
        tag.putBoolean("ReturningWood", returningWood);
        tag.putBoolean("ContinuousWoodTask", continuousWoodTask);
        tag.putInt("LogsTarget", logsTarget);
        tag.putInt("LogsGathered", logsGathered);
        tag.putInt("PillarCooldown", pillarCooldown);
        tag.putInt("ComeCloseUntilTick", comeCloseUntilTick);
        // Timers are stored as absolute tick values, so tickCount has to be saved too for them to
        // keep their meaning after a reload.
        tag.putInt("TickCount", tickCount);
        if (targetLog != null) {
            tag.putInt("TargetLogX", targetLog.getX());
            tag.putInt("TargetLogY", targetLog.getY());
            tag.putInt("TargetLogZ", targetLog.getZ());
        }
        if (!carriedWood.isEmpty()) {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(carriedWood.getItem());
            if (itemId != null) {
                tag.putString("CarriedWoodItem", itemId.toString());
                tag.putInt("CarriedWoodCount", carriedWood.getCount());
            }
        }
        tag.putInt("FoodLevel", foodLevel);
        tag.putInt("LastHungerTick", lastHungerTick);
        tag.putInt("LastMealTick", lastMealTick);
        tag.putInt("FleeUntilTick", fleeUntilTick);
        tag.putInt("StayAwakeUntilDay", stayAwakeUntilDay);
        if (fleeFromId != null) {
            tag.putUUID("FleeFrom", fleeFromId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Owner and flee ids are only overwritten when present. Missing flags and ints read as
        // false or 0, except FoodLevel, which defaults to 20, and StayAwakeUntilDay, which
        // defaults to -1.
        if (tag.hasUUID("Owner")) {
            ownerId = tag.getUUID("Owner");
        }
        staying = tag.getBoolean("Staying");
        gatheringWood = tag.getBoolean("GatheringWood");
        returningWood = tag.getBoolean("ReturningWood");
        continuousWoodTask = tag.getBoolean("ContinuousWoodTask");
        logsTarget = tag.getInt("LogsTarget");
        logsGathered = tag.getInt("LogsGathered");
        pillarCooldown = tag.getInt("PillarCooldown");
        comeCloseUntilTick = tag.getInt("ComeCloseUntilTick");
        tickCount = tag.getInt("TickCount");
        if (tag.contains("TargetLogX")) {
            targetLog = new BlockPos(tag.getInt("TargetLogX"), tag.getInt("TargetLogY"), tag.getInt("TargetLogZ"));
        }
        carriedWood = ItemStack.EMPTY;
        if (tag.contains("CarriedWoodItem")) {
            ResourceLocation itemId = ResourceLocation.tryParse(tag.getString("CarriedWoodItem"));
            Item item = itemId == null ? null : BuiltInRegistries.ITEM.get(itemId);
            if (item != null) {
                // A saved count of 0 or less is raised to 1.
                carriedWood = new ItemStack(item, Math.max(1, tag.getInt("CarriedWoodCount")));
            }
        }
        foodLevel = tag.contains("FoodLevel") ? tag.getInt("FoodLevel") : 20;
        lastHungerTick = tag.getInt("LastHungerTick");
        lastMealTick = tag.getInt("LastMealTick");
        fleeUntilTick = tag.getInt("FleeUntilTick");
        stayAwakeUntilDay = tag.contains("StayAwakeUntilDay") ? tag.getInt("StayAwakeUntilDay") : -1;
        if (tag.hasUUID("FleeFrom")) {
            fleeFromId = tag.getUUID("FleeFrom");
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // This reacts before super.hurt runs, so damage that the base class later ignores still
        // causes the response. Without a sword, fleeing also cancels wood gathering.
        if (!level().isClientSide() && source.getEntity() instanceof LivingEntity attacker) {
            if (hasSword()) {
                setTarget(attacker);
            } else {
                startFleeingFrom(attacker);
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource damageSource) {
        if (!level().isClientSide() && level() instanceof ServerLevel level) {
            // Announced to every player on the server.
            level.getServer().getPlayerList().broadcastSystemMessage(Component.literal("Benjamin died"), false);
        }
        super.die(damageSource);
    }

    private ServerPlayer getOwner(ServerLevel level) {
        if (ownerId != null) {
            return level.getServer().getPlayerList().getPlayer(ownerId);
        }
        // With no owner id, the first player in this level is used each tick. That choice is not
        // stored, so it can change between ticks.
        return level.players().isEmpty() ? null : level.players().getFirst();
    }

    private void comeClose(ServerPlayer owner) {
        if (distanceTo(owner) > 2.8F) {
            getNavigation().moveTo(owner, 1.05D);
            return;
        }
        getNavigation().stop();
        getLookControl().setLookAt(owner, 30.0F, 30.0F);
        comeCloseUntilTick = 0;
    }

    /**
     * A hit gives 160 ticks of fleeing, while an enemy found by the scan in fleeFromDanger gives
     * 120.
     */
    private void startFleeingFrom(LivingEntity danger) {
        fleeFromId = danger.getUUID();
        fleeUntilTick = tickCount + 160;
        gatheringWood = false;
        returningWood = false;
        targetLog = null;
        treeLogs.clear();
    }

    private boolean defendFromDanger(ServerLevel level) {
        if (!hasSword()) {
            return false;
        }
        LivingEntity danger = getTarget();
        // A current target is kept while it is alive and within 18 blocks. Otherwise the nearest
        // living Enemy within 10 blocks of the bounding box becomes the new target.
        if (danger == null || !danger.isAlive() || distanceTo(danger) > 18.0F) {
            danger = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(10.0D), entity -> entity.isAlive() && entity instanceof Enemy).stream()
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
            setTarget(danger);
        }
        if (danger == null) {
            return false;
        }
        // Only the wood flags are cleared. targetLog and the queue stay, so a resumed task would
        // continue with them.
        gatheringWood = false;
        returningWood = false;
        getLookControl().setLookAt(danger, 30.0F, 30.0F);
        if (distanceTo(danger) > 2.4F) {
            getNavigation().moveTo(danger, 1.25D);
            return true;
        }
        getNavigation().stop();
        // Direct damage of 6 every 18 ticks. For example, a swing at tick 100 allows the next one
        // at tick 118 at the earliest.
        if (tickCount >= nextDefenseSwingTick) {
            swing(InteractionHand.MAIN_HAND);
            danger.hurt(damageSources().mobAttack(this), 6.0F);
            nextDefenseSwingTick = tickCount + 18;
        }
        return true;
    }

    /**
     * The fixed order is main hand, off hand, head, chest, legs, feet. restoreItemSnapshot reads
     * the stacks back by these indices.
     */
    public List<ItemStack> createItemSnapshot() {
        List<ItemStack> items = new ArrayList<>();
        items.add(getItemBySlot(EquipmentSlot.MAINHAND).copy());
        items.add(getItemBySlot(EquipmentSlot.OFFHAND).copy());
        items.add(getItemBySlot(EquipmentSlot.HEAD).copy());
        items.add(getItemBySlot(EquipmentSlot.CHEST).copy());
        items.add(getItemBySlot(EquipmentSlot.LEGS).copy());
        items.add(getItemBySlot(EquipmentSlot.FEET).copy());
        return items;
    }

    public void restoreItemSnapshot(List<ItemStack> items) {
        // A list with fewer than six entries is ignored entirely. Each stack is copied, so the
        // caller's list is not shared with the entity.
        if (items.size() < 6) {
            return;
        }
        setItemSlot(EquipmentSlot.MAINHAND, items.get(0).copy());
        setItemSlot(EquipmentSlot.OFFHAND, items.get(1).copy());
        setItemSlot(EquipmentSlot.HEAD, items.get(2).copy());
        setItemSlot(EquipmentSlot.CHEST, items.get(3).copy());
        setItemSlot(EquipmentSlot.LEGS, items.get(4).copy());
        setItemSlot(EquipmentSlot.FEET, items.get(5).copy());
        for (EquipmentSlot slot : List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            setDropChance(slot, 0.0F);
        }
    }

    private boolean hasSword() {
        return getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof SwordItem;
    }

    private boolean fleeFromDanger(ServerLevel level, ServerPlayer owner) {
        LivingEntity danger = null;
        // A remembered attacker wins while it is alive and closer than 24 blocks. In that case the
        // window is not renewed, so once it expires Benjamin stops fleeing even if that attacker
        // stays near. A new scan only happens when the remembered entity is gone, dead or farther
        // away.
        if (fleeFromId != null) {
            Entity entity = level.getEntity(fleeFromId);
            if (entity instanceof LivingEntity living && living.isAlive() && distanceTo(living) < 24.0F) {
                danger = living;
            }
        }
        if (danger == null) {
            danger = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(10.0D), entity -> entity.isAlive() && entity instanceof Enemy).stream()
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
            if (danger != null) {
                fleeFromId = danger.getUUID();
                fleeUntilTick = tickCount + 120;
            }
        }
        if (danger == null || tickCount > fleeUntilTick) {
            return false;
        }
        Vec3 away = position().subtract(danger.position());
        // If Benjamin and the danger share a spot, he flees along the owner-to-danger line. If
        // that is degenerate too, he flees along his own look direction.
        if (away.lengthSqr() < 0.01D) {
            away = owner.position().subtract(danger.position());
        }
        if (away.lengthSqr() < 0.01D) {
            away = getLookAngle();
        }
        // The flee point is recomputed every tick, 14 blocks away from the danger, so the path
        // keeps bending away as the danger moves.
        Vec3 target = position().add(away.normalize().scale(14.0D));
        getNavigation().moveTo(target.x, target.y, target.z, 1.35D);
        getLookControl().setLookAt(danger, 30.0F, 30.0F);
        return true;
    }

    private void gatherWood(ServerLevel level, ServerPlayer owner) {
        // Log stacks top out at their maximum stack size, so a full stack ends mining and starts
        // the trip back.
        if (returningWood || carriedWood.getCount() >= carriedWood.getMaxStackSize()) {
            returnWithWood(level, owner);
            return;
        }
        // Puts a new iron axe in the main hand on every gathering tick, replacing whatever was
        // held there.
        setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        if (targetLog == null || !level.getBlockState(targetLog).is(BlockTags.LOGS)) {
            if (!treeLogs.isEmpty()) {
                // The cost is vertical distance plus 0.15 times the squared horizontal distance. A
                // log 3 blocks straight up scores 3, while a log level with Benjamin and 3 blocks
                // away sideways scores 1.35 and is cut first.
                targetLog = treeLogs.stream()
                        .filter(pos -> level.getBlockState(pos).is(BlockTags.LOGS))
                        .min(Comparator.comparingDouble(pos -> Math.abs(pos.getY() - getY()) + horizontalDistanceSqr(blockPosition(), pos) * 0.15D))
                        .orElse(null);
                treeLogs.removeIf(pos -> !level.getBlockState(pos).is(BlockTags.LOGS));
            }
            // The full area scan runs only when the queue has nothing usable left.
            Optional<BlockPos> found = targetLog == null ? findNearestTreeBase(level) : Optional.of(targetLog);
            if (found.isEmpty()) {
                if (!carriedWood.isEmpty()) {
                    returnWithWood(level, owner);
                    return;
                }
                owner.displayClientMessage(Component.literal("Benjamin: I could not find trees nearby."), false);
                gatheringWood = false;
                continuousWoodTask = false;
                returningWood = false;
                clearMiningProgress(level);
                return;
            }
            clearMiningProgress(level);
            targetLog = found.get();
            // The queue is rebuilt only when empty, so logs left from the current tree are reused.
            if (treeLogs.isEmpty()) {
                rebuildTreeLogQueue(level, targetLog);
            }
            mineTicks = 0;
        }

        // Benjamin walks to the first queued log, usually the trunk base, and mines higher logs
        // from there. The limit of 6.25 means within 2.5 blocks horizontally, whatever the height.
        BlockPos approach = treeLogs.isEmpty() ? targetLog : treeLogs.getFirst();
        if (horizontalDistanceSqr(blockPosition(), approach) > 6.25D) {
            clearMiningProgress(level);
            getNavigation().moveTo(approach.getX() + 0.5D, approach.getY(), approach.getZ() + 0.5D, 1.35D);
            return;
        }

        getNavigation().stop();
        getLookControl().setLookAt(targetLog.getX() + 0.5D, targetLog.getY() + 0.5D, targetLog.getZ() + 0.5D);
        mineTicks++;
        showMiningProgress(level);
        // The swing lands on mineTicks 1, 7, 13, 19, 25 and 31, which is six swings before the
        // break at 36.
        if (mineTicks % 6 == 1) {
            swing(InteractionHand.MAIN_HAND);
        }
        if (mineTicks >= 36) {
            ItemStack log = new ItemStack(level.getBlockState(targetLog).getBlock().asItem());
            // A log of a different kind is not broken. Benjamin first delivers what he carries and
            // picks the log up on a later trip.
            if (!carriedWood.isEmpty() && !ItemStack.isSameItemSameComponents(carriedWood, log)) {
                returnWithWood(level, owner);
                return;
            }
            // The block drops nothing into the world. The log goes into carriedWood instead.
            level.destroyBlock(targetLog, false, this);
            carryLog(log);
            logsGathered++;
            treeLogs.remove(targetLog);
            clearMiningProgress(level);
            targetLog = null;
            mineTicks = 0;
            if (!treeLogs.isEmpty()) {
                return;
            }
            // A continuous task keeps the logs and moves on to the next tree on the next tick. It
            // only returns when the stack is full or no tree is found.
            if (!carriedWood.isEmpty() && !continuousWoodTask) {
                returnWithWood(level, owner);
            }
        }
    }

    private void returnWithWood(ServerLevel level, ServerPlayer owner) {
        returningWood = true;
        targetLog = null;
        clearMiningProgress(level);
        // Benjamin must be within 3 blocks before the logs are handed over. Until then he keeps
        // walking and returningWood stays set.
        if (distanceTo(owner) > 3.0F) {
            getNavigation().moveTo(owner, 1.25D);
            return;
        }
        getNavigation().stop();
        if (!carriedWood.isEmpty()) {
            dropWood(level, owner);
            // logsGathered counts every log since startWoodTask, so in a continuous task this
            // reports the running total, not the size of this delivery.
            owner.displayClientMessage(Component.literal("Benjamin: I brought " + logsGathered + " logs."), false);
        } else {
            owner.displayClientMessage(Component.literal("Benjamin: I could not bring any wood back."), false);
        }
        // Leaving the task on re-arms it for the next tree, while a one-off task ends here.
        gatheringWood = continuousWoodTask;
        returningWood = false;
        carriedWood = ItemStack.EMPTY;
        treeLogs.clear();
        targetLog = null;
        mineTicks = 0;
    }

    private void carryLog(ItemStack log) {
        if (log.isEmpty()) {
            return;
        }
        if (carriedWood.isEmpty()) {
            carriedWood = log.copyWithCount(1);
            return;
        }
        // A different item is not added. gatherWood checks the kind before breaking, so it never
        // passes a mismatch.
        if (ItemStack.isSameItemSameComponents(carriedWood, log)) {
            carriedWood.grow(1);
        }
    }

    private boolean tryPillarUp(ServerLevel level) {
        // The cooldown only counts down on calls made while it is positive.
        if (pillarCooldown > 0) {
            pillarCooldown--;
            return false;
        }
        BlockPos feet = blockPosition();
        // Places dirt in the replaceable block at the feet when the block below is solid, and
        // gives an upward velocity of 0.42 so Benjamin rises onto it.
        if (level.getBlockState(feet).canBeReplaced() && level.getBlockState(feet.below()).isSolid()) {
            clearMiningProgress(level);
            level.setBlock(feet, Blocks.DIRT.defaultBlockState(), 3);
            setDeltaMovement(getDeltaMovement().x, 0.42D, getDeltaMovement().z);
            hasImpulse = true;
            pillarCooldown = 12;
            return true;
        }
        return false;
    }

    private void showMiningProgress(ServerLevel level) {
        if (targetLog == null) {
            return;
        }
        // Maps mining time onto the ten crack stages. For example, 18 ticks gives 5, and 36 ticks
        // would give 10, so it is capped at 9.
        int progress = Math.min(9, (int) ((mineTicks / 36.0F) * 10.0F));
        level.destroyBlockProgress(getId(), targetLog, progress);
    }

    private void clearMiningProgress(ServerLevel level) {
        if (targetLog != null) {
            // The overlay is keyed by this entity's id, and a stage of -1 removes it.
            level.destroyBlockProgress(getId(), targetLog, -1);
        }
    }

    private void dropWood(ServerLevel level, ServerPlayer owner) {
        ItemStack remaining = carriedWood.copy();
        while (!remaining.isEmpty()) {
            // Splits into stacks of at most the maximum stack size. For example, a count of 70
            // with a maximum of 64 drops 64 and then 6.
            int amount = Math.min(remaining.getCount(), remaining.getMaxStackSize());
            ItemStack drop = remaining.copyWithCount(amount);
            remaining.shrink(amount);
            ItemEntity item = new ItemEntity(level, getX(), getY() + 0.25D, getZ(), drop);
            // Each drop is thrown at 0.15 toward the owner plus 0.12 upward.
            item.setDeltaMovement(owner.position().subtract(position()).normalize().scale(0.15D).add(0.0D, 0.12D, 0.0D));
            level.addFreshEntity(item);
        }
    }

    public static Component joinMessage() {
        return Component.literal("Benjamin joined the game").withStyle(ChatFormatting.YELLOW);
    }

    /**
     * Scans 129 by 27 by 129 blocks, which is 449,307 positions, each with up to two block-state
     * reads. A tree base is a log with no log directly under it, and the nearest one is chosen.
     */
    private Optional<BlockPos> findNearestTreeBase(ServerLevel level) {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-64, -8, -64), origin.offset(64, 18, 64))) {
            if (!level.getBlockState(pos).is(BlockTags.LOGS)) {
                continue;
            }
            if (level.getBlockState(pos.below()).is(BlockTags.LOGS)) {
                continue;
            }
            double distance = pos.distSqr(origin);
            if (distance < bestDistance) {
                best = pos.immutable();
                bestDistance = distance;
            }
        }
        return Optional.ofNullable(best);
    }

    private void rebuildTreeLogQueue(ServerLevel level, BlockPos root) {
        treeLogs.clear();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        BlockPos start = root.immutable();
        queue.add(start);
        seen.add(start);
        // Breadth-first search over all 26 neighbours, so logs touching only at a diagonal join
        // the same tree. Trees touching each other merge into one queue. The search stops at 128
        // logs or at the remaining target, whichever is smaller.
        while (!queue.isEmpty() && treeLogs.size() < Math.min(128, logsTarget - logsGathered)) {
            BlockPos current = queue.removeFirst();
            // A start position that is no longer a log gives an empty queue.
            if (!level.getBlockState(current).is(BlockTags.LOGS)) {
                continue;
            }
            treeLogs.add(current.immutable());
            for (BlockPos next : BlockPos.betweenClosed(current.offset(-1, -1, -1), current.offset(1, 1, 1))) {
                BlockPos immutable = next.immutable();
                // seen.add is checked first, so every position is tested and queued at most once.
                if (seen.add(immutable) && !immutable.equals(current) && level.getBlockState(immutable).is(BlockTags.LOGS)) {
                    queue.addLast(immutable);
                }
            }
        }
    }

    private double horizontalDistanceSqr(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    private boolean updateHunger(ServerLevel level, ServerPlayer owner) {
        // Food drops by 1 every 1200 ticks, so a full 20 takes 24000 ticks to reach 0.
        if (tickCount % 1200 == 0 && tickCount != lastHungerTick) {
            lastHungerTick = tickCount;
            foodLevel = Math.max(0, foodLevel - 1);
        }

        // Eats at 10 or below. Returning true while eating or walking to food blocks defence,
        // fleeing and wood gathering for that tick.
        if (foodLevel <= 10 && tickCount - lastMealTick > 100) {
            FoodResult result = eatHeldOrDroppedFood(level, owner);
            if (result == FoodResult.EATEN) {
                lastMealTick = tickCount;
                owner.displayClientMessage(Component.literal("Benjamin: Thank you. I needed that."), false);
                return true;
            }
            if (result == FoodResult.MOVING_TO_FOOD) {
                return true;
            }
        }

        if (foodLevel <= 6 && tickCount % 600 == 0) {
            owner.displayClientMessage(Component.literal("Benjamin: I am hungry."), false);
        }
        if (foodLevel <= 0 && tickCount % 80 == 0) {
            // At 0 food, Benjamin takes 1 starvation damage every 80 ticks.
            hurt(damageSources().starve(), 1.0F);
        }
        return false;
    }

    private FoodResult eatHeldOrDroppedFood(ServerLevel level, ServerPlayer owner) {
        ItemStack heldFood = getItemInHand(InteractionHand.OFF_HAND);
        // Off-hand food is eaten first, so food from takeDroppedFood is used before any on the
        // ground.
        if (nutrition(heldFood) > 0) {
            swing(InteractionHand.OFF_HAND);
            // For example, food 10 with a cooked beef worth 8 reaches 18. A second one would give
            // 26, which is clamped to 20.
            foodLevel = Math.min(20, foodLevel + nutrition(heldFood));
            heldFood.shrink(1);
            setItemInHand(InteractionHand.OFF_HAND, heldFood);
            getLookControl().setLookAt(owner, 30.0F, 30.0F);
            return FoodResult.EATEN;
        }

        // The search range for eating is 16, twice the 8 used by takeDroppedFood.
        Optional<ItemEntity> nearest = findNearestDroppedFood(level, 16.0D);
        if (nearest.isEmpty()) {
            return FoodResult.NONE;
        }

        ItemEntity food = nearest.get();
        if (distanceToSqr(food) > 3.0D) {
            getNavigation().moveTo(food, 1.15D);
            getLookControl().setLookAt(food, 30.0F, 30.0F);
            return FoodResult.MOVING_TO_FOOD;
        }

        ItemStack stack = food.getItem();
        int nutrition = nutrition(stack);
        // The stack is read again from the item entity here, and an item worth nothing is left
        // alone.
        if (nutrition <= 0) {
            return FoodResult.NONE;
        }
        swing(InteractionHand.MAIN_HAND);
        stack.shrink(1);
        foodLevel = Math.min(20, foodLevel + nutrition);
        if (stack.isEmpty()) {
            food.discard();
        } else {
            food.setItem(stack);
        }
        getLookControl().setLookAt(owner, 30.0F, 30.0F);
        return FoodResult.EATEN;
    }

    private Optional<ItemEntity> findNearestDroppedFood(ServerLevel level, double range) {
        // The search area is a cube reaching range blocks out from the block position, not a
        // sphere. The nearest match is picked by squared distance.
        List<ItemEntity> foods = level.getEntitiesOfClass(ItemEntity.class, new AABB(blockPosition()).inflate(range),
                item -> item.isAlive() && nutrition(item.getItem()) > 0);
        return foods.stream().min(Comparator.comparingDouble(this::distanceToSqr));
    }

    /**
     * Any item not listed is worth 0, which keeps it out of both eating and the dropped-food
     * search.
     */
    private int nutrition(ItemStack stack) {
        if (stack.is(Items.COOKED_BEEF) || stack.is(Items.COOKED_PORKCHOP)) {
            return 8;
        }
        if (stack.is(Items.COOKED_CHICKEN) || stack.is(Items.COOKED_MUTTON) || stack.is(Items.COOKED_COD) || stack.is(Items.COOKED_SALMON)) {
            return 6;
        }
        if (stack.is(Items.BREAD) || stack.is(Items.BEEF) || stack.is(Items.PORKCHOP) || stack.is(Items.MUTTON)
                || stack.is(Items.CHICKEN) || stack.is(Items.COD) || stack.is(Items.SALMON)) {
            return 5;
        }
        if (stack.is(Items.APPLE) || stack.is(Items.CARROT) || stack.is(Items.BAKED_POTATO) || stack.is(Items.SWEET_BERRIES) || stack.is(Items.GLOW_BERRIES)) {
            return 4;
        }
        if (stack.is(Items.POTATO) || stack.is(Items.BEETROOT) || stack.is(Items.MELON_SLICE)) {
            return 2;
        }
        return 0;
    }

    /**
     * NONE lets tick continue to lower priorities, MOVING_TO_FOOD claims the tick without a meal,
     * and EATEN claims it and records the meal time.
     */
    private enum FoodResult {
        NONE,
        MOVING_TO_FOOD,
        EATEN
    }
}
