// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.entity.item;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int age;
    private int pickupDelay;
    private boolean unlimitedLifetime;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        moveTo(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setUnlimitedLifetime() {
        unlimitedLifetime = true;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    /**
     * Items never merge with nearby stacks here, unlike the game.
     */
    @Override
    public void tick() {
        super.tick();
        if (!unlimitedLifetime && ++age >= 6000) {
            discard();
            return;
        }
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0D), Player::isAlive).stream().findFirst().ifPresent(player -> {
            ItemStack picked = item.copy();
            if (player.getInventory().add(item)) {
                discard();
                Main.print("[pickup] " + picked);
                NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this));
            }
        });
    }
}
