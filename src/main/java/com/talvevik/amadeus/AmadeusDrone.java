/*
 * Runs a short-lived flying drone mob tied to an owning player. Every 10 ticks it picks one of
 * four modes: heal a hurt guardian or owner, attack an enemy, collect a nearby dropped item, or
 * idle. Each tick it then steers toward a point set by that mode and runs the mode's timed action.
 * setup binds owner, optional ally and lifetime; a drone with no reachable owner discards itself
 * once older than 40 ticks. Mode and focus entity id live in synced tracked data, while owner,
 * ally and remaining life are saved to NBT.
 */
package com.talvevik.amadeus;

import com.talvevik.Containment;
import com.talvevik.abom.AbomCombat;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

public class AmadeusDrone extends class_1314 {
    /**
     * Mode values stored in MODE; tick compares against them to pick movement and action.
     */
    public static final int IDLE = 0, ATTACK = 1, HEAL = 2, COLLECT = 3;
    static final class_2940<Integer> MODE = class_2945.method_12791(AmadeusDrone.class, class_2943.field_13327);
    /**
     * Entity id of the current heal or attack target, or of the item being collected; -1 when
     * there is none.
     */
    static final class_2940<Integer> FOCUS = class_2945.method_12791(AmadeusDrone.class, class_2943.field_13327);
    /**
     * Remaining disabled ticks; any value above zero overrides all behaviour until it counts down.
     */
    static final class_2940<Integer> DISABLED = class_2945.method_12791(AmadeusDrone.class, class_2943.field_13327);
    UUID owner, ally;
    /**
     * life counts down once per tick while active; shot and heal are cooldown counters; think
     * counts down to the next mode decision.
     */
    int life = 1200, shot, heal, think;
    class_1309 focus;
    class_1542 loot;
    // 1: heal only, 2: attack only, 3: heal and collect, otherwise automatic
    public int command;

    public AmadeusDrone(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        // Gravity is switched off here and again on every tick, so the drone always hovers.
        method_5875(true);
        method_5971();
    }

    public static class_5132.class_5133 attributes() {
        // Base stats: 24 max health, 0.3 movement speed, 24 follow range and 6 armor.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 24.0)
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23717, 24.0)
                .method_26868(class_5134.field_23724, 6.0);
    }

    protected void method_5693() {
        super.method_5693();
        field_6011.method_12784(MODE, 0);
        field_6011.method_12784(FOCUS, -1);
        field_6011.method_12784(DISABLED, 0);
    }

    public int mode() { return field_6011.method_12789(MODE); }
    public int focus() { return field_6011.method_12789(FOCUS); }
    public boolean disabled() { return field_6011.method_12789(DISABLED) > 0; }
    public UUID owner() { return owner; }

    /**
     * Only UUIDs are kept, so owner and ally are looked up again each tick and survive save and
     * reload.
     */
    void setup(class_3222 player, class_1309 allyEntity, int life) {
        this.owner = player.method_5667();
        this.ally = allyEntity == null ? null : allyEntity.method_5667();
        this.life = life;
    }

    void disable(int ticks) {
        // Takes the larger count, so a short disable never cuts an already longer one.
        field_6011.method_12778(DISABLED, Math.max(field_6011.method_12789(DISABLED), ticks));
    }

    protected void method_5959() {}
    public boolean method_5747(float a, float b, class_1282 s) { return false; }
    public boolean method_5810() { return false; }
    public boolean method_5974(double d) { return false; }
    protected boolean method_23734() { return false; }

    public boolean method_5722(class_1297 e) {
        // Owner and ally count as teammates in addition to the normal team check.
        return e != null && (e.method_5667().equals(owner) || e.method_5667().equals(ally) || super.method_5722(e));
    }

    public boolean method_5643(class_1282 s, float a) {
        // Hits caused by the owner or ally are ignored.
        if (s.method_5529() != null && (s.method_5529().method_5667().equals(owner) || s.method_5529().method_5667().equals(ally))) return false;
        // Damage in either of these two damage-type tags is ignored as well.
        if (s.method_48789(class_8103.field_42250) || s.method_48789(class_8103.field_42251)) return false;
        return super.method_5643(s, a);
    }

    public void method_6078(class_1282 source) {
        super.method_6078(source);
        if (!method_37908().field_9236) AmadeusNet.fx(this, 8, method_5628(), method_19538(), class_243.field_1353, 2);
    }

    protected void method_6108() {
        // Removes the body as soon as the death timer reaches 2.
        if (++field_6213 >= 2) method_5650(class_1297.class_5529.field_26998);
    }

    /**
     * Resolves only in a server world, and only while the owner player is loaded there.
     */
    class_1657 ownerPlayer() { return owner == null || !(method_37908() instanceof class_3218 w) ? null : w.method_18470(owner); }

    class_1309 guardian(class_1657 player) {
        // The ally is looked up as a player and only replaces the owner as guardian while alive
        // and within 64 blocks; otherwise the owner is guarded.
        if (ally != null && method_37908() instanceof class_3218 w) {
            class_1657 a = w.method_18470(ally);
            if (a != null && a.method_5805() && a.method_5858(this) < 64.0 * 64.0) return a;
        }
        return player;
    }

    class_1309 enemy(class_1657 player, class_1309 guardian) {
        class_1309 mine = guardian.method_6065();
        // First choice is whoever last hurt the guardian, if alive, within 20 blocks, eligible and
        // the hit was under 200 ticks ago.
        if (mine != null && mine.method_5805() && mine.method_5858(guardian) < 20.0 * 20.0 && AbomCombat.eligible(player, mine) && guardian.field_6012 - guardian.method_6117() < 200) return mine;
        class_1309 theirs = player.method_6052();
        // Second choice is the owner's own recent target, with the same distance, eligibility and
        // 200-tick limits.
        if (theirs != null && theirs.method_5805() && theirs.method_5858(guardian) < 20.0 * 20.0 && AbomCombat.eligible(player, theirs) && player.field_6012 - player.method_6083() < 200) return theirs;
        class_1308 best = null;
        double bd = 12.0 * 12.0;
        // Fallback is the nearest eligible mob within 12 blocks that is a monster or is targeting
        // the guardian or owner; null if none.
        for (class_1308 c : method_37908().method_8390(class_1308.class, guardian.method_5829().method_1014(12.0),
                m -> m.method_5805() && (m instanceof class_1569 || m.method_5968() == guardian || m.method_5968() == player) && AbomCombat.eligible(player, m))) {
            double d = c.method_5858(guardian);
            if (d < bd) { bd = d; best = c; }
        }
        return best;
    }

    public void method_5773() {
        super.method_5773();
        method_5875(true);
        // All behaviour below runs on the server only; clients just read the tracked mode and
        // focus.
        if (method_37908().field_9236) return;
        int dis = field_6011.method_12789(DISABLED);
        if (dis > 0) {
            field_6011.method_12778(DISABLED, dis - 1);
            // While disabled the drone drifts down with damped velocity and reports idle with no
            // focus.
            method_18799(method_18798().method_1021(0.8).method_1031(0, -0.04, 0));
            field_6011.method_12778(MODE, IDLE);
            field_6011.method_12778(FOCUS, -1);
            return;
        }
        if (--life <= 0) {
            AmadeusNet.fx(this, 8, method_5628(), method_19538(), class_243.field_1353, 1);
            method_31472();
            return;
        }
        class_1657 player = ownerPlayer();
        if (player == null || !player.method_5805() || !Amadeus.has(player) || player.method_37908() != method_37908()) {
            // A young drone waits, which gives the owner time to appear; past 40 ticks it is
            // discarded.
            if (field_6012 > 40) method_31472();
            return;
        }
        class_1309 closeAlly = guardian(player);
        // Decisions are made every 10 ticks; in between the cached focus or loot is reused.
        if (--think <= 0) {
            think = 10;
            loot = null;
            focus = null;
            int newMode = IDLE;
            // Guardian heal threshold is 95% of max health under command 1 and 70% otherwise; e.g.
            // 10 of 20 health is below 14, so HEAL is chosen.
            if (command != 2 && closeAlly.method_6032() < closeAlly.method_6063() * (command == 1 ? 0.95F : 0.7F)) {
                newMode = HEAL;
                focus = closeAlly;
            } else if (command != 2 && player != closeAlly && player.method_6032() < player.method_6063() * (command == 1 ? 0.9F : 0.5F) && player.method_5858(this) < 24.0 * 24.0) {
                newMode = HEAL;
                focus = player;
            } else if (command != 1) {
                // Command 3 skips enemy search, so it only heals or collects.
                class_1309 foe = command == 3 ? null : enemy(player, closeAlly);
                if (foe != null) {
                    newMode = ATTACK;
                    focus = foe;
                } else if (command != 2) {
                    double bd = 12.0 * 12.0;
                    for (class_1542 d : method_37908().method_8390(class_1542.class, method_5829().method_1014(12.0),
                            e -> e.method_5805() && !e.method_6977() && e.method_6985() > 10)) {
                        double dd = d.method_5858(this);
                        if (dd < bd) { bd = dd; loot = d; }
                    }
                    if (loot != null) newMode = COLLECT;
                }
            }
            field_6011.method_12778(MODE, newMode);
            // Focus id is the heal or attack target, else the loot, else -1.
            field_6011.method_12778(FOCUS, focus != null ? focus.method_5628() : loot != null ? loot.method_5628() : -1);
        }
        int mode = mode();
        class_243 target;
        // Shared time phase drives the orbit and bobbing motion in every mode.
        double phase = field_6012 * 0.05;
        if (mode == ATTACK && focus != null && focus.method_5805()) {
            class_243 c = focus.method_19538().method_1031(0, focus.method_17682() * 0.6, 0);
            class_243 outward = method_19538().method_1020(c).method_18805(1, 0, 1);
            // If the drone sits exactly above the target, a fixed x direction is used so
            // normalizing does not divide by zero.
            if (outward.method_1027() < 1.0E-4) outward = new class_243(1, 0, 0);
            // Hovers 5 blocks horizontally out from the target's chest on the drone's side, 2.2
            // blocks higher with a small bob.
            target = c.method_1019(outward.method_1029().method_1021(5.0)).method_1031(0, 2.2 + Math.sin(phase * 2.0) * 0.3, 0);
            // Fires every 15 ticks, but only when the target is in line of sight.
            if (++shot >= 15) {
                shot = 0;
                class_243 from = method_19538().method_1031(0, 0.15, 0);
                class_243 to = focus.method_19538().method_1031(0, focus.method_17682() * 0.55, 0);
                if (method_6057(focus)) {
                    // Clearing the target's hurt cooldown lets this 3.5 damage land even right
                    // after another hit.
                    focus.field_6008 = 0;
                    // Damage is credited to the owner when they are a server player, otherwise to
                    // the drone itself.
                    focus.method_5643(player instanceof class_3222 sp ? method_48923().method_48802(sp) : method_48923().method_48812(this), 3.5f);
                    AmadeusNet.fx(this, 14, method_5628(), from, to, focus.method_5628());
                    method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), Containment.ZAP.get(), class_3419.field_15254, 0.5f, 2.0f);
                }
            }
        } else if (mode == HEAL && focus != null && focus.method_5805()) {
            // Circles 1.6 blocks around the healed entity, 0.9 above its head.
            target = focus.method_19538().method_1031(Math.cos(phase) * 1.6, focus.method_17682() + 0.9, Math.sin(phase) * 1.6);
            // Every 20 ticks it restores 2 health and adds 40 ticks of regeneration.
            if (++heal >= 20) {
                heal = 0;
                focus.method_6025(2.0f);
                focus.method_6092(new class_1293(class_1294.field_5924, 40, 0, false, false, true));
                AmadeusNet.fx(this, 15, method_5628(), method_19538(), focus.method_19538().method_1031(0, focus.method_17682() * 0.5, 0), focus.method_5628());
            }
        } else if (mode == COLLECT && loot != null && loot.method_5805()) {
            target = loot.method_19538().method_1031(0, 0.6, 0);
            // Picks up once the squared distance is under 1.6, about 1.26 blocks.
            if (method_5858(loot) < 1.6) {
                // Works on a copy; if anything is left after the insert, the remainder is written
                // back to the item entity instead of discarding it.
                class_1799 st = loot.method_6983().method_7972();
                // Items go to the guardian when it is a player, otherwise to the owner.
                class_1657 to = closeAlly instanceof class_1657 ally ? ally : player;
                AmadeusNet.fx(this, 27, method_5628(), loot.method_19538(),
                        to.method_19538().method_1031(0, 1.0, 0), 0);
                if (to.method_31548().method_7394(st) && st.method_7960()) loot.method_31472();
                else loot.method_6979(st);
                method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15197, class_3419.field_15254, 0.4f, 1.6f);
                // Forces a fresh decision on the next tick so the drone moves straight on to
                // further loot.
                think = 0;
            }
        } else {
            // Adding the entity id offsets the orbit angle, so several drones spread around the
            // same guardian.
            double ang = phase * 0.8 + method_5628();
            target = closeAlly.method_19538().method_1031(Math.cos(ang) * 1.8, closeAlly.method_17682() + 1.1 + Math.sin(phase * 1.7) * 0.15, Math.sin(ang) * 1.8);
        }
        class_243 to = target.method_1020(method_19538());
        // Velocity keeps 72% of itself and gains 7% of the gap to the target; e.g. from rest 10
        // blocks away that is 0.7, capped below to 0.55.
        class_243 motion = method_18798().method_1021(0.72).method_1019(to.method_1021(0.07));
        // Collecting uses a higher speed cap so the drone reaches items faster.
        double cap = mode == COLLECT ? 0.7 : 0.55;
        if (motion.method_1033() > cap) motion = motion.method_1029().method_1021(cap);
        method_18799(motion);
        // Faces its focus when one is alive, otherwise its direction of travel.
        class_243 facing = focus != null && focus.method_5805() ? focus.method_19538().method_1020(method_19538()) : motion;
        if (facing.method_37268() > 1.0E-4) {
            // atan2 of the horizontal vector converted to degrees, minus 90, gives the yaw; the
            // turn then eases 30% toward it each tick.
            float yaw = (float) (class_3532.method_15349(facing.field_1350, facing.field_1352) * 57.29578F) - 90.0f;
            method_36456(class_3532.method_17821(0.3f, method_36454(), yaw));
            // Body and head yaw are set to the same value so the model turns as one piece.
            field_6283 = method_36454();
            field_6241 = method_36454();
        }
    }

    /**
     * Only owner, ally and remaining life are persisted; mode, focus and cooldowns are rebuilt
     * from the next decision.
     */
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (owner != null) nbt.method_25927("Owner", owner);
        if (ally != null) nbt.method_25927("Ally", ally);
        nbt.method_10569("Life", life);
    }

    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // UUIDs are restored only when present, so a drone without them keeps null and expires
        // through the missing-owner check.
        if (nbt.method_25928("Owner")) owner = nbt.method_25926("Owner");
        if (nbt.method_25928("Ally")) ally = nbt.method_25926("Ally");
        life = nbt.method_10550("Life");
    }
}
