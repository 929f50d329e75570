/*
 * Builds a large boss mob with a timed move set and its registrations: entity type, spawn egg,
 * sounds, attributes and a boss bar. On the server, method_5958 picks roar, leap or pound from
 * cooldowns, range and stuck checks, while method_5773 ages the current move and runs actionTick,
 * which fires hits, the pound and the leap on fixed ticks and then chains combo attacks through
 * followUp. The boss's own damage goes through blow, which sets blowFloor so the Blows handler can
 * raise the final amount. Health thresholds raise stage, which scales damage, speed and cooldowns
 * and is saved as "Rage". Status bytes repeat each move on clients, which ease animation values in
 * animateTick.
 */
package com.talvevik.abomination;

import com.talvevik.TalveVik;
import com.talvevik.abom.AbomBoss;
import com.talvevik.abom.AbomMoves;
import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.common.ForgeSpawnEggItem;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.entity.EntityAttributeCreationEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7706;
import net.minecraft.class_8103;

public class Abomination extends class_1588 {
    /**
     * Deferred registers in the "talvevik" namespace; nothing here exists in the game until
     * register(bus) attaches these registers to the bus.
     */
    static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    /**
     * The spawn egg and the attribute listener in register reach this type only through the
     * holder, so TYPE.get() must not run before entity registration has fired.
     */
    public static final RegistryObject<class_1299<Abomination>> TYPE = ENTITIES.register("abomination",
            () -> class_1299.class_1300.method_5903(Abomination::new, class_1311.field_6302)
                    .method_17687(2.0f, 3.7f).method_27299(10).method_19947()
                    .method_5905("talvevik:abomination"));
    public static final RegistryObject<class_1792> EGG = ITEMS.register("abomination_spawn_egg",
            () -> new ForgeSpawnEggItem(TYPE, 0x5D6B4A, 0x2E2622,
                    new class_1792.class_1793()));

    static final DeferredRegister<class_3414> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");
    /**
     * Each sound constant below registers one sound event whose location is the given id in the
     * "talvevik" namespace.
     */
    static RegistryObject<class_3414> sound(String id) {
        return SOUNDS.register(id, () -> class_3414.method_47908(new class_2960("talvevik", id)));
    }
    static final RegistryObject<class_3414> PUNCH = sound("abomination_punch");
    static final RegistryObject<class_3414> HEAVY_HIT = sound("abomination_heavy_hit");
    static final RegistryObject<class_3414> KICK_HIT = sound("abomination_kick");
    static final RegistryObject<class_3414> SLAM = sound("abomination_slam");
    static final RegistryObject<class_3414> LAND = sound("abomination_land");
    static final RegistryObject<class_3414> WHOOSH = sound("abomination_whoosh");
    static final RegistryObject<class_3414> STEP = sound("abomination_step");
    static final RegistryObject<class_3414> HURT = sound("abomination_hurt");
    static final RegistryObject<class_3414> DEATH = sound("abomination_death");
    static final RegistryObject<class_3414> THEME = sound("abomination_theme");
    static final RegistryObject<class_3414> GROUND = sound("abomination_pound");
    static final RegistryObject<class_3414> QUAKE = sound("abomination_quake");
    static final RegistryObject<class_3414> RAGE_BLAST = sound("abomination_rage");
    static final RegistryObject<class_3414> DEBRIS = sound("abomination_debris");
    static final RegistryObject<class_3414> SHIELD_BREAK = sound("abomination_shield");
    static final RegistryObject<class_3414> GROWL = sound("abomination_growl");

    /**
     * Move ids are indexes into DURATION and HIT and offsets added to EVENT_ACTION, so their order
     * is fixed. Ids below ROAR are the five combo attacks that followUp draws from.
     */
    public static final int NONE = -1;
    public static final int HOOK_RIGHT = 0;
    public static final int HOOK_LEFT = 1;
    public static final int SMASH = 2;
    public static final int UPPERCUT = 3;
    public static final int KICK = 4;
    public static final int ROAR = 5;
    public static final int LEAP = 6;
    public static final int POUND = 7;
    /**
     * DURATION gives each move's length in ticks. HIT gives the tick its strike lands, or -1 for
     * ROAR and LEAP, which never reach strike(). For example, SMASH plays its whoosh at tick 9,
     * hits at tick 12 and ends at 22.
     */
    public static final int[] DURATION = {16, 16, 22, 18, 18, 44, 80, 32};
    static final int[] HIT = {8, 8, 12, 9, 9, -1, -1, 18};
    /**
     * LEAP_LAUNCH is the leap tick on which the jump velocity is applied. Before that tick the
     * boss stays rooted and keeps turning toward its target.
     */
    public static final int LEAP_LAUNCH = 10;
    /**
     * EVENT_ACTION plus a move id (100 to 107) starts that move on clients. Values 120 to 123
     * replay the landing, pound, hit and rage effects through method_5711.
     */
    static final byte EVENT_ACTION = 100;
    static final byte EVENT_LAND = 120;
    static final byte EVENT_POUND = 121;
    static final byte EVENT_HIT = 122;
    static final byte EVENT_RAGE = 123;

    /**
     * RUNNING feeds the client run blend. RAGE mirrors stage and is written only by fury().
     */
    static final class_2940<Boolean> RUNNING =
            class_2945.method_12791(Abomination.class, class_2943.field_13323);
    static final class_2940<Integer> RAGE =
            class_2945.method_12791(Abomination.class, class_2943.field_13327);

    /**
     * Fixed modifier ids let the sprint and fury speed modifiers be looked up and removed by id,
     * so each is applied at most once.
     */
    static final UUID SPRINT = UUID.fromString("7b2f8c0e-4a51-4c3e-9e0d-ab0b1a7a0001");
    static final UUID FURY = UUID.fromString("7b2f8c0e-4a51-4c3e-9e0d-ab0b1a7a0002");

    /**
     * Base stats used by attributes() and written again by stats() after loading.
     */
    static final double HEALTH = 600;
    static final double ARMOR = 12;
    static final double TOUGHNESS = 6;
    static final double ATTACK = 16;
    /**
     * PIERCE sets the damage floor as a fraction of each blow, so 16 damage gives a floor of 4.
     * HIT_CAP caps damage taken per hit as a fraction of max health: 600 × 0.05 = 30.
     */
    static final float PIERCE = 0.25f;
    static final float MOVE_DAMAGE = 0.7f;
    static final float HIT_CAP = 0.05f;
    /**
     * Stage tables are indexed by stage 0 to 2. rageCheck reads only STAGE_AT[1] and STAGE_AT[2]:
     * stage 1 starts at 360 of 600 health and stage 2 at 180.
     */
    static final float[] STAGE_AT = {1.0f, 0.6f, 0.3f};
    static final float[] STAGE_DAMAGE = {1.0f, 1.1f, 1.2f};
    static final float[] STAGE_SPEED = {0.0f, 0.12f, 0.25f};
    static final int[] POUND_COOLDOWN = {400, 300, 200};
    static final int[] LEAP_COOLDOWN = {220, 160, 120};
    /**
     * The shockwave ring starts at radius 1.5 and grows 0.55 per tick. At waveAge 22 the radius is
     * 13.6 and still hits; at 23 it is 14.15, which exceeds WAVE_REACH and ends the wave.
     */
    public static final float WAVE_START = 1.5f;
    public static final float WAVE_SPEED = 0.55f;
    public static final float WAVE_REACH = 14.0f;

    /**
     * action is the current move id or NONE, and actionAge is ticks since it started. lastAttack
     * keeps followUp from repeating the previous combo move.
     */
    public int action = NONE;
    public int actionAge;
    int lastAttack = NONE;
    /**
     * Cooldowns are ticks counted down in method_5958. Leap starts at 100 and pound at 200, so
     * neither can open a fight.
     */
    int roarCooldown;
    int leapCooldown = 100;
    int poundCooldown = 200;
    /**
     * combo counts follow-up attacks still allowed; it is only decremented here. stuck grows in
     * steps of 20 while the target is unreachable. lastHurt is the tick of the last damage that
     * landed, used for the regeneration delay.
     */
    int combo;
    int stage;
    int stuck;
    int lastHurt;
    /**
     * actionTarget is captured when a move starts. actionTick falls back to the current target
     * once it dies or is null.
     */
    class_1309 actionTarget;
    /**
     * leapAirborne is set only after the leap has actually left the ground. This stops the launch
     * tick, still on the ground, from counting as a landing.
     */
    boolean leapAirborne;
    /**
     * enraging makes the next ROAR fire rageBlast at its tick 10.
     */
    boolean enraging;
    // Minimum damage the current blow must deal; applied by Blows.pierce.
    float blowFloor;
    /**
     * waveAge is -1 while no wave runs. waveHit holds entity ids already hit by the current pound,
     * including those hit by the initial blast, so each victim is struck once per pound.
     */
    int waveAge = -1;
    class_243 waveCenter = class_243.field_1353;
    final Set<Integer> waveHit = new HashSet<>();

    /**
     * Client animation blends, each eased toward a target every tick. The O copies hold the
     * previous tick's value; animateTick sets them first.
     */
    public float run;
    public float runO;
    public float move;
    public float moveO;
    public float air;
    public float airO;
    public float combat;
    public float combatO;
    public float phase;
    public float phaseO;
    public float turn;
    public float turnO;
    public float rise;
    public float riseO;
    /**
     * landAge counts from 0 to 16 after a landing and is -1 otherwise. landStrength ranges from
     * 0.35 to 1.
     */
    public int landAge = -1;
    public int airTicks;
    public float landStrength;
    /**
     * Previous position and body yaw, used to measure per-tick motion. seeded is false until the
     * first animateTick fills them, so the first tick sees no jump.
     */
    double lastX;
    double lastY;
    double lastZ;
    float lastYaw;
    boolean wasOnGround = true;
    boolean seeded;
    /**
     * Boss bar whose progress is set from the health ratio every server tick. Players are added
     * and removed as tracking starts and stops.
     */
    final class_3213 bar = new class_3213(class_2561.method_43471("boss.talvevik.abomination"),
            class_1259.class_1260.field_5785, class_1259.class_1261.field_5791);

    static {
        // Hands AbomMoves a damage scale for move damage. An Abomination attacker gets
        // STAGE_DAMAGE × 0.7 (stage 2: 1.2 × 0.7 = 0.84); any other attacker gets 1.0.
        AbomMoves.bossDamage = attacker -> attacker instanceof Abomination beast
                ? STAGE_DAMAGE[beast.stage] * MOVE_DAMAGE : 1.0f;
    }

    /**
     * Must be given the bus that fires registration and these two events. The attribute listener
     * reads TYPE, and the tab listener adds the egg to one tab only.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        SOUNDS.register(bus);
        bus.addListener((EntityAttributeCreationEvent event) ->
                event.put(TYPE.get(), attributes().method_26866()));
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == class_7706.field_40205) event.method_45421(EGG.get());
        });
    }

    /**
     * The four stats named as constants are also reapplied by stats(). The values 2, 0.3, 1 and 48
     * are set only here.
     */
    static class_5132.class_5133 attributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, HEALTH)
                .method_26868(class_5134.field_23724, ARMOR)
                .method_26868(class_5134.field_23725, TOUGHNESS)
                .method_26868(class_5134.field_23721, ATTACK)
                .method_26868(class_5134.field_23722, 2)
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23718, 1)
                .method_26868(class_5134.field_23717, 48);
    }

    public Abomination(class_1299<? extends Abomination> type, class_1937 world) {
        super(type, world);
        method_49477(1.5f);
        field_6194 = 200;
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        field_6011.method_12784(RUNNING, false);
        field_6011.method_12784(RAGE, 0);
    }

    public boolean running() {
        return field_6011.method_12789(RUNNING);
    }

    public int rage() {
        return field_6011.method_12789(RAGE);
    }

    public boolean busy() {
        return action != NONE;
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new class_1366(this, 1, true) {
            @Override
            public boolean method_6264() {
                return !busy() && super.method_6264();
            }

            @Override
            public boolean method_6266() {
                return action < ROAR && super.method_6266();
            }
        });
        field_6201.method_6277(6, new class_1394(this, 0.7));
        field_6201.method_6277(7, new class_1361(this, class_1657.class, 16));
        field_6201.method_6277(8, new class_1376(this));
        // The priority-1 goal may only start when method_6065() is a player or there is no living
        // target. Hits from non-players therefore don't pull the boss off a live target.
        field_6185.method_6277(1, new class_1399(this) {
            @Override
            public boolean method_6264() {
                return super.method_6264() && (method_6065() instanceof class_1657
                        || method_5968() == null || !method_5968().method_5805());
            }
        });
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    /**
     * Resets per-move state and broadcasts EVENT_ACTION + move so clients set the same action with
     * age 0. move must be 0 to 7: the client accepts only that range, and DURATION is indexed by
     * it. For example, POUND sends byte 107.
     */
    public void start(int move, class_1309 target) {
        action = move;
        actionAge = 0;
        actionTarget = target;
        leapAirborne = false;
        method_37908().method_8421(this, (byte) (EVENT_ACTION + move));
        switch (move) {
            case ROAR -> method_5783(TalveVik.ROAR.get(), 3.0f, 0.92f);
            case LEAP -> {
                // The leap's start sound comes from the sound group of the block the boss stands
                // on, played louder and lower.
                class_2498 type = method_25936().method_26231();
                method_5783(type.method_10594(), type.method_10597() * 1.2f, type.method_10599() * 0.6f);
            }
            default -> {
            }
        }
    }

    @Override
    public void method_5711(byte id) {
        if (id >= EVENT_ACTION && id <= EVENT_ACTION + 7) {
            action = id - EVENT_ACTION;
            actionAge = 0;
        } else if (id == EVENT_LAND) {
            landAge = 0;
            landStrength = 1.0f;
            if (action == LEAP) action = NONE;
            AbominationShock.impact(this, method_19538(), 0.75f, false);
        } else if (id == EVENT_POUND) {
            AbominationShock.impact(this, poundCenter(), 1.0f, true);
        } else if (id == EVENT_HIT) {
            AbominationShock.hit(this, action);
        } else if (id == EVENT_RAGE) {
            AbominationShock.rage(this);
        } else super.method_5711(id);
    }

    public boolean method_6121(class_1297 target) {
        // Refuses while a move runs or when the target isn't living. Otherwise AbomBoss.melee
        // handles the attack, and the call reports success.
        if (busy() || !(target instanceof class_1309 living)) return false;
        AbomBoss.melee(this, living);
        return true;
    }

    /**
     * Public entry that deals damage through blow, so the PIERCE floor and shield handling apply.
     */
    public boolean strike(class_1309 target, float amount) {
        return blow(target, amount);
    }

    /**
     * Runs on the server when a move times out. A finished combo attack chains only if combo
     * remains and the target is alive and within half both widths plus 2.8. For widths 2.0 and 0.6
     * that limit is 4.1, compared as a square; beyond it, combo resets. The draw loop ends because
     * only one of five ids is excluded.
     */
    void followUp(int finished) {
        class_1309 target = method_5968();
        if (finished < ROAR && combo > 0 && target != null && target.method_5805()) {
            double limit = (method_17681() * 0.5 + target.method_17681() * 0.5 + 2.8);
            if (method_5858(target) > limit * limit) {
                combo = 0;
                return;
            }
            combo--;
            int next;
            do next = field_5974.method_43048(5);
            while (next == lastAttack);
            lastAttack = next;
            start(next, target);
        } else combo = 0;
    }

    @Override
    public void method_5773() {
        // Order matters here. actionTick runs before the age increment, so it sees ages 0 to
        // DURATION-1. A timed-out move ends and may chain in the same tick. The wave and the rage
        // check follow, and clients only animate.
        super.method_5773();
        if (!method_37908().field_9236) bar.method_5408(method_6032() / method_6063());
        if (!method_37908().field_9236) AbomBoss.tick(this, stage, action != NONE);
        if (!method_37908().field_9236 && action != NONE) actionTick(method_5968());
        if (action != NONE && ++actionAge >= DURATION[action]) {
            int done = action;
            action = NONE;
            if (!method_37908().field_9236) followUp(done);
        }
        if (!method_37908().field_9236 && waveAge >= 0) waveTick();
        if (!method_37908().field_9236 && method_5805()) rageCheck();
        if (method_37908().field_9236) animateTick();
    }

    @Override
    protected void method_5958() {
        super.method_5958();
        if (roarCooldown > 0) roarCooldown--;
        if (leapCooldown > 0) leapCooldown--;
        if (poundCooldown > 0) poundCooldown--;
        class_1309 target = method_5968();
        double range = target == null ? 0 : method_5739(target);
        if (field_6012 - lastHurt > 200 && field_6012 % 20 == 0 && method_6032() < method_6063())
            method_6025(target == null ? 30 : 2);
        // Every 20 ticks a path to the target is tested. The boss counts as walled off if the
        // target is more than 2.5 higher or no path fully reaches it. Three failed checks within
        // range 28 give stuck 60, which allows the escape leap below.
        if (target != null && field_6012 % 20 == 0) {
            class_11 route = method_5942().method_6349(target, 1);
            boolean walled = target.method_23318() - method_23318() > 2.5
                    || route == null || !route.method_21655();
            stuck = walled && range < 28 ? stuck + 20 : 0;
        }
        // At most one move starts per tick, tried in this order: roar when the target is over 5
        // away; the stuck leap, with only a 60-tick cooldown; a random leap (1 in 15 per tick,
        // range 9 to 24, line of sight); a random pound (1 in 8, range 4 to 15, both on ground).
        if (action == NONE && target != null && target.method_5805() && AbomBoss.free(this)) {
            if (roarCooldown == 0 && range > 5) {
                roarCooldown = 600;
                start(ROAR, target);
            } else if (leapCooldown == 0 && method_24828() && stuck >= 60 && range > 2.5) {
                leapCooldown = 60;
                stuck = 0;
                start(LEAP, target);
            } else if (leapCooldown == 0 && method_24828() && range > 9 && range < 24
                    && method_6057(target) && field_5974.method_43048(15) == 0) {
                leapCooldown = LEAP_COOLDOWN[stage];
                start(LEAP, target);
            } else if (poundCooldown == 0 && method_24828() && range > 4 && range < 15
                    && target.method_24828() && method_6057(target) && field_5974.method_43048(8) == 0) {
                poundCooldown = POUND_COOLDOWN[stage];
                start(POUND, target);
            }
        }
        // Sprinting requires a target over 6 away, no move running and the boss on the ground. The
        // modifier lookup by SPRINT ensures it is added once and removed as soon as the conditions
        // fail.
        boolean sprint = target != null && range > 6 && action == NONE
                && method_24828() && AbomBoss.free(this);
        field_6011.method_12778(RUNNING, sprint);
        class_1324 speed = method_5996(class_5134.field_23719);
        if (speed != null) {
            boolean out = speed.method_6199(SPRINT) != null;
            if (sprint && !out) speed.method_26835(new class_1322(SPRINT, "Abomination sprint", 0.45,
                    class_1322.class_1323.field_6330));
            else if (!sprint && out) speed.method_6200(SPRINT);
        }
    }

    /**
     * Derives the wanted stage from current health. For max 600, health 350 gives stage 1 and
     * health 170 gives stage 2, even straight from stage 0. Stage never drops, and the raise waits
     * while a leap or pound is running. The enraging ROAR then replaces any combo move in
     * progress.
     */
    void rageCheck() {
        int want = method_6032() <= method_6063() * STAGE_AT[2] ? 2
                : method_6032() <= method_6063() * STAGE_AT[1] ? 1 : 0;
        if (want <= stage || action == LEAP || action == POUND) return;
        stage = want;
        enraging = true;
        combo = 0;
        fury();
        start(ROAR, method_5968());
    }

    /**
     * Syncs RAGE, then swaps the fury modifier: the old one is removed by id, and the new one is
     * added only when the stage bonus is positive (0.12 or 0.25). Also called after loading.
     */
    void fury() {
        field_6011.method_12778(RAGE, stage);
        class_1324 speed = method_5996(class_5134.field_23719);
        if (speed == null) return;
        speed.method_6200(FURY);
        if (STAGE_SPEED[stage] > 0) speed.method_26837(new class_1322(FURY, "Abomination fury",
                STAGE_SPEED[stage], class_1322.class_1323.field_6330));
    }

    /**
     * Runs while a move plays. The head keeps tracking the focus except after a leap launches.
     * ROAR and POUND root the boss for their whole length, LEAP until launch and SMASH until its
     * hit: navigation stops, horizontal velocity is zeroed with vertical speed kept, and the body
     * faces the focus.
     */
    void actionTick(class_1309 target) {
        class_1309 focus = actionTarget != null && actionTarget.method_5805() ? actionTarget : target;
        if (focus != null && (action != LEAP || actionAge < LEAP_LAUNCH))
            method_5988().method_6226(focus, 30, 30);
        if (action == ROAR && enraging && actionAge == 10) {
            enraging = false;
            rageBlast();
        }
        // The pound whoosh plays at tick 14 and the pound lands at tick 18. Combo whooshes lead
        // their hit by 3 ticks.
        if (action == POUND && actionAge == HIT[POUND] - 4)
            method_5783(WHOOSH.get(), 1.6f, 0.7f);
        if (action == POUND && actionAge == HIT[POUND]) pound();
        if (action == ROAR || action == POUND
                || (action == LEAP && actionAge < LEAP_LAUNCH)
                || (action == SMASH && actionAge < HIT[SMASH])) {
            method_5942().method_6340();
            method_18800(0, method_18798().field_1351, 0);
            if (focus != null) {
                method_36456(yawTo(focus));
                field_6283 = method_36454();
            }
        }
        if (action < ROAR && actionAge == HIT[action] - 3)
            method_5783(WHOOSH.get(), 1.3f,
                    action == SMASH || action == KICK ? 0.8f : 0.95f + field_5974.method_43057() * 0.1f);
        if (action < ROAR && actionAge == HIT[action]) strike(focus);
        // The leap launches at tick 10. From tick 13, being off the ground marks the leap
        // airborne, and touching down again lands it. Tick 79 forces a landing if neither happens.
        // Setting NONE here skips the timeout, so a leap never chains into followUp.
        if (action == LEAP) {
            if (actionAge == LEAP_LAUNCH) launch(focus);
            if (actionAge > LEAP_LAUNCH + 2 && !method_24828()) leapAirborne = true;
            if (actionAge > LEAP_LAUNCH + 2 && method_24828() && leapAirborne
                    || actionAge >= DURATION[LEAP] - 1) {
                land();
                action = NONE;
            }
        }
    }

    /**
     * Converts the horizontal offset to a yaw in degrees: method_15349 of dz and dx, turned from
     * radians, minus 90.
     */
    float yawTo(class_1297 target) {
        return (float) (class_3532.method_15349(target.method_23321() - method_23321(),
                target.method_23317() - method_23317()) * (float) (180 / Math.PI)) - 90.0f;
    }

    /**
     * Reach is half both widths plus 2.6, compared as a square, with SMASH adding 4 to the squared
     * limit. For widths 2.0 and 0.6 that is 3.9, or about 4.38 for SMASH. Hooks deal 0.9×, SMASH
     * 1.2× and the rest 1× attack, times the stage factor: SMASH at stage 2 is 16 × 1.2 × 1.2 =
     * 23.04.
     */
    void strike(class_1309 target) {
        if (target == null || !target.method_5805()) return;
        double limit = (method_17681() * 0.5 + target.method_17681() * 0.5 + 2.6);
        if (method_5858(target) > limit * limit + (action == SMASH ? 4 : 0)) return;
        class_243 facing = class_243.method_1030(0, method_36454());
        class_243 side = new class_243(-facing.field_1350, 0, facing.field_1352)
                .method_1021(action == HOOK_LEFT ? -1 : 1);
        float damage = (float) method_26825(class_5134.field_23721);
        float raw = switch (action) {
            case HOOK_RIGHT, HOOK_LEFT -> damage * 0.9f;
            case SMASH -> damage * 1.2f;
            default -> damage;
        };
        // When the blow doesn't land, there is no hit event, knockback or sound.
        if (!blow(target, raw * STAGE_DAMAGE[stage])) return;
        method_37908().method_8421(this, EVENT_HIT);
        // Knockback is scaled by 1 minus the target's field_23718 value, never below 0.1. Hooks
        // push along the facing and out to the right or left side, SMASH pushes slightly down,
        // UPPERCUT mostly up, and KICK farthest forward.
        double knockback = Math.max(0.1, 1 - target.method_26825(class_5134.field_23718));
        class_243 launch = switch (action) {
            case HOOK_RIGHT, HOOK_LEFT -> facing.method_1021(0.8).method_1019(side.method_1021(1.1)).method_1031(0, 0.35, 0);
            case SMASH -> facing.method_1021(0.6).method_1031(0, -0.2, 0);
            case UPPERCUT -> facing.method_1021(0.4).method_1031(0, 1.25, 0);
            default -> facing.method_1021(2.6).method_1031(0, 0.45, 0);
        };
        target.method_18799(target.method_18798().method_1019(launch.method_1021(knockback)));
        target.field_6037 = true;
        switch (action) {
            case SMASH -> {
                method_5783(HEAVY_HIT.get(), 2.0f, 0.9f);
                method_5783(SLAM.get(), 1.6f, 0.8f);
                method_5783(AbomSounds.BONE.get(), 1.6f, 0.85f);
                method_5783(AbomSounds.SPLASH.get(), 1.2f, 0.9f);
            }
            case KICK -> {
                method_5783(KICK_HIT.get(), 2.0f, 0.9f);
                method_5783(AbomSounds.BONE.get(), 1.4f, 0.95f);
            }
            default -> {
                method_5783(PUNCH.get(), 1.8f, 0.85f + field_5974.method_43057() * 0.15f);
                if (field_5974.method_43056())
                    method_5783(AbomSounds.SPLASH.get(), 1.0f, 0.95f + field_5974.method_43057() * 0.1f);
            }
        }
    }

    /**
     * blowFloor holds 25% of the amount only while the damage call runs, so Blows.pierce can raise
     * the result. The finally block clears it even if the call throws. A player whose method_6039
     * was true before the blow gets method_7284(true) afterwards, with the break sound, whether or
     * not the damage landed.
     */
    boolean blow(class_1309 target, float amount) {
        target.field_6008 = 0;
        blowFloor = amount * PIERCE;
        boolean guarded = target instanceof class_1657 player && player.method_6039();
        try {
            return target.method_5643(method_48923().method_48812(this), amount);
        } finally {
            blowFloor = 0;
            if (guarded) {
                ((class_1657) target).method_7284(true);
                method_5783(SHIELD_BREAK.get(), 2.0f, 0.8f);
            }
        }
    }

    /**
     * Hits everything within 8 of the boss. Power is 1 - distance/9: 1 at 0, 0.5 at 4.5 and about
     * 0.11 at 8. Damage is 8 × power and is not scaled by stage.
     */
    void rageBlast() {
        method_37908().method_8421(this, EVENT_RAGE);
        method_5783(RAGE_BLAST.get(), 3.0f, 0.8f);
        method_5783(GROUND.get(), 2.4f, 0.7f);
        method_5783(DEBRIS.get(), 1.6f, 0.8f);
        double reach = 8.0;
        for (class_1309 target : method_37908().method_8390(class_1309.class,
                method_5829().method_1009(reach, 3, reach), victim -> victim != this && victim.method_5805())) {
            double distance = target.method_5739(this);
            if (distance > reach) continue;
            float power = (float) (1 - distance / (reach + 1));
            blow(target, 8.0f * power);
            push(target, method_19538(), 1.8 * power, 0.7 * power);
        }
    }

    /**
     * A point 1.8 ahead along the facing. Server and client each compute it from their own
     * position and yaw when handling the pound.
     */
    class_243 poundCenter() {
        return method_19538().method_1019(class_243.method_1030(0, method_36454()).method_1021(1.8));
    }

    /**
     * The initial blast covers ±3 horizontally and ±2 vertically around the pound point and deals
     * 1.1× stage attack (17.6 at stage 0). Each victim goes into waveHit so the ring skips them. A
     * new pound restarts any running wave.
     */
    void pound() {
        method_37908().method_8421(this, EVENT_POUND);
        method_5783(GROUND.get(), 3.0f, 0.85f);
        method_5783(HEAVY_HIT.get(), 2.2f, 0.7f);
        method_5783(QUAKE.get(), 3.0f, 0.9f);
        method_5783(DEBRIS.get(), 1.8f, 0.9f);
        waveCenter = poundCenter();
        waveAge = 0;
        waveHit.clear();
        for (class_1309 target : method_37908().method_8390(class_1309.class,
                new class_238(waveCenter, waveCenter).method_1009(3, 2, 3),
                victim -> victim != this && victim.method_5805())) {
            waveHit.add(target.method_5628());
            blow(target, attack() * 1.1f);
            push(target, waveCenter, 0.8, 0.9);
        }
    }

    float attack() {
        return (float) method_26825(class_5134.field_23721) * STAGE_DAMAGE[stage];
    }

    /**
     * Each tick the ring hits grounded entities within 1.5 of the pound height whose horizontal
     * distance lies within 0.9 of the current radius. The band is 1.8 wide but moves only 0.55 per
     * tick, so a still target cannot be skipped. Power falls from 1 to 0.6 at the edge: radius 7
     * gives 0.8, or 16 × 0.6 × 0.8 = 7.68 at stage 0.
     */
    void waveTick() {
        float reach = WAVE_START + waveAge * WAVE_SPEED;
        if (reach > WAVE_REACH) {
            waveAge = -1;
            return;
        }
        waveAge++;
        for (class_1309 target : method_37908().method_8390(class_1309.class,
                new class_238(waveCenter, waveCenter).method_1009(reach + 1, 2, reach + 1),
                victim -> victim != this && victim.method_5805())) {
            if (waveHit.contains(target.method_5628()) || !target.method_24828()
                    || Math.abs(target.method_23318() - waveCenter.field_1351) > 1.5)
                continue;
            double distance = Math.hypot(target.method_23317() - waveCenter.field_1352,
                    target.method_23321() - waveCenter.field_1350);
            if (Math.abs(distance - reach) > 0.9) continue;
            waveHit.add(target.method_5628());
            float power = 1 - (float) (distance / WAVE_REACH) * 0.4f;
            blow(target, attack() * 0.6f * power);
            push(target, waveCenter, 0.5, 0.75);
        }
    }

    /**
     * Pushes horizontally away from center, using +x when the target sits on it. Both parts are
     * scaled by the same clamped knockback factor and added to the current velocity.
     */
    static void push(class_1309 target, class_243 center, double forward, double upward) {
        class_243 away = target.method_19538().method_1020(center).method_18805(1, 0, 1);
        class_243 out = away.method_1027() < 0.0001 ? new class_243(1, 0, 0) : away.method_1029();
        double knockback = Math.max(0.1, 1 - target.method_26825(class_5134.field_23718));
        target.method_18799(target.method_18798().method_1019(out.method_1021(forward * knockback))
                .method_1031(0, upward * knockback, 0));
        target.field_6037 = true;
    }

    /**
     * Aims at the target, or 10 ahead without one, with horizontal distance capped at 24. Vertical
     * speed is 1 + 0.012 per block, or enough to climb the height difference plus 2.5, whichever
     * is larger. For a level target 12 away: peak 1.144, 29 flight ticks, glide about 10.39,
     * horizontal speed about 1.155.
     */
    void launch(class_1309 target) {
        class_243 goal = target == null
                ? method_19538().method_1019(class_243.method_1030(0, method_36454()).method_1021(10))
                : target.method_19538();
        class_243 flat = goal.method_1020(method_19538()).method_18805(1, 0, 1);
        double far = Math.min(24, flat.method_1033());
        double peak = Math.max(1 + far * 0.012,
                Math.sqrt(0.16 * Math.max(0, goal.field_1351 - method_23318() + 2.5)) + 0.15);
        // Horizontal distance covered per unit of start speed over the flight time, with air drag.
        double glide = (1 - Math.pow(0.91, (int) Math.ceil(2 * peak / 0.08))) / 0.09;
        method_18799((flat.method_1027() < 0.0001 ? class_243.method_1030(0, method_36454()) : flat.method_1029())
                .method_1021(far / glide).method_1031(0, peak, 0));
        field_6007 = true;
        field_6037 = true;
        method_5783(SLAM.get(), 1.4f, 1.1f);
        method_5783(WHOOSH.get(), 1.6f, 0.7f);
    }

    /**
     * Landing hits everything within 6 (5-block box plus 1). Power is 1 - distance/7, so at
     * distance 3.5 a stage 0 landing deals 10. Entities directly underneath are pushed along the
     * boss's facing.
     */
    void land() {
        method_37908().method_8421(this, EVENT_LAND);
        method_5783(LAND.get(), 2.6f, 0.9f);
        method_5783(GROUND.get(), 2.4f, 1.0f);
        method_5783(DEBRIS.get(), 1.4f, 1.0f);
        double reach = 5;
        for (class_1309 target : method_37908().method_8390(class_1309.class,
                method_5829().method_1009(reach, 2, reach), victim -> victim != this && victim.method_5805())) {
            double distance = target.method_5739(this);
            if (distance > reach + 1) continue;
            float power = (float) (1 - distance / 7);
            blow(target, 20 * STAGE_DAMAGE[stage] * power);
            class_243 away = target.method_19538().method_1020(method_19538()).method_18805(1, 0, 1);
            class_243 out = away.method_1027() < 0.0001 ? class_243.method_1030(0, method_36454()) : away.method_1029();
            double knockback = Math.max(0.1, 1 - target.method_26825(class_5134.field_23718));
            target.method_18799(target.method_18798().method_1019(out.method_1021(1.4 * power * knockback))
                    .method_1031(0, 0.6 * power * knockback, 0));
            target.field_6037 = true;
        }
    }

    @Override
    public boolean method_5747(float distance, float damage, class_1282 source) {
        return false;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_37908().field_9236 && !source.method_48789(class_8103.field_42242)
                && !AbomBoss.hurt(this, source, amount)) return false;
        if (source.method_48789(class_8103.field_42247)) amount *= 0.5f;
        boolean hit = super.method_5643(source, amount);
        if (hit) lastHurt = field_6012;
        return hit;
    }

    @Override
    protected float method_6036(class_1282 source, float amount) {
        float kept = super.method_6036(source, amount);
        if (source.method_48789(class_8103.field_42242)) return kept;
        if (stage == 2) kept *= 0.9f;
        return Math.min(AbomBoss.reduce(this, kept), method_6063() * HIT_CAP);
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10569("Rage", stage);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        stage = tag.method_10550("Rage");
        stats();
        fury();
    }

    /**
     * Rewrites the four base values and pulls health down if it now exceeds max health.
     */
    void stats() {
        method_5996(class_5134.field_23716).method_6192(HEALTH);
        method_5996(class_5134.field_23724).method_6192(ARMOR);
        method_5996(class_5134.field_23725).method_6192(TOUGHNESS);
        method_5996(class_5134.field_23721).method_6192(ATTACK);
        if (method_6032() > method_6063()) method_6033(method_6063());
    }

    /**
     * Client only. Teleport-sized steps over 3 blocks count as no movement. The boss counts as
     * grounded when flagged so, or when barely falling with a solid box just below. Each blend
     * eases a fixed fraction toward its target: move is full at 0.11 blocks per tick, so 0.055
     * aims at 0.5.
     */
    void animateTick() {
        runO = run;
        moveO = move;
        airO = air;
        combatO = combat;
        phaseO = phase;
        turnO = turn;
        riseO = rise;
        if (!seeded) {
            lastX = method_23317();
            lastY = method_23318();
            lastZ = method_23321();
            lastYaw = field_6283;
            seeded = true;
        }
        double dx = method_23317() - lastX;
        double dz = method_23321() - lastZ;
        float horizontal = (float) Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 3.0f) horizontal = 0;
        float turned = Math.abs(class_3532.method_15393(field_6283 - lastYaw));
        double fallen = method_23318() - lastY;
        lastX = method_23317();
        lastY = method_23318();
        lastZ = method_23321();
        lastYaw = field_6283;
        boolean grounded = method_24828() || (fallen <= 0.01
                && !method_37908().method_8587(this, method_5829().method_989(0, -0.12, 0)));
        float travel = grounded ? horizontal : 0;
        move += (class_3532.method_15363(travel / 0.11f, 0, 1) - move) * 0.25f;
        run += (((running() && travel > 0.14f) ? 1 : 0) - run) * 0.15f;
        // Turning only shows while standing; the (1 - move) factor fades it out as walking builds.
        turn += (class_3532.method_15363(turned / 9.0f, 0, 1) * (1 - move) - turn) * 0.3f;
        air += ((grounded ? 0 : 1) - air) * 0.4f;
        rise += (class_3532.method_15363((float) fallen * 2.5f, -1, 1) - rise) * 0.35f;
        combat += (((method_6510() || method_5968() != null) ? 1 : 0) - combat) * 0.08f;
        // Stride is 2.6 walking and 4.8 running, so phase advances less per block at speed. At
        // 1000 both phase and phaseO drop together, keeping their difference intact.
        float stride = class_3532.method_16439(run, 2.6f, 4.8f);
        phase += grounded ? horizontal / stride + turned / 220.0f : 0;
        if (phase > 1000) {
            phase -= 1000;
            phaseO -= 1000;
        }
        // A landing is detected after more than 3 air ticks when none is already playing. Strength
        // is airTicks/16 clamped to 0.35 to 1, so 8 air ticks give 0.5.
        if (grounded && !wasOnGround && airTicks > 3 && landAge < 0) {
            landAge = 0;
            landStrength = class_3532.method_15363(airTicks / 16.0f, 0.35f, 1.0f);
        }
        airTicks = grounded ? 0 : airTicks + 1;
        if (landAge >= 0 && ++landAge > 16) landAge = -1;
        wasOnGround = grounded;
    }

    /**
     * Forces an enraging roar with its rage blast and holds off the next ordinary roar for 600
     * ticks.
     */
    public void emerge() {
        roarCooldown = 600;
        enraging = true;
        start(ROAR, method_5968());
    }

    public void testAction(int move) {
        start(move, method_5968());
    }

    /**
     * Pushes all three cooldowns to 100000 ticks. The stuck leap still needs leapCooldown at 0, so
     * it is held off too.
     */
    public void testCalm() {
        poundCooldown = 100000;
        leapCooldown = 100000;
        roarCooldown = 100000;
    }

    public int stage() {
        return stage;
    }

    public boolean testBlow(class_1309 target, float amount) {
        return blow(target, amount);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (!method_37908().field_9236) AbomBoss.forget(this);
        super.method_5650(reason);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return super.method_18377(pose).method_18383(1 + 0.25f * AbomMoves.pureGrowth(this, 0));
    }

    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);
        bar.method_14088(player);
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        bar.method_14089(player);
    }

    @Override
    public boolean method_5974(double distance) {
        return false;
    }

    @Override
    protected class_3414 method_5994() {
        if (method_5968() == null) return field_5974.method_43056() ? AbomSounds.STASIS.get() : GROWL.get();
        return field_5974.method_43057() < 0.35f ? AbomSounds.SNIFF.get() : GROWL.get();
    }

    @Override
    protected float method_6107() {
        return 1.6f;
    }

    @Override
    public int method_5970() {
        return 220;
    }

    private int lastPain = -100;

    @Override
    protected class_3414 method_6011(class_1282 source) {
        if (field_6012 - lastPain < 50) return HURT.get();
        lastPain = field_6012;
        return AbomSounds.PAIN.get();
    }

    @Override
    protected class_3414 method_6002() {
        return AbomSounds.PAIN.get();
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        if (!method_37908().field_9236) {
            method_5783(AbomSounds.BONE.get(), 2.0f, 0.7f);
            method_5783(AbomSounds.SPLAT.get(), 2.0f, 0.8f);
            method_5783(DEATH.get(), 1.4f, 0.8f);
        }
    }

    @Override
    public float method_6017() {
        return 0.85f + field_5974.method_43057() * 0.15f;
    }

    @Override
    protected void method_5712(class_2338 position, class_2680 state) {
        class_2498 type = state.method_26231();
        method_5783(type.method_10594(), type.method_10597() * (running() ? 0.9f : 0.7f),
                type.method_10599() * (0.68f + field_5974.method_43057() * 0.1f));
    }

    @Mod.EventBusSubscriber(modid = "talvevik")
    public static final class Blows {
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void pierce(LivingDamageEvent event) {
            if (!(event.getSource().method_5529() instanceof Abomination beast)
                    || beast.blowFloor <= 0) return;
            float floor = beast.blowFloor;
            if (event.getEntity() instanceof class_1657)
                floor *= switch (beast.method_37908().method_8407()) {
                    case field_5801 -> 0;
                    case field_5805 -> 0.5f;
                    case field_5807 -> 1.25f;
                    default -> 1;
                };
            if (event.getAmount() < floor) event.setAmount(floor);
        }
    }
}
