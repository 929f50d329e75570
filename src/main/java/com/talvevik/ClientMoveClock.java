/*
 * Client-side clocks that restart per level. game returns the level's game time but never lets it
 * fall within one level. now counts unpaused client ticks since the current level was first seen.
 * absent uses that count to report an entity id as gone only after 200 ticks unseen.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_638;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class ClientMoveClock {
	/**
	 * The level the tick count belongs to; when the current level differs, tick resets to 0.
	 */
	static Object level;
	static long tick;
	static Object gameLevel;
	static long gameMax;

	/**
	 * Game time that never decreases within the same level.
	 */
	public static long game() {
		class_638 level = class_310.method_1551().field_1687;
		if (level == null) {
			return 0L;
		}
		long time = level.method_8510();
		// A new level adopts its time as is, even if it is lower than the previous level's.
		if (level != gameLevel) {
			gameLevel = level;
			gameMax = time;
		} else if (time > gameMax) {
			gameMax = time;
		}
		return gameMax;
	}

	public static long local() {
		return now();
	}

	static long now() {
		class_638 level = class_310.method_1551().field_1687;
		if (level != ClientMoveClock.level) {
			ClientMoveClock.level = level;
			tick = 0L;
		}
		return tick;
	}

	static boolean absent(int id, Map<Integer, Long> seen) {
		class_638 level = class_310.method_1551().field_1687;
		if (level != null && level.method_8469(id) != null) {
			seen.remove(id);
			return false;
		}
		long now = now();
		// The first miss stamps the current tick, so an id first missed at tick 50 reads as absent
		// from tick 250; finding the entity again clears the stamp.
		return now - seen.computeIfAbsent(id, key -> now) >= 200L;
	}

	@SubscribeEvent
	public static void advance(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			now();
			// The count holds still with no level or while method_1493 is true.
			if (level != null && !class_310.method_1551().method_1493()) {
				tick++;
			}
		}
	}
}
