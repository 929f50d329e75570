package com.talvevik;

import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * The Hulk takes over on his own when Banner is about to die, as long as he
 * trusts Banner enough and is not on cooldown. On arrival he throws back
 * everything around him that is not a friend.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkRescue {

    /** Ticks (five minutes) before he will rescue again. */
    static final int COOLDOWN = 20 * 60 * 5;

    static final String[] BURST = {
        "MY TURN!",
        "MY TURN! PUNY BANNER ALMOST DIED!",
        "ENOUGH! HULK HANDLES THIS!",
        "Banner too weak! HULK SMASH!",
        "Nobody kills Banner but HULK!",
    };
    static final String[] DONE = {
        "Banner safe now. Your turn. Try not to die, puny one.",
        "Done. Hulk saved you. AGAIN.",
        "Your turn. Next time, run faster.",
        "Hulk fixed it. Puny Banner owes Hulk.",
        "Quiet now. Take your weak body back.",
        "See? Hulk is useful. Remember that."
    };

    /**
     * Runs at low priority, so the amount checked here is what remains after handlers at higher
     * priority have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingDamageEvent event) {
        // A hit that deals nothing cannot be fatal, so it never triggers a rescue or a sulk.
        if (event.getAmount() <= 0) return;
        if (!(event.getEntity() instanceof class_3222 player)) return;
        if (!player.method_5805() || player.method_7337() || player.method_7325()) return;
        if (!HulkLife.hasPower(player) || TalveVik.active(player)) return;

        HulkLife.State s = HulkLife.obtain(player);
        // Only from Banner's normal state, not inside the inner world or while the transformation is locked.
        if (s.mode != 0 || InnerWorld.active(player)
                || Transformation.locked(player)) return;
        // He steps in only if the hit would leave at most max(4, 20% of max health). With 80 max
        // health the line is 16, so 20 health taking a 5 hit (15 left) qualifies.
        if (player.method_6032() - event.getAmount() > Math.max(4.0F, player.method_6063() * 0.2F)) return;   // not dying - he stays quiet

        class_2487 ego = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        // RescueReady is the clock value from which he may rescue again. An absent key reads as 0,
        // so the first rescue is never blocked.
        if (now < ego.method_10537("RescueReady")) return;

        // This is checked before the trust test, so a withheld rescue also produces no sulk line.
        if (GammaInhibitor.withholdsRescue(player)) return;

        // Only a Hulk with no withdrawal and enough trust steps in.
        if (ego.method_10550("Withdrawal") == 0 && ego.method_10583("Trust") >= 15.0F) {
            // Example: at 10 health the hit becomes 8. At 2 health or below the hit drops to 0.
            event.setAmount(Math.max(0.0F, player.method_6032() - 2.0F));   // leaves him on two health
            // The cooldown starts here at the hit, so it holds even if the deferred burst later
            // bails out.
            ego.method_10544("RescueReady", now + COOLDOWN);
            // Defer past the rest of this damage tick.
            player.field_13995.execute(() -> burst(player));
            // A rescue never also sulks.
            return;
        }

        // He could help but won't; says so at most once a minute.
        if (now >= ego.method_10537("RescueSulk")) {
            // 60 * 20 is 1200 ticks, one minute of clock time.
            ego.method_10544("RescueSulk", now + 60 * 20);
            HulkEgo.voice(player, "Hulk could help... Hulk does not feel like it.");
        }
    }

    static void burst(class_3222 player) {
        // Checked again because death or a transformation can happen between the hit and the
        // deferred run.
        if (!player.method_5805() || TalveVik.active(player)) return;

        HulkLife.State s = HulkLife.obtain(player);

        HulkEgo.voice(player, BURST[player.method_6051().method_43048(BURST.length)]);
        HulkLife.takeOver(player, s);
        HulkEgo.data(player).method_10569("LastMode", 2);

        s.rescue = true;
        s.rescueQuiet = 0;
        // Rage is raised to at least 70, never lowered.
        s.rage = Math.max(s.rage, 70.0F);

        // Heals to at least 60% of max health and never lowers it. With 80 max health that is 48.
        player.method_6033(Math.max(player.method_6032(), player.method_6063() * 0.6F));
        class_243 c = player.method_19538();
        for (class_1309 e : player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1014(7.0),
                e -> e != player && e.method_5805() && !HulkPersonality.friend(player, e) && !e.method_7325())) {
            // Horizontal direction only; height differences are ignored.
            class_243 d = e.method_19538().method_1020(c).method_18805(1, 0, 1);
            double len = d.method_1033();
            // An entity standing exactly on him would divide by zero, so it is pushed along +Z
            // instead.
            if (len < 0.001) d = new class_243(0, 0, 1);
            else d = d.method_1021(1.0 / len);
            // Falloff runs from 1 at his centre down to a floor of 0.3, reached at 4.9 blocks. Box
            // corners farther than 7 blocks also get 0.3. At 3.5 blocks it is 0.5.
            float fall = (float) Math.max(0.3, 1.0 - len / 7.0);
            // Only threats take damage; everyone else is just pushed away.
            if (HulkCharacter.threat(player, e)) {
                // Damage ranges from 5.8 at the floor up to 10 at the centre. At 3.5 blocks it is
                // 7.
                e.method_5643(player.method_48923().method_48802(player), 4 + 6 * fall);
            }
            // Knockback is scaled down by the target's knockback resistance.
            double res = 1.0 - e.method_26825(class_5134.field_23718);
            // Full knockback resistance (1) cancels the push entirely. Before resistance, the
            // vertical lift ranges from 0.57 to 0.85.
            e.method_18800(d.field_1352 * 1.6 * fall * res, (0.45 + 0.4 * fall) * res, d.field_1350 * 1.6 * fall * res);
            e.field_6037 = true;
            // A player's motion is sent straight to that player's client, since the client moves
            // its own player.
            if (e instanceof class_3222 sp) sp.field_13987.method_14364(new class_2743(sp));
        }

        HulkLeap.land(player, 1.0F);
        player.method_37908().method_8396(null, player.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.4F, 0.7F);
        HulkGestures.play(player, 8, 1.0F, 36);
        HulkMilestones.add(player, "Hulk saved Banner from dying. Banner was too slow.");
    }

    /**
     * Hands the body back to Banner once the rescue has lasted a while and
     * things have stayed quiet for 50 ticks in a row.
     */
    static void tick(class_3222 player, HulkLife.State s) {
        if (!s.rescue) return;
        // Any busy or unsafe tick, or an age under 60, resets the count, so the 50 quiet ticks
        // must be consecutive.
        if (s.age < 60 || !HulkCharacter.safe(player) || MoveLoadout.busy(player)) {
            s.rescueQuiet = 0;
            return;
        }
        // Control returns on the 50th consecutive quiet tick.
        if (++s.rescueQuiet < 50) return;
        s.rescue = false;
        s.control = 1.0F;
        HulkEgo.voice(player, DONE[player.method_6051().method_43048(DONE.length)]);
    }

    private HulkRescue() {
    }
}
