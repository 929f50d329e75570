/*
 * Server-side event handlers that link each player's absorb body to player ticks, incoming and
 * outgoing damage, falls, kills, mob targeting, login, logout, respawn, death and dimension
 * changes. Most handlers cast the entity to class_3222, check Absorb.has and Absorb.peek, and then
 * read or change the shared Absorb.Body. When the ability is gone, the tick and death handlers
 * tear the body down through reset. Incoming damage passes through attacked (cancel it or turn it
 * into energy), hurt (scale the amount or trigger the cake, crying and shatter saves) and cap
 * (clamp it to most). Separately, crush and crushed carry an armor-pierce ratio through CRUSH from
 * the hurt stage to the damage stage. Many branches compare against the tick counter from
 * method_8510 to pace effects and cooldowns.
 */
package com.talvevik.absorb;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.ProjectileImpactEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingChangeTargetEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.level.BlockEvent;
import com.zemobaki.forgeport.event.server.ServerStoppingEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1280;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

/**
 * Static holder for handlers and helpers; the private constructor keeps it from being
 * instantiated.
 */
public final class AbsorbEvents {
    private AbsorbEvents() {
    }

    /**
     * Number of ticks a body stays shattered, compared in tick against t - shatterSince before it
     * reforms.
     */
    public static final int SHATTER = 70;
    /**
     * Cooldown added to the shatter tick: 12000 ticks, which at the standard 20 ticks per second
     * matches the 10 minutes named in the shatter message.
     */
    public static final int SHATTER_COOLDOWN = 200 * 60;
    /**
     * Weak-keyed map from a hurt target to {damage ratio, tick the ratio was computed on}; crush
     * writes it and crushed removes it.
     */
    static final Map<class_1309, float[]> CRUSH = new WeakHashMap<>();

    /**
     * Returns a body to its default flags, size and toggles but leaves its matter alone; tick and
     * death call Absorb.become afterwards when flesh is needed, while logout saves the reset body
     * as it is.
     */
    static void reset(class_3222 player, Absorb.Body body) {
        Titan.stop(player, body, true);
        // Forms.end only runs when a form is active, because 0 is the value reset and the other
        // handlers treat as "no form".
        if (body.form != 0) {
            Forms.end(player, body, true);
        }
        body.weapon = false;
        body.giant = false;
        body.meld = false;
        body.wall = null;
        body.shattered = false;
        body.move = null;
        body.dual = false;
        body.touchUntil = -1;
        body.sizeTo = 1f;
        body.sizeFrom = 1f;
        // Putting the resize start far in the past, with sizeFrom and sizeTo both 1, leaves no
        // resize in progress from the tick handler's point of view.
        body.sizeSince = -1000;
        body.loadout.toggles = 0;
        body.loadout.holding = false;
        // drop the persisted toggle bits with the rest of the state
        player.getPersistentData().method_10551("AbsorbToggles");
        // Undoes method_5648(true), which the tick handler sets while the body is shattered or
        // melded.
        player.method_5648(false);
        // The pending Limbs entry is keyed by the player's UUID from method_5667.
        Limbs.PENDING.remove(player.method_5667());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Runs once per player tick, at the END phase only, and only for class_3222 players.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof class_3222)) return;
        class_3222 player = (class_3222) e.player;
        boolean has = Absorb.has(player);
        Absorb.Body body = Absorb.peek(player);
        // Ability gone: clear the flight flag and toggles, and tear down any cached body once. The
        // revert flag is computed before reset because reset clears giant, weapon, meld and form,
        // which the check reads.
        if (!has) {
            if (player.getPersistentData().method_10577("AbsorbFlight")) Specials.flight(player, false);
            player.getPersistentData().method_10551("AbsorbToggles");
            if (body != null) {
                boolean revert = body.matter != Matter.FLESH || body.giant || body.weapon || body.meld || body.titan
                        || body.form != 0 || body.arm.on || body.legs.on || body.half.on;
                reset(player, body);
                // Turns the player back into FLESH with the default state of
                // class_2246.field_10124, only when something about the body differed from plain
                // flesh.
                if (revert) Absorb.become(player, class_2246.field_10124.method_9564(), Matter.FLESH);
                player.method_18382();
                Specials.forget(player);
                // Removing the body by UUID stops this teardown from running again for the same
                // body; stats are cleared either way when present.
                Absorb.BODIES.remove(player.method_5667());
            }
            if (Absorb.hasStats(player)) Absorb.clearStats(player);
            return;
        }
        // First tick with the ability and no cached body: create one and sync it right away,
        // before stats are applied.
        if (body == null) {
            body = Absorb.body(player);
            Absorb.sync(player);
        }
        long t = player.method_37908().method_8510();
        Absorb.applyStats(player, body);
        // Staggered resync: each player syncs once every 100 ticks at an offset from the entity
        // id, e.g. id 1234 syncs whenever t % 100 == 34, so players do not all sync on the same
        // tick.
        if (t % 100 == (player.method_5628() % 100)) Absorb.sync(player);
        float scale = Absorb.scale(player);
        // method_18382 is called every tick while scaled or mid-resize, and not at all at scale 1
        // with no resize running.
        if (scale != 1f || Absorb.resizing(body.sizeSince, body.sizeTime, t)) player.method_18382();
        Moves.tick(player, body);
        Loadout.tick(player, body);
        // While shattered, the vector is set to zero except its second part, which is clamped to
        // at most 0, so the body can sink but not rise; the flags are re-set every tick.
        if (body.shattered) {
            player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
            player.field_6037 = true;
            player.method_5648(true);
            // After SHATTER ticks the body reforms: the method_5648 flag falls back to the meld
            // state, and method_6033 gets max(1, method_6063 value * shatterHeal), e.g. 20 * 0.45
            // = 9.
            if (t - body.shatterSince >= SHATTER) {
                body.shattered = false;
                player.method_5648(body.meld);
                player.method_6033(Math.max(1f, player.method_6063() * body.shatterHeal));
                Absorb.sync(player);
                Absorb.fx(player, 2, player.method_19538(), scale, body.matter.ordinal(), body.state);
                player.method_37908().method_8396(null, player.method_24515(),
                        body.state.method_26215() ? class_3417.field_14574
                                : body.state.method_26231().method_10598(), class_3419.field_15248, 1.6f, 0.5f);
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14785,
                        class_3419.field_15248, 0.5f, 1.4f);
            }
        }
        Specials.tick(player, body, t, scale);
        Forms.tick(player, body, t);
        Forms.mend(player, body, t);
        Titan.tick(player, body, t);
        // touchUntil is -1 when unset; the > 0 test keeps the expiry from firing then, and the
        // reset to -1 makes the sync happen only once.
        if (body.touchUntil > 0 && t > body.touchUntil) {
            body.touchUntil = -1;
            Absorb.sync(player);
        }
        // The message fires only on the exact tick the cooldown ends, since the test is equality
        // rather than >=.
        if (body.shatterReady > 0 && t == body.shatterReady) {
            player.method_7353(class_2561.method_43470("Your body can shatter and reform again"), true);
        }
        // Footstep effect for large non-titan bodies on the ground: it fires only when the integer
        // part of field_5973 * 1.2 differs from field_6039 * 1.2, e.g. 2.4 and 2.5 give 2.88 and
        // 3.0, so 2 != 3 and the effect runs once rather than every tick.
        if (!body.titan && scale > 1.6f && player.method_24828() && player.field_5973 - player.field_6039 > 0.01F
                && (int) (player.field_5973 * 1.2f) != (int) (player.field_6039 * 1.2f)) {
            class_2680 below = player.method_37908().method_8320(player.method_24515().method_10074());
            Absorb.fx(player, 0, player.method_19538(), scale * 0.9f, -1,
                    below.method_26215() ? body.state : below);
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14929,
                    class_3419.field_15248, 0.9f, 0.5f);
        }
    }

    @SubscribeEvent
    public static void server(TickEvent.ServerTickEvent e) {
        // Forwards each server tick, at END phase only, to the Specials and Titan server-side
        // logic.
        if (e.phase != TickEvent.Phase.END) return;
        Specials.serverTick(e.getServer());
        Titan.serverTick(e.getServer());
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent e) {
        // Every online player with a body stops Titan first, so restoreAll and clearTemp run after
        // no titan is active.
        for (class_3222 p : e.getServer().method_3760().method_14571()) {
            Absorb.Body b = Absorb.peek(p);
            if (b != null) Titan.stop(p, b, true);
        }
        Titan.restoreAll(e.getServer());
        Specials.clearTemp(e.getServer());
    }

    /**
     * Operator precedence groups this as (has a method_5526 entity and none of three tags) OR any
     * of five specific source types, so those five count as physical even with no entity.
     */
    static boolean physical(class_1282 src) {
        return src.method_5526() != null && !src.method_48789(class_8103.field_42249)
                && !src.method_48789(class_8103.field_42246) && !src.method_48789(class_8103.field_42248)
                || src.method_49708(class_8111.field_42345) || src.method_49708(class_8111.field_42344)
                || src.method_49708(class_8111.field_42353) || src.method_49708(class_8111.field_42356)
                || src.method_49708(class_8111.field_42357);
    }

    /**
     * Unstoppable sources skip attacked entirely, pass through most hurt reductions and are never
     * clamped by cap.
     */
    static boolean unstoppable(class_1282 src) {
        return src.method_48789(class_8103.field_42242);
    }

    /**
     * True when the source is one of four kinds and the matter is in that kind's list, e.g.
     * OBSIDIAN drinks the first three kinds while SCULK only drinks the field_42248 kind.
     */
    static boolean drinks(Matter m, class_1282 src) {
        return src.method_49708(class_8111.field_42336)
                        && (m == Matter.METAL || m == Matter.GEM || m == Matter.OBSIDIAN || m == Matter.COPPER || m == Matter.REDSTONE || m == Matter.NETHERITE || m == Matter.BEDROCK || m == Matter.ORE || m == Matter.BELL || m == Matter.CRYING)
                || src.method_48789(class_8103.field_42249)
                        && (m == Matter.OBSIDIAN || m == Matter.METAL || m == Matter.GEM || m == Matter.STONE || m == Matter.TNT || m == Matter.NETHERITE || m == Matter.BEDROCK || m == Matter.DEEPSLATE || m == Matter.BRICK || m == Matter.CRYING || m == Matter.BASALT)
                || src.method_48789(class_8103.field_42246)
                        && (m == Matter.LAVA || m == Matter.STONE || m == Matter.METAL || m == Matter.OBSIDIAN || m == Matter.FIRE || m == Matter.NETHERITE || m == Matter.SOUL || m == Matter.BEDROCK || m == Matter.COAL || m == Matter.NETHERRACK || m == Matter.BASALT || m == Matter.CRYING || m == Matter.BRICK)
                || src.method_48789(class_8103.field_42248)
                        && (m == Matter.GEM || m == Matter.ENDER || m == Matter.SCULK || m == Matter.LIGHT || m == Matter.LAPIS || m == Matter.DRAGON || m == Matter.QUARTZ);
    }

    /**
     * Checks run in order and the first one that cancels returns, so earlier branches win;
     * unstoppable sources leave before any of them.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attacked(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 player = (class_3222) e.getEntity();
        if (!Absorb.has(player)) return;
        Absorb.Body body = Absorb.peek(player);
        if (body == null) return;
        class_1282 src = e.getSource();
        if (unstoppable(src)) return;
        // A shattered or melded body ignores every attack that is not unstoppable.
        if (body.shattered || body.meld) {
            e.setCanceled(true);
            return;
        }
        long t = player.method_37908().method_8510();
        // Form 2 cancels physical hits and two more source types; the effect is only shown on
        // ticks divisible by 4 to limit how often it spawns.
        if (body.form == 2 && (physical(src) || src.method_49708(class_8111.field_42340)
                || src.method_49708(class_8111.field_42341))) {
            if (t % 4 == 0) Absorb.fx(player, 13, player.method_19538().method_1031(0, 0.4, 0), 1f, 1f, body.state);
            e.setCanceled(true);
            return;
        }
        // Form 1 cancels four source types outright; its physical reduction happens later in hurt.
        if (body.form == 1 && (src.method_49708(class_8111.field_42345) || src.method_49708(class_8111.field_42340)
                || src.method_49708(class_8111.field_42341) || src.method_49708(class_8111.field_42342))) {
            e.setCanceled(true);
            return;
        }
        // Energy absorption applies to any matter other than FLESH and WATER, or whenever a half
        // is on; && binds tighter than || here.
        if (body.matter != Matter.FLESH && body.matter != Matter.WATER || body.half.on) {
            // The first matching source kind picks the colour; -1 means no match, which the energy
            // >= 0 test below rejects.
            int energy = src.method_49708(class_8111.field_42336) ? 0x8FE6FF
                    : src.method_48789(class_8103.field_42249) ? 0xFFB24A
                    : src.method_48789(class_8103.field_42246) ? 0xFF6A1E
                    : src.method_48789(class_8103.field_42248) ? 0xC77DFF : -1;
            if (energy >= 0 && (drinks(body.matter, src)
                    || body.half.on && drinks(body.half.matter, src))) {
                body.energyColor = energy;
                // Energy gained is the amount times 8 for the first source kind, otherwise times
                // 3, truncated, with a floor of 1, e.g. 2.5 * 3 = 7.5 gives 7.
                Absorb.addEnergy(player, Math.max(1, (int) (e.getAmount()
                        * (src.method_49708(class_8111.field_42336) ? 8 : 3))));
                // Effects for the field_42246 tag are limited to every fifth tick, while other
                // kinds show on each hit.
                if (t % 5 == 0 || !src.method_48789(class_8103.field_42246)) {
                    Absorb.fx(player, 8,
                            player.method_19538().method_1031(0, player.method_17682() * 0.55, 0),
                            Absorb.scale(player), Float.intBitsToFloat(energy), body.state);
                }
                if (src.method_48789(class_8103.field_42246)) player.method_5646();
                e.setCanceled(true);
                return;
            }
        }
        // Solid bodies also gain energy from non-field_42345 physical hits while field_6008 <= 10,
        // rounding amount * 1.5 with a floor of 1, e.g. 3 gives 5; the hit is not cancelled.
        if (body.matter.solid() && physical(src) && !src.method_49708(class_8111.field_42345)
                && player.field_6008 <= 10 && e.getAmount() > 0) {
            // The colour is only reset when energy starts from zero, so a colour already set by an
            // energy absorb is kept.
            if (Absorb.energy(player) == 0) body.energyColor = 0xDCE8FF;
            Absorb.addEnergy(player, Math.max(1, Math.round(e.getAmount() * 1.5f)));
        }
        if ((body.matter.fireproof() || (body.half.on && body.half.matter.fireproof()))
                && src.method_48789(class_8103.field_42246)) {
            player.method_5646();
            e.setCanceled(true);
            return;
        }
        if ((Absorb.feet(body, Matter.AIR) || Absorb.feet(body, Matter.SLIME))
                && src.method_49708(class_8111.field_42345)) {
            e.setCanceled(true);
            return;
        }
        if ((Absorb.is(body, Matter.SNOW) || Absorb.is(body, Matter.ICE)) && src.method_49708(class_8111.field_42354)) {
            e.setCanceled(true);
            return;
        }
        if ((Absorb.is(body, Matter.PRISMARINE) || Absorb.is(body, Matter.SPONGE) || Absorb.is(body, Matter.CORAL))
                && src.method_49708(class_8111.field_42342)) {
            e.setCanceled(true);
            return;
        }
        // ENDER blinks away from projectiles every time, or from other physical hits 35% of the
        // time. The 30-tick cooldown is set even when the blink fails, and the hit is only
        // cancelled if Specials.blink returns true.
        if (Absorb.is(body, Matter.ENDER) && physical(src) && !src.method_49708(class_8111.field_42345) && t >= body.sandReady
                && (src.method_5526() instanceof class_1676 || player.method_6051().method_43057() < 0.35f)) {
            // sandReady is also read and written by the DRAGON and SAND branches, so a trigger in
            // one delays the others.
            body.sandReady = t + 30;
            if (Specials.blink(player, body)) {
                e.setCanceled(true);
                return;
            }
        }
        // Grouped as (WATER body and a field_42246 tag or field_42342 source) OR (WATER feet and a
        // field_42345 source).
        if (Absorb.is(body, Matter.WATER) && (src.method_48789(class_8103.field_42246)
                || src.method_49708(class_8111.field_42342))
                || Absorb.feet(body, Matter.WATER) && src.method_49708(class_8111.field_42345)) {
            player.method_5646();
            e.setCanceled(true);
            return;
        }
        if (Absorb.is(body, Matter.DRAGON) && physical(src) && !src.method_49708(class_8111.field_42345) && t >= body.sandReady
                && (src.method_5526() instanceof class_1676 || player.method_6051().method_43057() < 0.25f)) {
            body.sandReady = t + 40;
            if (Specials.blink(player, body)) {
                e.setCanceled(true);
                return;
            }
        }
        // PORTAL gets a 30% chance to ignore physical hits, throttled by the "phase" key to once
        // per 40 ticks.
        if (Absorb.is(body, Matter.PORTAL) && physical(src) && !src.method_49708(class_8111.field_42345)
                && player.method_6051().method_43057() < 0.30f && Specials.ready(player, "phase", t, 40)) {
            Absorb.fx(player, 15, player.method_19538().method_1031(0, player.method_17682() * 0.5, 0),
                    1.6f * Absorb.scale(player), 0, body.state);
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14802,
                    class_3419.field_15248, 1.2f, 1.6f);
            e.setCanceled(true);
            return;
        }
        if (Absorb.is(body, Matter.DRIPSTONE) && (src.method_49708(class_8111.field_42355)
                || src.method_49708(class_8111.field_42358))) {
            e.setCanceled(true);
            return;
        }
        if ((Absorb.feet(body, Matter.LADDER) || Absorb.feet(body, Matter.CAKE) || Absorb.feet(body, Matter.FIBER))
                && src.method_49708(class_8111.field_42345)) {
            e.setCanceled(true);
            return;
        }
        // SAND dodges 30% of physical hits with a 40-tick cooldown; the effect uses the main state
        // when the main matter is SAND, otherwise the half's state.
        if (Absorb.is(body, Matter.SAND) && physical(src) && t >= body.sandReady
                && player.method_6051().method_43057() < 0.30f) {
            body.sandReady = t + 40;
            Absorb.fx(player, 6, player.method_19538(), Absorb.scale(player), 0,
                    body.matter == Matter.SAND ? body.state : body.half.state);
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15074,
                    class_3419.field_15248, 1.4f, 0.6f);
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void projectile(ProjectileImpactEvent e) {
        // Only entity hits on a player with the ability are handled; block hits return at once.
        if (!(e.getRayTraceResult() instanceof class_3966)) return;
        class_3966 hit = (class_3966) e.getRayTraceResult();
        if (!(hit.method_17782() instanceof class_3222)) return;
        class_3222 p = (class_3222) hit.method_17782();
        if (!Absorb.has(p)) return;
        Absorb.Body body = Absorb.peek(p);
        // Form 2, meld and shattered bodies let the projectile pass through instead of striking.
        if (body != null && (body.form == 2 || body.meld || body.shattered)) e.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingHurtEvent e) {
        class_1282 src = e.getSource();
        // First half: the player is the attacker, and method_5526 is the same player as
        // method_5529, so only direct hits get hand bonuses.
        if (src.method_5529() instanceof class_3222) {
            class_3222 player = (class_3222) src.method_5529();
            if (src.method_5526() == player && Absorb.has(player)) {
                Absorb.Body body = Absorb.peek(player);
                if (body != null && (Absorb.hand(body) != Matter.FLESH || body.half.on)) {
                    Matter hand = Absorb.hand(body);
                    // punchHit only fires on the same tick that melee recorded the swing, and only
                    // when the swing charge was at least 0.8.
                    if (body.swingTick == player.method_37908().method_8510() && body.swingCharge >= 0.8F)
                        Moves.punchHit(player, body, e.getEntity());
                    if (hand == Matter.TARGET) {
                        // TARGET hands multiply damage, e.g. 6 becomes 9; a BOOK hand adds a flat
                        // 3 instead.
                        e.setAmount(e.getAmount() * 1.5f);
                        Absorb.fx(player, 23,
                                e.getEntity().method_19538().method_1031(0, 0.05, 0), e.getEntity().method_17681() + 0.8f, 2f,
                                Absorb.handState(body));
                        player.method_37908().method_8396(null, e.getEntity().method_24515(), class_3417.field_15016,
                                class_3419.field_15248, 1.2f, 1.0f);
                    }
                    if (hand == Matter.BOOK) e.setAmount(e.getAmount() + 3f);
                    class_243 center = e.getEntity().method_5829().method_1005();
                    if (hand != Matter.FLESH)
                        Absorb.fx(player, 5, center, hand.ordinal(), 0, Absorb.handState(body));
                }
            }
        }
        // Second half: the player is the victim. The multipliers below chain in order, so a glass
        // body hit while fireproofing is off is scaled by each one that matches.
        if (e.getEntity() instanceof class_3222) {
            class_3222 player = (class_3222) e.getEntity();
            if (!Absorb.has(player)) return;
            Absorb.Body body = Absorb.peek(player);
            if (body == null) return;
            if (body.form == 1 && physical(src)) {
                // Form 1 keeps 25% of physical damage on a LAVA body and 15% otherwise.
                e.setAmount(e.getAmount() * (body.matter == Matter.LAVA ? 0.25f : 0.15f));
                Absorb.fx(player, 12, player.method_19538().method_1031(0, 0.2, 0), 0.6f, 0,
                        body.state);
            }
            if (Absorb.is(body, Matter.WATER) && body.form == 0 && physical(src)
                    && !src.method_49708(class_8111.field_42345)) {
                // Keeps 15% when the main matter is WATER and 55% when Absorb.is matches WATER by
                // some other route.
                e.setAmount(e.getAmount() * (body.matter == Matter.WATER ? 0.15f : 0.55f));
                Absorb.fx(player, 12, player.method_19538().method_1031(0, player.method_17682() * 0.6, 0),
                        Absorb.scale(player), 0, body.state);
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14737,
                        class_3419.field_15248, 1f, 1f);
            }
            if (Absorb.is(body, Matter.AIR) && physical(src)) {
                // Keeps 10% with main matter AIR and 50% otherwise.
                e.setAmount(e.getAmount() * (body.matter == Matter.AIR ? 0.1f : 0.5f));
                Absorb.fx(player, 13, player.method_19538().method_1031(0, player.method_17682() * 0.6, 0),
                        1f, 0, body.state);
            }
            if (Absorb.is(body, Matter.BEDROCK) && !unstoppable(src)) e.setAmount(e.getAmount() * 0.75f);
            if (Absorb.is(body, Matter.SLIME) && physical(src)) e.setAmount(e.getAmount() * 0.8f);
            // CACTUS returns 3 damage to a living attacker that hit directly, skipping sources of
            // type field_42330 and the player itself.
            if (Absorb.any(body, Matter.CACTUS) && !src.method_49708(class_8111.field_42330)) {
                if (src.method_5529() instanceof class_1309 thorns && src.method_5526() == thorns && thorns != player)
                    thorns.method_5643(player.method_48923().method_48818(player), 3f);
            }
            if ((body.matter.flammable() || (body.half.on && body.half.matter.flammable()))
                    && src.method_48789(class_8103.field_42246)) e.setAmount(e.getAmount() * 2f);
            if (Absorb.is(body, Matter.GLASS)) e.setAmount(e.getAmount() * 1.4f);
            if (Absorb.is(body, Matter.LAVA) && src.method_49708(class_8111.field_42354))
                e.setAmount(e.getAmount() * 2f);
            long t = player.method_37908().method_8510();
            if (Absorb.is(body, Matter.SHULKER) && player.method_5715() && !unstoppable(src)) {
                e.setAmount(e.getAmount() * 0.25f);
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15135,
                        class_3419.field_15248, 1f, 1f);
            }
            if (Absorb.is(body, Matter.BOOK) && src.method_48789(class_8103.field_42248) && !unstoppable(src)) {
                // BOOK halves field_42248 damage and sends the halved amount back to the living
                // causing entity.
                e.setAmount(e.getAmount() * 0.5f);
                if (src.method_5529() instanceof class_1309 mag && mag != player)
                    mag.method_5643(player.method_48923().method_48831(), e.getAmount());
            }
            // BRICK triggers a rampart against the causing entity, at most once per 160 ticks
            // through the "rampart" key.
            if (Absorb.is(body, Matter.BRICK) && src.method_5529() != null && src.method_5529() != player
                    && !unstoppable(src) && Specials.ready(player, "rampart", t, 160))
                Specials.rampart(player, body, src.method_5529());
            // The lethal saves are tried in order: cake, then crying (only if anchor succeeds),
            // then shatter, so cake is used up first.
            if (Absorb.any(body, Matter.CAKE) && lethal(player, body, src, e.getAmount()) && !unstoppable(src)) {
                e.setCanceled(true);
                Specials.eat(player, body);
                return;
            }
            if (Absorb.is(body, Matter.CRYING) && lethal(player, body, src, e.getAmount()) && !unstoppable(src)
                    && Specials.anchor(player, body)) {
                e.setCanceled(true);
                return;
            }
            long now = player.method_37908().method_8510();
            // Shatter only saves solid bodies with no form and no meld, and only once the
            // 12000-tick cooldown from the last shatter has passed.
            if (body.matter.solid() && body.form == 0 && !body.meld && !unstoppable(src)
                    && lethal(player, body, src, e.getAmount()) && now >= body.shatterReady) {
                e.setCanceled(true);
                shatter(player, body, now);
            }
        }
    }

    static void shatter(class_3222 player, Absorb.Body body, long now) {
        // Marks the body shattered and sets when it may shatter again and how much it heals on
        // reform; Absorb.save runs right after these fields are set.
        body.shattered = true;
        body.shatterSince = now;
        body.shatterReady = now + SHATTER_COOLDOWN;
        body.shatterHeal = 0.45f;
        Absorb.save(player, body);
        player.method_7353(class_2561.method_43470("Your body shatters and reforms. It cannot reform again for 10 minutes"), true);
        body.move = null;
        body.touchUntil = -1;
        // Titan, giant and weapon modes are ended so the shattered body is at its plain size
        // during the SHATTER window.
        if (body.titan) Titan.stop(player, body, false);
        if (body.giant) Absorb.setGiant(player, false);
        if (body.weapon) Absorb.setWeapon(player, false);
        Absorb.sync(player);
        Absorb.fx(player, 1, player.method_19538(), Absorb.scale(player), body.matter.ordinal(),
                body.state);
        // A TNT body also blasts at 1 block above the player's position from method_19538.
        if (body.matter == Matter.TNT)
            Specials.blast(player, body, player.method_19538().method_1031(0, 1, 0), 5f, 18f, true);
        // Brittle matters use one shared shard sound; other matters use the method_10595 sound of
        // their state's method_26231 group, or a fixed sound when the state reports method_26215.
        boolean shards = body.matter == Matter.GLASS || body.matter == Matter.ICE || body.matter == Matter.GEM
                || body.matter == Matter.AMETHYST || body.matter == Matter.QUARTZ;
        player.method_37908().method_8396(null, player.method_24515(),
                shards ? class_3417.field_15081
                : (body.state.method_26215() ? class_3417.field_15026 : body.state.method_26231().method_10595()),
                class_3419.field_15248, 2f, 0.6f);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14742, class_3419.field_15248,
                0.6f, 0.7f);
    }

    @SubscribeEvent
    public static void melee(AttackEntityEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 player = (class_3222) e.getEntity();
        if (!Absorb.has(player)) return;
        Absorb.Body body = Absorb.peek(player);
        if (body == null) return;
        // No melee while melded, shattered or in a form.
        if (body.meld || body.shattered || body.form != 0) {
            e.setCanceled(true);
            return;
        }
        long t = player.method_37908().method_8510();
        // Records the swing tick and charge for hurt, which runs later on the same tick and
        // compares swingTick with the tick counter.
        body.swingTick = t;
        body.swingCharge = player.method_7261(0.5f);
        // Limbs.drain only runs while touchUntil is still ahead, the target is living and
        // method_5805 is true, and Moves.busy is false.
        if (body.touchUntil > t && e.getTarget() instanceof class_1309
                && (((class_1309) e.getTarget()).method_5805()) && !Moves.busy(body, t)) Limbs.drain(player, body, (class_1309) e.getTarget(), t);
    }

    /**
     * Armor-pierce fraction: 0.10 for a flesh hand, otherwise 0.15 + heft * 0.02 capped at 0.35,
     * e.g. heft 5 gives 0.25 and any heft of 10 or more gives 0.35.
     */
    static float pierce(Absorb.Body body) {
        return Absorb.hand(body) == Matter.FLESH ? 0.10f : Math.min(0.35f, 0.15f + Absorb.handHeft(body) * 0.02f);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void crush(LivingHurtEvent e) {
        class_1282 src = e.getSource();
        // Returns early for zero damage, non-player causers, self-damage, the field_42241 tag and
        // players without the ability.
        if (e.getAmount() <= 0 || !(src.method_5529() instanceof class_3222)) return;
        class_3222 player = (class_3222) src.method_5529();
        if (player == e.getEntity() || src.method_48789(class_8103.field_42241) || !Absorb.has(player)) return;
        Absorb.Body body = Absorb.peek(player);
        class_1309 target = e.getEntity();
        float hp = target.method_6096();
        if (body == null || hp <= 0) return;
        float armor = (float) target.method_26825(class_5134.field_23725);
        float pierce = pierce(body);
        float raw = e.getAmount();
        // Runs the same method_5496 reduction twice, once normally and once with both the
        // method_6096 value (held in hp) and the field_23725 attribute cut by the pierce fraction,
        // e.g. 0.25 leaves 75% of each.
        float normal = class_1280.method_5496(raw, hp, armor);
        float crushed = class_1280.method_5496(raw, hp * (1f - pierce), armor * (1f - pierce));
        // Only a real gain is stored, as {crushed / normal, current tick}; the normal > 0 test
        // keeps the division from running on zero.
        if (normal > 0 && crushed > normal) CRUSH.put(target, new float[] { crushed / normal, target.method_37908().method_8510() });
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void crushed(LivingDamageEvent e) {
        // The entry is always removed, so a stale ratio never survives; it is only applied when it
        // was stored on this same tick.
        float[] crush = CRUSH.remove(e.getEntity());
        if (crush != null && crush[1] == e.getEntity().method_37908().method_8510()) e.setAmount(e.getAmount() * crush[0]);
    }

    /**
     * The field_42241 tag skips the method_5496 reduction and uses the raw amount. The result is
     * clamped by most, matching what cap will allow, before it is compared with method_6032.
     */
    static boolean lethal(class_3222 player, Absorb.Body body, class_1282 src, float raw) {
        float needed = src.method_48789(class_8103.field_42241) ? raw
                : class_1280.method_5496(raw, player.method_6096(),
                        (float) player.method_26825(class_5134.field_23725));
        return Math.min(needed, most(player, body)) >= player.method_6032();
    }

    /**
     * Per-hit ceiling: 50% of the method_6063 value for a pure flesh body with no half, 40%
     * otherwise, e.g. 20 gives 10 or 8.
     */
    static float most(class_3222 player, Absorb.Body body) {
        return player.method_6063() * (body.matter == Matter.FLESH && !body.half.on ? 0.50f : 0.40f);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cap(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 player = (class_3222) e.getEntity();
        if (unstoppable(e.getSource()) || !Absorb.has(player)) return;
        Absorb.Body body = Absorb.peek(player);
        if (body == null) return;
        // Clamps every non-unstoppable hit on a player with the ability to most, so a single hit
        // can take at most half of method_6063.
        if (e.getAmount() > most(player, body)) e.setAmount(most(player, body));
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 player = (class_3222) e.getEntity();
        if (!Absorb.has(player)) return;
        Absorb.Body body = Absorb.peek(player);
        if (body == null) return;
        // Fall damage is cancelled for WATER, FIBER or AIR feet, melded bodies, any form, and
        // moves numbered 10 or 22.
        if ((Absorb.feet(body, Matter.WATER) || Absorb.feet(body, Matter.FIBER) || Absorb.feet(body, Matter.AIR))
                || body.meld || body.form != 0
                || body.move != null && (body.move.move == 10 || body.move.move == 22)) {
            e.setCanceled(true);
            return;
        }
        if (Absorb.feet(body, Matter.SLIME)) {
            e.setCanceled(true);
            // SLIME feet always cancel; the sound only plays for falls over 1.5 when method_5715
            // is false.
            if (!player.method_5715() && e.getDistance() > 1.5F)
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_14560, class_3419.field_15248, 1.2f, 0.8f);
            return;
        }
        if (Absorb.feet(body, Matter.HONEY) || Absorb.feet(body, Matter.WEB) || Absorb.feet(body, Matter.SPONGE))
            e.setDamageMultiplier(e.getDamageMultiplier() * 0.3f);
        if (body.matter.solid() && e.getDistance() > 5f) {
            float scale = Absorb.scale(player);
            // Impact radius grows with distance and is capped at 5 before scaling, e.g. a 20-block
            // fall gives 1.5 + 2.4 = 3.9; each living entity in range takes min(30, 16 + matter
            // attack).
            double r = Math.min(5, 1.5 + e.getDistance() * 0.12) * scale;
            for (class_1309 le : player.method_37908().method_8390(class_1309.class,
                    player.method_5829().method_1009(r, 1, r),
                    x -> x != player && x.method_5805()))
                le.method_5643(player.method_48923().method_48802(player),
                        Math.min(30, e.getDistance() * 0.8f + body.matter.attack));
            class_2680 below = player.method_37908().method_8320(player.method_24515().method_10074());
            Absorb.fx(player, 0, player.method_19538(), (float) r, body.matter.ordinal(),
                    below.method_26215() ? body.state : below);
            e.setDamageMultiplier(e.getDamageMultiplier() * 0.5f);
        }
    }

    @SubscribeEvent
    public static void kill(LivingDeathEvent e) {
        class_1282 src = e.getSource();
        if (!(src.method_5529() instanceof class_3222)) return;
        class_3222 player = (class_3222) src.method_5529();
        if (player == e.getEntity() || !Absorb.has(player)) return;
        Absorb.Body body = Absorb.peek(player);
        if (body == null) return;
        Matter hand = Absorb.hand(body);
        // Gold and ore rewards fire when the hand or the body has that matter; the ore state is
        // taken from the hand first, then the main body, then the half.
        if (hand == Matter.GOLD || Absorb.is(body, Matter.GOLD)) Specials.killed(player, e.getEntity());
        if (hand == Matter.ORE || Absorb.is(body, Matter.ORE))
            Specials.ore(player, e.getEntity(), hand == Matter.ORE ? Absorb.handState(body)
                    : (body.matter == Matter.ORE ? body.state : body.half.state));
    }

    @SubscribeEvent
    public static void target(LivingChangeTargetEvent e) {
        if (!(e.getNewTarget() instanceof class_3222)) return;
        class_3222 p = (class_3222) e.getNewTarget();
        if (!Absorb.has(p)) return;
        Absorb.Body body = Absorb.peek(p);
        if (body == null) return;
        // A field_6289-group mob cannot switch to a BONE player, and no mob can switch to a melded
        // or form-2 player, unless that mob is the entity returned by p.method_6052().
        if (e.getEntity().method_6046() == class_1310.field_6289 && Absorb.is(body, Matter.BONE)
                && p.method_6052() != e.getEntity())
            e.setCanceled(true);
        if ((body.meld || body.form == 2) && p.method_6052() != e.getEntity())
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        // On death the body is reset, its specials are forgotten and it becomes flesh again, so
        // nothing is carried into the respawn.
        if (e.getEntity() instanceof class_3222 && Absorb.peek((class_3222) e.getEntity()) != null) {
            reset((class_3222) e.getEntity(), Absorb.peek((class_3222) e.getEntity()));
            Specials.forget((class_3222) e.getEntity());
            Absorb.become((class_3222) e.getEntity(), class_2246.field_10124.method_9564(), Matter.FLESH);
            ((class_3222) e.getEntity()).method_18382();
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 player = (class_3222) e.getEntity();
        // Players with the ability get their state and loadout sent; players without it lose
        // leftover stats.
        if (Absorb.has(player)) {
            Absorb.sync(player);
            Loadout.send(player);
        } else if (Absorb.hasStats(player)) Absorb.clearStats(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 player = (class_3222) e.getEntity();
        // The body is reset before saving, so the saved data holds the reset flags, and the cached
        // body and pending moves are dropped by UUID.
        Specials.forget(player);
        Absorb.Body body = Absorb.peek(player);
        if (body != null) {
            reset(player, body);
            Absorb.save(player, body);
        }
        Absorb.BODIES.remove(player.method_5667());
        Moves.pending.remove(player.method_5667());
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking e) {
        // A player that starts tracking another player with a body receives that body's state
        // through syncTo.
        if (e.getTarget() instanceof class_3222 && e.getEntity() instanceof class_3222
                && Absorb.peek((class_3222) e.getTarget()) != null)
            Absorb.syncTo((class_3222) e.getEntity(), (class_3222) e.getTarget());
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof class_3222) {
            class_3222 player = (class_3222) e.getEntity();
            // The cached body is dropped on respawn so the tick handler can build and sync a new
            // one.
            Absorb.BODIES.remove(player.method_5667());
            if (Absorb.has(player)) Absorb.sync(player);
            player.method_18382();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tempBreak(BlockEvent.BreakEvent e) {
        // Runs at lowest priority and skips breaks that are already cancelled; a temporary block
        // is cancelled as a break and method_8650 is called on its position instead, so it gives
        // no normal break result.
        if (!e.isCanceled() && Specials.temporary(e.getLevel(), e.getPos())) {
            e.setCanceled(true);
            e.getLevel().method_8650(e.getPos(), false);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        // clearLight runs first, before the body check, so it applies even to players without a
        // body.
        if (e.getEntity() instanceof class_3222) Specials.clearLight((class_3222) e.getEntity());
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 player = (class_3222) e.getEntity();
        if (Absorb.peek(player) != null) {
            Absorb.Body body = Absorb.peek(player);
            // Titan mode and meld end on a dimension change, and the meld clears the stored wall
            // and the method_5648 flag before the state is synced.
            if (body.titan) Titan.stop(player, body, true);
            if (body.meld) {
                body.meld = false;
                body.wall = null;
                player.method_5648(false);
            }
            Absorb.sync(player);
        }
    }

    static class_243 center(class_1657 p) {
        return p.method_5829().method_1005();
    }

    static class_2338 below(class_1657 p) {
        return p.method_24515().method_10074();
    }
}
