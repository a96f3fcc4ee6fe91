/*
 * Decides where and when a single server-wide stalking entity appears relative to one player,
 * using the day-time cycle and blocks sampled around that player. ensureWatcher is the entry
 * point: it finds or spawns the watcher through getOrCreateWatcher and findServerWatcher, rolls or
 * restores the day's plan in updateNightPlan, then parks the watcher far away, draws it closer
 * through the daytime, or drops it 50 to 70 blocks from the player at night. A player's home is
 * stored in persistent data whenever they stand sheltered, and window, tree-cover and hill
 * searches place the watcher relative to that home or to the player's view. Most placement helpers
 * go through findSurfaceGround, which returns null when a column has no standable spot. The static
 * cachedWatcherId is shared by every player and level.
 */
package com.misalia.thenightwatcher;

import com.misalia.thenightwatcher.common.NightWatcherEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class StalkerLogic {
    /**
     * Bounds are inclusive ticks within the 24000-tick day, so time 13000 and time 23000 both
     * count as stalking time.
     */
    private static final int NIGHT_START = 13000;
    private static final int NIGHT_END = 23000;
    /**
     * Compared against squared distances, so the home check allows distSqr up to 25.
     */
    private static final int HOME_RADIUS = 5;
    /**
     * UUID of the last watcher found or spawned, read first by findServerWatcher so that the
     * full-world scan runs only when it is null or stale.
     */
    private static UUID cachedWatcherId;

    private StalkerLogic() {
    }

    public static boolean isStalkingTime(Level level) {
        // The modulo folds a multi-day clock into one cycle, e.g. day time 37000 becomes 13000 and
        // counts as night.
        long time = level.getDayTime() % 24000L;
        return time >= NIGHT_START && time <= NIGHT_END;
    }

    // Sheltered means no sky above and at least three of the surrounding probes hit a solid block.
    public static boolean isSheltered(Level level, BlockPos playerPos) {
        if (level.canSeeSky(playerPos)) {
            return false;
        }

        int walls = 0;
        // Four probes lie 3 blocks out along the axes and four lie 2 blocks out on each diagonal,
        // so at most eight walls can be counted.
        BlockPos[] probes = {
            playerPos.north(3), playerPos.south(3), playerPos.east(3), playerPos.west(3),
            playerPos.north(2).east(2), playerPos.north(2).west(2), playerPos.south(2).east(2), playerPos.south(2).west(2)
        };
        for (BlockPos probe : probes) {
            // The column scan runs from one below to two above the probe, and the break counts
            // each probe at most once however many of its blocks are solid.
            for (int y = -1; y <= 2; y++) {
                BlockPos pos = probe.above(y);
                if (level.getBlockState(pos).isSolidRender(level, pos)) {
                    walls++;
                    break;
                }
            }
        }
        return walls >= 3;
    }

    public static void updatePlayerHome(ServerPlayer player) {
        // Home is only recorded while sheltered, and each sheltered call overwrites the previous
        // home.
        if (!isSheltered(player.level(), player.blockPosition())) {
            return;
        }

        player.getPersistentData().putInt("NightWatcherHomeX", player.blockPosition().getX());
        player.getPersistentData().putInt("NightWatcherHomeY", player.blockPosition().getY());
        player.getPersistentData().putInt("NightWatcherHomeZ", player.blockPosition().getZ());
    }

    public static Optional<BlockPos> getHome(ServerPlayer player) {
        // Only the X key is checked, which relies on updatePlayerHome always writing all three
        // keys together.
        if (!player.getPersistentData().contains("NightWatcherHomeX")) {
            return Optional.empty();
        }

        return Optional.of(new BlockPos(
            player.getPersistentData().getInt("NightWatcherHomeX"),
            player.getPersistentData().getInt("NightWatcherHomeY"),
            player.getPersistentData().getInt("NightWatcherHomeZ")
        ));
    }

    public static boolean isAtHome(ServerPlayer player) {
        // Needs both closeness to the stored home and current shelter, e.g. an offset of (3,0,4)
        // gives distSqr 25 and passes, while (4,0,4) gives 32 and fails.
        return getHome(player)
            .filter(home -> home.distSqr(player.blockPosition()) <= HOME_RADIUS * HOME_RADIUS)
            .isPresent() && isSheltered(player.level(), player.blockPosition());
    }

    public static void ensureWatcher(ServerLevel level, ServerPlayer player) {
        if (player.isSpectator()) {
            return;
        }

        // A null here means another player in the watcher's own level holds it, so this player
        // gets no watcher on this call.
        NightWatcherEntity watcher = getOrCreateWatcher(level, player);
        if (watcher == null) {
            return;
        }
        // Runs before the flag check below because it sets or clears the scheduled-stalking flag
        // for the current day.
        updateNightPlan(level, player, watcher);

        if (!watcher.isScheduledStalking()) {
            maybeStartDayWatch(level, player, watcher);
            return;
        }

        long time = level.getDayTime() % 24000L;

        // On a stalking day outside the night window, the watcher is pulled in from afar rather
        // than placed near the player.
        if (!isStalkingTime(level)) {
            moveWatcherTowardPlayer(level, player, watcher, time);
            return;
        }

        // Once the day's stalk has started, the watcher is no longer relocated, so the stalk
        // itself is left alone.
        if (watcher.hasNaturalStalked(level.getDayTime() / 24000L)) {
            return;
        }

        // Relocation happens only outside the 45 to 75 block band, e.g. a watcher 60 blocks away
        // stays put, while one 80 or 40 blocks away is moved.
        if (watcher.distanceTo(player) > 75 || watcher.distanceTo(player) < 45) {
            findSpawnPosition(level, player).ifPresent(pos -> {
                watcher.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
                watcher.setTargetPlayerId(player.getUUID());
                watcher.setScheduledStalking(true);
                // Marking the day here makes the hasNaturalStalked check above stop any further
                // placement that night.
                watcher.markNaturalStalkStarted(level.getDayTime() / 24000L);
                watcher.resetStalkState();
                getHome(player).ifPresent(watcher::setRememberedHome);
            });
        }
    }

    // At most one daytime roll per day, only for players with low sanity.
    private static void maybeStartDayWatch(ServerLevel level, ServerPlayer player, NightWatcherEntity watcher) {
        // Rolls happen only outside the night window and only when sanity is 35 or lower.
        if (isStalkingTime(level) || TheNightWatcher.getSanity(player) > 35) {
            return;
        }

        long day = level.getDayTime() / 24000L;
        if (player.getPersistentData().getLong("NightWatcherDayWatchDay") == day) {
            return;
        }

        // The day is recorded before the roll, so a failed roll still uses up that day's chance;
        // nextInt(100) below 12 gives a 12 percent chance.
        player.getPersistentData().putLong("NightWatcherDayWatchDay", day);
        if (level.random.nextInt(100) >= 12) {
            return;
        }

        // If neither tree cover nor a hill spot is found, no watch starts, and the day is still
        // used up.
        findPeekSpot(level, player, 50, 70).ifPresent(pos -> {
            watcher.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
            watcher.beginDayWatch(player);
        });
    }

    public static BlockPos findFarAwaySpot(ServerLevel level, ServerPlayer player, int distance) {
        // Picks a random point on a circle of the given radius, e.g. distance 1000 at angle 0
        // gives an offset of (1000, 0, 0).
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        BlockPos rough = player.blockPosition().offset(
            (int) Math.round(Math.cos(angle) * distance),
            0,
            (int) Math.round(Math.sin(angle) * distance)
        );

        // Far spots are likely unloaded, so skip the surface lookup.
        if (distance > 512) {
            return new BlockPos(rough.getX(), player.getBlockY(), rough.getZ());
        }

        BlockPos surface = findSurfaceGround(level, rough);
        // When the surface lookup fails, the fallback is due east at the player's own Y, not a
        // surface position.
        return surface == null ? player.blockPosition().offset(distance, 0, 0) : surface;
    }

    private static NightWatcherEntity getOrCreateWatcher(ServerLevel level, ServerPlayer player) {
        Optional<NightWatcherEntity> existing = findServerWatcher(player);
        // A watcher already in the player's level is reused as is.
        if (existing.isPresent() && existing.get().level() == level) {
            return existing.get();
        }
        // A watcher in another level stays there while its target player is also in that level;
        // otherwise it is discarded and a new one is spawned in this level.
        if (existing.isPresent() && existing.get().level().getPlayerByUUID(existing.get().getTargetPlayerId()) != null) {
            return null;
        }

        existing.ifPresent(Entity::discard);

        NightWatcherEntity watcher = TheNightWatcher.NIGHT_WATCHER.get().create(level);
        if (watcher == null) {
            throw new IllegalStateException("Could not create The Night Watcher.");
        }

        // New watchers start 10000 blocks away at the player's height, so they are not placed near
        // the player until the schedule brings them in.
        BlockPos far = findFarAwaySpot(level, player, 10000);
        watcher.moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        watcher.setTargetPlayerId(player.getUUID());
        level.addFreshEntity(watcher);
        cachedWatcherId = watcher.getUUID();
        return watcher;
    }

    // Keeps a single watcher on the server, discarding any duplicates.
    private static Optional<NightWatcherEntity> findServerWatcher(ServerPlayer player) {
        // Fast path: look up the cached UUID in every level, and clear the cache if no living
        // watcher with that id turns up.
        if (cachedWatcherId != null) {
            for (ServerLevel level : player.server.getAllLevels()) {
                Entity entity = level.getEntity(cachedWatcherId);
                if (entity instanceof NightWatcherEntity watcher && watcher.isAlive()) {
                    return Optional.of(watcher);
                }
            }
            cachedWatcherId = null;
        }

        List<NightWatcherEntity> watchers = new ArrayList<>();
        // Slow path scans each level's whole world box for living watchers, which is why the cache
        // is refreshed afterwards.
        for (ServerLevel level : player.server.getAllLevels()) {
            watchers.addAll(level.getEntitiesOfClass(
                NightWatcherEntity.class,
                worldBounds(level),
                LivingEntity::isAlive
            ));
        }

        if (watchers.isEmpty()) {
            return Optional.empty();
        }

        // One in the player's level is kept if there is one, otherwise the first found.
        NightWatcherEntity kept = watchers.stream()
            .filter(watcher -> watcher.level() == player.level())
            .findFirst()
            .orElse(watchers.getFirst());

        for (NightWatcherEntity watcher : watchers) {
            if (watcher != kept) {
                watcher.discard();
            }
        }

        cachedWatcherId = kept.getUUID();
        return Optional.of(kept);
    }

    private static AABB worldBounds(ServerLevel level) {
        // Spans 30 million blocks each way horizontally and pads the build height by 16 at both
        // ends, so any entity in the level falls inside.
        return new AABB(
            -30_000_000.0,
            level.getMinBuildHeight() - 16.0,
            -30_000_000.0,
            30_000_000.0,
            level.getMaxBuildHeight() + 16.0,
            30_000_000.0
        );
    }

    private static void updateNightPlan(ServerLevel level, ServerPlayer player, NightWatcherEntity watcher) {
        // The day index changes at tick 0 of each cycle, which lies outside the 13000 to 23000
        // night window, so a whole night shares one plan.
        long day = level.getDayTime() / 24000L;

        if (watcher.getNightlyPlanDay() == day) {
            // On a day already planned, a natural stalk that has started and is no longer active
            // clears the schedule for the rest of the day.
            if (watcher.hasNaturalStalked(day) && !watcher.isActivelyStalking()) {
                watcher.setScheduledStalking(false);
                return;
            }

            watcher.setScheduledStalking(watcher.getNightlyWillStalk());
            return;
        }

        // A new day rolls a 25 percent stalk chance and clears the previous stalk state.
        boolean willStalk = level.random.nextInt(100) < 25;
        watcher.setNightlyPlan(day, willStalk);
        watcher.setScheduledStalking(willStalk);
        watcher.resetStalkState();

        if (!willStalk) {
            // On non-stalking days the watcher is sent 10000 blocks away.
            BlockPos far = findFarAwaySpot(level, player, 10000);
            watcher.moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        }
    }

    // Closes in from 15000 to 250 blocks as the day runs from tick 3000 to 13000.
    private static void moveWatcherTowardPlayer(ServerLevel level, ServerPlayer player, NightWatcherEntity watcher, long time) {
        // Worked example: time 8000 gives progress 0.5 and a distance of 15000 minus 7375, which
        // is 7625 blocks; times before 3000 give 15000, and times after 23000 give 250.
        double progress = Math.min(1.0, Math.max(0.0, (time - 3000.0) / 10000.0));
        int distance = (int) Math.round(15000.0 - progress * 14750.0);
        if (distance < 250) {
            return;
        }

        BlockPos spot = findFarAwaySpot(level, player, distance);
        watcher.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        // Re-targets the watcher to this player each time it is pulled closer.
        watcher.setTargetPlayerId(player.getUUID());
    }

    public static Optional<BlockPos> findTreeCover(ServerLevel level, ServerPlayer player, int minRange, int maxRange) {
        // Candidates are sampled behind the player's view direction so the watcher tends to appear
        // where the player is not looking.
        Vec3 look = player.getLookAngle().normalize();
        Vec3 behind = look.scale(-1.0);

        for (int attempt = 0; attempt < 32; attempt++) {
            // Distance falls in [minRange, maxRange), e.g. 50 to 69 for a 50 to 70 range, and the
            // Math.max keeps nextInt above zero when the two are equal.
            double distance = minRange + level.random.nextInt(Math.max(1, maxRange - minRange));
            // Sideways spread covers the larger of 36 and 80 percent of maxRange, e.g. plus or
            // minus 28 blocks for maxRange 70.
            double spread = (level.random.nextDouble() - 0.5) * Math.max(36.0, maxRange * 0.8);
            Vec3 right = new Vec3(-behind.z, 0.0, behind.x).normalize();
            Vec3 candidate = player.position().add(behind.scale(distance)).add(right.scale(spread));
            // The vertical part of the look vector does not matter, because findSurfaceGround uses
            // only X and Z.
            BlockPos ground = findSurfaceGround(level, BlockPos.containing(candidate));
            // Rejects ground at or inside minRange, since the sideways spread can pull a candidate
            // back toward the player.
            if (ground == null || player.blockPosition().distSqr(ground) <= minRange * minRange) {
                continue;
            }

            Optional<BlockPos> trunk = findTreeTrunk(level, ground);
            if (trunk.isPresent()) {
                Optional<BlockPos> peek = findPeekBesideCover(level, player, trunk.get());
                if (peek.isPresent()) {
                    return peek;
                }
            }
        }

        return Optional.empty();
    }

    public static void grantStalkedAdvancement(ServerPlayer player) {
        // Does nothing when the advancement is not loaded; otherwise it grants the "stalked"
        // criterion.
        AdvancementHolder advancement = player.server.getAdvancements().get(TheNightWatcher.id("first_stalk"));
        if (advancement != null) {
            player.getAdvancements().award(advancement, "stalked");
        }
    }

    public static ServerPlayer findTarget(ServerLevel level, UUID id) {
        if (id != null) {
            // The UUID is resolved through the server player list, so a target in another level is
            // still returned.
            ServerPlayer byId = level.getServer().getPlayerList().getPlayer(id);
            if (byId != null) {
                return byId;
            }
        }

        // Fallback target is the non-creative, non-spectator player in this level closest to the
        // world spawn, or null if there is none.
        List<ServerPlayer> players = level.players().stream()
            .filter(player -> !player.isCreative() && !player.isSpectator())
            .sorted(Comparator.comparingDouble(player -> player.distanceToSqr(Vec3.atCenterOf(level.getSharedSpawnPos()))))
            .toList();

        return players.isEmpty() ? null : players.getFirst();
    }

    public static Optional<BlockPos> findWindowWatchingSpot(ServerLevel level, ServerPlayer player) {
        return findWindowWatchingSpot(level, player, false);
    }

    public static Optional<BlockPos> findWindowWatchingSpot(ServerLevel level, ServerPlayer player, boolean forced) {
        Optional<BlockPos> home = getHome(player);
        // Without force, nextInt(100) > 7 rejects 92 of 100 rolls, leaving an 8 percent chance.
        if (home.isEmpty() || !isAtHome(player) || (!forced && level.random.nextInt(100) > 7)) {
            return Optional.empty();
        }

        BlockPos center = home.get();
        // Scans a 15 by 4 by 15 box around home and returns the first match, not the nearest.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-7, -1, -7), center.offset(7, 2, 7))) {
            BlockState state = level.getBlockState(pos);
            // Needs two air blocks stacked to fit the watcher.
            if (!state.isAir() || !level.getBlockState(pos.above()).isAir()) {
                continue;
            }

            if (!level.canSeeSky(pos) || !touchesTransparentWall(level, pos, center)) {
                continue;
            }

            // immutable is needed because betweenClosed reuses one mutable position for every
            // step.
            return Optional.of(pos.immutable());
        }

        return Optional.empty();
    }

    public static Optional<BlockPos> findPeekSpot(ServerLevel level, ServerPlayer player, int minRange, int maxRange) {
        // Tree cover is tried first, and a hill peek is searched only when all tree attempts fail.
        return findTreeCover(level, player, minRange, maxRange)
            .or(() -> findHillPeek(level, player, minRange, maxRange));
    }

    public static Optional<BlockPos> findSideStepBehindCover(ServerLevel level, ServerPlayer player, BlockPos current) {
        Vec3 toPlayer = player.position().subtract(Vec3.atCenterOf(current)).normalize();
        // Horizontal perpendicular to the line toward the player; the coin flip picks left or
        // right.
        Vec3 side = new Vec3(-toPlayer.z, 0.0, toPlayer.x).normalize();
        if (level.random.nextBoolean()) {
            side = side.scale(-1.0);
        }

        // Returns the nearest step from 2 to 5 blocks sideways whose ground has cover overhead.
        for (int distance = 2; distance <= 5; distance++) {
            BlockPos candidate = findSurfaceGround(level, BlockPos.containing(Vec3.atCenterOf(current).add(side.scale(distance))));
            if (candidate != null && hasTreeCover(level, candidate)) {
                return Optional.of(candidate);
            }
        }

        return Optional.empty();
    }

    public static Optional<BlockPos> findPeekBesideCover(ServerLevel level, ServerPlayer player, BlockPos cover) {
        Vec3 toPlayer = player.position().subtract(Vec3.atCenterOf(cover)).normalize();
        Vec3 side = new Vec3(-toPlayer.z, 0.0, toPlayer.x).normalize();
        // Points slightly away from the player, so four offsets sit behind the cover and the last
        // two sit a little in front of it, off to either side.
        Vec3 behindCover = toPlayer.scale(-0.35);
        Vec3[] offsets = {
            behindCover.add(side.scale(0.75)),
            behindCover.add(side.scale(-0.75)),
            behindCover.add(side.scale(1.25)),
            behindCover.add(side.scale(-1.25)),
            toPlayer.scale(0.25).add(side.scale(0.95)),
            toPlayer.scale(0.25).add(side.scale(-0.95))
        };

        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (Vec3 offset : offsets) {
            BlockPos candidate = findSurfaceGround(level, BlockPos.containing(Vec3.atCenterOf(cover).add(offset)));
            // distSqr above 6 drops ground more than about 2.4 blocks from the cover, counting
            // height, so a trunk block high above the ground can rule out every offset.
            if (candidate == null || candidate.distSqr(cover) > 6) {
                continue;
            }
            if (!hasClearBodySpace(level, candidate)) {
                continue;
            }

            double score = scorePeekCandidate(level, player, cover, candidate);
            // Strict comparison keeps the earlier offset on a tied score.
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        return best == null ? Optional.empty() : Optional.of(best);
    }

    public static Optional<BlockPos> refinePeekAroundNearestCover(ServerLevel level, ServerPlayer player, BlockPos current) {
        // Search radius 4 applies only to the block scan; the trunk search uses its own fixed box.
        Optional<BlockPos> cover = findNearbyCover(level, current, 4);
        if (cover.isEmpty()) {
            return Optional.empty();
        }

        return findPeekBesideCover(level, player, cover.get());
    }

    public static Optional<BlockPos> findNearbyCover(ServerLevel level, BlockPos around, int radius) {
        Optional<BlockPos> trunk = findTreeTrunk(level, around);
        if (trunk.isPresent()) {
            return trunk;
        }

        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Fallback keeps the nearest leaf or solid block that has a non-air block above it, within
        // a box reaching 3 blocks up.
        for (BlockPos check : BlockPos.betweenClosed(around.offset(-radius, 0, -radius), around.offset(radius, 3, radius))) {
            BlockState state = level.getBlockState(check);
            if (!(state.getBlock() instanceof LeavesBlock) && !state.isSolidRender(level, check)) {
                continue;
            }

            if (level.getBlockState(check.above()).isAir()) {
                continue;
            }

            double distance = check.distSqr(around);
            // Strict comparison keeps the first block found among equally near ones.
            if (distance < bestDistance) {
                best = check.immutable();
                bestDistance = distance;
            }
        }

        return Optional.ofNullable(best);
    }

    private static Optional<BlockPos> findSpawnPosition(ServerLevel level, ServerPlayer player) {
        // Fallback picks random directions all around the player at 50 to 70 blocks, since
        // nextInt(21) gives 0 to 20, over up to 24 attempts.
        return findTreeCover(level, player, 50, 70).or(() -> {
            for (int attempt = 0; attempt < 24; attempt++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0;
                double distance = 50 + level.random.nextInt(21);
                BlockPos candidate = findSurfaceGround(level, player.blockPosition().offset(
                    (int) Math.round(Math.cos(angle) * distance),
                    0,
                    (int) Math.round(Math.sin(angle) * distance)
                ));
                if (candidate != null) {
                    return Optional.of(candidate);
                }
            }
            return Optional.empty();
        });
    }

    public static BlockPos findSurfaceGround(ServerLevel level, BlockPos start) {
        // The heightmap gives the first Y above the highest motion-blocking block that is not
        // leaves, so pos is normally the air just above the ground.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, start.getX(), start.getZ());
        BlockPos pos = new BlockPos(start.getX(), y, start.getZ());

        // Null near the bottom of the world, or when pos or the block above it is not air, e.g.
        // leaves over the ground.
        if (y <= level.getMinBuildHeight() + 1
            || !level.getBlockState(pos).isAir()
            || !level.getBlockState(pos.above()).isAir()) {
            return null;
        }

        // Floors that are not solid-render, such as fluids or partial blocks, are rejected.
        if (!level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
            return null;
        }

        return pos;
    }

    private static Optional<BlockPos> findHillPeek(ServerLevel level, ServerPlayer player, int minRange, int maxRange) {
        Vec3 look = player.getLookAngle().normalize();
        Vec3 behind = look.scale(-1.0);

        for (int attempt = 0; attempt < 16; attempt++) {
            double distance = minRange + level.random.nextInt(Math.max(1, maxRange - minRange));
            // Sideways spread here is fixed at plus or minus 17 blocks.
            double spread = (level.random.nextDouble() - 0.5) * 34.0;
            Vec3 right = new Vec3(-behind.z, 0.0, behind.x).normalize();
            BlockPos candidate = findSurfaceGround(level, BlockPos.containing(player.position().add(behind.scale(distance)).add(right.scale(spread))));
            if (candidate == null) {
                continue;
            }

            int playerSurface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.getBlockX(), player.getBlockZ());
            // Accepted when the spot stands at least 2 blocks above the surface of the player's
            // column, or when terrain rises between the spot and the player.
            if (candidate.getY() >= playerSurface + 2 || hasRaisedGroundBetween(level, candidate, player.blockPosition())) {
                return Optional.of(candidate);
            }
        }

        return Optional.empty();
    }

    // Samples the terrain along the line between the two positions for a rise that could hide the watcher.
    private static boolean hasRaisedGroundBetween(ServerLevel level, BlockPos from, BlockPos to) {
        Vec3 start = Vec3.atCenterOf(from);
        Vec3 end = Vec3.atCenterOf(to);
        for (int i = 1; i < 7; i++) {
            // Six interior samples at sevenths of the way, excluding both ends.
            Vec3 sample = start.lerp(end, i / 7.0);
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(sample.x), (int) Math.floor(sample.z));
            // A sample counts when its column top is higher than the spot's Y and reaches within
            // half a block of the line's height there.
            if (surface > from.getY() && surface >= sample.y - 0.5) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasTreeCover(ServerLevel level, BlockPos pos) {
        // Any leaf or solid block from 1 to 5 blocks above, within 3 blocks sideways, counts, so a
        // solid roof passes as well.
        for (BlockPos check : BlockPos.betweenClosed(pos.offset(-3, 1, -3), pos.offset(3, 5, 3))) {
            BlockState state = level.getBlockState(check);
            if (state.getBlock() instanceof LeavesBlock || state.isSolidRender(level, check)) {
                return true;
            }
        }
        return false;
    }

    private static Optional<BlockPos> findTreeTrunk(ServerLevel level, BlockPos around) {
        // Returns the first pillar block found in iteration order, not the nearest one.
        for (BlockPos check : BlockPos.betweenClosed(around.offset(-4, -1, -4), around.offset(4, 5, 4))) {
            BlockState state = level.getBlockState(check);
            // Any RotatedPillarBlock counts as a trunk as long as leaves lie somewhere above it.
            if ((state.getBlock() instanceof RotatedPillarBlock) && hasLeavesAbove(level, check)) {
                return Optional.of(check.immutable());
            }
        }
        return Optional.empty();
    }

    private static boolean hasLeavesAbove(ServerLevel level, BlockPos trunk) {
        for (BlockPos check : BlockPos.betweenClosed(trunk.offset(-3, 1, -3), trunk.offset(3, 7, 3))) {
            if (level.getBlockState(check).getBlock() instanceof LeavesBlock) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasClearBodySpace(ServerLevel level, BlockPos pos) {
        // Three air blocks, enough room for the watcher's height.
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir() && level.getBlockState(pos.above(2)).isAir();
    }

    // Prefers spots visible to the player, partly behind the cover, around 30 blocks away.
    private static double scorePeekCandidate(ServerLevel level, ServerPlayer player, BlockPos cover, BlockPos candidate) {
        Vec3 playerEye = player.getEyePosition();
        // Eye heights are approximated from block centers: 1.2 above the candidate and 0.8 above
        // the cover.
        Vec3 watcherEye = Vec3.atCenterOf(candidate).add(0.0, 1.2, 0.0);
        Vec3 coverCenter = Vec3.atCenterOf(cover).add(0.0, 0.8, 0.0);

        boolean watcherVisible = level.clip(new ClipContext(
            playerEye,
            watcherEye,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        )).getType() == HitResult.Type.MISS;
        double lineDistance = distancePointToSegment(coverCenter, playerEye, watcherEye);
        // Peaks at 2.2 when the cover lies 0.7 blocks from the sight line, e.g. at 1.2 blocks away
        // the score is 1.0.
        double coverScore = 2.2 - Math.abs(lineDistance - 0.7) * 2.4;
        // Squared distance against 900, which is 30 squared, e.g. 60 blocks away gives distSqr
        // 3600 and a score of -3.
        double rangeScore = -Math.abs(player.blockPosition().distSqr(candidate) - 900.0) / 900.0;
        // The gap between +4 and -6 outweighs the other terms in most cases, so a visible
        // candidate usually beats a hidden one.
        double visibleScore = watcherVisible ? 4.0 : -6.0;

        return visibleScore + coverScore + rangeScore;
    }

    private static double distancePointToSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.lengthSqr();
        // A near-zero segment would divide by almost nothing, so the distance falls back to the
        // start point.
        if (lengthSqr < 0.0001) {
            return point.distanceTo(start);
        }

        double t = point.subtract(start).dot(segment) / lengthSqr;
        // Clamping t to [0, 1] measures to the segment rather than the infinite line.
        t = Math.max(0.0, Math.min(1.0, t));
        return point.distanceTo(start.add(segment.scale(t)));
    }

    private static boolean touchesTransparentWall(ServerLevel level, BlockPos pos, BlockPos home) {
        for (BlockPos neighbor : List.of(pos.north(), pos.south(), pos.east(), pos.west())) {
            // Checks only that a horizontal neighbor lying closer to home is not air; it does not
            // check what that block is.
            if (neighbor.distSqr(home) < pos.distSqr(home) && !level.getBlockState(neighbor).isAir()) {
                return true;
            }
        }
        return false;
    }

}
