// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * In-memory world, unlike Minecraft's chunked levels: unplaced blocks are generated, placed ones
 * are kept in a map, entities sit in one list, and it always reports the server side.
 */
public class Level {
    private static final int LAND_RADIUS = 4096;
    private static final BlockState BED_FOOT = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST).setValue(BedBlock.PART, BedPart.FOOT);
    private static final BlockState BED_HEAD = BED_FOOT.setValue(BedBlock.PART, BedPart.HEAD);
    public final RandomSource random = new RandomSource();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final HolderLookup.Provider registryAccess = new HolderLookup.Provider() {
    };
    private int topY = 80;
    protected long dayTime;
    protected long gameTime;

    public boolean isClientSide() {
        return false;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public HolderLookup.Provider registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        return state != null ? state : generate(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Generated terrain: bedrock at -64, dirt, grass at 63, a plank house with a bed near the
     * origin, scattered oaks, and air from 4096 blocks out.
     */
    private BlockState generate(int x, int y, int z) {
        if (Math.abs(x) >= LAND_RADIUS || Math.abs(z) >= LAND_RADIUS || y < getMinBuildHeight()) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y < 64) {
            return (y == getMinBuildHeight() ? Blocks.BEDROCK : y == 63 ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState();
        }
        return x >= 3 && x <= 9 && z >= -3 && z <= 3 && y <= 67 ? house(x, y, z) : tree(x, y, z).defaultBlockState();
    }

    private BlockState house(int x, int y, int z) {
        boolean wall = x == 3 || x == 9 || z == -3 || z == 3;
        if (x == 9 && z == 0 && y == 65) {
            return Blocks.GLASS.defaultBlockState();
        }
        if (y == 67 || wall && !(x == 3 && z == 0 && y < 66)) {
            return Blocks.OAK_PLANKS.defaultBlockState();
        }
        if (y == 64 && z == -2 && (x == 7 || x == 8)) {
            return x == 8 ? BED_HEAD : BED_FOOT;
        }
        return Blocks.AIR.defaultBlockState();
    }

    private Block tree(int x, int y, int z) {
        int cellX = Math.floorDiv(x, 8);
        int cellZ = Math.floorDiv(z, 8);
        int hash = Long.hashCode(cellX * 341873128712L + cellZ * 132897987541L);
        hash ^= hash >>> 13;
        int trunkX = cellX * 8 + 2 + (hash & 3);
        int trunkZ = cellZ * 8 + 2 + (hash >> 2 & 3);
        if ((hash >> 4 & 1) == 0 || trunkX * trunkX + trunkZ * trunkZ <= 900) {
            return Blocks.AIR;
        }
        int dx = Math.abs(x - trunkX);
        int dz = Math.abs(z - trunkZ);
        int radius = y < 69 ? 2 : 1;
        if (dx == 0 && dz == 0 && y <= 69) {
            return Blocks.OAK_LOG;
        }
        return y >= 67 && y <= 70 && dx <= radius && dz <= radius ? Blocks.OAK_LEAVES : Blocks.AIR;
    }

    /**
     * Flags are ignored and it always succeeds, with no neighbour updates.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        placed.put(pos, state);
        topY = Math.max(topY, pos.getY() + 1);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    public Object getBlockEntity(BlockPos pos) {
        return null;
    }

    /**
     * Scans down from 80 or one above the highest placed block, unlike Minecraft's stored
     * heightmaps.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = topY; y > getMinBuildHeight(); y--) {
            BlockState below = getBlockState(new BlockPos(x, y - 1, z));
            if (below.isSolid() && !(type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && below.getBlock() instanceof LeavesBlock)) {
                return y;
            }
        }
        return getMinBuildHeight();
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /**
     * Ignores block light: 15 under open sky, 4 at night, 0 otherwise.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        long time = dayTime % 24000L;
        return !canSeeSky(pos) ? 0 : time >= 13000L && time <= 23000L ? 4 : 15;
    }

    /**
     * Samples about four points per block along the ray, skipping both ends, instead of
     * Minecraft's exact block walk.
     */
    public HitResult clip(ClipContext context) {
        Vec3 ray = context.to().subtract(context.from());
        int steps = (int) Math.ceil(ray.length() * 4.0D);
        for (int i = 1; i < steps; i++) {
            if (getBlockState(BlockPos.containing(context.from().add(ray.scale(i / (double) steps)))).isSolid()) {
                return new HitResult(HitResult.Type.BLOCK);
            }
        }
        return new HitResult(HitResult.Type.MISS);
    }

    public boolean addFreshEntity(Entity entity) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public Player getPlayerByUUID(UUID id) {
        return entities.stream().filter(entity -> entity instanceof Player && entity.getUUID().equals(id)).map(Player.class::cast).findFirst().orElse(null);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> entity.getBoundingBox().intersects(box) && filter.test(entity)).toList();
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Main.print("[sound] " + sound.getLocation());
    }
}
