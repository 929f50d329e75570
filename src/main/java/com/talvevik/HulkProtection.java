/*
 * Protects players through event handlers and a per-tick update. A shared immunity test runs at
 * the attack, hurt and damage stages of a hit, and cancels the hit at each stage, so a hit that
 * slips past one stage is still stopped at the next. Gunfire is recognised by the damage type id
 * or by the projectile entity's type id. The tick update keeps a transformed player's state reset
 * and refreshes a night vision effect that this class tracks as its own. Two weak maps keyed by
 * player hold the last ping time and that effect instance.
 */
package com.talvevik;

import com.talvevik.abom.AbomEffects;
import com.talvevik.redhulk.RedHulk;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.MobEffectEvent;
import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_8103;

/**
 * Protections of the Hulk form: gunfire and several tagged damage kinds are ignored, gamma-born
 * bodies are immune to radiation, falls and fire do nothing, hunger is kept up and night vision
 * is granted while transformed.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkProtection {
    /** Last gunfire ping time per player; pings are spaced at least 3 ticks apart. */
    private static final Map<class_1657, Long> PING = new WeakHashMap<>();

    /**
     * Any id outside talvevik whose path holds one of these fragments counts; "radiat" already
     * covers "irradiat". A null id never counts.
     */
    public static boolean radiation(class_2960 id) {
        if (id == null || id.method_12836().equals("talvevik")) {
            return false;
        }
        String path = id.method_12832();
        return path.contains("radiat") || path.contains("irradiat")
                || path.contains("radioactiv") || path.contains("contaminat");
    }

    /**
     * Namespaces treated as gun mods; a damage type or projectile entity from one of these counts
     * as gunfire by namespace alone.
     */
    static final Set<String> GUN_MODS = Set.of("tacz", "jeg", "crusty_chunks", "warium", "cgm", "pointblank", "superbwarfare", "scguns", "gunswithoutroses", "musketmod", "vic", "tac", "ballistix", "immersive_armaments");

    /** Gun damage is recognized by the damage type's mod or by words in its path. */
    public static boolean gunType(class_2960 id) {
        if (id == null) {
            return false;
        }
        String path = id.method_12832();
        // `&&` binds tighter than `||`, so the melee exclusion applies only to the namespace test:
        // "tacz:melee" is false, but "tacz:melee_bullet" and any namespace's "bullet_hit" are
        // true.
        return GUN_MODS.contains(id.method_12836()) && !path.contains("melee")
                || path.contains("bullet") || path.contains("gunshot") || path.contains("firearm");
    }

    /** Recognizes a gun projectile by its entity type id; living sources never count. */
    public static boolean gunEntity(class_2960 id, boolean mobSource) {
        if (id == null || mobSource || id.method_12836().equals("talvevik")) {
            return false;
        }
        String path = id.method_12832();
        // Outside the listed mods, "bullet" or "shell" in the path counts only for non-vanilla
        // ids, so "minecraft:x_bullet" is false while "othermod:x_shell" is true.
        return GUN_MODS.contains(id.method_12836())
                || !id.method_12836().equals("minecraft") && (path.contains("bullet") || path.contains("shell"));
    }

    /**
     * Resolves the damage type's registry id, or null when the type has no key; the checks below
     * treat null as not matching.
     */
    static class_2960 type(class_1282 source) {
        return source.method_48793().method_40230().map(class_5321::method_29177).orElse(null);
    }

    /**
     * Falls back to the direct entity only when it differs from the causing entity, so a hit where
     * the two match is never judged by entity type, and a living projectile is rejected by passing
     * true as mobSource.
     */
    public static boolean gun(class_1282 source) {
        if (gunType(type(source))) {
            return true;
        }
        class_1297 projectile = source.method_5526();
        return projectile != null && projectile != source.method_5529() && gunEntity(
                ForgeRegistries.ENTITY_TYPES.getKey(projectile.method_5864()),
                projectile instanceof class_1309);
    }

    /** Who carries the gamma body: the Hulk power holder or the Red Hulk. */
    public static boolean gammaBorn(class_1657 player) {
        return HulkLife.hasPower(player) || HulkPowers.active(player, RedHulk.POWER);
    }

    static boolean immune(class_1657 player, class_1282 source) {
        // Radiation is checked before the transformation test, so a gamma-born player who is not
        // transformed still ignores it, while the tagged kinds and gunfire are ignored only while
        // active.
        if (gammaBorn(player) && radiation(type(source))) {
            return true; // every gamma body is immune to radiation, always
        }
        return TalveVik.active(player) && (source.method_48789(class_8103.field_42246)
                || source.method_48789(class_8103.field_42252)
                || source.method_48789(class_8103.field_42250)
                || source.method_48789(class_8103.field_42249)
                || gun(source));
    }

    /**
     * Matches this mod's radiation effect and the sickness effect by identity, and any other
     * effect through the id fragment rules of radiation().
     */
    static boolean gammaEffect(class_1291 effect) {
        return effect == TalveVik.RADIATION.get() || effect == AbomEffects.SICKNESS.get()
                || radiation(ForgeRegistries.MOB_EFFECTS.getKey(effect));
    }

    /**
     * The night vision instance this class last applied per player; update() compares against it
     * by identity to tell its own effect from one granted elsewhere.
     */
    private static final Map<class_1657, class_1293> VISION = new WeakHashMap<>();

    /** Gamma-born bodies refuse every radiation effect before it lands. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void effect(MobEffectEvent.Applicable applicable) {
        if (applicable.getEntity() instanceof class_1657 player && gammaBorn(player)
                && gammaEffect(applicable.getEffectInstance().method_5579())) {
            applicable.setResult(Event.Result.DENY);
        }
    }

    /** Removes any radiation effect that is already active. */
    static void cleanse(class_1657 player) {
        List<class_1291> sick = null;
        // Matching effects are gathered first and removed afterwards, so the loop never removes
        // from the collection it is walking.
        for (class_1293 instance : player.method_6026()) {
            if (gammaEffect(instance.method_5579())) {
                if (sick == null) {
                    sick = new ArrayList<>();
                }
                sick.add(instance.method_5579());
            }
        }
        if (sick != null) {
            for (class_1291 effect : sick) {
                player.method_6016(effect);
            }
        }
    }

    /**
     * Only this earliest stage plays the deflect ping; hurt and damage cancel silently, so one
     * shot pings at most once.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (event.getEntity() instanceof class_1657 player && immune(player, event.getSource())) {
            deflect(player, event.getSource());
            event.setCanceled(true);
        }
    }

    /** Plays a quiet ping when gunfire glances off the transformed Hulk. */
    static void deflect(class_1657 player, class_1282 source) {
        if (player.method_37908().field_9236 || !TalveVik.active(player) || !gun(source)) {
            return;
        }
        // Uses level game time: a ping at tick 100 mutes hits at 101 and 102, and the next ping
        // can come at 103.
        long now = player.method_37908().method_8510();
        Long last = PING.get(player);
        if (last != null && now - last < 3L) {
            return; // a stitched full-auto burst is one sensation, not twenty
        }
        PING.put(player, now);
        // Sound plays at 60% of body height, volume 0.35, pitch randomised between 1.8 and 2.1.
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318() + player.method_17682() * 0.6,
                player.method_23321(), class_3417.field_14785, class_3419.field_15248,
                0.35F, 1.8F + player.method_6051().method_43057() * 0.3F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof class_1657 player && immune(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingDamageEvent event) {
        if (event.getEntity() instanceof class_1657 player && immune(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        // Besides cancelling, the multiplier and fall distance are zeroed so nothing accumulated
        // is carried into a later landing.
        if (event.getEntity() instanceof class_1657 player && TalveVik.active(player)) {
            event.setCanceled(true);
            event.setDamageMultiplier(0.0F);
            player.field_6017 = 0.0F;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            update(event.player);
        }
    }

    static void update(class_1657 player) {
        boolean active = player.method_5805() && TalveVik.active(player);
        // These resets run on both client and server so both sides agree while transformed.
        if (active) {
            player.method_5646();
            player.method_32317(0);
            player.field_6017 = 0.0F;
        }
        // Everything below changes effects or hunger and runs only on the server.
        if (player.method_37908().field_9236) {
            return;
        }
        // Uses the player's own tick counter, so cleansing runs on every tenth tick and needs no
        // transformation.
        if (player.field_6012 % 10 == 0 && gammaBorn(player)) {
            cleanse(player);
        }
        // Food level is raised back to 18 whenever it drops below, never lowered.
        if (active && player.method_7344().method_7586() < 18) {
            player.method_7344().method_7580(18);
        }
        class_1293 live = player.method_6112(class_1294.field_5925);
        class_1293 ours = VISION.get(player);
        // The effect counts as ours only if it is the very instance stored and still has the exact
        // amplifier, flags and duration range of the one applied below.
        boolean owned = live != null && live == ours && live.method_5584() > 0
                && live.method_5584() <= 240 && live.method_5578() == 0
                && live.method_5591() && !live.method_5581();
        // Leaving the form removes only our own night vision and always forgets the stored
        // instance.
        if (!active) {
            if (owned) {
                player.method_6016(class_1294.field_5925);
            }
            VISION.remove(player);
            return;
        }
        // Our effect is reapplied once its duration drops below 220: applied at 240, it is renewed
        // about 21 ticks later, so it never runs out while active.
        if (live != null && (!owned || live.method_5584() >= 220)) {
            // Night vision from elsewhere is left alone; ours is only renewed once it runs low
            if (!owned) {
                VISION.remove(player);
            }
            return;
        }
        // Applied when there is no night vision or ours is running low: 240 ticks, amplifier 0,
        // with the ambient flag set and the other two flags unset.
        player.method_6092(new class_1293(class_1294.field_5925, 240, 0, true, false, false));
        // Stores the instance as the player now holds it, not the one just built, so the identity
        // check in the next update matches.
        VISION.put(player, player.method_6112(class_1294.field_5925));
    }
}
