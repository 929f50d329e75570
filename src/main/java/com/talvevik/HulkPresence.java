package com.talvevik;

import com.talvevik.abomination.Abomination;
import com.zemobaki.forgeport.common.Tags;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingChangeTargetEvent;
import com.zemobaki.forgeport.event.level.LevelEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1429;
import net.minecraft.class_1439;
import net.minecraft.class_1569;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3988;
import net.minecraft.class_4095;
import net.minecraft.class_4140;
import net.minecraft.class_4141;
import net.minecraft.class_5532;

/** An active Hulk scares nearby villagers and wild animals, makes weak hostile mobs flee
 *  while he is raging, and draws the attention of iron golems. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkPresence {

    static final double FEAR = 16, GOLEM = 24, DREAD = 14;
    static final int FLEE_TICKS = 60;

    /** Whom a frightened thing is running from, and until when. */
    record Fear(UUID from, long until) { }

    /** Mob id -> the Hulk it is afraid of. */
    static final Map<Integer, Fear> FLEEING = new HashMap<>();
    /** Villager id -> tick from which it may scream again. */
    static final Map<Integer, Long> SCREAMED = new HashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END
                || !(e.player instanceof class_3222 sp)) return;
        // Scans run on one tick in ten per player. Adding the entity id offsets players, so their
        // scans fall on different ticks.
        if ((sp.field_6012 + sp.method_5628()) % 10 != 0) return;
        if (!sp.method_5805() || sp.method_7325() || sp.method_7337()
                || !TalveVik.active(sp)) return;

        class_3218 world = sp.method_51469();
        long now = world.method_8510();
        // A rage of 95 or more, or World Breaker, is needed to frighten hostile mobs.
        boolean rage = HulkLife.rage(sp) >= 95 || WorldBreaker.active(sp);
        // When this condition holds, villagers and animals react only within 8 blocks instead of
        // 16.
        double range = sp.method_5715() ? FEAR * 0.5 : FEAR;

        int screams = 0; // cap screams per scan
        // The box grows by 24 blocks, wider than the fear range, so golems further out are found.
        // The other branches filter by the distance d.
        for (class_1308 mob : world.method_8390(class_1308.class,
                sp.method_5829().method_1014(FEAR + 8), class_1309::method_5805)) {
            double d = mob.method_5739(sp);

            // iron golems that can see the Hulk turn on him unless already fighting a player
            if (mob instanceof class_1439 angry) {
                // A golem already targeting this Hulk or another player is left alone.
                if (angry.method_5968() != sp
                        && !(angry.method_5968() instanceof class_1657)
                        && angry.method_6057(sp)) {
                    angry.method_5980(sp);
                    angry.method_29513(sp.method_5667());
                    angry.method_29509();
                }
                // Golems are never frightened, even within fear range.
                continue;
            }

            if (mob instanceof class_3988 villager) {
                if (d > range) continue;
                // villagers panic and, a few at a time, scream
                panic(villager, sp, now);
                // At most 3 screams per scan. Each villager then waits 70 ticks plus a random part
                // drawn with bound 50.
                if (screams < 3 && now >= SCREAMED.getOrDefault(villager.method_5628(), 0L)) {
                    SCREAMED.put(villager.method_5628(), now + 70 + villager.method_6051().method_43048(50));
                    world.method_43128(null, villager.method_23317(), villager.method_23320(),
                            villager.method_23321(), villager instanceof class_1646
                                    ? class_3417.field_15139 : class_3417.field_17749,
                            class_3419.field_15254, 1.1F, 1.35F + villager.method_6051().method_43057() * 0.25F);
                    screams++;
                }
            } else if (mob instanceof class_1429 animal) {
                // tamed animals stay; wild ones run
                if (d <= range && !(animal instanceof class_1321 t && t.method_6181()))
                    flee(animal, sp, now, 1.6);
            } else if (rage && mob instanceof class_1569 && d <= DREAD && weak(mob)) {
                // a raging Hulk sends weak hostile mobs running and drops their aggro on him
                if (mob.method_5968() == sp) mob.method_5980(null);
                flee(mob, sp, now, 1.35);
            }
        }
    }

    @SubscribeEvent
    public static void prune(TickEvent.ServerTickEvent e) {
        // Stale entries are pruned every 200 server ticks.
        if (e.phase != TickEvent.Phase.END
                || e.getServer().method_3780() % 200 != 0) return;
        long now = e.getServer().method_30002().method_8510();
        FLEEING.values().removeIf(f -> now > f.until());
        // An entry whose cooldown has passed acts like a missing one (default 0), so dropping it
        // 200 ticks later changes nothing.
        SCREAMED.values().removeIf(t -> now > t + 200);
    }

    /** Low-health, non-boss mobs other than the Abomination. */
    static boolean weak(class_1308 mob) {
        return mob.method_6063() <= 30.0f
                && !mob.method_5864().method_20210(Tags.EntityTypes.BOSSES)
                && !(mob instanceof Abomination);
    }

    static void panic(class_3988 villager, class_3222 from, long now) {
        class_4095 brain = villager.method_18868();
        // The memories are set only when the brain accepts them in this state, and they expire
        // after FLEE_TICKS.
        if (brain.method_18876(class_4140.field_18451, class_4141.field_18458))
            brain.method_24525(class_4140.field_18451, from.method_48923().method_48802(from), FLEE_TICKS);
        if (brain.method_18876(class_4140.field_18452, class_4141.field_18458))
            brain.method_24525(class_4140.field_18452, from, FLEE_TICKS);
        // villagers rely on their brain's panic; other merchants get the flee goal too
        if (!(villager instanceof class_1646)) flee(villager, from, now, 1.4);
        // The villager gets its fear entry even when only its brain makes it flee.
        FLEEING.put(villager.method_5628(), new Fear(from.method_5667(), now + FLEE_TICKS));
    }

    static void flee(class_1308 mob, class_1657 from, long now, double speed) {
        FLEEING.put(mob.method_5628(), new Fear(from.method_5667(), now + FLEE_TICKS));
        // add() is false when the mob is already in the set, so each mob gets the goal once. The
        // weak set drops mobs that are no longer referenced.
        if (mob instanceof class_1314 path && WITH_GOAL.add(mob))
            path.field_6201.method_6277(0, new Flee(path, speed));
    }

    static final Set<class_1308> WITH_GOAL =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** Frightened hostile mobs cannot target the player they fear. */
    @SubscribeEvent
    public static void target(LivingChangeTargetEvent e) {
        if (!(e.getNewTarget() instanceof class_1657 who)) return;
        Fear f = FLEEING.get(e.getEntity().method_5628());
        // Cancelling needs the same player, an unexpired fear and a hostile mob. Frightened
        // villagers and animals can still target.
        if (f != null && f.from().equals(who.method_5667())
                && e.getEntity().method_37908().method_8510() < f.until()
                && e.getEntity() instanceof class_1569) e.setCanceled(true);
    }

    /** Clears the fear maps when a server level unloads. */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload e) {
        // Clearing is global: unloading any server level empties the entries for mobs in every
        // level.
        if (!e.getLevel().method_8608()) {
            FLEEING.clear();
            SCREAMED.clear();
            WITH_GOAL.clear();
        }
    }

    /** Runs away from the feared Hulk while the fear lasts and he is alive and active. */
    static final class Flee extends class_1352 {
        final class_1314 mob;
        final double speed;

        Flee(class_1314 mob, double speed) {
            this.mob = mob;
            this.speed = speed;
            // Claiming these flags keeps other goals that need the same controls from running
            // while the mob flees.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18408));
        }

        class_1657 hulk() {
            Fear f = FLEEING.get(mob.method_5628());
            if (f == null || mob.method_37908().method_8510() > f.until()) return null;
            class_1657 who = mob.method_37908().method_18470(f.from());
            return who != null && who.method_5805() && TalveVik.active(who) ? who : null;
        }

        /**
         * Start and continue share one test, so the goal stops as soon as the fear expires or the
         * Hulk dies or is no longer active.
         */
        public boolean method_6264() { return hulk() != null; }
        public boolean method_6266() { return hulk() != null; }

        /**
         * The current target is dropped before the first path away is set.
         */
        public void method_6269() { mob.method_5980(null); away(); }
        /**
         * Repaths when the current path is done, or every 20 ticks to follow the Hulk's movement.
         */
        public void method_6268() { if (mob.method_5942().method_6357() || mob.field_6012 % 20 == 0) away(); }

        void away() {
            class_1657 who = hulk();
            if (who == null) return; // fear expired or the Hulk is gone
            // pick a spot away from the Hulk
            class_243 to = class_5532.method_31511(mob, 16, 7, who.method_19538());
            // No spot may be found; the mob then keeps its current path until the next retry.
            if (to != null) mob.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, speed);
        }
    }
}
