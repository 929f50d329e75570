/*
 * Tracks, per player UUID, a calculation charge, progress studying one focused living target, and
 * weak points revealed on targets. On even ticks, the player tick ray-casts for a focus target,
 * grows study and charge, and reveals weak points once study is full. Every 20 ticks it prunes
 * stale weak points, then pushes a snapshot to the client when values drift past thresholds. The
 * hurt handler marks fighting, builds brawn and charge, and boosts damage when a hit lands near a
 * revealed point, using that point up. spend empties the charge and sets the perfect flag; the
 * tick clears that flag whenever body flag 32 is off.
 */
package com.talvevik.amadeus;

import com.talvevik.TalveVik;
import com.talvevik.abom.AbomCombat;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_5819;

/**
 * Calculation charge and anatomy learning.
 *
 *  - Charge builds by studying a target (looking at it) and by fighting.
 *  - A fully studied target reveals weak points sampled from a body-shape
 *    template; striking one deals extra damage and uses it up.
 *  - Spending a full charge marks the next strikes as perfect.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusMind {

    /**
     * Only static state and handlers are used, so no instances are made.
     */
    private AmadeusMind() {
    }

    /**
     * Caps both calc and, in hurt, the body's brawn.
     */
    public static final float MAX = 100f;
    public static final float EXCELLO_MIN = 40f;

    /**
     * Length of the focus ray and how far the search box is swept along the look vector.
     */
    static final double FOCUS_RANGE = 24;
    /**
     * Study grows by 2/STUDY_TICKS on each even tick, so a full study takes 40 ticks; in the hulk
     * form it takes 64 (2/64 = 0.03125 per update, 32 updates).
     */
    static final int STUDY_TICKS = 40;
    /**
     * reveal sets expiry to now + 1200 and re-studying an already marked target only pushes this
     * expiry forward.
     */
    static final int WEAK_LIFE = 1200; // 60s
    /**
     * reveal adds no new target once the map holds 16 entries, though existing entries still get
     * their expiry refreshed.
     */
    static final int MAX_WEAK = 16;

    /** Template shapes (fraction of bbox: x side, y up, z forward). */
    static final float[][] BIPED = {
            {0f, 0.90f, 0.45f}, {0f, 0.66f, 0.5f}, {0f, 0.54f, 0.5f},
            {-0.28f, 0.26f, 0.45f}, {0.28f, 0.26f, 0.45f},
            {0f, 0.62f, -0.5f}, {0.34f, 0.80f, 0.15f}, {-0.5f, 0.74f, 0f},
            {0.22f, 0.06f, 0.30f},
    };
    /**
     * Each row is an (x, y, z) triple: point scales x and z by entity width and y by height.
     * reveal picks this table when width exceeds 1.1 times height.
     */
    static final float[][] BEAST = {
            {0f, 0.78f, 0.5f}, {0.5f, 0.55f, 0.05f}, {-0.5f, 0.55f, -0.1f},
            {0.32f, 0.18f, 0.38f}, {-0.32f, 0.18f, -0.38f},
            {0f, 0.90f, -0.25f}, {0f, 0.35f, 0.1f},
    };

    /**
     * Entries are created lazily by mind(). They are removed when the player loses or deactivates
     * Amadeus, logs out, or the server stops.
     */
    static final Map<UUID, Mind> MINDS = new HashMap<>();

    /**
     * Weak points on one target: id is its UUID for the prune lookup, pts holds flat triples from
     * a template, until is the game time of expiry.
     */
    static final class Weak {
        final UUID id;
        final float[] pts;
        long until;

        Weak(UUID id, float[] pts, long until) {
            this.id = id;
            this.pts = pts;
            this.until = until;
        }

        /**
         * Each point takes three floats, so 6 floats give 2 points.
         */
        int count() {
            return pts.length / 3;
        }
    }

    /**
     * The sent* fields hold what the client last received, for change detection. Their starting
     * values (-1, -2) differ from the fresh values so the first tick always sends, as does dirty =
     * true. lastFight starting at -1000 lets idle decay apply right away.
     */
    static final class Mind {
        float calc;
        /** Study progress toward the focused target (0..1). */
        float study;
        float sentCalc = -1f;
        float sentStudy = -1f;
        float sentBrawn = -1f;
        int focus = -1;
        int sentFocus = -2;
        long lastFight = -1000L;
        long lastSent;
        /** Set when the last spend was a full charge. */
        boolean perfect;
        boolean dirty = true;
        /**
         * Keyed by the target's integer entity id, which is also what the client sync and the hurt
         * lookup use.
         */
        final Map<Integer, Weak> weak = new HashMap<>();
    }

    /**
     * Creates state on first use; calc() below reads without creating.
     */
    static Mind mind(class_1297 entity) {
        return MINDS.computeIfAbsent(entity.method_5667(), id -> new Mind());
    }

    /**
     * Entities with no state read as zero charge.
     */
    public static float calc(class_1297 entity) {
        Mind mind = MINDS.get(entity.method_5667());
        return mind == null ? 0f : mind.calc;
    }

    /**
     * No gain during frenzy (flag 32), none in hulk form while brawn is above the
     * AmadeusSide.offline level. Otherwise the hulk form gets 55%, e.g. a 3-point gain becomes
     * 1.65, capped at MAX.
     */
    static void gain(class_3222 player, float amount) {
        Mind mind = mind(player);
        AmadeusMoves.Body body = AmadeusMoves.body(player);
        // Frenzy powers the form; it does not feed the mind.
        if (body.on(32)) {
            return;
        }
        if (Amadeus.hulk(player) && body.brawn > AmadeusSide.offline(player)) {
            return;
        }
        float add = amount * (Amadeus.hulk(player) ? 0.55f : 1f);
        mind.calc = Math.min(MAX, mind.calc + add);
    }

    /**
     * Returns the whole charge and resets it. perfect is set only when the charge was at MAX, with
     * 0.01 slack for float rounding; dirty forces a sync on the next tick.
     */
    static float spend(class_3222 player) {
        Mind mind = mind(player);
        float had = mind.calc;
        mind.perfect = had >= MAX - 0.01f;
        mind.calc = 0f;
        mind.dirty = true;
        return had;
    }

    // --- geometry ------------------------------------------------------------

    public static class_243 point(class_1309 entity, float[] pts, int i) {
        // Converts the entity's yaw from degrees to radians to build a horizontal facing vector f.
        float rad = entity.field_6283 * ((float) Math.PI / 180F);
        double w = entity.method_17681();
        double h = entity.method_17682();
        class_243 f = new class_243(-Math.sin(rad), 0, Math.cos(rad));
        // r is f rotated a quarter turn in the horizontal plane, giving the side axis. Example:
        // width 0.6, height 1.8 and row {0, 0.90, 0.45} lands 1.62 up and 0.27 along f from the
        // entity position.
        class_243 r = new class_243(-f.field_1350, 0, f.field_1352);
        return entity.method_19538()
                .method_1031(0, pts[i * 3 + 1] * h, 0)
                .method_1019(r.method_1021(pts[i * 3] * w))
                .method_1019(f.method_1021(pts[i * 3 + 2] * w));
    }

    /**
     * Hit tolerance grows with size: a 0.6 by 1.8 entity gives 0.3 + 0.08 × 1.8 = 0.444.
     */
    static double radius(class_1309 entity) {
        return 0.3 + 0.08 * Math.max(entity.method_17681(), entity.method_17682());
    }

    /**
     * passive is true for frenzy reveals, which skip the effect packet and sound.
     */
    static void reveal(class_3222 player, Mind mind, class_1309 target, long now, boolean passive) {
        Weak existing = mind.weak.get(target.method_5628());
        if (existing != null && existing.count() > 0) {
            existing.until = now + WEAK_LIFE;
            return;
        }
        // An entry left empty by strikes falls past the first check and is replaced below; it also
        // counts toward this cap.
        if (mind.weak.size() >= MAX_WEAK) {
            return;
        }
        float w = target.method_17681();
        float h = target.method_17682();
        // Example: height 1.8 uses BIPED with 2 points; a 0.9-high mob gets 1; 3.0 high gets 3.
        float[][] shape = w > h * 1.1f ? BEAST : BIPED;
        int n = h < 1.2f ? 1 : (h < 2.6f ? 2 : 3);
        class_5819 rng = player.method_6051();
        List<Integer> chosen = new ArrayList<>();
        // Rejection sampling of distinct rows; it ends because n is at most 3 and both tables have
        // at least 7 rows.
        while (chosen.size() < n) {
            int pick = rng.method_43048(shape.length);
            if (!chosen.contains(pick)) {
                chosen.add(pick);
            }
        }
        float[] pts = new float[n * 3];
        for (int i = 0; i < n; i++) {
            System.arraycopy(shape[chosen.get(i)], 0, pts, i * 3, 3);
        }
        // Replaces any empty entry for this target with a fresh set and expiry.
        mind.weak.put(target.method_5628(), new Weak(target.method_5667(), pts, now + WEAK_LIFE));
        mind.dirty = true;
        AmadeusWrist.studied(player, target);
        if (!passive) {
            AmadeusNet.fx(player, 81, target.method_5628(),
                    target.method_19538(), class_243.field_1353, n);
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(),
                    player.method_23321(), AmadeusSounds.DATA.get(), class_3419.field_15248, 0.5F, 1.35F);
        }
    }

    // --- study ---------------------------------------------------------------

    /** The living entity the player is fixing on, within FOCUS_RANGE. */
    static class_1309 focus(class_3222 player) {
        class_243 from = player.method_33571();
        class_243 look = player.method_5720();
        class_243 to = from.method_1019(look.method_1021(FOCUS_RANGE));
        // The player's box is swept along the full look vector and grown by 1 so every entity the
        // ray could cross is a candidate.
        class_238 box = player.method_5829()
                .method_18804(look.method_1021(FOCUS_RANGE))
                .method_1014(1.0);
        // Candidates must be living, not an AmadeusDrone, and accepted by AbomCombat.eligible.
        class_3966 hit = class_1675.method_18077(
                player.method_37908(), player, from, to, box,
                e -> e instanceof class_1309 le && !(e instanceof AmadeusDrone)
                        && AbomCombat.eligible(player, le));
        // A found entity is returned only if a block ray-cast from the eye to its box centre
        // reports no block in between.
        if (hit == null || !(hit.method_17782() instanceof class_1309 target)) {
            return null;
        }
        // Not through walls.
        return player.method_37908().method_17742(new class_3959(from, target.method_5829().method_1005(),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player))
                .method_17783() == class_239.class_240.field_1333
                ? target : null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the END phase and only for server players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)) {
            return;
        }
        // Losing or deactivating Amadeus drops the state and sends a blank Mind once, so the
        // client clears its display.
        if (!Amadeus.has(player) || !Amadeus.active(player)) {
            if (MINDS.remove(player.method_5667()) != null) {
                send(player, new Mind());
            }
            return;
        }
        Mind mind = mind(player);
        AmadeusMoves.Body body = AmadeusMoves.body(player);
        long now = player.method_37908().method_8510();
        boolean frenzy = body.on(32);

        // Study, charge gain, frenzy reveals and idle decay all run on even ticks only.
        if (now % 2 == 0) {
            // Real training: study the target you fix on.
            class_1309 target = focus(player);
            int focusId = target == null ? -1 : target.method_5628();
            // Looking at a different target, or at nothing, restarts study from zero.
            if (focusId != mind.focus) {
                mind.focus = focusId;
                mind.study = 0f;
            }
            if (target != null) {
                mind.study = Math.min(1f, mind.study
                        + 2f / (Amadeus.hulk(player) ? STUDY_TICKS * 1.6f : STUDY_TICKS));
                // The hulk form trains at half the rate.
                if (!frenzy && !(Amadeus.hulk(player)
                        && body.brawn > AmadeusSide.offline(player))) {
                    // 0.8 per even tick is 8 per second, filling an empty charge in 250 ticks; the
                    // hulk form gets half.
                    mind.calc = Math.min(MAX,
                            mind.calc + (Amadeus.hulk(player) ? 0.4f : 0.8f));
                }
                // Study stays at 1 while the player keeps looking, so reveal runs every even tick
                // and keeps refreshing the expiry.
                if (mind.study >= 1f) {
                    reveal(player, mind, target, now, false);
                }
            }
            // Every 10 ticks in frenzy, eligible entities within 20 blocks are sorted nearest
            // first, and up to 16 that pass method_6057 are revealed.
            if (frenzy && now % 10 == 0) {
                // Frenzy reveals nearby anatomy on its own.
                java.util.List<class_1309> near = player.method_37908().method_8390(
                        class_1309.class, player.method_5829().method_1014(20),
                        e -> !(e instanceof AmadeusDrone)
                                && AbomCombat.eligible(player, e));
                near.sort(Comparator.comparingDouble(player::method_5858));
                int revealed = 0;
                for (class_1309 e : near) {
                    if (revealed >= 16) {
                        break;
                    }
                    if (player.method_6057(e)) {
                        reveal(player, mind, e, now, true);
                        revealed++;
                    }
                }
            }
            // Charge decays 0.6 per even tick only without frenzy, without a focus target and
            // after 160 ticks with no fighting.
            if (!frenzy && target == null && now - mind.lastFight > 160) {
                mind.calc = Math.max(0f, mind.calc - 0.6f);
            }
        }

        // Once a second, entries go if expired or empty, or if the UUID no longer finds a living
        // entity in this level within 64 blocks (squared 4096).
        if (now % 20 == 0) {
            class_3218 level = (class_3218) player.method_37908();
            mind.weak.entrySet().removeIf(entry -> {
                Weak weak = entry.getValue();
                if (weak.until < now || weak.count() == 0) {
                    return true;
                }
                class_1297 e = level.method_14190(weak.id);
                return !(e instanceof class_1309 le) || !le.method_5805()
                        || le.method_5858(player) > 64 * 64;
            });
        }

        // perfect survives only while frenzy is on; without frenzy a full-charge spend leaves no
        // mark after this tick.
        if (!frenzy) {
            mind.perfect = false;
        }
        // Hulk brawn fades 0.15 per tick after 100 ticks out of a fight; outside hulk it drains 1
        // per tick.
        if (Amadeus.hulk(player)) {
            if (now - mind.lastFight > 100) {
                body.brawn = Math.max(0f, body.brawn - 0.15f);
            }
        } else {
            body.brawn = Math.max(0f, body.brawn - 1f);
        }

        // Sends only on meaningful change: 0.5 of calc or brawn, 0.05 of study, a new focus, or
        // calc crossing zero.
        boolean changed = mind.dirty
                || Math.abs(body.brawn - mind.sentBrawn) >= 0.5f
                || mind.focus != mind.sentFocus
                || Math.abs(mind.calc - mind.sentCalc) >= 0.5f
                || Math.abs(mind.study - mind.sentStudy) >= 0.05f
                || (mind.calc == 0) != (mind.sentCalc == 0);
        // Non-dirty updates are throttled to one per 2 ticks. sentBrawn is recorded here because
        // send does not store it.
        if (changed && (mind.dirty || now - mind.lastSent >= 2)) {
            mind.sentBrawn = body.brawn;
            send(player, mind);
        }
    }

    /**
     * Records what is being sent, then builds the sync with cloned point arrays per target plus
     * current brawn and AmadeusSide.tamed.
     */
    static void send(class_3222 player, Mind mind) {
        mind.dirty = false;
        mind.sentCalc = mind.calc;
        mind.sentStudy = mind.study;
        mind.sentFocus = mind.focus;
        mind.lastSent = player.method_37908().method_8510();
        List<AmadeusNet.WeakSet> sets = new ArrayList<>();
        for (Map.Entry<Integer, Weak> entry : mind.weak.entrySet()) {
            sets.add(new AmadeusNet.WeakSet(entry.getKey(), entry.getValue().pts.clone()));
        }
        AmadeusNet.mind(player, new AmadeusNet.MindSync(mind.calc, mind.focus,
                mind.study, mind.perfect, sets,
                AmadeusMoves.body(player).brawn, AmadeusSide.tamed(player)));
    }

    // --- fighting: learn the parts, exploit the vulnerabilities -------------

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingHurtEvent event) {
        class_1309 victim = event.getEntity();
        if (victim.method_37908().field_9236) {
            return;
        }
        // Taking a hit counts as fighting.
        if (victim instanceof class_3222 defender && MINDS.containsKey(defender.method_5667())) {
            mind(defender).lastFight = defender.method_37908().method_8510();
            // The hulk form builds brawn when hurt.
            if (Amadeus.hulk(defender)) {
                AmadeusMoves.Body body = AmadeusMoves.body(defender);
                body.brawn = Math.min(MAX, body.brawn + 3f);
                AmadeusSide.hurt(defender, event.getAmount());
            }
        }
        // The rest applies only when the attacker is an active Amadeus player hitting someone
        // else.
        if (!(event.getSource().method_5529() instanceof class_3222 player)
                || player == victim || !Amadeus.has(player) || !Amadeus.active(player)) {
            return;
        }
        Mind mind = mind(player);
        mind.lastFight = player.method_37908().method_8510();
        if (Amadeus.hulk(player)) {
            // Brawn boosts the damage dealt.
            AmadeusMoves.Body body = AmadeusMoves.body(player);
            // Brawn boosts the hit before it is raised, e.g. brawn 50 gives ×1.1, then brawn goes
            // to 54.
            event.setAmount(event.getAmount() * (1f + body.brawn * 0.002f));
            body.brawn = Math.min(MAX, body.brawn + 4f);
        }
        // Every qualifying hit gains 3 charge, subject to gain's frenzy and hulk rules.
        gain(player, 3f);

        Weak weak = mind.weak.get(victim.method_5628());
        if (weak == null || weak.count() == 0) {
            return;
        }
        // Scoring per point: melee uses distance from the look ray, for points 0 to 9 blocks ahead
        // of the eye. Other direct entities use 0.7 times their distance to the point. A null
        // direct entity never matches.
        class_1297 direct = event.getSource().method_5526();
        double reach = radius(victim);
        int best = -1;
        double bestScore = Double.MAX_VALUE;
        for (int i = 0; i < weak.count(); i++) {
            class_243 p = point(victim, weak.pts, i);
            double score;
            if (direct == player) {
                class_243 eye = player.method_33571();
                class_243 look = player.method_5720();
                class_243 v = p.method_1020(eye);
                double depth = v.method_1026(look);
                if (depth < 0 || depth > 9.0) {
                    score = Double.MAX_VALUE;
                } else {
                    score = v.method_1020(look.method_1021(depth)).method_1033();
                }
            } else if (direct == null) {
                score = Double.MAX_VALUE;
            } else {
                score = direct.method_19538().method_1022(p) * 0.7;
            }
            if (score < bestScore) {
                bestScore = score;
                best = i;
            }
        }
        // Perfect strikes deal devastating damage and forgive aim.
        boolean sweet = AmadeusMoves.body(player).on(32) && mind.perfect;
        // If every score stayed at MAX_VALUE, best remains -1 and even a perfect strike gets no
        // bonus. Otherwise a perfect frenzy strike ignores the reach limit.
        if (best < 0 || (!sweet && bestScore > reach)) {
            return;
        }
        class_243 p = point(victim, weak.pts, best);
        // Players take ×1.35 (×1.5 perfect); other targets take ×1.6 (×2.0 perfect).
        float mult = victim instanceof class_1657
                ? (sweet ? 1.5f : 1.35f) : (sweet ? 2.0f : 1.6f);
        event.setAmount(event.getAmount() * mult);
        // The struck point is used up.
        float[] pts = new float[weak.pts.length - 3];
        int j = 0;
        for (int i = 0; i < weak.count(); i++) {
            if (i == best) {
                continue;
            }
            System.arraycopy(weak.pts, i * 3, pts, j * 3, 3);
            j++;
        }
        mind.weak.put(victim.method_5628(), new Weak(weak.id, pts, weak.until));
        mind.dirty = true;
        // Adds 9 charge on top of the 3 already gained for this hit.
        gain(player, 9f);
        AmadeusWrist.crit(player, victim);
        AmadeusSide.crit(player);
        // Effect 80 carries the final damage and multiplier in the vector, and the struck index as
        // the last value.
        AmadeusNet.fx(player, 80, victim.method_5628(), p,
                new class_243(event.getAmount(), mult, 0), best);
        player.method_37908().method_43128(null, p.field_1352, p.field_1351, p.field_1350,
                AmadeusSounds.CLANG.get(), class_3419.field_15248, 0.7F, 1.7F);
        player.method_37908().method_43128(null, p.field_1352, p.field_1351, p.field_1350,
                TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 0.8F, 1.25F);
    }

    /** A dodge counts as fighting. */
    static void dodged(class_3222 player) {
        // Resets the idle timer so charge decay waits another 160 ticks.
        mind(player).lastFight = player.method_37908().method_8510();
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops state on logout; a returning player starts with a fresh Mind.
        MINDS.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clears all state so nothing carries over between server runs.
        MINDS.clear();
    }
}
