// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.level.block;

/**
 * Only the few blocks the mod touches, each built directly from collision, opacity and hardness
 * flags instead of Minecraft's block properties.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", false, false, 0.0F);
    public static final Block FIRE = new Block("fire", false, false, 0.0F);
    public static final Block BEDROCK = new Block("bedrock", true, true, -1.0F);
    public static final Block DIRT = new Block("dirt", true, true, 0.5F);
    public static final Block GRASS_BLOCK = new Block("grass_block", true, true, 0.6F);
    public static final Block OAK_PLANKS = new Block("oak_planks", true, true, 2.0F);
    public static final Block GLASS = new Block("glass", true, false, 0.3F);
    public static final Block OAK_LOG = new RotatedPillarBlock("oak_log");
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves");
    public static final Block RED_BED = new BedBlock("red_bed");
    public static final Block WHITE_CONCRETE = new Block("white_concrete", true, true, 1.8F);
    public static final Block BLACK_CONCRETE = new Block("black_concrete", true, true, 1.8F);
    public static final Block LIGHT_GRAY_CONCRETE = new Block("light_gray_concrete", true, true, 1.8F);
    public static final Block BARRIER = new Block("barrier", true, false, -1.0F);

    private Blocks() {
    }
}
