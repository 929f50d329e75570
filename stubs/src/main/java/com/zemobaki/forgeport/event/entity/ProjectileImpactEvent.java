// Stand-in for the forgeport event posted when a projectile hits something; the impact result says
// what the projectile does next.
package com.zemobaki.forgeport.event.entity;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_239;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    public enum ImpactResult { DEFAULT, SKIP_ENTITY, STOP_AT_CURRENT, STOP_AT_CURRENT_NO_DAMAGE }

    private final class_239 ray;
    private final class_1676 projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(class_1676 projectile, class_239 ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public class_239 getRayTraceResult() {
        return ray;
    }

    public class_1676 getProjectile() {
        return projectile;
    }

    public ImpactResult getImpactResult() {
        return isCanceled() ? ImpactResult.SKIP_ENTITY : result;
    }

    public void setImpactResult(ImpactResult value) {
        result = value == null ? ImpactResult.DEFAULT : value;
    }

    @Override
    public void setCanceled(boolean cancel) {
        super.setCanceled(cancel);
        if (cancel) {
            result = ImpactResult.SKIP_ENTITY;
        }
    }
}
