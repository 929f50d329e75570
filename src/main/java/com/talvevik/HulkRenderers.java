/*
 * Binds each custom entity type, and one block entity type, to the factory that builds its
 * renderer when the renderer registration event fires.
 */
package com.talvevik;

import com.talvevik.amadeus.AmadeusRegistry;
import com.talvevik.amadeus.client.AmadeusDroneRenderer;
import com.talvevik.amadeus.client.DecoyRenderer;
import com.talvevik.amadeus.client.KirbyRenderer;
import com.talvevik.redhulk.RossCall;
import com.talvevik.redhulk.client.RedBossRenderer;
import com.talvevik.redhulk.client.RossClient;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_6344;

/**
 * Subscribed on the mod bus for the client side only, as the annotation declares.
 */
@Mod.EventBusSubscriber(modid = "talvevik", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HulkRenderers {
    /**
     * Private constructor: the class holds only the static handler.
     */
    private HulkRenderers() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers renderers) {
        // Each type is fetched with get() from its registry holder at event time and paired with a
        // constructor reference used as the factory.
        renderers.registerEntityRenderer(Army.SOLDIER.get(), ArmyClient.SoldierRenderer::new);
        renderers.registerEntityRenderer(AmadeusRegistry.DRONE.get(), AmadeusDroneRenderer::new);
        renderers.registerEntityRenderer(AmadeusRegistry.KIRBY.get(), KirbyRenderer::new);
        renderers.registerEntityRenderer(AmadeusRegistry.DECOY.get(), DecoyRenderer::new);
        renderers.registerEntityRenderer(Army.TANK.get(), ArmyClient.TankRenderer::new);
        renderers.registerEntityRenderer(Army.SHELL.get(), ArmyClient.ShellRenderer::new);
        renderers.registerEntityRenderer(GammaWolf.TYPE.get(), GammaDogRenderer::new);
        // The seat entity gets a constructor reference from a class outside this mod rather than a
        // custom renderer.
        renderers.registerEntityRenderer(Containment.SEAT.get(), class_6344::new);
        renderers.registerEntityRenderer(RossCall.BOSS.get(), RedBossRenderer::new);
        renderers.registerEntityRenderer(RossCall.ROSS.get(), RossClient.RossRenderer::new);
        renderers.registerEntityRenderer(RossCall.HELICOPTER.get(), RossClient.HeliRenderer::new);
        // Block entities use their own registration method, separate from the entity renderers
        // above.
        renderers.registerBlockEntityRenderer(HulkLair.TROPHY_TYPE.get(), LairClient.Renderer::new);
    }
}
