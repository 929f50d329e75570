/*
 * Keeps the client level captured at the start of each client tick, at login and at player clone,
 * and clears it on logout. get returns that stored level, or the current one when nothing is
 * stored. Code calling get mid-tick therefore sees the level as it was at tick start.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_310;
import net.minecraft.class_638;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class ClientWorld {
	static class_638 home;

	private ClientWorld() {
	}

	public static class_638 get() {
		return home != null ? home : class_310.method_1551().field_1687;
	}

	/**
	 * HIGHEST priority refreshes the stored level before other handlers of the tick's START phase
	 * run.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			home = class_310.method_1551().field_1687;
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
		home = class_310.method_1551().field_1687;
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void clone(ClientPlayerNetworkEvent.Clone event) {
		home = class_310.method_1551().field_1687;
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		home = null;
	}
}
