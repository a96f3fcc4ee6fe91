// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new Item(new Item.Properties()));
    /**
     * The iron axe is a plain item that only stacks to one, not the game's axe item.
     */
    public static final Item IRON_AXE = register("iron_axe", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(EquipmentSlot.CHEST, new Item.Properties()));
    public static final Item COOKED_BEEF = food("cooked_beef");
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop");
    public static final Item COOKED_CHICKEN = food("cooked_chicken");
    public static final Item COOKED_MUTTON = food("cooked_mutton");
    public static final Item COOKED_COD = food("cooked_cod");
    public static final Item COOKED_SALMON = food("cooked_salmon");
    public static final Item BREAD = food("bread");
    public static final Item BEEF = food("beef");
    public static final Item PORKCHOP = food("porkchop");
    public static final Item MUTTON = food("mutton");
    public static final Item CHICKEN = food("chicken");
    public static final Item COD = food("cod");
    public static final Item SALMON = food("salmon");
    public static final Item APPLE = food("apple");
    public static final Item CARROT = food("carrot");
    public static final Item BAKED_POTATO = food("baked_potato");
    public static final Item SWEET_BERRIES = food("sweet_berries");
    public static final Item GLOW_BERRIES = food("glow_berries");
    public static final Item POTATO = food("potato");
    public static final Item BEETROOT = food("beetroot");
    public static final Item MELON_SLICE = food("melon_slice");

    private Items() {
    }

    /**
     * Food items are plain items with no food properties here, unlike the game, where each of
     * these can be eaten.
     */
    private static Item food(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
    }
}
