// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private Entity goalEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        stop();
        goal = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        stop();
        goalEntity = entity;
        this.speed = speed;
        return true;
    }

    public void stop() {
        goal = null;
        goalEntity = null;
    }

    /**
     * Moves in a straight line through blocks with no path search, unlike the game's navigation.
     */
    public void tick() {
        Vec3 to = goalEntity != null ? goalEntity.position() : goal;
        if (to == null) {
            return;
        }
        Vec3 way = to.subtract(mob.position());
        double left = way.length() - (goalEntity != null ? 1.5D : 0.0D);
        double step = speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (left <= step) {
            mob.setPos(mob.position().add(way.normalize().scale(Math.max(0.0D, left))));
            stop();
        } else {
            mob.setPos(mob.position().add(way.normalize().scale(step)));
        }
    }
}
