/*
 * Turns the ego values Anger, Trust, Fatigue and Withdrawal from HulkEgo.data into behavior. They
 * set damage, knockback and transform-speed multipliers and a chance to refuse orders. A
 * once-per-second weariness counter ends the form. second() builds up Weary and, at its limit,
 * sets ExhaustedUntil, which exhausted() then checks. The two event handlers apply the fury
 * multipliers to hits and knockback from an active powered player.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

/** Turns the ego numbers into behavior. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkMood {

    private HulkMood() {}

    /**
     * Good mood needs no withdrawal, Trust at least 65, Anger under 40 and Fatigue under 65;
     * transformRate() and defiance() key off it.
     */
    static boolean good(class_2487 tag) {
        return tag.method_10550("Withdrawal") == 0 && tag.method_10583("Trust") >= 65
            && tag.method_10583("Anger") < 40 && tag.method_10583("Fatigue") < 65;
    }

    /** 0 calm to 1 enraged. */
    static float fury(class_2487 tag) {
        // Linear from Anger 40 to 100, clamped: Anger 70 gives 0.5, and anything at or under 40
        // gives 0.
        return Math.max(0.0F, Math.min(1.0F, (tag.method_10583("Anger") - 40.0F) / 60.0F));
    }

    static float fury(class_1657 player) {
        // Only a class_3222 whose method_37908().field_9236 is false reads the tag; any other
        // player gets 0.
        return player instanceof class_3222 server && !server.method_37908().field_9236
            ? fury(HulkEgo.data(server)) : 0.0F;
    }

    /** Angry Hulk hits harder, up to 30%. */
    static float damage(class_1657 player) {
        // Example: fury 0.5 gives 1.15 here and 1.225 from knockback().
        return 1.0F + 0.30F * fury(player);
    }

    /** Fury makes every impact bigger up to 45%. */
    static float knockback(class_1657 player) {
        return 1.0F + 0.45F * fury(player);
    }

    /** One level per eight points of fatigue over sixty. */
    static int recover(class_3222 player) {
        float fatigue = HulkEgo.data(player).method_10583("Fatigue");
        // The division truncates: Fatigue 60 gives 1, 68 gives 2, and 75 still gives 2.
        return fatigue < 60.0F ? 0 : 1 + (int) ((fatigue - 60.0F) / 8.0F);
    }

    /** A good mood speeds up the transformation countdown. */
    static float transformRate(class_3222 player) {
        class_2487 data = HulkEgo.data(player);
        if (!good(data)) {
            return 1.0F;
        }
        // Reached only in a good mood; Trust of 90 or more with Anger under 20 gives 1.6,
        // otherwise 1.3.
        return data.method_10583("Trust") >= 90.0F && data.method_10583("Anger") < 20.0F ? 1.6F : 1.3F;
    }

    static final String[] DEFY = {
        "NO! Hulk not listening!", "Hulk does what HULK wants!", "Too angry! Ask later!",
        "Puny one not the boss of Hulk!", "Hrrr... NO.", "Order? HAH! No.",
        "Hulk heard. Hulk does not care.", "Not now! Hulk ANGRY!"
    };

    /** Chance to refuse an order; grows with anger and halves with high trust. */
    static float defiance(class_2487 tag) {
        if (good(tag) || tag.method_10583("Anger") < 50.0F) {
            return 0.0F;
        }
        // Anger 50 gives about 0.045 and Anger 100 gives 0.5, halved to 0.25 when Trust is at
        // least 80.
        float chance = (tag.method_10583("Anger") - 45.0F) / 110.0F;
        return tag.method_10583("Trust") >= 80.0F ? chance * 0.5F : chance;
    }

    /** Anger at which rage takes over; lower when the value is high. */
    static float takeoverRage(float fatigue) {
        // Fatigue 85 gives 68; below 80 the threshold stays at 80.
        return fatigue >= 90.0F ? 55.0F : fatigue >= 80.0F ? 68.0F : 80.0F;
    }

    /** Trust threshold; lower when calm and rested. */
    static float aimTrust(class_2487 tag) {
        return tag.method_10583("Anger") < 40.0F && tag.method_10583("Fatigue") < 65.0F ? 60.0F : 70.0F;
    }

    /** Orders that an angry Hulk may refuse. */
    static boolean defiable(HulkConversation.Intent intent) {
        // Intents missing from this list are always obeyed.
        return switch (intent) {
            case AIM, RETARGET, HOSTILES_ONLY, FREE_TURN, SCOUT, FOCUS, MY_TURN,
                    HOME, STAY_NEAR, EXPLORE, LEAVE_THEM, REST, STOP,
                    PROMISE, PROTECT_VILLAGERS, PROTECT_FRIEND, FRIENDS_SAFE, UNSTUCK -> true;
            default -> false;
        };
    }

    static boolean defies(class_3222 player, class_2487 data, HulkConversation.Intent intent,
                          HulkLife.State state) {
        // In mode 2, STOP and MY_TURN are always obeyed.
        if (!defiable(intent) || state.mode == 2 && (
                intent == HulkConversation.Intent.STOP || intent == HulkConversation.Intent.MY_TURN)) {
            return false;
        }
        long now = HulkLife.clock(player);
        // At most one refusal per 600 clock units after DefiedAt. Beyond that, the draw from
        // method_43057 must fall below defiance(), which is 0 in a good mood or under Anger 50.
        if (now < data.method_10537("DefiedAt") + 600L || player.method_6051().method_43057() >= defiance(data)) {
            return false;
        }
        // The refusal time is stamped before replying so the cooldown starts at this refusal.
        data.method_10544("DefiedAt", now);
        HulkConversation.reply(player, "Hulk was too angry to take orders.", DEFY);
        // A coin flip from method_43056 picks one of two gesture ids.
        HulkGestures.play(player, player.method_6051().method_43056() ? 8 : 12, 1.0F, 30);
        return true;
    }

    /** Counts tired seconds and hands control back to Banner when exhausted. */
    static void second(class_3222 player, HulkLife.State state, class_2487 data, long now) {
        float fatigue = data.method_10583("Fatigue");
        // If any of these gates fails, Weary resets, so the count has to run unbroken while they
        // all hold.
        if (fatigue < 75.0F || Capture.held(player) || state.mode != 0
                || !TalveVik.active(player) || !Transformation.ready(player)
                || data.method_10550("Withdrawal") != 0) {
            data.method_10569("Weary", 0);
            return;
        }
        // Recent combat or a busy loadout pauses the count without resetting it.
        if (now - state.lastCombat < 200L || MoveLoadout.busy(player)) {
            return;
        }
        // Example: Fatigue 80 allows 90 seconds with a warning at 80; Fatigue 96 allows 20 with a
        // warning at 10. The warning is skipped while SpeechReady is more than 200 units away.
        int limit = fatigue >= 95.0F ? 20 : fatigue >= 85.0F ? 45 : 90;
        int weary = data.method_10550("Weary") + 1;
        data.method_10569("Weary", weary);
        if (weary == limit - 10 && now >= data.method_10537("SpeechReady") - 200L) {
            HulkEgo.say(player, "Hulk arms heavy... Hulk cannot stay much longer.");
        }
        if (weary < limit) {
            return;
        }
        // Weary clears and both timers are set before the form changes, so the next call starts a
        // fresh count.
        data.method_10569("Weary", 0);
        data.method_10544("ExhaustedUntil", now + 600L);
        data.method_10544("Greeting", now + 1200L);
        HulkEgo.voice(player, "Too tired... Banner's turn. Let Hulk sleep.");
        // Combat.updateForm runs after setForm so it follows the new form; ExhaustedUntil then
        // keeps exhausted() true for 600 units.
        HulkLife.setForm(player, false);
        Combat.updateForm(player);
    }

    /**
     * True until ExhaustedUntil passes, speaking only once SpeechReady has also passed.
     */
    static boolean exhausted(class_3222 player, class_2487 data, long now) {
        if (now >= data.method_10537("ExhaustedUntil")) {
            return false;
        }
        if (now >= data.method_10537("SpeechReady")) {
            HulkEgo.say(player, "Hulk too tired. Let Hulk sleep a little.");
        }
        return true;
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        // The negated comparison also rejects a NaN amount.
        if (!(event.getAmount() > 0.0F)
                || !(event.getSource().method_5529() instanceof class_3222 player)
                || !HulkLife.hasPower(player) || !TalveVik.active(player)) {
            return;
        }
        event.setAmount(event.getAmount() * damage(player));
    }

    @SubscribeEvent
    public static void knocked(LivingKnockBackEvent event) {
        class_1309 entity = event.getEntity();
        // Applies only when method_6065 is a powered, active class_3222 and method_6117 equals
        // field_6012 for the knocked entity.
        if (entity.method_6065() instanceof class_3222 player
                && entity.method_6117() == entity.field_6012
                && HulkLife.hasPower(player) && TalveVik.active(player)) {
            event.setStrength(event.getStrength() * knockback(player));
        }
    }
}
