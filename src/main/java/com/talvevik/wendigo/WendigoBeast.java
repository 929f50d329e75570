/*
 * The boss mob's server tick updates its boss bar, runs WendigoBrain and raises a rage stage when
 * health crosses 60% or 30%. Each stage adds a speed modifier and enrages the brain. Its melee
 * attack starts a combat move instead of dealing damage directly, and hits taken are reduced and
 * capped. It gallops at distant targets and heals after 240 ticks without an accepted hit. The
 * rage stage, revive use and spawn mark are saved and restored.
 */
package com.talvevik.wendigo;

import com.talvevik.abom.AbomBoss;
import com.talvevik.abom.AbomSounds;

import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1322;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1429;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3730;
import net.minecraft.class_3988;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_8103;

/**
 * The Wendigo boss mob. Driven by {@link WendigoBrain}, it grows angrier and faster as its health
 * drops, gallops toward distant targets, regenerates when left alone and shows a boss bar to
 * players that can see it.
 */
public class WendigoBeast extends class_1588 {
    /**
     * These are the base attribute values that attributes() applies.
     */
    static final double HEALTH = 520, ARMOR = 12, TOUGHNESS = 8, ATTACK = 14;
    /** Damage scale for each rage stage. */
    static final float[] STAGE_DAMAGE = {0.70f, 0.80f, 0.90f};
    /**
     * The fixed ids let the gallop and rage modifiers be found and removed again.
     */
    static final UUID SPRINT = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7c01");
    static final UUID FURY = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7c02");

    /**
     * The stage only rises, because rage() returns unless the new stage is higher. Healing never
     * lowers it.
     */
    int stage;
    /**
     * egg is set for the spawn reasons listed in method_5943 and stops despawning by distance.
     */
    boolean revived, egg;
    /**
     * Holds the tick of the last accepted hit. It starts at 0, so healing can begin after tick
     * 240.
     */
    long lastHurt;

    final class_3213 bar = new class_3213(class_2561.method_43471("boss.talvevik.wendigo"),
            class_1259.class_1260.field_5786, class_1259.class_1261.field_5791);

    public WendigoBeast(class_1299<? extends WendigoBeast> t, class_1937 l) {
        super(t, l);
        method_49477(1.5f);
        field_6194 = 160;
    }

    static class_5132.class_5133 attributes() {
        return class_1588.method_26918().method_26868(class_5134.field_23716, HEALTH)
                .method_26868(class_5134.field_23724, ARMOR).method_26868(class_5134.field_23725, TOUGHNESS)
                .method_26868(class_5134.field_23721, ATTACK).method_26868(class_5134.field_23722, 1)
                .method_26868(class_5134.field_23719, 0.31).method_26868(class_5134.field_23718, 0.9)
                .method_26868(class_5134.field_23717, 64);
    }

    /** Damage multiplier for the current rage stage. */
    public float damageScale() { return STAGE_DAMAGE[stage]; }

    public int stage() { return stage; }
    public boolean canRevive() { return !revived; }
    void revived() { revived = true; }

    /** Targets the player and clears the brain's opened state. */
    public void stalk(class_1657 p) {
        method_5980(p);
        WendigoBrain.brain(this).opened = false;
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        // The melee goal starts only while the brain is free, and it stops when move flag 32 is
        // set.
        field_6201.method_6277(2, new class_1366(this, 1.1, true) {
            @Override public boolean method_6264() { return WendigoBrain.free(WendigoBeast.this) && super.method_6264(); }
            @Override public boolean method_6266() {
                return !WendigoMoves.flag(WendigoBeast.this, 32)
                        && super.method_6266();
            }
        });
        field_6201.method_6277(6, new class_1394(this, 0.7));
        field_6201.method_6277(7, new class_1361(this, class_1657.class, 20f));
        field_6201.method_6277(8, new class_1376(this));

        field_6185.method_6277(1, new class_1399(this));
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
        field_6185.method_6277(3, new class_1400<>(this, class_3988.class, true));
        // Animals are targeted only if their height is above 0.6.
        field_6185.method_6277(4, new class_1400<>(this, class_1429.class, 20, true, false,
                e -> e.method_17682() > 0.6f));
    }

    @Override
    public boolean method_6121(class_1297 e) {
        // The attack deals no damage here. It turns toward the target and starts a combat move,
        // and reports success only when the brain is free.
        if (e instanceof class_1309 le && WendigoBrain.free(this)) {
            AbomBoss.face(this, le);
            WendigoCombat.startEntity(this);
            return true;
        }
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) return;

        // The bar shows health over max health.
        bar.method_5408(method_6032() / method_6063());
        WendigoBrain.tick(this);
        if (method_5805()) rage();
    }

    void rage() {
        // With 520 max health, 156 or less gives stage 2 and 312 or less gives stage 1.
        int s = method_6032() <= method_6063() * 0.3f ? 2
                : method_6032() <= method_6063() * 0.6f ? 1 : 0;
        if (s <= stage) return;
        stage = s;
        // fury() sets the speed for the new stage before the brain is told to enrage.
        fury();
        WendigoBrain.enrage(this);
    }

    void fury() {
        var a = method_5996(class_5134.field_23719);
        if (a == null) return;
        // The old modifier is removed before the new one is added, so calls never stack. Stage 0
        // ends with no modifier, stage 1 adds 0.1 and stage 2 adds 0.2.
        a.method_6200(FURY);
        if (stage > 0) a.method_26837(new class_1322(FURY, "Wendigo fury", 0.10 * stage,
                class_1322.class_1323.field_6330));
    }

    /** Gallops toward targets more than 7 blocks away, and regenerates when not hurt for a while. */
    @Override
    protected void method_5958() {
        super.method_5958();
        class_1309 target = method_5968();
        // It gallops only with a target more than 7 blocks away, while the brain is free and while
        // standing on the ground.
        boolean run = target != null && method_5739(target) > 7.0f
                && WendigoBrain.free(this) && method_24828();
        method_5728(run);
        var speed = method_5996(class_5134.field_23719);
        if (speed != null) {
            // The gallop modifier is added only if it is missing and removed only if it is
            // present, so it is never added twice.
            boolean was = speed.method_6199(SPRINT) != null;
            if (run && !was) speed.method_26835(new class_1322(SPRINT, "Wendigo gallop", 0.5,
                    class_1322.class_1323.field_6330));
            else if (!run && was) speed.method_6200(SPRINT);
        }
        // After 240 ticks without an accepted hit, it heals every 20 ticks: 20 health with no
        // target, 3 with one.
        if (field_6012 - lastHurt > 240 && field_6012 % 20 == 0 && method_6032() < method_6063())
            method_6025(target == null ? 20f : 3f);
    }

    /** Damage of the tagged kind is cut to 60%. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // The cut happens before the base handling, so a tagged hit of 30 arrives as 18.
        if (source.method_48789(class_8103.field_42247)) amount *= 0.6f;
        boolean hit = super.method_5643(source, amount);
        // Only hits that land reset the healing timer.
        if (hit) lastHurt = field_6012;
        return hit;
    }

    /** Caps a single hit at 6% of max health unless the damage carries either exempt tag. */
    @Override
    protected float method_6036(class_1282 source, float amount) {
        float a = super.method_6036(source, amount);
        if (source.method_48789(class_8103.field_42242) || source.method_48789(class_8103.field_42246)) return a;
        // At 520 max health, a single hit is capped at 31.2.
        return Math.min(a, method_6063() * 0.06f);
    }

    @Override
    public boolean method_5747(float distance, float mult, class_1282 source) {
        return false; // immune to fall damage
    }

    @Override
    public class_1315 method_5943(class_5425 level, class_1266 d, class_3730 r,
                                  class_1315 data, class_2487 tag) {
        // The two listed spawn reasons mark the mob so that method_5974 never despawns it.
        if (r == class_3730.field_16465 || r == class_3730.field_16462) { egg = true; method_5971(); }
        return super.method_5943(level, d, r, data, tag);
    }

    @Override
    public boolean method_5974(double dist) {
        // Despawns only when it is not marked and a squared distance beyond 160·160 is passed.
        return !egg && dist > 160 * 160;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // These keys are read back in method_5749. Loading calls fury() so the saved stage's speed
        // applies again.
        tag.method_10569("Rage", stage);
        tag.method_10556("Revived", revived);
        tag.method_10556("Egg", egg);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        stage = tag.method_10550("Rage");
        revived = tag.method_10577("Revived");
        egg = tag.method_10577("Egg");
        fury(); // re-applies the rage speed modifier for the loaded stage
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // The pose's dimensions are scaled by Wendigo.size, which is 1 + 0.4·growth.
        return super.method_18377(pose).method_18383(Wendigo.size(this));
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // The brain's record is dropped on the server before the base removal runs.
        if (!method_37908().field_9236) WendigoBrain.forget(this);
        super.method_5650(reason);
    }

    @Override
    protected void method_6099(class_1282 source, int looting, boolean recentlyHit) {
        super.method_6099(source, looting, recentlyHit);
        // The heart item is added to the normal drops on every death.
        method_5775(new class_1799(WendigoOrigin.HEART.get()));
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        if (!method_37908().field_9236) {
            // Death sounds and effect kind 18 play here because method_6002 returns no death
            // sound.
            method_5783(WendigoSounds.DEATH.get(), 3, 0.85f);
            method_5783(AbomSounds.TEAR.get(), 2f, 0.7f);
            WendigoSkills.fx(this, 18, method_19538().method_1031(0, 1.6, 0), 2f, 0f, 0f, -1);
        }
    }

    @Override
    public void method_5837(class_3222 p) {
        super.method_5837(p);
        // Players are added to the boss bar as they start tracking the mob and removed in
        // method_5742.
        bar.method_14088(p);
    }

    @Override
    public void method_5742(class_3222 p) {
        super.method_5742(p);
        bar.method_14089(p);
    }

    @Override
    protected class_3414 method_5994() {
        // Breathes while idle, growls once it has a target.
        return method_5968() == null ? WendigoSounds.BREATH.get() : WendigoSounds.GROWL.get();
    }
    @Override public int method_5970() { return 160; }
    @Override protected float method_6107() { return 1.8f; }
    @Override public float method_6017() { return 0.85f + field_5974.method_43057() * 0.15f; }
    @Override protected class_3414 method_6011(class_1282 source) { return WendigoSounds.HURT.get(); }
    @Override protected class_3414 method_6002() { return null; } // death plays its own sounds

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
        var type = state.method_26231();
        // The beast's step sound plays louder in one state, and the block's own step sound plays
        // under it at 70% volume and pitch.
        method_5783(WendigoSounds.STEP.get(), method_5624() ? 1.1f : 0.8f, 0.9f + field_5974.method_43057() * 0.15f);
        method_5783(type.method_10594(), type.method_10597() * 0.7f, type.method_10599() * 0.7f);
    }
}
