// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.server.level;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Unlike the game, which posts LivingDeathEvent from die and waits for the client to respawn, this
 * stub posts no death event and at once restores health, clears effects and moves the player to
 * world spawn.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    public int permissionLevel = 4;
    private String lastActionBar = "";
    private int lastActionBarTick = -100;

    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }

    /**
     * Only PlayerTickEvent.Post is posted here; NeoForge also posts a Pre event each tick.
     */
    @Override
    public void tick() {
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            boolean repeated = message.toString().equals(lastActionBar) && tickCount - lastActionBarTick <= 1;
            lastActionBar = message.toString();
            lastActionBarTick = tickCount;
            if (repeated) {
                return;
            }
        }
        super.displayClientMessage(message, actionBar);
    }

    @Override
    public boolean addEffect(MobEffectInstance effect) {
        if (!hasEffect(effect.getEffect())) {
            Main.print("[effect] " + effect.getEffect() + " for " + effect.getDuration() / 20 + " s");
        }
        return super.addEffect(effect);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Main.print("[damage] " + amount + " (" + source.type() + ")");
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        server.getPlayerList().broadcastSystemMessage(Component.literal(source.deathMessage(getScoreboardName())), false);
        health = getMaxHealth();
        effects.clear();
        stopSleeping();
        BlockPos spawn = serverLevel().getSharedSpawnPos();
        moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
        Main.print("[respawn] " + getScoreboardName() + " respawns at spawn");
    }
}
