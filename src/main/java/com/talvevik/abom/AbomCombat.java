package com.talvevik.abom;

import com.talvevik.TalveVik;
import com.talvevik.MeleeReach;
import com.talvevik.PowerClash;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3959;
import net.minecraft.class_5134;

/**
 * Melee combo chain. An input chain ending in R is a kick, one ending in L a
 * hook; L L L finishes with an uppercut, L R L or R L R with a ground smash.
 * Non-player attackers run the same moves through startEntity.
 *
 * Combo buffer: an input tapped during the last 5 ticks of the running move is
 * queued and fires once the move has recovered.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbomCombat {

    /**
     * Move ids index DURATION, IMPACT and DAMAGE directly, so the ids and the order of entries in
     * those arrays must stay in step.
     */
    public static final int HOOK = 0;
    public static final int UPPERCUT = 1;
    public static final int KICK = 2;
    public static final int SMASH = 3;

    /** Ticks between the end of one move and the start of the next (the inter-strike gap). */
    public static final int COMBO_GAP = 12;

    /**
     * RECOVER does two jobs: a pause longer than it breaks the chain, and it is the extra wait
     * after every non-hook move.
     */
    public static final int RECOVER = COMBO_GAP;

    /** Total animation duration (ticks) per move. */
    static final int[] DURATION = {15, 19, 18, 23};
    /** Tick into the animation at which the hit lands. */
    static final int[] IMPACT = {7, 9, 9, 12};
    /**
     * Used only for non-player attackers; players get the formula in damage().
     */
    static final float[] DAMAGE = {18.0F, 25.0F, 21.0F, 30.0F};
    private AbomCombat() {}

    /**
     * Per-entity attack state. Long/String fields default to values that make
     * every cooldown check pass immediately, so the record can be created the
     * instant an attack starts.
     */
    static final class State {
        /**
         * With HOOK's 15 ticks, the animation end sits at -85, so a first request at any world
         * tick of 0 or more starts at once. Its chain also starts empty, because the gap is over
         * RECOVER.
         */
        long started = -100L;
		long ready;
        int move = HOOK;
        int id;
        int hooks;
        boolean right;
        boolean hit;
        String chain = "";
        final Set<UUID> victims = new HashSet<>();
        /** Next input, buffered while the running move is about to recover. */
        AbomNet.Request queued;
    }

    static final Map<UUID, State> STATES = new HashMap<>();

    public static int duration(int move) {
        return DURATION[move];
    }

    /** The move a chain resolves to, judged by its last three letters. */
    public static int finisher(String chain) {
        // Under three letters only the last one counts ("R" is KICK, "LL" is HOOK). Otherwise the
        // last three decide: "RLR" is SMASH, while "RRL" falls back to HOOK.
        return chain.length() < 3 ? (chain.endsWith("R") ? KICK : HOOK) : switch (chain.substring(chain.length() - 3)) {
            case "LLL" -> UPPERCUT;
            case "LRL", "RLR" -> SMASH;
            default -> chain.endsWith("R") ? KICK : HOOK;
        };
    }

    public static boolean canAttack(class_1657 player) {
		if (player.method_5805() && !player.method_7325() && Abom.form(player) && !player.method_5681()) {
		    // Flag 8 lets the attack through when method_5765 holds, and flag 10 overrides busy.
		    if (player.method_5765() && !AbomMoves.flag(player, 8)) return false;
		    return !AbomMoves.busy(player) || AbomMoves.flag(player, 10);
		} else {
		    return false;
		}
	}

    /** True while the entity's own attack animation is still playing. */
    static boolean attacking(class_1309 entity, long now) {
		State state = STATES.get(entity.method_5667());
    	return state != null && now - state.started < DURATION[state.move];
	}

	static void request(class_3222 player, AbomNet.Request request) {
		if (!canAttack(player)) return;
		long now = player.method_37908().method_8510();
		AbomMoves.Body body = AbomMoves.body(player);
		// Body states 2 and 8 divert the input to the skill swing and leave the combo state
		// untouched.
		if (body.on(2) || body.on(8)) { AbomSkills.swing(player, body, now); return; }
		PowerClash.swing(player);

		State state = STATES.computeIfAbsent(player.method_5667(), uuid -> new State());
		long animEnd = state.started + DURATION[state.move];
		// An input that can't start is buffered in the last 5 ticks of the animation. It is also
		// buffered any time after the animation ends but before ready, because animEnd - now is
		// then zero or negative. Only the first buffered input is kept.
		if (now >= animEnd && now >= state.ready) {
			start(player, state, request, now);
		} else if (animEnd - now <= 5L && state.queued == null) {
			// Input arrived during the last ticks of the move: fire it at the boundary.
			state.queued = request;
		}
	}

	static void start(class_3222 player, State state, AbomNet.Request request, long now) {
		// A pause of more than RECOVER ticks after the move ends breaks the chain.
		if (now - (state.started + DURATION[state.move]) > RECOVER) {
			state.chain = "";
			state.hooks = 0;
		}
		// Example: "LR" plus L gives "LRL", which is SMASH, so the chain clears. "LL" plus R gives
		// "LLR", a KICK, which is trimmed to "LR".
		state.chain = state.chain + (request.right() ? "R" : "L");
		int finisher = finisher(state.chain);
		if (finisher == UPPERCUT || finisher == SMASH) state.chain = "";
		// Keeping only two letters means each new input always completes a fresh three-letter
		// window.
		if (state.chain.length() > 2) state.chain = state.chain.substring(state.chain.length() - 2);
		// Hooks alternate hands on their own, ignoring the input side: the first hook is left, the
		// second right, and so on.
		boolean right = finisher == HOOK ? state.hooks++ % 2 == 1 : request.right();

		state.move = finisher;
		state.right = right;
		state.started = now;
		state.hit = false;
		state.id = request.id();
		state.victims.clear();
		state.queued = null;
		// Hooks may follow as soon as their animation ends. A kick started at tick 100 is not
		// ready until 100 + 18 + 12 = 130. A start at exactly that tick has a gap of RECOVER,
		// which is not over it, so the chain survives; the buffer fires at that tick.
		state.ready = finisher == HOOK ? 0L : now + DURATION[finisher] + RECOVER;

		// TRACKING_ENTITY_AND_SELF also reaches the attacker's own client.
		AbomNet.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new AbomNet.Visual(player.method_5628(), finisher, right, request.id()));
	}

    /** Server callers (the boss brain) start a move on any living entity. */
    public static void startEntity(class_1309 entity, int move, boolean right) {
        long now = entity.method_37908().method_8510();
        State state = STATES.computeIfAbsent(entity.method_5667(), uuid -> new State());
        // The move is taken as given: chain and hook count are left alone, and ready waits RECOVER
        // / 2 = 6 ticks.
        state.move = move;
        state.right = right;
        state.started = now;
        state.hit = false;
        state.id = 0;
        state.victims.clear();
        state.queued = null;
        // Keep a short recovery gap after the move.
        state.ready = now + DURATION[move] + RECOVER / 2L;
        // Sent to trackers only; the entity has no client of its own.
        AbomNet.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                new AbomNet.Visual(entity.method_5628(), move, right, 0));
    }

    /** Per-tick impact check for monster attacks (players go through the event). */
    public static void tickEntity(class_1309 entity) {
        State state = STATES.get(entity.method_5667());
        if (state == null) return;
        // Dead entities lose their state here, so the map does not keep them.
        if (!entity.method_5805()) { STATES.remove(entity.method_5667()); return; }
        impact(entity, state, entity.method_37908().method_8510());
    }

    /** Whether the boss brain may pick a new move. */
    public static boolean ready(class_1309 entity) {
		State state = STATES.get(entity.method_5667());
		long now = entity.method_37908().method_8510();
		// An entity with no state has never attacked and may always act.
		return state == null || (now - state.started >= DURATION[state.move] && now >= state.ready);
	}

    public static void forget(class_1309 entity) {
		STATES.remove(entity.method_5667());
	}

    @SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// Static maps outlive a server stop in the same process, so both are emptied here.
		STATES.clear();
        AbomBoss.BRAINS.clear();
	}

    /**
     * Runs the impact check for a player's running move and fires a buffered
     * input once the move has recovered. State is dropped when the form ends.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
        State state = STATES.get(player.method_5667());
        if (state == null) return;
        // Leaving the form drops the state, including any buffered input.
        if (!Abom.form(player)) { STATES.remove(player.method_5667()); return; }
        long now = player.method_37908().method_8510();
        // The running move's strike is resolved before a buffered input replaces it, because start
        // resets hit and victims.
        impact(player, state, now);
        // Buffered input: once the running move has fully recovered, fire it.
        if (state.queued != null && now - state.started >= DURATION[state.move] && now >= state.ready)
            start(player, state, state.queued, now);
    }

    /** Whiff noise just before impact, then the strike itself. */
    static void impact(class_1309 entity, State state, long now) {
        long elapsed = now - state.started;
        // Exact equality plays the whoosh once, e.g. at tick 4 for a hook and tick 9 for a smash.
        // A hook's pitch varies from 0.95 to 1.05.
        if (elapsed == IMPACT[state.move] - 3) {
            AbomSkills.play(entity, AbomSounds.WHOOSH.get(), 1.1F,
                    state.move == HOOK ? 0.95F + entity.method_6051().method_43057() * 0.1F : 0.78F);
        }
        // Using >= still lands the strike if the exact tick is passed, and hit limits it to once
        // per move.
        if (!state.hit && elapsed >= IMPACT[state.move]) {
            state.hit = true;
            if (state.move == SMASH) smash(entity, state); else punch(entity, state);
        }
    }

    // -------------------------------------------------------------- targets ---

    /**
     * Whether {@code entity} is a valid melee target for {@code attacker}.
     * Players spare allies, their own tamed pets and armor stands, and only hit
     * other players when PvP is on and the teams allow it.
     */
    public static boolean eligible(class_1309 attacker, class_1309 entity) {
		if (attacker instanceof class_3222 player) {
    		// The owner check compares UUIDs; equals on a null owner id returns false, so such
    		// pets stay eligible.
    		if (entity == player || !entity.method_5805() || entity.method_7325() || player.method_5722(entity)
	            || entity instanceof class_1321 tame && player.method_5667().equals(tame.method_6139())
	            || entity instanceof class_1531) {
	            return false;
	        }
	        return !(entity instanceof class_1657 p) || player.field_13995.method_3852() && player.method_7256(p);
    	}

        // Other attackers spare allies, armor stands, their own kind and creative players.
        return entity != attacker && entity.method_5805() && !entity.method_7325()
                && !attacker.method_5722(entity)
                && !(entity instanceof class_1531) && entity.method_5864() != attacker.method_5864()
                && (!(entity instanceof class_1657 other) || !other.method_7337());
	}

    /** True if a straight ray between the two points is not blocked by terrain. */
    static boolean visible(class_1309 entity, class_243 from, class_243 to) {
        // Passes only when the ray hits nothing on its way.
        return entity.method_37908().method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, entity)).method_17783()
                == class_239.class_240.field_1333;
    }

    static float damage(class_1309 entity, AbomMoves.Body body, int move) {
		if (!(entity instanceof class_1657)) return DAMAGE[move];
		// Example: a smash at 50 bloodlust does 16 * 1.5 = 24. A null body adds no bonus.
		return (move == SMASH ? 16 : 12) * (1.0F + (body == null ? 0F : body.bloodlust) / 100F);
	}

    // ------------------------------------------------------------- strikes ---

    /** Hook / uppercut / kick: a strict line strike with a capsule test. */
    static void punch(class_1309 entity, State state) {
        float scale = AbomForm.scale(entity, 0.0F);
        class_243 eye = entity.method_33571();
        class_243 look = entity.method_5720();
        // A kick aims at 1.1 * scale instead of 2.1, so it reaches lower targets.
        class_243 chest = entity.method_19538().method_1031(0.0, (state.move == KICK ? 1.1 : 2.1) * scale, 0.0);
        double reach = 5.1 * scale;
        // Girth never drops below 1.2, even for scales under 1.
        double girth = 1.2 * Math.max(1.0F, scale);
        boolean any = false;
        double lift = 2.6 * scale;
        class_243 legs = MeleeReach.low(entity, 0.45 * scale);

        AbomMoves.Body body = AbomMoves.body(entity);
        for (class_1309 victim : entity.method_37908().method_18467(class_1309.class, MeleeReach.query(eye, legs, look, reach, girth))) {
    		// The victims set stops one move from hitting the same entity twice.
    		if (eligible(entity, victim) && !state.victims.contains(victim.method_5667())) {
		        class_243 mass = victim.method_5829().method_1005();
				if (MeleeReach.hit(entity, victim, look, reach, girth, lift, eye, chest, legs) == null) continue;

		        if (AbomSkills.hurt(entity, body, victim, damage(entity, body, state.move))) {
                state.victims.add(victim.method_5667());
                // All knockback scales by one minus this attribute: 0.4 leaves 60 percent, and 1.0
                // leaves none.
                double wide = 1.0 - victim.method_26825(class_5134.field_23718);
				float kb = AbomSkills.knock(body);
		        class_243 push = new class_243(look.field_1352, 0.0, look.field_1350).method_1029();
                if (state.move == UPPERCUT) {
                    // The uppercut keeps 20 percent of the victim's horizontal speed and adds
                    // mostly upward force.
                    victim.method_18799(victim.method_18798().method_18805(0.2, 0.0, 0.2).method_1031(
                            push.field_1352 * 0.3 * wide, 1.15 * wide * kb, push.field_1350 * 0.3 * wide));
                } else if (state.move == KICK) {
                    // The kick replaces the victim's velocity outright instead of adding to it.
                    victim.method_18800(push.field_1352 * 1.6 * wide * kb, 0.32 * wide, push.field_1350 * 1.6 * wide * kb);
                } else {
                    // The side vector flips with the hooking hand, so left and right hooks throw
                    // victims in opposite directions.
                    class_243 side = new class_243(-push.field_1350, 0.0, push.field_1352).method_1021(state.right ? -1.0 : 1.0);
                    victim.method_18799(push.method_1021(0.75 * kb).method_1019(side.method_1021(0.45 * kb)).method_1031(0.0, 0.3, 0.0).method_1021(wide));
                }
                // Without this the new velocity would not reach clients.
                push(victim);
                // Effect at the point where the strike line enters the victim's box, else its center.
                class_243 hit = victim.method_5829().method_992(chest, chest.method_1019(look.method_1021(reach + 2.0))).orElse(mass);
                AbomMoves.fx(entity, 0, hit, state.move == HOOK ? 1.0F : 1.6F,
                    (float)push.field_1352, (float)push.field_1350, victim.method_5628());
                any = true;
            }
        }
        }
        // Impact sounds play once per strike and only when something was hurt.
        if (any) {
            AbomSkills.play(entity, state.move == KICK ? AbomSounds.KICK.get()
                    : state.move == HOOK ? AbomSounds.PUNCH.get() : AbomSounds.HEAVY.get(), 1.4F, 0.95F);
            AbomSkills.play(entity, class_3417.field_14840, 0.7F, 0.55F);
        }
    }

    /** Ground smash: an area hit around a point in front of the attacker. */
    static void smash(class_1309 entity, State state) {
        class_243 flat = AbomSkills.flatLook(entity);
        // The smash centres 2.4 * scale ahead, on the flattened look direction.
        class_243 point = entity.method_19538().method_1019(flat.method_1021(2.4 * AbomForm.scale(entity, 0.0F)));
        AbomMoves.Body body = AbomMoves.body(entity);
        for (class_1309 victim : AbomSkills.around(entity, point, 2.8, 2.2)) {
			// Needs a clear line from the attacker's eye to the victim's centre; terrain blocks
			// the hit.
			if (!state.victims.contains(victim.method_5667()) && visible(entity, entity.method_33571(), victim.method_5829().method_1005())
					&& AbomSkills.hurt(entity, body, victim, damage(entity, body, SMASH))) {
                state.victims.add(victim.method_5667());
                AbomSkills.fling(victim, AbomSkills.horizontal(victim.method_19538().method_1020(entity.method_19538()))
                        .method_1021(0.5 * AbomSkills.knock(body)).method_1031(0.0, 0.6, 0.0), 0.3);
                AbomMoves.fx(entity, 0, victim.method_5829().method_1005(), 1.6F,
                    (float)flat.field_1352, (float)flat.field_1350, victim.method_5628());
            }
        }

        // The ground effect and sounds play even when no one is hit.
        AbomMoves.fx(entity, 3, point, 2.4F, 0.0F, 0.0F, AbomSkills.groundId(entity, point));
        AbomSkills.play(entity, point, AbomSounds.SLAM.get(), 1.4F, 0.95F);
        AbomSkills.play(entity, point, TalveVik.STOMP_CRUMBLE.get(), 0.8F, 1.0F);
    }

    /** Marks the velocity change for syncing and sends it straight to a hit player. */
    static void push(class_1309 entity) {
        entity.field_6037 = true;
		if (entity instanceof class_3222 player) player.field_13987.method_14364(new class_2743(player));
	}

    /** Changed form never lands plain vanilla attacks. */
    @SubscribeEvent
	public static void vanilla(AttackEntityEvent event) {
    	// Covers the transformation too, so melee damage in the form comes only from this combo
    	// system.
    	if (Abom.form(event.getEntity()) || AbomForm.changing(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Otherwise a relogging player would resume a stale chain and buffered input.
		STATES.remove(event.getEntity().method_5667());
	}
}
