/*
 * Server-side mob that stalks one player, with all behaviour driven from tick(). Each tick takes
 * one branch in priority order: the low-sanity event, the bait attack, leaving when stalking time
 * is over, idling, and otherwise the normal stalk. The normal stalk teleports to a watching spot,
 * creeps around cover and reacts once the player has stared at it for 60 ticks. Most int fields
 * hold tickCount snapshots, with -1 meaning unset, so every timer is a difference from tickCount.
 * retreatFar and finishLowSanityEvent end an encounter by moving the mob away and calling
 * resetStalkState.
 */
package com.misalia.thenightwatcher.common;

import com.misalia.thenightwatcher.StalkerLogic;
import com.misalia.thenightwatcher.TheNightWatcher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class NightWatcherEntity extends PathfinderMob {
	private UUID targetPlayerId;
	private BlockPos rememberedHome;
	private int nextDecisionTick;
	private int watchedTicks;
	/**
	 * Tick at which a fleeing spotted reaction gives up and leaves; -1 when unset.
	 */
	private int vanishTick = -1;
	/**
	 * Tick when the current watching position was taken; -1 means none yet, which makes tick()
	 * call chooseStalkPosition.
	 */
	private int hideStartTick = -1;
	/**
	 * Tick at which the player's current unbroken gaze began; reset to -1 as soon as the gaze
	 * breaks.
	 */
	private int seenTick = -1;
	private int nextPeekAdjustTick;
	private int baitAttackStartTick = -1;
	private UUID baitAttackTargetId;
	private boolean commandSpawned;
	private boolean scheduledStalking;
	/**
	 * Day indexes here are getDayTime() / 24000, so -1 means no day recorded.
	 */
	private long nightlyPlanDay = -1;
	private long naturalStalkDay = -1;
	private boolean nightlyWillStalk;
	/**
	 * 0 means no reaction; tick() sets 1 (flee) or 2 (rush), and handleSpottedReaction treats any
	 * value other than 2 as fleeing.
	 */
	private int spottedReaction;
	private UUID lowSanityTargetId;
	private int lowSanityStartTick = -1;
	private boolean lowSanityFinaleStarted;
	/**
	 * When true, the mob ignores the stalking-time checks in tick() and watches by day.
	 */
	private boolean dayWatchOnly;

	public NightWatcherEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		setNoAi(false);
	}

	@Override
	public void tick() {
		super.tick();
		// All behaviour runs on the server only; client copies just render.
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}

		// Resolved before the branches so retreatFar can still use it; it may be null.
		final var target = StalkerLogic.findTarget(serverLevel, targetPlayerId);
		// The low-sanity event and the bait attack take precedence over everything else, including
		// the time of day.
		if (lowSanityTargetId != null) {
			handleLowSanityEvent(serverLevel);
			return;
		}
		if (baitAttackTargetId != null) {
			handleBaitAttack(serverLevel);
			return;
		}
		// Outside stalking time, a watcher that was command-spawned, has taken a position or has
		// been seen is sent away; day-watch mobs are exempt.
		if (!dayWatchOnly && !StalkerLogic.isStalkingTime(serverLevel) && (commandSpawned || hideStartTick > 0 || seenTick > 0)) {
			retreatFar(serverLevel, target);
			return;
		}
		// A natural watcher with no schedule, or with one but outside stalking time, stays idle.
		if (!dayWatchOnly && !commandSpawned && (!scheduledStalking || !StalkerLogic.isStalkingTime(serverLevel))) {
			return;
		}

		if (target == null || target.isDeadOrDying() || target.isSpectator()) {
			return;
		}

		targetPlayerId = target.getUUID();
		// Refreshed every tick so the remembered home follows the player's current home.
		StalkerLogic.getHome(target).ifPresent(this::setRememberedHome);
		if (spottedReaction != 0) {
			handleSpottedReaction(serverLevel, target);
			return;
		}
		stareAt(target);
		setAggressive(false);

		if (hideStartTick < 0) {
			chooseStalkPosition(serverLevel, target);
		}

		// While hidden and not being stared at, the position near cover is refined every 20 ticks.
		if (hideStartTick > 0 && seenTick < 0 && tickCount >= nextPeekAdjustTick) {
			nextPeekAdjustTick = tickCount + 20;
			adjustPeekAroundCover(serverLevel, target);
		}

		// 20 * 120 = 2400 ticks (two minutes at 20 ticks per second) hidden without being seen
		// ends the stalk.
		if (hideStartTick > 0 && seenTick < 0 && tickCount - hideStartTick >= 20 * 120) {
			grantDespawningAdvancement(target);
			retreatFar(serverLevel, target);
			return;
		}

		if (isSeenBy(target)) {
			// The sanity drain of 10 happens once per gaze, because seenTick stays set while the
			// gaze lasts.
			if (seenTick < 0) {
				seenTick = tickCount;
				TheNightWatcher.drainSanity(target, 10);
				TheNightWatcher.syncPlayerSanity(target);
			}

			// After 60 ticks of continuous staring, a reaction of 1 or 2 is picked and vanishTick
			// is set 400 ticks ahead.
			if (tickCount - seenTick >= 60) {
				spottedReaction = random.nextInt(2) + 1;
				vanishTick = tickCount + 20 * 20;
				markNaturalStalkStarted(serverLevel.getDayTime() / 24000L);
				return;
			}
		} else {
			seenTick = -1;
		}

		// watchedTicks only needs to be above zero for grantDespawningAdvancement to grant
		// anything.
		if (distanceTo(target) < 96) {
			watchedTicks++;
		}
	}

	public UUID getTargetPlayerId() {
		// Never returns null; a UUID built from two zero longs is returned when no target is set.
		return targetPlayerId == null ? new UUID(0, 0) : targetPlayerId;
	}

	public void setTargetPlayerId(UUID targetPlayerId) {
		this.targetPlayerId = targetPlayerId;
	}

	public void setRememberedHome(BlockPos rememberedHome) {
		// Stores an immutable copy, so later changes to a mutable position passed in cannot move
		// the home.
		this.rememberedHome = rememberedHome.immutable();
	}

	public void setCommandSpawned(boolean commandSpawned) {
		this.commandSpawned = commandSpawned;
	}

	public void setScheduledStalking(boolean scheduledStalking) {
		this.scheduledStalking = scheduledStalking;
	}

	public boolean isScheduledStalking() {
		return scheduledStalking;
	}

	public boolean isActivelyStalking() {
		// && binds tighter than ||, so a scheduled stalk counts as active only once a watching
		// position exists (hideStartTick >= 0).
		return commandSpawned || baitAttackTargetId != null || lowSanityTargetId != null || scheduledStalking && hideStartTick >= 0;
	}

	public long getNightlyPlanDay() {
		return nightlyPlanDay;
	}

	public boolean getNightlyWillStalk() {
		return nightlyWillStalk;
	}

	public void setNightlyPlan(long day, boolean willStalk) {
		nightlyPlanDay = day;
		nightlyWillStalk = willStalk;
	}

	public boolean hasNaturalStalked(long day) {
		return naturalStalkDay == day;
	}

	public void markNaturalStalkStarted(long day) {
		naturalStalkDay = day;
	}

	/**
	 * Clears only per-encounter timers and modes; the target, home, spawn flags and nightly plan
	 * are kept.
	 */
	public void resetStalkState() {
		hideStartTick = -1;
		seenTick = -1;
		vanishTick = -1;
		nextPeekAdjustTick = 0;
		watchedTicks = 0;
		baitAttackTargetId = null;
		baitAttackStartTick = -1;
		spottedReaction = 0;
		lowSanityTargetId = null;
		lowSanityStartTick = -1;
		lowSanityFinaleStarted = false;
	}

	/**
	 * Setting hideStartTick makes tick() skip chooseStalkPosition, so the mob keeps the place
	 * where it was put.
	 */
	public void beginBaitAmbush(ServerPlayer player) {
		setTargetPlayerId(player.getUUID());
		setCommandSpawned(true);
		hideStartTick = tickCount;
		seenTick = -1;
		vanishTick = -1;
	}

	/**
	 * A non-null baitAttackTargetId routes every later tick to handleBaitAttack.
	 */
	public void triggerBaitAttack(ServerPlayer player) {
		baitAttackTargetId = player.getUUID();
		baitAttackStartTick = tickCount;
		setTargetPlayerId(player.getUUID());
		setCommandSpawned(true);
	}

	/**
	 * The mob hovers in place with gravity off until handleLowSanityEvent reaches its finale.
	 */
	public void beginLowSanityEvent(ServerPlayer player) {
		lowSanityTargetId = player.getUUID();
		lowSanityStartTick = tickCount;
		lowSanityFinaleStarted = false;
		setTargetPlayerId(player.getUUID());
		setCommandSpawned(true);
		setNoGravity(true);
		getNavigation().stop();
		setDeltaMovement(Vec3.ZERO);
		hideStartTick = tickCount;
		seenTick = -1;
		vanishTick = -1;
	}

	/**
	 * Clearing hideStartTick makes the next tick choose a watching spot, whatever the time of day.
	 */
	public void beginDayWatch(ServerPlayer player) {
		dayWatchOnly = true;
		scheduledStalking = false;
		commandSpawned = false;
		setTargetPlayerId(player.getUUID());
		hideStartTick = -1;
		seenTick = -1;
		vanishTick = -1;
		watchedTicks = 0;
	}

	@Override
	public boolean isPersistenceRequired() {
		return true;
	}

	@Override
	public boolean canAttack(LivingEntity target) {
		// Damage is dealt directly through hurt() in the reaction handlers, never through normal
		// mob targeting.
		return false;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		if (targetPlayerId != null) {
			tag.putUUID("TargetPlayer", targetPlayerId);
		}
		if (rememberedHome != null) {
			tag.putInt("HomeX", rememberedHome.getX());
			tag.putInt("HomeY", rememberedHome.getY());
			tag.putInt("HomeZ", rememberedHome.getZ());
		}
		// tickCount is saved because every timer field is a snapshot of it; restoring it keeps
		// differences such as tickCount - hideStartTick valid after a reload.
		tag.putInt("TickCount", tickCount);
		tag.putInt("WatchedTicks", watchedTicks);
		tag.putInt("VanishTick", vanishTick);
		tag.putInt("HideStartTick", hideStartTick);
		tag.putInt("SeenTick", seenTick);
		tag.putInt("NextPeekAdjustTick", nextPeekAdjustTick);
		tag.putInt("BaitAttackStartTick", baitAttackStartTick);
		if (baitAttackTargetId != null) {
			tag.putUUID("BaitAttackTarget", baitAttackTargetId);
		}
		tag.putBoolean("CommandSpawned", commandSpawned);
		tag.putBoolean("ScheduledStalking", scheduledStalking);
		tag.putLong("NightlyPlanDay", nightlyPlanDay);
		tag.putLong("NaturalStalkDay", naturalStalkDay);
		tag.putBoolean("NightlyWillStalk", nightlyWillStalk);
		tag.putInt("SpottedReaction", spottedReaction);
		tag.putInt("LowSanityStartTick", lowSanityStartTick);
		tag.putBoolean("LowSanityFinaleStarted", lowSanityFinaleStarted);
		tag.putBoolean("DayWatchOnly", dayWatchOnly);
		if (lowSanityTargetId != null) {
			tag.putUUID("LowSanityTarget", lowSanityTargetId);
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.hasUUID("TargetPlayer")) {
			targetPlayerId = tag.getUUID("TargetPlayer");
		}
		if (tag.contains("HomeX")) {
			rememberedHome = new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ"));
		}
		// Keys that are absent read as 0 through getInt, which for the timer fields differs from
		// the -1 unset value.
		tickCount = tag.getInt("TickCount");
		watchedTicks = tag.getInt("WatchedTicks");
		vanishTick = tag.getInt("VanishTick");
		hideStartTick = tag.getInt("HideStartTick");
		seenTick = tag.getInt("SeenTick");
		nextPeekAdjustTick = tag.getInt("NextPeekAdjustTick");
		baitAttackStartTick = tag.getInt("BaitAttackStartTick");
		if (tag.hasUUID("BaitAttackTarget")) {
			baitAttackTargetId = tag.getUUID("BaitAttackTarget");
		}
		commandSpawned = tag.getBoolean("CommandSpawned");
		scheduledStalking = tag.getBoolean("ScheduledStalking");
		// Missing day keys fall back to -1, because 0 is a real day index.
		nightlyPlanDay = tag.contains("NightlyPlanDay") ? tag.getLong("NightlyPlanDay") : -1;
		naturalStalkDay = tag.contains("NaturalStalkDay") ? tag.getLong("NaturalStalkDay") : -1;
		nightlyWillStalk = tag.getBoolean("NightlyWillStalk");
		spottedReaction = tag.getInt("SpottedReaction");
		lowSanityStartTick = tag.getInt("LowSanityStartTick");
		lowSanityFinaleStarted = tag.getBoolean("LowSanityFinaleStarted");
		dayWatchOnly = tag.getBoolean("DayWatchOnly");
		if (tag.hasUUID("LowSanityTarget")) {
			lowSanityTargetId = tag.getUUID("LowSanityTarget");
		}
	}

	/**
	 * A window spot is preferred, with a peek spot searched using the bounds 50 and 70 as the
	 * fallback. If neither is found, hideStartTick is still set, so the search is not repeated
	 * every tick and the mob watches from where it stands.
	 */
	private void chooseStalkPosition(ServerLevel level, ServerPlayer target) {
		if (!commandSpawned && scheduledStalking) {
			markNaturalStalkStarted(level.getDayTime() / 24000L);
		}

		final Optional<BlockPos> windowSpot = StalkerLogic.findWindowWatchingSpot(level, target);
		if (windowSpot.isPresent()) {
			teleportToStalkSpot(windowSpot.get(), target);
			return;
		}

		StalkerLogic.findPeekSpot(level, target, 50, 70)
			.ifPresentOrElse(pos -> teleportToStalkSpot(pos, target), () -> hideStartTick = tickCount);
	}

	public void teleportToStalkSpot(BlockPos pos, ServerPlayer target) {
		// The 0.5 offsets place the mob in the centre of the block.
		teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		hideStartTick = tickCount;
		seenTick = -1;
		vanishTick = -1;
		stareAt(target);
	}

	private boolean isSeenBy(ServerPlayer player) {
		// The direction from the player's eyes to the mob is compared with the player's look
		// direction.
		final var toWatcher = getEyePosition().subtract(player.getEyePosition()).normalize();
		final var look = player.getLookAngle().normalize();
		final double dot = look.dot(toWatcher);
		// A dot product of at least 0.965 means the mob lies within about 15 degrees of the
		// player's view centre.
		if (dot < 0.965) {
			return false;
		}
		// Within 12 blocks the line-of-sight check is skipped, so looking at the mob through a
		// wall still counts.
		return distanceTo(player) < 12 || player.hasLineOfSight(this);
	}

	/**
	 * The mob paths toward the player at speed 2.05 and strikes within 2.8 blocks, or after 80
	 * ticks wherever it is. In the second case it first teleports 1.5 blocks behind the player,
	 * opposite the player's horizontal look. If the target is gone, dead or spectating, the mob is
	 * discarded outright.
	 */
	private void handleBaitAttack(ServerLevel level) {
		final var target = level.getServer().getPlayerList().getPlayer(baitAttackTargetId);
		if (target == null || target.isDeadOrDying() || target.isSpectator()) {
			discard();
			return;
		}

		stareAt(target);
		getNavigation().moveTo(target, 2.05);
		if (distanceTo(target) <= 2.8F || tickCount - baitAttackStartTick > 80) {
			if (distanceTo(target) > 2.8F) {
				teleportTo(target.getX() - target.getLookAngle().x * 1.5, target.getY(), target.getZ() - target.getLookAngle().z * 1.5);
			}
			target.hurt(damageSources().mobAttack(this), 10);
			target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 140, 0));
			grantDespawningAdvancement(target);
			retreatFar(level, target);
		}
	}

	/**
	 * For the first 800 ticks the mob hovers and bobs; after that the finale chases the player and
	 * reapplies blindness and nausea every tick. The event ends within 2.2 blocks or once elapsed
	 * passes 900, so the finale lasts at most about 100 ticks.
	 */
	private void handleLowSanityEvent(ServerLevel level) {
		final var target = level.getServer().getPlayerList().getPlayer(lowSanityTargetId);
		if (target == null || target.isDeadOrDying() || target.isSpectator()) {
			finishLowSanityEvent(level, target);
			return;
		}

		final int elapsed = tickCount - lowSanityStartTick;
		stareAt(target);

		if (elapsed < 800) {
			setNoGravity(true);
			getNavigation().stop();
			// Vertical speed swings by ±0.035, with one full bob every 2π × 18 ≈ 113 ticks.
			final double bob = Math.sin(elapsed / 18.0) * 0.035;
			setDeltaMovement(0.0, bob, 0.0);
			hasImpulse = true;
			return;
		}

		lowSanityFinaleStarted = true;
		setNoGravity(false);
		setSprinting(true);
		target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 2));
		target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 1));

		// Counting from the same elapsed value, blocks change every 5 ticks and lightning comes
		// every 12; at elapsed 800 only the block step runs (800 % 12 = 8).
		if (elapsed % 5 == 0) {
			corruptNearbyBlocks(level, target);
		}
		if (elapsed % 12 == 0) {
			strikeFlash(level, target);
		}

		getNavigation().moveTo(target, 2.75);
		final var pull = target.getEyePosition().subtract(getEyePosition());
		final var motion = pull.normalize().scale(0.52);
		// The vertical pull is scaled down to 0.35 of its share, so the chase stays mostly
		// horizontal.
		setDeltaMovement(motion.x, motion.y * 0.35, motion.z);
		hasImpulse = true;

		if (distanceTo(target) <= 2.2F || elapsed > 900) {
			// The mob is placed 0.35 blocks behind the player, 1.25 below eye height, before the
			// lethal out-of-world damage.
			teleportTo(target.getX() - target.getLookAngle().x * 0.35, target.getEyeY() - 1.25, target.getZ() - target.getLookAngle().z * 0.35);
			target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 3));
			target.hurt(level.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
			finishLowSanityEvent(level, target);
		}
	}

	/**
	 * Up to 10 random positions are tried, within -6..6 on x and z and -2..3 on y around the
	 * player. Each eligible block becomes one of three concretes or a barrier, chosen evenly; flag
	 * 3 updates neighbours and clients.
	 */
	private void corruptNearbyBlocks(ServerLevel level, ServerPlayer target) {
		final var origin = target.blockPosition();
		for (int i = 0; i < 10; i++) {
			final var pos = origin.offset(random.nextInt(13) - 6, random.nextInt(6) - 2, random.nextInt(13) - 6);
			final var state = level.getBlockState(pos);
			// Leave air, unbreakable blocks and block entities untouched
			if (state.isAir() || state.getDestroySpeed(level, pos) < 0 || level.getBlockEntity(pos) != null) {
				continue;
			}
			final BlockState replacement = switch (random.nextInt(4)) {
				case 0 -> Blocks.WHITE_CONCRETE.defaultBlockState();
				case 1 -> Blocks.BLACK_CONCRETE.defaultBlockState();
				case 2 -> Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
				default -> Blocks.BARRIER.defaultBlockState();
			};
			level.setBlock(pos, replacement, 3);
		}
	}

	private void strikeFlash(ServerLevel level, ServerPlayer target) {
		final LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level);
		if (lightning == null) {
			return;
		}
		// The bolt lands up to 8 blocks away on x and z, at the player's height, and is visual
		// only, so it does no damage.
		final var offset = new Vec3(random.nextInt(17) - 8, 0, random.nextInt(17) - 8);
		lightning.moveTo(target.getX() + offset.x, target.getY(), target.getZ() + offset.z);
		lightning.setVisualOnly(true);
		level.addFreshEntity(lightning);
	}

	/**
	 * Ends like retreatFar but passes 15000 to findFarAwaySpot and does not record
	 * naturalStalkDay.
	 */
	private void finishLowSanityEvent(ServerLevel level, ServerPlayer target) {
		setNoGravity(false);
		if (target != null) {
			final BlockPos far = StalkerLogic.findFarAwaySpot(level, target, 15000);
			moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
		}
		scheduledStalking = false;
		commandSpawned = false;
		dayWatchOnly = false;
		resetStalkState();
	}

	/**
	 * Reaction 2 rushes the player with an added horizontal push of 0.32 per tick, keeping its
	 * vertical speed. It hits within 2.8 blocks for 10 damage and 1200 ticks of wither. Since
	 * seenTick was set 60 ticks before the reaction began, the 400-tick limit leaves about 340
	 * ticks of rushing.
	 */
	private void handleSpottedReaction(ServerLevel level, ServerPlayer target) {
		if (spottedReaction == 2) {
			stareAt(target);
			setSprinting(true);
			getNavigation().moveTo(target, 2.35);
			if (distanceTo(target) > 2.8F) {
				final var rush = target.position().subtract(position());
				final var horizontal = new Vec3(rush.x, 0, rush.z);
				if (horizontal.lengthSqr() > 0.01) {
					final var step = horizontal.normalize().scale(0.32);
					setDeltaMovement(step.x, getDeltaMovement().y, step.z);
					hasImpulse = true;
				}
			}
			if (distanceTo(target) <= 2.8F) {
				target.hurt(damageSources().mobAttack(this), 10);
				target.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 60, 0));
				grantDespawningAdvancement(target);
				retreatFar(level, target);
			} else if (tickCount - seenTick > 20 * 20) {
				grantDespawningAdvancement(target);
				retreatFar(level, target);
			}
			return;
		}

		Vec3 away = position().subtract(target.position());
		// When standing on the player there is no away direction, so it flees opposite the
		// player's look instead.
		if (away.lengthSqr() < 0.01) {
			away = target.getLookAngle().scale(-1.0);
		}
		final var fleeTo = position().add(away.normalize().scale(18.0));
		getNavigation().moveTo(fleeTo.x, fleeTo.y, fleeTo.z, 1.65);
		// && binds first: the mob leaves once it is out of sight more than 20 ticks after being
		// seen, more than 96 blocks away, or when vanishTick is reached.
		if (tickCount - seenTick > 20 && !target.hasLineOfSight(this) || distanceTo(target) > 96 || tickCount >= vanishTick) {
			grantDespawningAdvancement(target);
			retreatFar(level, target);
		}
	}

	private void grantDespawningAdvancement(ServerPlayer player) {
		// watchedTicks > 0 means the player was within 96 blocks for at least one tick of this
		// encounter.
		if (player != null && watchedTicks > 0) {
			StalkerLogic.grantStalkedAdvancement(player);
		}
	}

	private void adjustPeekAroundCover(ServerLevel level, ServerPlayer target) {
		StalkerLogic.refinePeekAroundNearestCover(level, target, blockPosition())
			.ifPresent(pos -> {
				// Moves slowly, at speed 0.55, only when the refined spot is more than one block
				// away; otherwise it stops and holds still.
				if (blockPosition().distSqr(pos) > 1.0) {
					getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.55);
				} else {
					getNavigation().stop();
				}
			});
	}

	private void retreatFar(ServerLevel level, ServerPlayer target) {
		setNoGravity(false);
		if (target != null) {
			// The mob is moved with a random yaw, and today's day index is recorded in
			// naturalStalkDay, which hasNaturalStalked compares against.
			final BlockPos far = StalkerLogic.findFarAwaySpot(level, target, 10000);
			moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
			markNaturalStalkStarted(level.getDayTime() / 24000L);
		}
		// With all mode flags cleared, later ticks take the idle branch until something starts a
		// new mode.
		scheduledStalking = false;
		commandSpawned = false;
		dayWatchOnly = false;
		resetStalkState();
	}

	private void stareAt(ServerPlayer target) {
		final var toTargetEyes = target.getEyePosition().subtract(getEyePosition());
		final double horizontal = Math.sqrt(toTargetEyes.x * toTargetEyes.x + toTargetEyes.z * toTargetEyes.z);
		// atan2(z, x) - 90 turns the vector into Minecraft yaw, where 0 faces +z; a target
		// straight along +z gives atan2(1, 0) = 90 degrees, so yaw 0.
		final float yaw = (float) (Math.toDegrees(Math.atan2(toTargetEyes.z, toTargetEyes.x)) - 90.0);
		// Pitch is negative when the target's eyes are above the mob's.
		final float pitch = (float) -Math.toDegrees(Math.atan2(toTargetEyes.y, horizontal));
		setYRot(yaw);
		setXRot(pitch);
		yHeadRot = yaw;
		yBodyRot = yaw;
		// The previous-tick rotations are set too, so the turn snaps instead of being interpolated
		// across a frame.
		yHeadRotO = yaw;
		yBodyRotO = yaw;
		getLookControl().setLookAt(target, 90.0F, 90.0F);
	}
}
