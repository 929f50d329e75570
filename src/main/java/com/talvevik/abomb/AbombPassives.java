/*
 * Gives players in the form handled by Abomb.form a fixed set of attribute modifiers and reshapes
 * how damage, falls, knockback, projectiles, explosions and mob targeting reach them. Each tick,
 * tick tops up food, clears two effects, regenerates, decays body.momentum, saves the body every
 * 100 ticks and reapplies the modifiers through attributes and set. clear strips those modifiers
 * again, and both attributes and clear rescale current health so its fraction of the maximum
 * survives the change. The event handlers read bits from the body returned by AbombMoves.peek or
 * from AbombMoves.flag, and share body.lastHit and body.lastSoak with tick.
 */
package com.talvevik.abomb;

import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.event.entity.ProjectileImpactEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingChangeTargetEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.level.ExplosionEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1668;
import net.minecraft.class_1671;
import net.minecraft.class_1676;
import net.minecraft.class_1682;
import net.minecraft.class_1702;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3468;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_5819;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbombPassives {
    /**
     * The UUIDs are constants so that set and clear can find and replace the same modifier on
     * every call instead of stacking a new one.
     */
    static final UUID HEALTH = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a01");
    static final UUID ARMOR = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a02");
    static final UUID TOUGH = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a03");
    static final UUID KNOCK = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a04");
    static final UUID STEP = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a05");
    static final UUID SWIM = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a06");
    static final UUID SHELL = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a07");
    static final UUID WEARY = UUID.fromString("7a1c5e30-4b2d-4c6f-9e8a-3d5f1b7c9a08");
    /**
     * clear removes every ID in this array from every attribute it visits, so a new modifier ID
     * must be added here as well.
     */
    static final UUID[] ALL = {HEALTH, ARMOR, TOUGH, KNOCK, STEP, SWIM, SHELL, WEARY};
    /**
     * Entries are weakly keyed, so a player object that is no longer referenced elsewhere drops
     * out without a call to clear.
     */
    static final Set<class_1657> APPLIED = Collections.newSetFromMap(new WeakHashMap<class_1657, Boolean>());

    /**
     * Idempotent upsert: an existing modifier within 0.001 of amount is left alone, otherwise it
     * is removed and re-added, and an amount of exactly 0 only removes it. This keeps the call
     * cheap when tick runs it every tick, and lets the toggled modifiers turn off.
     */
    static void set(class_1657 p, class_1320 attribute, UUID id, String name, double amount, class_1322.class_1323 operation) {
        class_1324 inst = p.method_5996(attribute);
        if (inst == null) {
            return;
        }
        class_1322 old = inst.method_6199(id);
        if (old != null && Math.abs(old.method_6186() - amount) < 0.001) {
            return;
        }
        if (old != null) {
            inst.method_6200(id);
        }
        if (amount == 0.0) {
            return;
        }
        class_1322 mod = new class_1322(id, name, amount, operation);
        // The health modifier goes through method_26837 while every other modifier uses
        // method_26835.
        if (id.equals(HEALTH)) {
            inst.method_26837(mod);
        } else {
            inst.method_26835(mod);
        }
    }

    static void attributes(class_3222 p, AbombMoves.Body body) {
        APPLIED.add(p);
        // SHELL and WEARY both target class_5134.field_23719 with the multiplying operation; their
        // separate UUIDs let both exist at once.
        class_1322.class_1323 add = class_1322.class_1323.field_6328;
        class_1322.class_1323 mul = class_1322.class_1323.field_6331;
        float max = p.method_6063();
        float hp = p.method_6032();
        set(p, class_5134.field_23716, HEALTH, "A-Bomb body", 60.0, add);
        // keep the same fraction of health when max health changes
        if (hp > 0.0f && max != p.method_6063()) {
            // Example: 10 of 20 health, and the maximum rises to 80, gives 10*80/20 = 40. The hp >
            // 0 guard leaves a dead player at zero, and the inequality check keeps max from being
            // a divisor when nothing changed.
            p.method_6033(Math.min(p.method_6063(), hp * p.method_6063() / max));
        }
        set(p, class_5134.field_23724, ARMOR, "A-Bomb plates", 60.0, add);
        set(p, class_5134.field_23725, TOUGH, "A-Bomb plates", 16.0, add);
        set(p, class_5134.field_23718, KNOCK, "A-Bomb mass", 0.85, add);
        set(p, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "A-Bomb stride", 0.5, add);
        set(p, ForgeMod.SWIM_SPEED.get(), SWIM, "A-Bomb swim", 1.6, mul);
        set(p, class_5134.field_23719, SHELL, "Bulletproof Shell", body.on(8) ? -1.0 : 0.0, mul);
        set(p, class_5134.field_23719, WEARY, "Contain the Blast", body.on(16) ? -0.35 : 0.0, mul);
    }

    /**
     * Skips players who were never recorded and carry no HEALTH modifier; the second test still
     * catches a player whose modifier outlived the APPLIED entry.
     */
    static void clear(class_1657 p, boolean revert) {
        class_1324 health = p.method_5996(class_5134.field_23716);
        if (!APPLIED.remove(p) && (health == null || health.method_6199(HEALTH) == null)) {
            return;
        }
        float max = p.method_6063();
        float hp = p.method_6032();
        class_1320[] attrs = {class_5134.field_23716, class_5134.field_23724, class_5134.field_23725, class_5134.field_23718, ForgeMod.STEP_HEIGHT_ADDITION.get(), ForgeMod.SWIM_SPEED.get(), class_5134.field_23719};
        for (class_1320 attribute : attrs) {
            class_1324 inst = p.method_5996(attribute);
            if (inst == null) continue;
            for (UUID id : ALL) {
                if (inst.method_6199(id) == null) continue;
                inst.method_6200(id);
            }
        }
        // Reverse of the rescale in attributes: 40 of 80 health with the maximum back at 20
        // becomes 40*20/80 = 10.
        if (hp > 0.0f && max != p.method_6063()) {
            p.method_6033(Math.min(p.method_6063(), hp * p.method_6063() / max));
        }
    }

    /**
     * now is compared by modulus throughout, so each periodic step fires on the ticks where now is
     * an exact multiple of its period.
     */
    static void tick(class_3222 p, AbombMoves.Body body, long now) {
        p.method_5855(p.method_5748());
        class_1702 food = p.method_7344();
        if (food.method_7586() < 20) {
            food.method_7580(20);
        }
        if (food.method_7589() < 5.0f) {
            food.method_7581(5.0f);
        }
        if (now % 1200L == 0L) {
            p.method_7266(class_3468.field_15419.method_14956(class_3468.field_15429));
        }
        if (p.method_5809()) {
            p.method_5646();
        }
        if (p.method_32312() > 0) {
            p.method_32317(0);
        }
        if (p.method_6059(class_1294.field_5901)) {
            p.method_6016(class_1294.field_5901);
        }
        if (p.method_6059(class_1294.field_5903)) {
            p.method_6016(class_1294.field_5903);
        }
        // regenerate faster when below 30% health
        long interval = p.method_6032() < p.method_6063() * 0.3f ? 40L : 60L;
        if (now % interval == 0L && p.method_5805() && p.method_6032() < p.method_6063()) {
            p.method_6025(3.0f);
        }
        // Momentum only decays once 200 ticks have passed since hurt last stamped body.lastHit,
        // then by 1 per 20 ticks down to a floor of 0.
        if (now % 20L == 0L && now - body.lastHit > 200L && body.momentum > 0.0f) {
            body.momentum = Math.max(0.0f, body.momentum - 1.0f);
        }
        if (now % 100L == 0L) {
            AbombMoves.save(p, body);
        }
        // Runs last each tick; set's tolerance check makes the repeat cheap while the toggles in
        // body stay in sync.
        AbombPassives.attributes(p, body);
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent e) {
        // Carried entities lose fall damage whatever their own state, before the player and form
        // checks.
        if (AbombSkills.carried(e.getEntity())) {
            e.setDamageMultiplier(0.0f);
            return;
        }
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 p = (class_3222)e.getEntity();
        if (!Abomb.form(p)) return;
        e.setDamageMultiplier(0.0f);
    }

    static boolean energy(class_1282 src) {
        return src.method_48789(class_8103.field_42246) || src.method_48789(class_8103.field_42249) || src.method_48789(class_8103.field_42253) || src.method_48789(class_8103.field_42248) || src.method_49708(class_8111.field_42351) || src.method_49708(class_8111.field_42350) || src.method_49708(class_8111.field_42327) || src.method_49708(class_8111.field_42325);
    }

    /**
     * HIGH priority lets these cancellations happen before normal-priority listeners see the
     * attack.
     */
    @SubscribeEvent(priority=EventPriority.HIGH)
    public static void attack(LivingAttackEvent e) {
        class_1282 src = e.getSource();
        if (AbombSkills.carried(e.getEntity()) && (src.method_49708(class_8111.field_42340) || src.method_49708(class_8111.field_42345) || src.method_49708(class_8111.field_42346) || src.method_49708(class_8111.field_42341))) {
            e.setCanceled(true);
            return;
        }
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 p = (class_3222)e.getEntity();
        if (!Abomb.form(p)) return;
        AbombMoves.Body body = AbombMoves.peek(p);
        if (body == null) {
            return;
        }
        // The two tags checked here are also in energy, so with bit 16 set those hits are
        // cancelled before the soak branch below can absorb them.
        if (body.on(16) && (src.method_48789(class_8103.field_42246) || src.method_48789(class_8103.field_42249))) {
            e.setCanceled(true);
            return;
        }
        if (body.on(32) && AbombPassives.energy(src) && e.getAmount() > 0.0f) {
            e.setCanceled(true);
            class_243 from = src.method_5510() != null ? src.method_5510() : AbombSkills.chest(p);
            long now = p.method_37908().method_8510();
            // Soaking is throttled to one call per 5 ticks and capped at 16: a 40-point hit soaks
            // 16, and a second hit 3 ticks later is cancelled with nothing soaked.
            if (now - body.lastSoak >= 5L) {
                body.lastSoak = now;
                AbombSkills.soak(p, from, Math.min(16.0f, e.getAmount()));
            }
            return;
        }
        // Applies to every player in form, whatever bits are set in body.
        if (src.method_48789(class_8103.field_42246) || src.method_48789(class_8103.field_42252)) {
            e.setCanceled(true);
            return;
        }
    }

    @SubscribeEvent(priority=EventPriority.HIGH)
    public static void hurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 p = (class_3222)e.getEntity();
        if (!Abomb.form(p)) return;
        AbombMoves.Body body = AbombMoves.peek(p);
        if (body == null) {
            return;
        }
        class_1282 src = e.getSource();
        if (body.on(8)) {
            // Bit 8 is the same bit that turns on the Bulletproof Shell modifier; a 10-point hit
            // becomes 2.
            e.setAmount(e.getAmount() * 0.2f);
        }
        body.lastHit = p.method_37908().method_8510();
        // feed receives 15% of the amount after any reduction above: the 2-point example yields
        // 0.3.
        AbombMoves.feed(p, e.getAmount() * 0.15f);
    }

    @SubscribeEvent
    public static void knock(LivingKnockBackEvent e) {
        if (!(e.getEntity() instanceof class_3222)) return;
        class_3222 p = (class_3222)e.getEntity();
        if (!Abomb.form(p) || !AbombMoves.flag(p, 89)) return;
        e.setCanceled(true);
    }

    /**
     * Arrows are worth twice method_7448 with a floor of 3, so 2.0 gives 4 and 1.0 gives 3;
     * class_1668 instances give 8 and anything else 4.
     */
    static float worth(class_1676 p) {
        if (p instanceof class_1665) {
            class_1665 arrow = (class_1665)p;
            return (float)Math.max(3.0, arrow.method_7448() * 2.0);
        }
        if (p instanceof class_1668) {
            return 8.0f;
        }
        return 4.0f;
    }

    /**
     * Every projectile type except the four excluded here counts as a bullet for the reflect path
     * in projectile.
     */
    static boolean bullet(class_1676 p) {
        return !(p instanceof class_1668) && !(p instanceof class_1682) && !(p instanceof class_1671) && !(p instanceof class_1536);
    }

    @SubscribeEvent
    public static void projectile(ProjectileImpactEvent e) {
        if (!(e.getRayTraceResult() instanceof class_3966)) return;
        class_3966 ent = (class_3966)e.getRayTraceResult();
        if (!(ent.method_17782() instanceof class_3222)) return;
        class_3222 p = (class_3222)ent.method_17782();
        if (!Abomb.form(p)) return;
        class_1676 proj = e.getProjectile();
        // A player's own projectiles pass through unchanged.
        if (proj.method_24921() == p) {
            return;
        }
        if (AbombMoves.flag(p, 32)) {
            e.setCanceled(true);
            AbombSkills.soak(p, proj.method_19538(), AbombPassives.worth(proj));
            proj.method_31472();
            return;
        }
        // With flag 8 every projectile is reflected; without it, only those that bullet accepts.
        boolean ammo = AbombMoves.flag(p, 8);
        if (!ammo && !AbombPassives.bullet(proj)) {
            return;
        }
        e.setCanceled(true);
        // bounce the projectile back with some random spread
        class_243 v = proj.method_18798();
        class_5819 r = p.method_6051();
        double frac = ammo ? 0.45 : 0.25;
        // Horizontal velocity is reversed and scaled, plus random spread, while the vertical part
        // is replaced by a fresh upward value: an x of 2.0 starts from -0.9 with flag 8 or -0.5
        // without.
        proj.method_18799(new class_243(-v.field_1352 * frac + (r.method_43057() - 0.5) * 0.6, 0.2 + r.method_43057() * 0.25, -v.field_1350 * frac + (r.method_43057() - 0.5) * 0.6));
        proj.field_6037 = true;
        AbombSkills.fx(p, 10, proj.method_19538(), ammo ? 1.0f : 0.7f, 0.0f, 0.0f, -1);
        AbombSkills.play(p, proj.method_19538(), class_3417.field_15150, 1.0f, ammo ? 0.6f : 1.3f);
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Start e) {
        // A true result from AbombSkills.smother cancels the whole explosion before it starts.
        if (!AbombSkills.smother(e.getLevel(), e.getExplosion().getPosition())) return;
        e.setCanceled(true);
    }

    @SubscribeEvent
    public static void detonate(ExplosionEvent.Detonate e) {
        // Returns when the level's field_9236 is set, so only levels without it apply the custom
        // damage.
        if (e.getLevel().field_9236) {
            return;
        }
        class_243 at = e.getExplosion().getPosition();
        Iterator<?> it = e.getAffectedEntities().iterator();
        while (it.hasNext()) {
            Object t = it.next();
            if (!(t instanceof class_3222)) continue;
            class_3222 p = (class_3222)t;
            if (!Abomb.form(p)) continue;
            // Removing the player from the affected list before dealing damage takes them out of
            // the explosion's own handling of that entity.
            it.remove();
            // replace vanilla blast damage with a reduced falloff
            float f = (float)(12.0 * (1.0 - Math.sqrt(p.method_5707(at)) / 9.0));
            if (!(f > 0.5f)) continue;
            p.method_5643(p.method_48923().method_48807(e.getExplosion()), f);
        }
    }

    @SubscribeEvent
    public static void target(LivingChangeTargetEvent e) {
        if (!(e.getNewTarget() instanceof class_3222)) return;
        class_3222 p = (class_3222)e.getNewTarget();
        if (!Abomb.form(p)) return;
        // Targeting is blocked when flag 4 is set and the mob is over 3 away, or when flag 64 is
        // set and the mob is what the player's method_5854 returns.
        boolean drawing = AbombMoves.flag(p, 4) && e.getEntity().method_5739(p) > 3.0f;
        boolean rider = AbombMoves.flag(p, 64) && p.method_5854() == e.getEntity();
        if (!drawing && !rider) return;
        e.setCanceled(true);
    }

    private AbombPassives() {
    }
}
