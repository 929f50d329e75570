/*
 * Runs a scripted four-phase sequence for a mob: it falls, lands with sounds and an effect burst,
 * speaks a random opener and closer, then plays a rising effect and replaces itself with a
 * RedHulkBoss. The phase and the field_6012 value at its start are kept in tracked data (PHASE,
 * PHASE_TICK), where phase() and phaseAge() read them. On the server, the phase and timer fields
 * drive the switch in method_5773. phase(int) is the one place that changes phase and resets
 * timer. become() spawns the boss, calls emerge, messages the player and removes this entity.
 * Damage is accepted only from sources carrying one tag.
 */
package com.talvevik.redhulk;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

public class GeneralRoss extends class_1314 {
    /**
     * Phase ids held in both the phase field and PHASE; the switch advances them in the order
     * FALL, LAND, TALK, CHANGE.
     */
    public static final int FALL    = 0;
    public static final int LAND    = 1;
    public static final int TALK    = 2;
    public static final int CHANGE  = 3;
    /**
     * Timer counts at which LAND, TALK and CHANGE end; TALK_TIME of 70 leaves room for the lines
     * spoken at timer 6 and 46.
     */
    public static final int LAND_TIME   = 16;
    public static final int TALK_TIME   = 70;
    public static final int CHANGE_TIME = 44;
    /**
     * One entry is picked at random with field_5974 when TALK reaches timer 6.
     */
    static final String[] OPENERS = {
            "You wanted the Army? You got the General.",
            "I've chased the Hulk across three continents. You're a warm-up.",
            "Thunderbolt Ross doesn't send soldiers when he can come himself.",
            "Somebody on this frequency thinks they're tough. Let's find out.",
    };
    /**
     * Spoken at timer 46 of TALK, 24 calls before CHANGE begins.
     */
    static final String[] CLOSERS = {
            "Now you see the real me.",
            "No more orders. Just me.",
            "Hold still. This will hurt you more than me.",
    };

    /**
     * Tracked copies of the phase and of field_6012 at the phase start; phase(int) writes both
     * together so phaseAge stays consistent.
     */
    static final class_2940<Integer> PHASE = class_2945.method_12791(GeneralRoss.class, class_2943.field_13327);
    static final class_2940<Integer> PHASE_TICK = class_2945.method_12791(GeneralRoss.class, class_2943.field_13327);

    /**
     * Player to face and message; when it is null or not found in this world, caller() falls back
     * to method_18460 with a range of 48.0.
     */
    UUID caller;
    /**
     * Server-side phase and the number of method_5773 calls since that phase began; phase(int)
     * resets both together.
     */
    int phase;
    int timer;

    public GeneralRoss(class_1299<? extends GeneralRoss> type, class_1937 world) {
        super(type, world);
        method_5971();
    }

    static class_5132.class_5133 attributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 40.0D)
                .method_26868(class_5134.field_23719, 0.25D)
                .method_26868(class_5134.field_23718, 1.0D);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        // Starts in FALL with PHASE_TICK 0; these values hold until phase(int) first runs.
        field_6011.method_12784(PHASE, FALL);
        field_6011.method_12784(PHASE_TICK, 0);
    }

    public int phase() { return field_6011.method_12789(PHASE); }

    /**
     * Ticks since the phase began plus the partial fraction; for example, field_6012 of 100,
     * PHASE_TICK of 90 and partial 0.5 give 10.5.
     */
    public float phaseAge(float partial) { return (field_6012 - field_6011.method_12789(PHASE_TICK)) + partial; }

    /**
     * Sets the field and tracked copies in step; timer restarts at 0 so each phase's thresholds
     * count from its own start.
     */
    void phase(int to) {
        phase = to;
        timer = 0;
        field_6011.method_12778(PHASE, to);
        field_6011.method_12778(PHASE_TICK, field_6012);
    }

    class_1657 caller() {
        // Looks up the stored UUID through the server's player list only when the world is a
        // class_3218, and accepts that player only if it is in this same world.
        if (caller != null && method_37908() instanceof class_3218 level) {
            class_3222 player = level.method_8503().method_3760().method_14602(caller);
            if (player != null && player.method_37908() == method_37908()) return player;
        }
        return method_37908().method_18460(this, 48.0D);
    }

    void look(class_1657 target) {
        if (target == null) return;
        double dx = target.method_23317() - method_23317();
        // Angle from method_15349 of the z and x offsets, converted from radians to degrees by
        // 57.2957..., then shifted by 90.
        float y = (float) (class_3532.method_15349(target.method_23321() - method_23321(), dx) * 57.2957763671875D) - 90.0F;
        // Body and head move toward y through method_15388 with limits of 12 and 20, and
        // field_6283 is set to match the yaw.
        float yaw = class_3532.method_15388(field_6283, y, 12.0F);
        method_36456(yaw);
        field_6283 = yaw;
        field_6241 = class_3532.method_15388(field_6241, y, 20.0F);
        method_5988().method_6226(target, 30.0F, 30.0F);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The rest of the method runs only when field_9236 is false; the class_3218 cast below
        // depends on that.
        if (method_37908().field_9236) return;
        class_3218 level = (class_3218) method_37908();
        timer++;
        // Resolved on every call, so look() and become() always use the current player.
        class_1657 player = caller();

        switch (phase) {
            case FALL -> {
                // Needs method_24828 and a timer above 3, so at least four calls pass in FALL
                // before landing.
                if (method_24828() && timer > 3) {
                    phase(LAND);
                    level.method_43128(null, method_23317(), method_23318(), method_23321(),
                            class_3417.field_14833, class_3419.field_15251, 0.7F, 0.55F);
                    level.method_43128(null, method_23317(), method_23318(), method_23321(),
                            class_3417.field_15018, class_3419.field_15251, 1.2F, 0.8F);
                    // Passes the state id of the block under the entity to the effect.
                    RedHulkCore.fx(level, 24, this, method_19538(), 1.6F, 6.0F, 0.0F,
                            RedHulkCore.stateId(level.method_8320(method_24515().method_10074())));
                }
                if (timer > 200) phase(LAND); // fallback if he never touches ground
            }
            case LAND -> {
                // Zeroes horizontal motion on each call but keeps vertical motion, holding him in
                // place for LAND_TIME calls.
                method_18800(0.0D, method_18798().field_1351, 0.0D);
                if (timer >= LAND_TIME) phase(TALK);
            }
            case TALK -> {
                look(player);
                // Exact timer matches fire each line once, because timer rises by one per call and
                // is reset only by a phase change.
                if (timer == 6)
                    RossCall.say(level, method_19538(), OPENERS[field_5974.method_43048(OPENERS.length)]);
                if (timer == 46)
                    RossCall.say(level, method_19538(), CLOSERS[field_5974.method_43048(CLOSERS.length)]);
                if (timer >= TALK_TIME) {
                    phase(CHANGE);
                    level.method_43128(null, method_23317(), method_23318(), method_23321(),
                            class_3417.field_15013, class_3419.field_15251, 1.4F, 0.45F);
                }
            }
            case CHANGE -> {
                look(player);
                // Every third call, places the effect at a point rising with timer; at timer 30 it
                // is 1.6 above the position, with 90 as one argument and a last argument that
                // switches from 0 to 1 after timer 24.
                if (timer % 3 == 0)
                    RedHulkCore.fx(level, 23, this, method_19538().method_1031(0.0D, 1.0D + timer * 0.02D, 0.0D),
                            1.0F, 60 + timer, 0.0F, timer > 24 ? 1 : 0);
                // Two sounds at timer 20 and 32, the second louder and lower, before become() runs
                // at CHANGE_TIME.
                if (timer == 20)
                    level.method_43128(null, method_23317(), method_23318(), method_23321(),
                            class_3417.field_38068, class_3419.field_15251, 2.5F, 0.6F);
                if (timer == 32)
                    level.method_43128(null, method_23317(), method_23318(), method_23321(),
                            class_3417.field_38068, class_3419.field_15251, 3.0F, 0.5F);
                if (timer >= CHANGE_TIME) become(level, player);
            }
            default -> {
            }
        }
    }

    /**
     * Places the boss at this position with this yaw for both body and head, and adds it to the
     * level before calling emerge. An overlay message is sent only to a class_3222 player, and
     * this entity is removed last.
     */
    void become(class_3218 level, class_1657 player) {
        RedHulkBoss boss = new RedHulkBoss(RossCall.BOSS.get(), level);
        boss.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), 0.0F);
        boss.field_6283 = method_36454();
        boss.field_6241 = method_36454();
        level.method_8649(boss);
        boss.emerge(player);
        if (player instanceof class_3222 sp)
            sp.method_7353(class_2561.method_43470("Thunderbolt Ross becomes the Red Hulk!")
                    .method_27695(class_124.field_1079, class_124.field_1067), true);
        method_31472();
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!source.method_48789(class_8103.field_42242))
            return false; // only damage carrying this tag can hurt him
        return super.method_5643(source, amount);
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) { return false; }

    @Override
    public boolean method_5810() { return false; }

    /**
     * Empty body, so nothing happens for the given entity.
     */
    @Override
    protected void method_6087(class_1297 by) {}

    @Override
    public boolean method_5974(double distance) { return false; }

    @Override
    public void method_5652(class_2487 tag) { super.method_5652(tag); }

    @Override
    public void method_5749(class_2487 tag) { super.method_5749(tag); }

    /**
     * Point 1.3 above the entity's position.
     */
    public class_243 chest() { return method_19538().method_1031(0.0D, 1.3D, 0.0D); }
}
