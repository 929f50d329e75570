/*
 * Decides whether a living entity can bleed and refuses the bleeding effect to those that cannot.
 * has first rejects a fixed set of entity classes, then asks typeBleeds, which rejects types
 * carrying one entity tag or whose registry path contains a listed fragment. The per-type answer
 * is stored in a concurrent map, so each type is checked once and never re-evaluated.
 */
package com.talvevik;

import com.talvevik.abom.AbomEffects;
import com.zemobaki.forgeport.event.entity.living.MobEffectEvent;
import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1427;
import net.minecraft.class_1528;
import net.minecraft.class_1531;
import net.minecraft.class_1545;
import net.minecraft.class_1547;
import net.minecraft.class_1621;
import net.minecraft.class_1634;
import net.minecraft.class_2960;
import net.minecraft.class_3483;
import net.minecraft.class_7298;

// decides whether an entity can bleed
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Bleeds {
	private Bleeds() {}

	// registry path fragments that mark an entity type as bloodless
	private static final String[] BLOODLESS = {"golem", "robot", "drone", "mech", "construct",
		"automaton", "sentinel", "turret", "android", "machine", "skeleton", "bones", "ghost",
		"spirit", "wraith", "phantasm", "elemental", "slime", "statue", "armor_stand", "hologram",
		"decoy", "totem", "wisp"};

	/**
	 * Entries are never removed, so a type's answer lasts for the life of the game.
	 */
	private static final Map<class_1299<?>, Boolean> CACHE = new ConcurrentHashMap<>();

	// known bloodless classes first, then a cached per-type check
	public static boolean has(class_1309 entity) {
		if (entity instanceof class_1427 || entity instanceof class_1547 || entity instanceof class_1528
			|| entity instanceof class_1545 || entity instanceof class_1634 || entity instanceof class_1621
			|| entity instanceof class_7298 || entity instanceof class_1531)
			return false;
		// Only entities outside the listed classes reach the per-type check.
		return CACHE.computeIfAbsent(entity.method_5864(), Bleeds::typeBleeds);
	}

	// refuses the Bleeding effect on entities that cannot bleed
	@SubscribeEvent
	public static void applicable(MobEffectEvent.Applicable event) {
		// Only the bleeding effect is filtered; every other effect passes untouched.
		if (event.getEffectInstance().method_5579() != AbomEffects.BLEEDING.get()) return;
		if (!has(event.getEntity())) event.setResult(Event.Result.DENY);
	}

	static boolean typeBleeds(class_1299<?> type) {
		if (type.method_20210(class_3483.field_15507)) return false;
		class_2960 id = ForgeRegistries.ENTITY_TYPES.getKey(type);
		if (id == null) return true; // can't name it, so don't second-guess it
		String path = id.method_12832();
		// Plain substring match, so "wither_skeleton" contains "skeleton" and counts as bloodless.
		for (String token : BLOODLESS) if (path.contains(token)) return false;
		return true;
	}
}
