// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private int sleepTicks;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public Entity getEntity(UUID id) {
        return entities.stream().filter(entity -> entity.getUUID().equals(id)).findFirst().orElse(null);
    }

    /**
     * Always (0, 64, 0) here, whereas the game reads the world's stored spawn.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        Main.print("[weather] " + (thundering ? "thunderstorm" : raining ? "rain" : "clear"));
    }

    public void tick() {
        dayTime++;
        gameTime++;
        List<ServerPlayer> players = players();
        // Every player must be asleep here, whereas the game compares the sleeping share against
        // the playersSleepingPercentage rule.
        sleepTicks = !players.isEmpty() && players.stream().allMatch(LivingEntity::isSleeping) ? sleepTicks + 1 : 0;
        if (sleepTicks >= 100) {
            long morning = dayTime + 24000L;
            dayTime = NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(this, morning - morning % 24000L, dayTime)).getNewTime();
            players.forEach(LivingEntity::stopSleeping);
            Main.print("[sleep] The night's sleep is over; day time is now " + dayTime);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
