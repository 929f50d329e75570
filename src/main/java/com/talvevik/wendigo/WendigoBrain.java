/*
 * Runs the boss fight logic for one WendigoBeast. Each beast gets a Brain record in a static map,
 * keyed by its UUID. Each tick advances growth, skills and combat and adjusts hunger, then
 * broadcasts the body state. After that, and only while the beast passes method_5805(), it picks
 * at most one special move by index and starts it through use. use decides whether the skill
 * really started, charges its cooldown and sets the gap before the next pick. forget removes the
 * entries this class, WendigoCombat and WendigoMoves keep for the beast.
 */
package com.talvevik.wendigo;

import com.talvevik.abom.AbomBoss;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_5819;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

/**
 * Einfache Kampf-KI des Wendigo-Bosses: wählt pro Tick den nächsten Spezialangriff.
 */
public final class WendigoBrain {

    /** Pause zwischen Spezialangriffen pro Stufe. */
    static final int[] GAP = {60, 46, 34};
    /** CD-Multiplikator pro Stufe. */
    static final float[] COOLDOWN = {1.30f, 1.10f, 0.90f};

    /**
     * nextSpecial is the earliest game tick at which a special may be chosen, and opened marks
     * that the one-time opener has fired.
     */
    static final class Brain {
        long nextSpecial = 40;
        boolean opened;
    }

    /**
     * Entries are created lazily by brain() and removed only by forget().
     */
    static final Map<UUID, Brain> BRAINS = new HashMap<>();

    static Brain brain(WendigoBeast w) {
        return BRAINS.computeIfAbsent(w.method_5667(), k -> new Brain());
    }

    /**
     * Blocked while the body is acting or flag 60 is set; otherwise free only if WendigoCombat has
     * no strike running.
     */
    public static boolean free(WendigoBeast w) {
        WendigoMoves.Body b = WendigoMoves.peek(w);
        long now = w.method_37908().method_8510();
        if (b != null && (b.acting(now) || b.on(60))) return false;
        return WendigoCombat.ready(w);
    }

    /**
     * A ready value of 0 counts as ready at any time, which is how enrage and the opener skip a
     * cooldown.
     */
    static boolean ready(WendigoMoves.Body b, int i, long now) {
        return now >= b.ready[i];
    }

    /**
     * Compares seq and flags before and after WendigoSkills.start to tell whether the move
     * actually started. A refused start is retried 10 ticks later and charges no cooldown.
     * Otherwise the cooldown is scaled by the stage; for example, a cooldown of 100 at stage 2
     * becomes 90 ticks, plus limit for kind 1 moves. The next special waits GAP[stage] ticks plus
     * a random amount.
     */
    static void use(WendigoBeast w, WendigoMoves.Body b, Brain br, int i, long now) {
        class_1309 target = w.method_5968();
        if (target != null) AbomBoss.face(w, target);
        int seq = b.seq, fl = b.flags;
        WendigoSkills.start(w, b, i, now);
        if (b.seq == seq && b.flags == fl) {
            br.nextSpecial = now + 10; // startete nicht
            return;
        }
        int st = w.stage();
        b.ready[i] = now + (long) (WendigoMoves.MOVES[i].cooldown() * COOLDOWN[st])
                + (WendigoMoves.MOVES[i].kind() == 1 ? WendigoMoves.MOVES[i].limit() : 0);
        br.nextSpecial = now + GAP[st] + w.method_6051().method_43048(20);
        w.method_5942().method_6340();
    }

    /**
     * Forces move 6 past its cooldown if the beast is free, and from stage 2 lifts hunger to at
     * least 70.
     */
    static void enrage(WendigoBeast w) {
        WendigoMoves.Body b = WendigoMoves.body(w);
        Brain br = brain(w);
        long now = w.method_37908().method_8510();
        if (free(w)) { b.ready[6] = 0; use(w, b, br, 6, now); }
        if (w.stage() >= 2) b.hunger = Math.max(b.hunger, 70f);
    }

    /**
     * The body is taken out of BODIES first and then passed to interrupt, so a running skill is
     * stopped with its own state.
     */
    static void forget(WendigoBeast w) {
        BRAINS.remove(w.method_5667());
        WendigoCombat.forget(w);
        WendigoMoves.Body b = WendigoMoves.BODIES.remove(w.method_5667());
        if (b != null) WendigoSkills.interrupt(w, b, w.method_37908().method_8510());
        WendigoMoves.GROW.remove(w);
    }

    static void tick(WendigoBeast w) {
        long now = w.method_37908().method_8510();
        WendigoMoves.Body b = WendigoMoves.body(w);
        Brain br = brain(w);

        // These steps run every tick. The decisions below run only while w.method_5805() holds.
        WendigoMoves.growTick(w, b.on(2));
        WendigoSkills.tick(w, b, now);
        WendigoCombat.tickEntity(w);

        // Hunger sinkt langsam, solange länger kein Treffer kam
        if (now % 20 == 0 && !b.on(2) && now - b.lastHit > 200 && b.hunger > 0) {
            b.hunger = Math.max(0, b.hunger - 1f);
        }
        // Ab Stufe 1 wächst der Hunger stetig, je Stufe schneller
        if (w.stage() >= 1 && !b.on(66)) {
            // At stage 2 this adds 0.5 per tick, so hunger climbs from 0 to the 100 cap in 200
            // ticks.
            b.hunger = Math.min(100f, b.hunger + 0.25f * w.stage());
        }
        WendigoMoves.broadcast(w, b, now, now % 10 == 0);
        if (!w.method_5805()) return;

        // Calls method_6340 on w.method_5942() on every tick while the beast is not free, the same
        // call use makes after a start.
        if (!free(w)) w.method_5942().method_6340();

        // Griff zu lange gehalten → Slam
        if (b.on(4) && b.age(now) > 50) WendigoSkills.grappleSlam(w, b, now);

        class_1309 t = w.method_5968();
        boolean frenzy = t != null && t.method_5805();
        float hpFrac = w.method_6032() / w.method_6063();

        // Ohne lebendes Ziel: verletzt an einem Kadaver fressen
        if (!frenzy && hpFrac < 0.9f && free(w) && now >= br.nextSpecial
                && ready(b, 7, now) && WendigoSkills.carcass(w, 7) != null) {
            use(w, b, br, 7, now);
            return;
        }

        if (!frenzy || !free(w)) return;
        if (now < br.nextSpecial) return;

        // d subtracts the mean of both entities' method_17681 values from method_5739, and every
        // range check below uses it.
        double d = w.method_5739(t) - (w.method_17681() + t.method_17681()) * 0.5;
        boolean visible = w.method_6057(t);
        class_5819 r = w.method_6051();

        // Opener einmalig gegen Spieler-Ziele
        if (!br.opened && t instanceof class_1657 && d < 24) {
            br.opened = true;
            b.ready[6] = 0;
            use(w, b, br, 6, now);
            return;
        }

        // Voller Hunger: Gestaltwechsel
        if (!b.on(66) && b.hunger >= 99.5f && ready(b, 12, now) && d < 16) {
            use(w, b, br, 12, now);
            return;
        }
        // Ziel nicht sichtbar oder unsichtbar: Witterung aufnehmen
        if (!b.on(1) && ready(b, 5, now) && (!visible || t.method_5767()) && d < 48) {
            use(w, b, br, 5, now);
            return;
        }
        // Stark verletzt: an einem Kadaver fressen
        if (hpFrac < 0.55f && ready(b, 7, now) && WendigoSkills.carcass(w, 7) != null) {
            use(w, b, br, 7, now);
            return;
        }

        // Nahkampf: schwache Ziele fressen, sonst gewürfelte Combo
        if (d < 3.4 && visible) {
            if (ready(b, 7, now) && !WendigoSkills.boss(t)
                    && t.method_6032() <= Math.max(6f, t.method_6063() * 0.25f)
                    && r.method_43048(2) == 0) { use(w, b, br, 7, now); return; }
            // The thresholds are cumulative. A roll of 40 fails the checks for moves 0 and 1,
            // tries move 2, and if that is not ready still falls through to moves 3, 10 and 11. A
            // roll of 84 or more, or no ready move, retries in 12 ticks.
            int roll = r.method_43048(100);
            if (roll < 18 && ready(b, 0, now)) { use(w, b, br, 0, now); return; }
            if (roll < 32 && ready(b, 1, now)) { use(w, b, br, 1, now); return; }
            if (roll < 46 && ready(b, 2, now)) { use(w, b, br, 2, now); return; }
            if (roll < 58 && w.stage() >= 1 && ready(b, 3, now)) { use(w, b, br, 3, now); return; }
            if (roll < 70 && w.stage() >= 1 && ready(b, 10, now) && !WendigoSkills.big(t)) {
                use(w, b, br, 10, now); return;
            }
            if (roll < 84 && ready(b, 11, now)) { use(w, b, br, 11, now); return; }
            br.nextSpecial = now + 12;
            return;
        }

        // Mittlere Distanz
        if (d < 22 && visible) {
            // A roll that starts nothing delays the next try by 15 ticks. Beyond 22 or without
            // sight nothing is set, so the checks repeat on the next tick.
            int roll = r.method_43048(100);
            if (roll < 34 && d > 5 && ready(b, 4, now)) { use(w, b, br, 4, now); return; }
            if (roll < 60 && d > 6 && ready(b, 8, now) && WendigoSkills.treeAt(w) != null) {
                use(w, b, br, 8, now); return;
            }
            if (roll < 80 && d > 7 && d < 16 && ready(b, 9, now)) { use(w, b, br, 9, now); return; }
            if (roll < 90 && d < 7 && ready(b, 11, now)) { use(w, b, br, 11, now); return; }
            br.nextSpecial = now + 15;
        }
    }

    private WendigoBrain() {}
}
