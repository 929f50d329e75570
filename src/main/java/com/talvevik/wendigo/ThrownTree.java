/*
 * Lifts an uprooted tree over its owner, throws it, and breaks it apart on impact. The constructor
 * writes the owner's id and the tree's log, leaves and shape into synced values. The server tick
 * keeps the tree over the owner until release() stamps FLIGHT with the current tick. After that
 * each tick applies gravity and drag and checks a swept box for hits. impact() hurts nearby
 * entities, sends an effect packet, plays sounds, drops logs and removes the tree.
 */
package com.talvevik.wendigo;

import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.network.PacketDistributor;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * An uprooted tree held above its owner and then thrown. Once released it flies under gravity
 * (0.045 per tick) and light drag ({@code v *= 0.992}) and breaks apart on hitting an entity,
 * a block, water, or after 120 flight ticks, hurting and knocking back everything nearby and
 * dropping a few logs. The server runs the flight; the client only spins the tree while the
 * synced {@code FLIGHT} value says it is flying.
 */
public class ThrownTree extends class_1297 {
    /**
     * These are synced integers: OWNER holds an entity id, and LOG and LEAVES hold block-state ids
     * that log() and leaves() turn back into states.
     */
    static final class_2940<Integer> OWNER = class_2945.method_12791(ThrownTree.class, class_2943.field_13327);
    static final class_2940<Integer> LOG = class_2945.method_12791(ThrownTree.class, class_2943.field_13327);
    static final class_2940<Integer> LEAVES = class_2945.method_12791(ThrownTree.class, class_2943.field_13327);
    static final class_2940<Integer> HEIGHT = class_2945.method_12791(ThrownTree.class, class_2943.field_13327);
    static final class_2940<Integer> SPREAD = class_2945.method_12791(ThrownTree.class, class_2943.field_13327);
    /** The tick count at which the tree was released, or {@code -1} while it is still held. */
    static final class_2940<Integer> FLIGHT = class_2945.method_12791(ThrownTree.class, class_2943.field_13327);

    /**
     * Only the second constructor sets this. A tree built any other way has no owner, so the
     * server releases it on its first tick, and its hits use its own damage source at strength
     * 1.0.
     */
    class_1309 owner;
    /**
     * Counts flight ticks on the server, apart from the synced FLIGHT tick. release() resets it to
     * 0 and tick() ends the flight once it passes 120.
     */
    int flight = -1;
    /**
     * spinO keeps last tick's spin because tick() copies spin into it before adding 21 degrees.
     */
    public float spin, spinO;

    public ThrownTree(class_1299<? extends ThrownTree> type, class_1937 level) {
        super(type, level);
        field_5960 = false;
    }

    public ThrownTree(class_1937 level, class_1309 owner, int log, int leaves, int height, int spread) {
        this(WendigoOrigin.TREE.get(), level);
        this.owner = owner;
        field_6011.method_12778(OWNER, owner.method_5628());
        field_6011.method_12778(LOG, log);
        field_6011.method_12778(LEAVES, leaves);
        field_6011.method_12778(HEIGHT, height);
        field_6011.method_12778(SPREAD, spread);
    }

    @Override
    protected void method_5693() {
        field_6011.method_12784(OWNER, -1);
        field_6011.method_12784(LOG, 0);
        // A LEAVES value of -1 means the tree has no leaves, so leaves() returns null.
        field_6011.method_12784(LEAVES, -1);
        field_6011.method_12784(HEIGHT, 5);
        field_6011.method_12784(SPREAD, 2);
        field_6011.method_12784(FLIGHT, -1);
    }

    public int ownerId() {
        return field_6011.method_12789(OWNER);
    }

    public class_2680 log() {
        return class_2248.method_9531(field_6011.method_12789(LOG));
    }

    public class_2680 leaves() {
        int id = field_6011.method_12789(LEAVES);
        return id < 0 ? null : class_2248.method_9531(id);
    }

    public int height() {
        return field_6011.method_12789(HEIGHT);
    }

    public int spread() {
        return field_6011.method_12789(SPREAD);
    }

    public boolean flying() {
        return field_6011.method_12789(FLIGHT) >= 0;
    }

    /** Ticks since the tree was released — drives the flight animation off one synced value. */
    public int flightAge() {
        // For a release at tick 200, age 230 gives 30. While the tree is held, FLIGHT is -1 and
        // this returns age + 1, so the value only means something when flying() is true.
        return Math.max(0, field_6012 - field_6011.method_12789(FLIGHT));
    }

    void release(class_243 toward) {
        // A second call is ignored, so the first release tick and velocity stand.
        if (flying()) return;
        field_6011.method_12778(FLIGHT, field_6012);
        flight = 0;
        if (owner != null) {
            class_243 look = WendigoSkills.look(owner);
            double s = Wendigo.size(owner);
            // Places the tree 0.8·size ahead along the owner's horizontal look and 3.3·size above
            // the owner. With size 1.4 that is 1.12 ahead and 4.62 up.
            method_24203(owner.method_23317() + look.field_1352 * 0.8 * s, owner.method_23318() + 3.3 * s,
                    owner.method_23321() + look.field_1350 * 0.8 * s);
        }
        method_18799(toward);
        field_6007 = true;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        spinO = spin;
        if (method_37908().field_9236) {
            if (flying()) spin += 21.0f;
            return;
        }
        if (!flying()) {
            // The owner must be present and alive, and the tree must be at most 420 ticks old.
            // Failing any of these drops the tree with a small downward push.
            if (owner != null && owner.method_5805() && field_6012 <= 420) {
                // For the first 30 ticks the tree stays where it was spawned. After that it sits
                // straight above the owner, with no look offset.
                if (field_6012 > 30) {
                    double s = Wendigo.size(owner);
                    method_5814(owner.method_23317(), owner.method_23318() + 3.3 * s, owner.method_23321());
                }
            } else {
                release(new class_243(0, -0.1, 0));
            }
            return;
        }
        flight++;
        // Gravity is added before the move and drag is applied after it. From rest, y-speed is
        // -0.045 for the move and then becomes -0.04464.
        class_243 v = method_18798().method_1031(0, -0.045, 0);
        method_18799(v);
        class_243 from = method_19538();
        method_5784(class_1313.field_6308, v);
        method_18799(method_18798().method_1021(0.992));
        class_1309 hit = null;
        // The box runs from the position before the move to the one after, grown by 1.6, so a fast
        // tree does not pass through a target between ticks. The first match in list order wins.
        for (class_1309 e : method_37908().method_8390(class_1309.class, new class_238(from, method_19538()).method_1014(1.6),
                e -> e != owner && e.method_5805() && !e.method_7325())) {
            // An ownerless tree counts any living entity it finds as a hit.
            if (owner == null || WendigoSkills.eligible(owner, e)) {
                hit = e;
                break;
            }
        }
        // With flight > 120 the tree breaks on its 121st flight tick even if it hit nothing.
        if (hit != null || field_5976 || field_5992 || method_24828() || flight > 120 || method_5799()) impact();
    }

    void impact() {
        class_243 at = method_19538().method_1031(0, 0.6, 0);
        // str only scales the ownerless damage path. The owner path passes dmg as it is.
        float str = owner == null ? 1.0f : WendigoMoves.power(owner);
        for (class_1309 e : method_37908().method_8390(class_1309.class,
                new class_238(at, at).method_1009(3.8, 2.6, 3.8), e -> e != owner && e.method_5805())) {
            if (owner != null && !WendigoSkills.eligible(owner, e)) continue;
            double d2 = e.method_5707(at);
            if (d2 > 14.44) continue;
            // Damage falls off linearly from 26 at the centre to 14.3 at 3.8 blocks. At 1.9 blocks
            // it is 26·(1 − 0.225) = 20.15.
            float dmg = (float) (26.0 * (1.0 - Math.sqrt(d2) / 3.8 * 0.45));
            if (owner != null ? WendigoSkills.hurt(owner, e, dmg)
                    : e.method_5643(method_48923().method_48798(this), dmg * str)) {
                class_243 out = WendigoSkills.flat(e.method_19538().method_1020(at));
                // slip is 1 minus the target's attribute value, with a floor of 0.3. At 0 the
                // target gets 1.1 outward and 0.6 up. At the beast's 0.9, both are cut to 0.3 of
                // that.
                double slip = Math.max(0.3, 1.0 - e.method_26825(class_5134.field_23718));
                e.method_18799(out.method_1021(1.1 * slip).method_1031(0, 0.6 * slip, 0));
                WendigoSkills.push(e);
            }
        }
        // Sends effect kind 8 to players within 160 blocks in this dimension. It carries the
        // height, the horizontal velocity and the log id.
        WendigoNet.NET.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(at.field_1352, at.field_1351, at.field_1350, 160, method_37908().method_27983())),
                new WendigoNet.Fx(8, method_5628(), (float) at.field_1352, (float) at.field_1351, (float) at.field_1350, height(),
                        (float) method_18798().field_1352, (float) method_18798().field_1350, field_6011.method_12789(LOG)));
        method_37908().method_43128(null, at.field_1352, at.field_1351, at.field_1350, WendigoSounds.FALL.get(), class_3419.field_15254, 2.6f, 0.85f + field_5974.method_43057() * 0.15f);
        method_37908().method_43128(null, at.field_1352, at.field_1351, at.field_1350, AbomSounds.DEBRIS.get(), class_3419.field_15254, 1.8f, 0.8f);
        // Drops 2 to 4 items of the log block, since the bound is 2 plus 0–2, each scattered
        // around the impact point.
        class_1792 item = log().method_26204().method_8389();
        for (int i = 0, n = 2 + field_5974.method_43048(3); i < n; i++) {
            class_1542 drop = new class_1542(method_37908(), at.field_1352 + field_5974.method_43059() * 0.8, at.field_1351, at.field_1350 + field_5974.method_43059() * 0.8, new class_1799(item));
            drop.method_18800(field_5974.method_43059() * 0.15, 0.25 + field_5974.method_43057() * 0.2, field_5974.method_43059() * 0.15);
            method_37908().method_8649(drop);
        }
        // The tree is removed after its effects, so impact() runs at most once for each tree.
        method_31472();
    }

    @Override
    public boolean method_5640(double distance) {
        // The argument is compared with 160·160, a squared distance.
        return distance < 160 * 160;
    }

    /**
     * Nothing is saved. A reloaded tree comes back with default values and no owner, so the server
     * releases it on its first tick.
     */
    @Override
    protected void method_5749(class_2487 tag) {}

    @Override
    protected void method_5652(class_2487 tag) {}
}
