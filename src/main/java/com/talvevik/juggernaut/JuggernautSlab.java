package com.talvevik.juggernaut;

import com.talvevik.TalveVik;
import com.zemobaki.forgeport.entity.IEntityAdditionalSpawnData;
import com.zemobaki.forgeport.network.NetworkHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * The slab: a load of block states carried over the Juggernaut's head, then thrown; it shatters
 * on the first block or body it meets.
 */
public final class JuggernautSlab extends class_1297 implements IEntityAdditionalSpawnData {
    /**
     * The slab's position is set directly each tick in method_5773, so these flags keep the base
     * entity from adding movement of its own.
     */
    public JuggernautSlab(class_1299<? extends JuggernautSlab> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.method_5875(true);
    }

    /**
     * OWNER holds the owner's entity id, not the UUID, and stays -1 until create sets it.
     */
    static final class_2940<Integer> OWNER =
            class_2945.method_12791(JuggernautSlab.class, class_2943.field_13327);
    /**
     * FLIGHT holds the server tick of launch; -1 means still held, which is what flying() tests.
     */
    static final class_2940<Integer> FLIGHT =
            class_2945.method_12791(JuggernautSlab.class, class_2943.field_13327);

    /** Sweep probes: the centre, then points around its rim. */
    static final class_243[] CORNERS = {
            class_243.field_1353, new class_243(0.8, 0, 0), new class_243(-0.8, 0, 0),
            new class_243(0, 0, 0.8), new class_243(0, 0, -0.8), new class_243(0, 0.55, 0), new class_243(0, -0.55, 0),
    };

    int[] states = new int[0];
    /** Block state ids thrown loose on impact; only the even entries are read. */
    int[] taken = new int[0];
    class_243 source = class_243.field_1353;
    UUID ownerUuid;
    float power = 1F;
    int flightStart = -1; // client tick at which the flight was first seen
    class_243 lerpTarget;
    int lerpSteps;

    static JuggernautSlab create(class_3218 level, class_3222 owner, List<Integer> states, class_243 source) {
        JuggernautSlab slab = new JuggernautSlab(JuggernautRegistry.SLAB.get(), level);
        slab.field_6011.method_12778(OWNER, owner.method_5628());
        slab.ownerUuid = owner.method_5667();
        int many = Math.min(18, states.size()); // at most eighteen states ride along
        slab.states = new int[many];
        for (int i = 0; i < many; ++i) slab.states[i] = states.get(i);
        slab.source = source;
        // The slab is spawned at the source, where held() starts its nine-tick ease.
        slab.method_33574(source);
        level.method_8649(slab);
        return slab;
    }

    @Override
    protected void method_5693() {
        field_6011.method_12784(OWNER, -1);
        field_6011.method_12784(FLIGHT, -1);
    }

    public int owner() {
        return field_6011.method_12789(OWNER);
    }

    public boolean flying() {
        return field_6011.method_12789(FLIGHT) >= 0;
    }

    public int[] states() {
        return states;
    }

    /**
     * Ticks since launch — or -1 while still held. The client counts from the tick it first saw
     * the flight, the server from the launch tick.
     */
    public float flightAge(float partialTick) {
        int born = field_6011.method_12789(FLIGHT);
        if (born < 0) return -1;
        // Latched once, so later syncs of the same launch tick do not restart the client's count.
        if (method_37908().field_9236 && flightStart < 0) flightStart = field_6012;
        return field_6012 - (method_37908().field_9236 ? flightStart : born) + partialTick;
    }

    /** Where the slab drifts to when not flying. */
    public class_243 held(class_1657 player, float pt) {
        // Eases from the source to the hold point over nine ticks, arcing up on the way.
        float t = class_3532.method_15363((field_6012 + pt) / 9f, 0, 1);
        // Smoothstep, e.g. 0.25 becomes 0.156 and 0.5 stays 0.5, so the drift starts and ends
        // slowly.
        t = t * t * (3 - 2 * t);
        class_243 feet = player.method_30950(pt);
        // Body yaw between ticks, converted from degrees to radians.
        float yaw = class_3532.method_17821(pt, player.field_6220, player.field_6283) * 0.017453292F;
        // Just in front of the body, a little above the head.
        class_243 hand = feet.method_1019(new class_243(-class_3532.method_15374(yaw), 0,
                        class_3532.method_15362(yaw)).method_1021(0.1))
                .method_1031(0, player.method_17682() + 0.25, 0);
        // The lift peaks at 1.1 blocks at t = 0.5 and is zero at both ends, so the slab settles
        // exactly on the hold point.
        return source.method_35590(hand, t).method_1031(0, Math.sin(t * Math.PI) * 1.1, 0);
    }

    /** The throw: along the aim, with a slight lift. */
    void launch(class_3222 player, class_243 aim, float power) {
        this.power = power;
        // The throw starts from the hold point, where the slab was last drawn.
        method_33574(held(player, 1f));
        // With a unit aim this is 1.95 blocks a tick along it plus 0.18 upward.
        method_18799(aim.method_1021(1.95).method_1031(0, 0.18, 0));
        field_6007 = true;
        field_6011.method_12778(FLIGHT, field_6012);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) {
            // While held, the client copy follows its owner.
            if (!flying() && method_37908().method_8469(owner()) instanceof class_1657 up) method_33574(held(up, 1f));
            else if (lerpSteps > 0 && lerpTarget != null) {
                method_33574(method_19538().method_35590(lerpTarget, 1.0 / lerpSteps));
                lerpSteps--;
            }
            else if (flying()) method_33574(method_19538().method_1019(method_18798())); // client dead-reckons between syncs
            return;
        }
        // An entity id alone could name a different entity, so the UUID ties the slab to its
        // creator; after 400 ticks alive it is removed, held or flying.
        if (!(method_37908().method_8469(owner()) instanceof class_3222 player) || !player.method_5667().equals(ownerUuid)
                || !player.method_5805() || field_6012 > 400) {
            method_31472();
            return;
        }
        if (!flying()) {
            if (!Juggernaut.form(player)) { method_31472(); return; } // the form ended: the slab goes with it
            method_33574(held(player, 1f));
            return;
        }
        // A slab still flying six seconds after launch shatters on its own.
        if (flightAge(0) > 120) { shatter(player, null); return; }
        // Swept contact against everything in front of it — a fast slab must not tunnel a block.
        class_243 from = method_19538(), motion = method_18798();
        class_243 to = from.method_1019(motion);
        // The floor avoids dividing by zero for a slab that has no motion.
        double travel = Math.max(1e-4, motion.method_1033());
        double hit = 1;
        class_243 impact = to;
        boolean hitBlock = false;
        for (class_243 corner : CORNERS) { // the earliest corner hit wins
            class_3965 bh = method_37908().method_17742(new class_3959(from.method_1019(corner), to.method_1019(corner),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1347, this));
            if (bh.method_17783() == class_239.class_240.field_1333) continue;
            // Fraction of this tick's travel, e.g. 0.5 is halfway; the impact sits on the centre
            // path at that fraction, not at the corner's hit point.
            double f = from.method_1019(corner).method_1022(bh.method_17784()) / travel;
            if (f < hit) { hit = f; impact = from.method_1019(motion.method_1021(f)); hitBlock = true; }
        }
        class_1309 foe = null;
        for (class_1309 e : method_37908().method_8390(class_1309.class,
                new class_238(from, to).method_1014(1.1), e -> e != player && JuggernautCombat.eligible(player, e))) {
            // Segment against the inflated body, not its centre.
            Optional<class_243> bang = e.method_5829().method_1014(0.85).method_992(from, to);
            // A body the slab already overlaps is struck at fraction 0.
            if (e.method_5829().method_1014(0.85).method_1006(from)) bang = Optional.of(from);
            if (bang.isEmpty()) continue;
            double f = from.method_1022(bang.get()) / travel;
            // A body nearer than every block wins and clears hitBlock.
            if (f < hit) { hit = f; impact = bang.get(); foe = e; hitBlock = false; }
        }
        method_33574(impact);
        if (foe != null || hitBlock) shatter(player, foe);
        else {
            // Still flying: a little drag and a slow drop each tick.
            method_18799(motion.method_1021(0.995).method_1031(0, -0.05, 0));
            if (method_23318() < method_37908().method_31607() - 8) method_31472(); // fell out of the world
        }
    }

    void shatter(class_3222 player, class_1309 struck) {
        class_243 at = method_19538();
        double radius = 4.6;
        for (class_1309 e : method_37908().method_8390(class_1309.class,
                new class_238(at, at).method_1014(radius), e -> JuggernautCombat.eligible(player, e))) {
            // Measure to the body's centre, not its feet.
            double d = e.method_5829().method_1005().method_1022(at);
            // The struck body is always hit, wherever it slid to.
            if (e != struck && (d > radius || !JuggernautCombat.visible(player, at, e.method_5829().method_1005()))) continue;
            // E.g. a body 2.3 blocks off takes 16 − 10 × 0.5 = 11, the struck one 20; both scale
            // by power and are then doubled.
            float dmg = (e == struck ? 20f : (float) (16 - 10 * Math.min(1, d / radius))) * power;
            // A rejected hit gets no knockback.
            if (!e.method_5643(player.method_48923().method_48802(player), dmg * 2F)) continue;
            // Knockback falls off with distance.
            class_243 push = e.method_19538().method_1020(at).method_18805(1, 0, 1);
            // Horizontal push away from the impact, or along the slab's own heading for a body
            // right on it; strength runs from 1.5 at the centre to 0.6 at the rim, plus 0.55 up.
            JuggernautSkills.fling(e, (push.method_1027() < 1e-4 ? method_18798().method_18805(1, 0, 1).method_1029()
                            : push.method_1029()).method_1021(0.6 + 0.9 * (1 - Math.min(1, d / radius)))
                    .method_1031(0, 0.55, 0), 0.3);
        }
        // Debris from the carried states, spread on a golden-angle spiral.
        List<Long> at2 = new ArrayList<>();
        List<Integer> sid = new ArrayList<>();
        for (int i = 0; i < states.length; ++i) {
            // About 2.4 radians a step keeps the pieces spread; heights cycle 0.3, 0.6, 0.9 above
            // the impact.
            double a = i * 2.39996;
            at2.add(class_2338.method_49637(at.field_1352 + Math.cos(a) * 0.7, at.field_1351 + 0.3 + (i % 3) * 0.3,
                    at.field_1350 + Math.sin(a) * 0.7).method_10063());
            sid.add(states[i]);
        }
        JuggernautMoves.debris(player, at, at2, sid, method_18798().method_1029(), 1.6f);
        JuggernautMoves.fx(player, 16, at, (float) radius, 0, 0,
                states.length > 0 ? JuggernautBreaker.stateId(class_2248.method_9531(states[0])) : 1);
        JuggernautSkills.play(player, at, TalveVik.GROUND_RIP_IMPACT.get(), 2.2F, 0.8F);
        JuggernautSkills.play(player, at, JuggernautSounds.DEBRIS.get(), 1.6F, 1F);
        JuggernautSkills.play(player, at, JuggernautSounds.WALL_BREAK.get(), 1.6F, 0.9F);
        // Taken blocks are thrown loose only when JuggernautBreaker.grief allows it.
        if (JuggernautBreaker.grief(player)) scatter(player, at);
        // Removed after every shatter, whether or not anything was struck.
        method_31472();
    }

    /** Throws the taken blocks loose as falling blocks around the impact. */
    void scatter(class_3222 player, class_243 at) {
        class_3218 sl = (class_3218) method_37908();
        for (int i = 0; i < taken.length; i += 2) {
            class_2680 state = class_2248.method_9531(taken[i]);
            // Around the impact and one block up, climbing past anything solid.
            double a = i * 2.39996; // golden angle: the scatter must spread, not line up
            class_2338 spot = class_2338.method_49637(at.field_1352 + Math.cos(a) * 0.8, at.field_1351 + 1,
                    at.field_1350 + Math.sin(a) * 0.8);
            // If the spot is still occupied after four steps up, the entry is skipped.
            for (int s = 0; s < 4 && !sl.method_22347(spot); ++s) spot = spot.method_10084();
            // Either check failing skips only this entry; the rest still fall.
            if (!sl.method_22347(spot) || !sl.method_8505(player, spot)) continue;
            if (player.field_13995.method_3785(sl, spot, player)) continue;
            class_1540 fb = class_1540.method_40005(sl, spot, state);
            double out = 0.2 + (i % 4) * 0.07;
            // Always thrown upward and outward.
            fb.method_18800(Math.cos(a) * out, 0.3 + (i % 3) * 0.1, Math.sin(a) * out);
            fb.field_7193 = false;
            fb.field_6037 = true;
        }
    }

    @Override
    public void method_5759(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        // Only the position is used; angles, step count and the teleport flag are ignored.
        lerpTarget = new class_243(x, y, z);
        lerpSteps = 2; // spread the server correction over the next two ticks, never snap
    }

    @Override
    protected void method_5749(class_2487 tag) {
        // A slab read back from saved data removes itself, and nothing is written for it.
        method_31472();
    }

    @Override
    protected void method_5652(class_2487 tag) {}

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5640(double distance) {
        // Compared as a square: visible within 128 blocks.
        return distance < 128 * 128;
    }

    @Override
    public void writeSpawnData(class_2540 buf) {
        buf.method_10806(states);
        buf.writeDouble(source.field_1352);
        buf.writeDouble(source.field_1351);
        buf.writeDouble(source.field_1350);
    }

    @Override
    public void readSpawnData(class_2540 buf) {
        // Read in the order writeSpawnData writes: states, then source x, y, z.
        states = buf.method_10799(32);
        source = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public class_2596<class_2602> method_18002() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
