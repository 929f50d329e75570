package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.mixin.ArmorCapAccess;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.UUID;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1329;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_5134;

/**
 * The Hulk's natural stats: extra health, armour, toughness, step height and
 * knockback resistance, plus a higher jump.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkStats {

    /**
     * Fixed ids let each update find and replace its own modifier instead of stacking a new one.
     */
    private static final UUID HEALTH = UUID.fromString("d3ca2e88-f035-43b8-a7b2-3da42ee00001");
    private static final UUID ARMOR = UUID.fromString("d3ca2e88-f035-43b8-a7b2-3da42ee00002");
    private static final UUID TOUGHNESS = UUID.fromString("d3ca2e88-f035-43b8-a7b2-3da42ee00003");
    private static final UUID KNOCKBACK = UUID.fromString("d3ca2e88-f035-43b8-a7b2-3da42ee00004");

    private static final UUID STEP = UUID.fromString("d3ca2e88-f035-43b8-a7b2-3da42ee00005");

    /** Launch speed that lifts a player 2.3 blocks. */
    static final double MIN_JUMP = jumpVelocity(2.3);

    private static void modifier(class_1657 player, class_1320 attr, UUID id, double amount, boolean on) {
        class_1324 a = player.method_5996(attr);
        if (a == null) return;
        class_1322 old = a.method_6199(id);
        // Leave the modifier alone when it already has (nearly) this amount.
        if (old != null && on && Math.abs(old.method_6186() - amount) < 1.0e-4) return;
        if (old != null) a.method_6200(id);
        if (on) {
            class_1322 m = new class_1322(id, "Hulk natural stats", amount,
                class_1322.class_1323.field_6328);
            // Only the health modifier is added persistently; the others are added as transient.
            if (id.equals(HEALTH)) a.method_26837(m);
            else a.method_26835(m);
        }
    }

    static void update(class_1657 player, boolean on) {
        // Runs on the server side only.
        if (player.method_37908().field_9236) return;
        float before = player.method_6063();
        float hp = player.method_6032();
        // Rage out of 100 becomes a wrath fraction, from 0 to 1 for rage in that range.
        float wrath = HulkLife.rage(player) / 100.0F;
        modifier(player, class_5134.field_23716, HEALTH, 60.0, on);
        modifier(player, class_5134.field_23724, ARMOR, hide(wrath), on);
        modifier(player, class_5134.field_23725, TOUGHNESS, 16.0, on);
        modifier(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, 0.5, on);
        // Grows with wrath; snapped to twentieths so small rage changes
        // don't rewrite the modifier every time.
        double resist = Math.round((0.6 + 0.35 * wrath) * 20.0) / 20.0;
        // Resistance runs from 0.6 at no wrath to 0.95 at full wrath. Wrath 0.5 gives 0.775, which
        // snaps to 0.8.
        modifier(player, class_5134.field_23718, KNOCKBACK, resist, on);
        // Keep the same share of health when the maximum changes.
        if (before != player.method_6063() && hp > 0) {
            // Example: a max rising from 20 to 80 takes 10 health to 40, and dropping back takes
            // 40 to 10. A player at 0 health is left alone.
            player.method_6033(Math.min(player.method_6063(), hp * player.method_6063() / before));
        }
    }

    /** Armour bonus: 50 at no wrath, up to 70 at full wrath. */
    static double hide(float wrath) {
        // Wrath 0.5 gives 60.
        return Math.round(50.0F + 20.0F * wrath);
    }

    /** Raises the maximum of armour and armour toughness to 1024 through the mixin accessor. */
    static void raiseArmorCap() {
        // This only raises the cap, never lowers it. Without it, the armour bonus of up to 70
        // would be clamped at the attribute's maximum.
        for (class_1320 a : new class_1320[]{class_5134.field_23724, class_5134.field_23725}) {
            if (a instanceof class_1329 atr && atr.method_35062() < 1024.0) {
                ((ArmorCapAccess) atr).hulkArmorCap(1024.0);
            }
        }
    }

    /**
     * Finds, by bisection, the launch speed whose rise under vanilla gravity
     * and drag adds up to the given height in blocks.
     */
    static double jumpVelocity(double blocks) {
        // Speeds are searched within 0 to 2, and 32 halvings narrow that to under 1e-9.
        double lo = 0.0, hi = 2.0;
        for (int i = 0; i < 32; i++) {
            // Each tick the body rises by v, then v loses 0.08 to gravity and keeps 98% after
            // drag, until it stops climbing.
            double m = (lo + hi) / 2.0, sum = 0.0;
            // Summed tick by tick rather than in closed form.
            for (double v = m; v > 0.0; v = (v - 0.08) * 0.98) sum += v;
            // The total rise grows with the launch speed, which is what lets bisection work.
            if (sum < blocks) lo = m; else hi = m;
        }
        return (lo + hi) / 2.0;
    }

    /**
     * Gives every hulk-type form at least MIN_JUMP on an upward jump; faster
     * jumps are left untouched.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void lift(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof class_1657 player)) return;
        if (player.method_5816() || player.method_5765()) return;
        if (!TalveVik.active(player) && !RedHulk.form(player) && !Abom.form(player)
                && !Abomb.form(player) && !Wendigo.form(player) && !Amadeus.hulk(player)
                && !Juggernaut.form(player)) return;

        class_243 v = player.method_18798();
        // Upward speed under 0.1 is not treated as a jump and is left alone.
        if (v.field_1351 < 0.1) return;
        if (v.field_1351 >= MIN_JUMP) return;
        player.method_18800(v.field_1352, MIN_JUMP, v.field_1350);
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof class_1657 player)) return;
        if (!TalveVik.active(player) || !Transformation.ready(player)) return;
        if (player.method_5816()) return;

        // Jump height grows from 3 blocks at no rage to 6 at full rage.
        class_243 v = player.method_18798();
        // Example: rage 50 targets 4.5 blocks. A faster existing speed is kept. This handler runs
        // at normal priority, before lift, so lift's 2.3-block minimum never lowers it.
        player.method_18800(v.field_1352, Math.max(v.field_1351, jumpVelocity(3.0F + 3.0F * HulkLife.rage(player) / 100.0F)), v.field_1350);
    }
}
