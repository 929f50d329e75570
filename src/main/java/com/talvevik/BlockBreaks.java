package com.talvevik;

import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.level.BlockEvent;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public final class BlockBreaks {
	private BlockBreaks() {}

	// returns -1 when the player may not break the block, 0 otherwise
	public static int check(class_1937 level, class_1934 mode, class_3222 player, class_2338 pos) {
		// The && binds tighter than ||, so the player check only applies when method_8387 is true.
		if (mode == class_1934.field_9219 || mode.method_8387() && !player.method_7294()) return -1;
		// lets other handlers cancel the break
		BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.method_8320(pos), player);
		// A cancelled event makes post return true, which maps to -1.
		return MinecraftForge.EVENT_BUS.post(event) ? -1 : 0;
	}
}
