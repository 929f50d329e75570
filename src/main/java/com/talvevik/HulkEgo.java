/*
 * Keeps a per-player relationship with the Hulk persona (trust, anger, fatigue, strain, loneliness
 * and withdrawal) in a "HulkEgo" compound inside the player's persistent data. tick is called with
 * the current HulkLife state: it reacts to mode changes on every call, and once per second it runs
 * relationshipSecond, moves the stats and can start a warned takeover when an angry Hulk sees
 * threats nearby. allowTransform passes each transformation request through overrides and then
 * refusal rules that write counters back into the same compound. say and voice are the chat
 * output, and they stay silent when muzzled, muted or withdrawn. The event handlers add anger on
 * damage, copy the compound when the player entity is replaced, and register the /hulk command
 * tree.
 */
package com.talvevik;

import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedHulkCore;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.zemobaki.forgeport.event.RegisterCommandsEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Public static handlers are subscribed to the event bus for this mod id. The class holds no
 * mutable fields, so all state lives in each player's data.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkEgo {

    /**
     * Player-facing guide text that help prints one line at a time, in array order. No code parses
     * these lines.
     */
    static final String[] HELP_LINES = {
        "Just type in the normal chat. Alone: everything you type reaches Hulk. With other players: put hulk in your message (or keep talking right after he answers).",
        "Talk like you text: slang, short forms and typos all work (chill bro, ty, hulk out, ur the best, wyd, idk...).",
        "Point and order during his free time or a takeover: attack that | kill them | smash that creeper | get that skeleton.",
        "Ask him anything: who are you | tell me a joke | who would win you or thor | what time is it | where are we | are you hurt.",
        "Follow-ups work: say again after an order to repeat it, or him too after protecting someone.",
        "Tell him about you and he remembers: my name is ... | i like ... | my favorite color is ... | i am 14 | i have a dog named ...",
        "Ask him back: whats my name | what do i like | what do you know about me. Play: lets play rock paper scissors. Sums: what is 12 times 12.",
        "Meet Hulk in his inner world again any time with /hulk inner (out of combat, on solid ground). In the room, press T to answer Hulk. Say leave to end the visit.",
        "Cooperation: help me aim (trusted bond). Hulk rarely catches or deflects incoming projectiles on instinct. No key required.",
        "Use your own English words: take control | give me control back | take it easy | find a different path.",
        "Dialogue stays in character. Commands, controls and suggested phrases appear only in this guide.",
        "Hulk can remember eight named friends. Use forget my friends to clear them. Requested roars need 30 seconds between uses.",
        "Common spelling mistakes and short forms like pls, u and thx are understood. Names stay literal.",
        "Give Hulk a voluntary turn: your turn | Take back control: my turn",
        "During free time: let's go home | stay near here | leave them alone | let's explore",
        "Transform: Hulk smash | Return to Banner: rest | Ask for control: stop",
        "Tactics: focus | retarget | unstuck | Scout: scout | Current target: target",
        "Admin command: /hulk rage fills rage to 100% while fully transformed.",
        "Admin command: /hulk redhulk heat <0-100> sets Red Hulk's heat.",
        "Inspect mood, rage, trust and fatigue: /hulk status | Relationship: bond",
        "Reassure: calm down | Encourage: I believe in you | Offer quiet time: give you space",
        "Roar: roar | Promise a break: I promise you rest | Last interaction: memory | Explanation: why",
        "Talk naturally: hello | we are a team | sorry | thank you | I need you",
        "Trust, anger, fatigue and cooldowns still matter. Insults can hurt your bond.",
        "Promises: don't hurt villagers | protect my friend (look at them) | protect <name> | forget my friends",
        "During a struggle: they're our friends | we're safe | calm down | I trust you",
        "Memories: enemies | promises | forget old enemies | memory | Give space: give you space",
        "Hulk remembers dangerous enemies and familiar places. Severe rage can overwhelm promises.",
        "Grudges: whatever killed or humiliated you, Hulk hunts first and gets angry on sight. Revenge (killing it) calms him. Ask: who do you hate",
        "During a takeover you sit in a dark room watching Hulk on a screen. Press jump (or click) on the heartbeat, enough beats in a row, to calm Banner and take control back. Misses only reset the streak. Without the room (client config): hold SPACE.",
        "Full rage attacks all visible targets. Say only attack hostiles or stop attacking everyone to promise restraint.",
        "Optional questions: yes | no | I am listening | because it protects villagers. Ignoring a question never costs trust.",
        "Hulk notices animals and objects, remembers being used only for fights, and may give control back when safe.",
        "Hulk normally seeks threats. Extreme rage can cause a crisis; a familiar friend may make him hesitate.",
        "Army raids are off by default. Turn them on with /hulk army activate: wreck too much and the U.S. Army comes for you (at most every 20 minutes). /hulk army deactivate turns them off again.",
        "Hulk's lair: give him free time (your turn) or say build a cave, and a calm Hulk digs his own cave in a hill nearby. He brings trophies home from big fights. During free time say go home to send him there.",
        "Banner keeps a journal that writes itself after big moments (the Hulk scribbles in it too). Lost it? /hulk journal",
        "Type these words yourself in the chat. Only you see the replies. /hulk help shows this guide."
    };

    /**
     * Returns the player's HulkEgo compound and creates it on first use with Trust 50, the middle
     * of the 0–100 range that change clamps to. Every other method reads and writes through this.
     */
    static class_2487 data(class_3222 player) {
        class_2487 playerData = player.getPersistentData();
        if (!playerData.method_10545("HulkEgo")) {
            class_2487 ego = new class_2487();
            ego.method_10548("Trust", 50.0F);
            playerData.method_10566("HulkEgo", ego);
        }
        return playerData.method_10562("HulkEgo");
    }

    /**
     * Adds delta and clamps the result to 0..100. For example, Trust 95 plus 8 stores 100, and
     * Anger 10 minus 35 stores 0.
     */
    static void change(class_2487 ego, String key, float delta) {
        ego.method_10548(key, Math.max(0.0F, Math.min(100.0F, ego.method_10583(key) + delta)));
    }

    /**
     * Ordinary speech path, silent while Withdrawal is set, which is how a withdrawn Hulk goes
     * quiet. Lines that must be heard during withdrawal call voice directly.
     */
    static void say(class_3222 player, String message) {
        if (data(player).method_10550("Withdrawal") > 0) {
            return;
        }
        voice(player, message);
    }

    /**
     * After the muzzle and mute checks, stamps SpeechReady 400 clock units (20 seconds at 20 per
     * second) ahead. tick reads it to skip its release line when Hulk spoke recently. The message
     * goes only to this player, prefixed with [Hulk].
     */
    static void voice(class_3222 player, String message) {
        if (GammaInhibitor.muzzled(player)) {
            return;
        }
        if (HulkDrive.muted(player)) {
            return;
        }
        data(player).method_10544("SpeechReady", HulkLife.clock(player) + 400L);
        player.method_43496(class_2561.method_43470("[Hulk] " + message).method_27692(class_124.field_1060));
    }

    /**
     * Applies withdrawal once. A nonzero level already present makes repeat calls no-ops, so the
     * trust penalty never stacks. Level 1 (overuse) needs 300 seconds of rest and costs 15 trust.
     * Level 2 (neglect) needs 600 seconds and costs 25.
     */
    static void withdraw(class_3222 player, class_2487 ego, int level) {
        if (ego.method_10550("Withdrawal") != 0) {
            return;
        }
        // Uses voice, not say, so the parting line is heard. Once Withdrawal is written below, say
        // stays silent until it clears.
        voice(player, level == 1
                ? "Hulk not a weapon you pull out again and again. Hulk needs rest. No more words. No more fighting."
                : "Puny one forgot Hulk. Left Hulk alone too long. Hulk done talking. Show Hulk you remember.");
        ego.method_10569("Withdrawal", level);
        ego.method_10569("RestLeft", level == 1 ? 300 : 600);
        ego.method_10569("WithdrawAge", 0);
        ego.method_10569("Apologies", 0);
        change(ego, "Trust", level == 1 ? -15.0F : -25.0F);
        // Removing Warning cancels any takeover countdown that tick started.
        ego.method_10551("Warning");
    }

    /**
     * Relationship bookkeeping that tick calls once per second, so every counter here is in
     * seconds. hulkForm tells whether the player is currently transformed.
     */
    static void relationshipSecond(class_3222 player, boolean hulkForm) {
        class_2487 ego = data(player);
        // Read before the conversation update, so this second's branch uses the withdrawal level
        // as it stood on entry.
        int withdrawal = ego.method_10550("Withdrawal");
        HulkConversation.second(player, ego, hulkForm);
        // UseWindow counts down the seconds of the window that allowTransform opens. Once it
        // reaches zero, Uses is cleared every second, so only uses inside one window add up toward
        // the limit of 20.
        int uses = ego.method_10550("UseWindow");
        if (uses > 0) {
            ego.method_10569("UseWindow", uses - 1);
        } else {
            ego.method_10569("Uses", 0);
        }
        if (withdrawal != 0) {
            ego.method_10569("WithdrawAge", ego.method_10550("WithdrawAge") + 1);
            // Overuse rest counts down only while untransformed. Neglect rest counts down in any
            // form.
            if (!hulkForm || withdrawal == 2) {
                ego.method_10569("RestLeft", Math.max(0, ego.method_10550("RestLeft") - 1));
            }
            // && binds tighter than ||. Recovery happens when rest runs out, or, for neglect only,
            // after at least three apologies and 120 seconds in withdrawal.
            if (ego.method_10550("RestLeft") == 0 || withdrawal == 2
                    && ego.method_10550("Apologies") >= 3 && ego.method_10550("WithdrawAge") >= 120) {
                // Recovery resets every counter that triggers withdrawal, so it cannot fire again
                // at once.
                ego.method_10569("Withdrawal", 0);
                ego.method_10569("Alone", 0);
                ego.method_10569("Strain", 0);
                ego.method_10569("Uses", 0);
                ego.method_10569("UseWindow", 0);
                ego.method_10548("Fatigue", 25.0F);
                ego.method_10544("RefuseUntil", 0L);
                // Setting Refusals to 2 blocks the random refusal in allowTransform, which needs
                // fewer than 2, until a successful transformation sets it back to 0.
                ego.method_10569("Refusals", 2);
                ego.method_10556("LonelyWarning", false);
                ego.method_10556("TiredWarning", false);
                // Withdrawal is already 0 at this point, so say is heard.
                say(player, withdrawal == 1
                        ? "Hulk rested. Hulk comes back. Don't use Hulk like a machine."
                        : "Hulk still hurt... but Hulk here. Don't forget Hulk again.");
            }
            // While withdrawn, strain and loneliness neither grow nor trigger warnings.
            return;
        }
        // Free time away from combat does not count as strain.
        boolean calmFreeTime = HulkLife.mode(player) == 3
                && HulkLife.clock(player) - HulkLife.obtain(player).lastCombat >= 100L;
        // Strain goes up 1 per second in Hulk form outside calm free time, and otherwise goes down
        // 2, never below 0. For example, 2100 seconds (35 minutes) of fighting brings the tired
        // warning, and 2700 (45 minutes) forces level 1 withdrawal.
        int strain = hulkForm && !calmFreeTime ? ego.method_10550("Strain") + 1 : Math.max(0, ego.method_10550("Strain") - 2);
        ego.method_10569("Strain", strain);
        // Counts consecutive seconds spent untransformed, and any second in Hulk form resets it.
        // 7200 seconds (2 hours) brings the lonely warning and 10800 (3 hours) brings level 2
        // withdrawal.
        int alone = hulkForm ? 0 : ego.method_10550("Alone") + 1;
        ego.method_10569("Alone", alone);
        if (alone == 0) {
            ego.method_10556("LonelyWarning", false);
        }
        // The tired flag rearms only once strain falls below 1800. This gap keeps the warning from
        // repeating while strain hovers near 2100.
        if (strain < 1800) {
            ego.method_10556("TiredWarning", false);
        }
        if (strain >= 2100 && !ego.method_10577("TiredWarning")) {
            say(player, "Hulk been fighting too long. Let Hulk rest soon.");
            ego.method_10556("TiredWarning", true);
        }
        if (alone >= 7200 && !ego.method_10577("LonelyWarning")) {
            say(player, "Puny one still there? Hulk been alone a long time. Talk to Hulk sometimes.");
            ego.method_10556("LonelyWarning", true);
        }
        // Strain is checked first, so if both limits are reached in the same second, overuse
        // withdrawal wins.
        if (strain >= 2700) {
            withdraw(player, ego, 1);
        } else if (alone >= 10800) {
            withdraw(player, ego, 2);
        }
    }

    /**
     * Decides whether a transformation may happen now. Checks run in priority order and several of
     * them write state, so their order matters.
     */
    static boolean allowTransform(class_3222 player) {
        // A forced transformation overrides every later rule, including the collar, the inner
        // world and the cage.
        if (Capture.forcing(player)) {
            return true;
        }
        if (Capture.suppressed(player)) {
            Capture.collarStops(player);
            return false;
        }
        if (InnerWorld.active(player)) {
            return false;
        }
        if (GammaInhibitor.caged(player)) {
            return false;
        }
        // Any nonzero mode skips all the relationship checks below.
        if (HulkLife.mode(player) != 0) {
            return true;
        }
        if (HulkBond.refuseTransform(player)) {
            return false;
        }
        // Low health forces the transformation unless Hulk resents the inhibitor.
        if (player.method_6032() <= player.method_6063() * 0.35F
                && !GammaInhibitor.hates(player, 25.0F)) {
            // An emergency breaks a promised rest.
            var emergency = data(player);
            // The promise is cleared and a memory is written only when a rest promise is pending.
            if (emergency.method_10550("RestPromise") > 0) {
                emergency.method_10569("RestPromise", 0);
                emergency.method_10582("Memory", "An emergency interrupted our rest. Hulk chose to protect us.");
            }
            return true;
        }
        class_2487 ego = data(player);
        long clock = HulkLife.clock(player);
        // Code from here on runs only when health is above 35% of maximum, or when
        // GammaInhibitor.hates(player, 25) blocked the emergency path.
        if (ego.method_10550("Withdrawal") != 0) {
            return false;
        }
        if (HulkMood.exhausted(player, ego, clock)) {
            return false;
        }
        if (HulkCharacter.refuseWeaponUse(player)) {
            return false;
        }
        // After twenty allowed transformations in one window, the next request starts overuse
        // withdrawal and is refused.
        if (ego.method_10550("Uses") >= 20) {
            withdraw(player, ego, 1);
            return false;
        }
        if (clock < ego.method_10537("RefuseUntil")) {
            return false;
        }
        // Resentment over the inhibitor can make Hulk refuse outright.
        if (GammaInhibitor.hates(player, 50.0F)
                && player.method_6051().method_43057() < (GammaInhibitor.resentment(player) - 40.0F) / 100.0F) {
            // The refusal chance is (resentment − 40) / 100, so resentment 60 gives 20%. A refusal
            // blocks further requests for 200 units (10 seconds).
            ego.method_10544("RefuseUntil", clock + 200L);
            voice(player, "Banner wants Hulk now? Banner put Hulk in a cage. Banner fights alone.");
            return false;
        }
        // Fatigue over 65 adds 0.35 and Trust under 30 adds 0.25. For example, Fatigue 70 with
        // Trust 20 gives 0.6, while Fatigue 70 with Trust 85 gives 0.35 × 0.25 = 0.0875 after the
        // high-trust cut.
        float refusalChance = (ego.method_10583("Fatigue") > 65.0F ? 0.35F : 0.0F)
                + (ego.method_10583("Trust") < 30.0F ? 0.25F : 0.0F);
        if (ego.method_10583("Trust") >= 80.0F && ego.method_10583("Fatigue") < 85.0F) {
            refusalChance *= 0.25F;
        }
        // A good mood cancels the random refusal entirely.
        if (HulkMood.good(ego)) {
            refusalChance = 0.0F;
        }
        // Allows at most two random refusals in a row. Each one increments Refusals and sets a
        // 160-unit (8-second) lockout. The health check keeps a low-health call from being refused
        // by chance when resentment skipped the emergency path.
        if (ego.method_10550("Refusals") < 2 && player.method_6032() > player.method_6063() * 0.35F
                && player.method_6051().method_43057() < refusalChance) {
            ego.method_10569("Refusals", ego.method_10550("Refusals") + 1);
            ego.method_10544("RefuseUntil", clock + 160L);
            say(player, ego.method_10583("Fatigue") > 65.0F
                    ? "Hulk tired. Stop pulling Hulk out! Give Hulk a moment."
                    : "Puny one only wants Hulk to fight. Hulk says NO. Wait.");
            return false;
        }
        // Reached only when the transformation is allowed. This path clears refusals, adds 8
        // fatigue and records the use.
        HulkConversation.calledDuringPromise(player, ego);
        ego.method_10569("Refusals", 0);
        change(ego, "Fatigue", 8.0F);
        // Opens a new 900-second window with a zero count when none is running, so the first use
        // in a window counts as 1.
        if (ego.method_10550("UseWindow") <= 0) {
            ego.method_10569("UseWindow", 900);
            ego.method_10569("Uses", 0);
        }
        ego.method_10569("Uses", ego.method_10550("Uses") + 1);
        ego.method_10569("Alone", 0);
        // Greets at most once per 1200 units (60 seconds). The warmer line needs Trust of 65 or
        // more.
        if (clock >= ego.method_10537("Greeting")) {
            say(player, ego.method_10583("Trust") >= 65.0F
                    ? "Hulk here. We do this together."
                    : "Hulk coming. Stay out of Hulk's way!");
            ego.method_10544("Greeting", clock + 1200L);
        }
        return true;
    }

    /**
     * Per-tick driver. Mode-change reactions run on every call and the remaining upkeep runs once
     * per second.
     */
    static void tick(class_3222 player, HulkLife.State hulkState) {
        var ego = data(player);
        long clock = HulkLife.clock(player);
        // LastMode holds the mode seen on the previous call, so each transition is handled only
        // once.
        int previous = ego.method_10550("LastMode");
        if (previous != hulkState.mode) {
            // Entering takeover sets TakeoverReady, which delays the next automatic takeover: 3600
            // units (3 minutes) ahead at Anger 85 or more, otherwise 6000 (5 minutes). It also
            // clears any pending countdown.
            if (hulkState.mode == 2) {
                say(player, "ENOUGH! HULK TAKES OVER! Banner can watch from inside.");
                ego.method_10544("TakeoverReady", clock + (ego.method_10583("Anger") >= 85.0F ? 3600 : 6000));
                ego.method_10544("Voice", clock + 240L);
                ego.method_10551("Warning");
            } else if (previous == 2) {
                if (clock >= ego.method_10537("SpeechReady")) say(player, "Hrrr... Hulk lets go. For now.");
                change(ego, "Anger", -35.0F);
                change(ego, "Trust", 3.0F);
                // At most one takeover journal entry per day.
                var journal = HulkJournal.data(player);
                int day = HulkJournal.day(player);
                if (journal.method_10550("TakeoverDay") != day) {
                    journal.method_10569("TakeoverDay", day);
                    // The flag tells whether the takeover ended within 60 units (3 seconds) of
                    // CalmedAt.
                    HulkJournal.takeover(player, clock - journal.method_10537("CalmedAt") < 60L);
                }
            } else if (previous == 1) {
                say(player, "Hulk still here. Not even death takes Hulk away.");
                HulkMilestones.revived(player);
            }
            ego.method_10569("LastMode", hulkState.mode);
        }
        // Everything below runs once per second.
        if (clock % 20 != 0) {
            return;
        }
        // Combat within the last 100 units (5 seconds) counts as recent.
        boolean recentlyInCombat = clock - hulkState.lastCombat < 100L;
        relationshipSecond(player, TalveVik.active(player));
        HulkCharacter.second(player, hulkState, TalveVik.active(player));
        HulkPersonality.second(player, hulkState, TalveVik.active(player));
        HulkGrudges.second(player, hulkState, ego, clock);
        HulkBond.second(player, hulkState, ego, clock);
        // Fatigue per second: down 0.03 in calm free time, up 0.025 while transformed, otherwise
        // down 0.12. Anger per second: up 0.15 in takeover, unchanged during recent combat,
        // otherwise down 0.18.
        change(ego, "Fatigue", hulkState.mode == 3 && !recentlyInCombat ? -0.03F
                : TalveVik.active(player) ? 0.025F : -0.12F);
        change(ego, "Anger", hulkState.mode == 2 ? 0.15F : recentlyInCombat ? 0.0F : -0.18F);
        // Calm time transformed in mode 0 without withdrawal earns 0.015 trust per second, which
        // is 0.9 per minute.
        if (!recentlyInCombat && hulkState.mode == 0 && TalveVik.active(player)
                && ego.method_10550("Withdrawal") == 0) {
            change(ego, "Trust", 0.015F);
        }
        HulkMood.second(player, hulkState, ego, clock);
        // The takeover countdown applies only to a transformed player in mode 0 who is ready and
        // not held. In any other state a pending Warning is dropped.
        if (hulkState.mode != 0 || !TalveVik.active(player)
                || !Transformation.ready(player) || Capture.held(player)) {
            ego.method_10551("Warning");
            return;
        }
        // An outburst needs the quiet period to be over, no withdrawal, rage at or above the
        // threshold HulkMood derives from Anger, Anger of at least 70, and the takeover cooldown
        // elapsed.
        boolean outburst = clock >= ego.method_10537("QuietUntil") && ego.method_10550("Withdrawal") == 0
                && hulkState.rage >= HulkMood.takeoverRage(ego.method_10583("Anger"))
                && ego.method_10583("Anger") >= 70.0F && clock >= ego.method_10537("TakeoverReady");
        if (!outburst) {
            ego.method_10551("Warning");
            return;
        }
        // Needs at least one living entity within the player's box grown by 16 that HulkCharacter
        // counts as a seen threat. Without one there is no takeover.
        boolean herdThreat = !player.method_37908()
                .method_8390(class_1309.class, player.method_5829().method_1014(16.0),
                        threat -> HulkCharacter.seenThreat(player, threat)).isEmpty();
        if (!herdThreat) {
            ego.method_10551("Warning");
            return;
        }
        // The takeover happens in two steps. The first qualifying second stores a deadline 60
        // units (3 seconds) ahead at Anger 90 or more, otherwise 100 units (5 seconds), and warns.
        // A later second past the deadline takes over. Any failed condition in between removes
        // Warning and restarts the process.
        if (!ego.method_10545("Warning")) {
            ego.method_10544("Warning", clock + (ego.method_10583("Anger") >= 90.0F ? 60L : 100L));
            say(player, "Hulk getting ANGRY. Calm Hulk down... or Hulk takes over!");
        } else if (clock >= ego.method_10537("Warning")) {
            HulkLife.takeOver(player, hulkState);
        }
    }

    /**
     * Damage to a player with the Hulk power ends the quiet period and adds 0.7 anger per damage
     * point, capped at 8 per hit. For example, 5 damage adds 3.5, and 20 damage adds 8.
     */
    @SubscribeEvent
    public static void hurt(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0F || !(event.getEntity() instanceof class_3222 player)
                || !HulkLife.hasPower(player)) return;
        class_2487 ego = data(player);
        ego.method_10551("QuietUntil");
        change(ego, "Anger", Math.min(8.0F, event.getAmount() * 0.7F));
    }

    /**
     * When the player entity is replaced, a copy of the old HulkEgo compound is stored on the new
     * one. Nothing is copied if the original had none.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        if (event.getOriginal().getPersistentData().method_10545("HulkEgo")) {
            event.getEntity().getPersistentData().method_10566("HulkEgo",
                event.getOriginal().getPersistentData().method_10562("HulkEgo").method_10553());
        }
    }

    /**
     * Handler for /hulk redhulk heat. It returns 1 on success and 0 when the player is not Red
     * Hulk or RedHulkCore.commandHeat returns false.
     */
    static int redHeat(class_3222 player, int value) {
        if (!RedHulk.has(player)) {
            player.method_43496(class_2561.method_43470("You are not Red Hulk."));
            return 0;
        }
        if (!RedHulkCore.commandHeat(player, value)) {
            player.method_43496(class_2561.method_43470("Meltdown is active: heat stays at 100% until it ends."));
            return 0;
        }
        player.method_43496(class_2561.method_43470("Red Hulk heat set to " + value + "%.")
                .method_27692(class_124.field_1061));
        return 1;
    }

    /**
     * Returns 0 with a hint when HulkLife.fillRage reports failure, and otherwise confirms the
     * change.
     */
    static int rage(class_3222 player) {
        if (!HulkLife.fillRage(player)) {
            player.method_43496(class_2561.method_43470("Fully transform into Hulk before using /hulk rage."));
            return 0;
        }
        player.method_43496(class_2561.method_43470("Hulk rage set to 100%.").method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * Prints a one-line summary of form and stats, and a second line of grudges only when the
     * summary is non-empty.
     */
    static int status(class_3222 player) {
        if (!HulkLife.hasPower(player)) {
            player.method_43496(class_2561.method_43470("You do not have the Hulk power."));
            return 0;
        }
        var ego = data(player);
        HulkLife.State hulkState = HulkLife.obtain(player);
        // The first matching mood wins, so Anger 70 with Trust 90 reads as angry, and withdrawal
        // overrides every other mood.
        String mood = ego.method_10550("Withdrawal") > 0 ? "withdrawn"
            : ego.method_10583("Anger") >= 60.0F ? "angry"
            : ego.method_10583("Fatigue") >= 65.0F ? "tired"
            : ego.method_10583("Trust") >= 65.0F ? "comfortable" : "watchful";
        // Shows the special mode if one is set; otherwise shows whether the player is transformed.
        player.method_43496(class_2561.method_43470("Hulk status | Form: "
            + (hulkState.mode == 1 ? "Regenerating" : hulkState.mode == 2 ? "Hulk takeover" : hulkState.mode == 3 ? "Hulk free time" : TalveVik.active(player) ? "Hulk" : "Banner")
            + " | Mood: " + mood + " | Rage: " + Math.round(hulkState.rage) + "%"
            + " | Trust: " + Math.round(ego.method_10583("Trust"))
            + " | Anger: " + Math.round(ego.method_10583("Anger"))
            + " | Fatigue: " + Math.round(ego.method_10583("Fatigue"))).method_27692(class_124.field_1060));
        String grudges = HulkGrudges.summary(ego);
        if (!grudges.isEmpty()) {
            player.method_43496(class_2561.method_43470("Grudges: " + grudges).method_27692(class_124.field_1080));
        }
        return 1;
    }

    static int help(class_3222 player) {
        player.method_43496(class_2561.method_43470("Hulk conversation help").method_27692(class_124.field_1060));
        for (String line : HELP_LINES) {
            player.method_43496(class_2561.method_43470(line).method_27692(class_124.field_1080));
        }
        return 1;
    }

    /**
     * Passes chat text to HulkConversation and returns its result unchanged.
     */
    static int talk(class_3222 player, String message) {
        return HulkConversation.talk(player, message);
    }

    /**
     * Builds the /hulk tree. The whole tree needs a player source, rage and redhulk need
     * permission level 2, and the parser limits the heat value to 0–100.
     */
    static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("hulk")
            .requires(source -> source.method_9228() instanceof class_3222)
            .then(class_2170.method_9247("rage").requires(source -> source.method_9259(2))
                .executes(context -> rage(context.getSource().method_9207())))
            .then(class_2170.method_9247("redhulk").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("heat")
                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, 100))
                        .executes(context -> redHeat(context.getSource().method_9207(),
                            IntegerArgumentType.getInteger(context, "value"))))))
            // Entering the inner world only works when not already inside and not held.
            .then(class_2170.method_9247("inner").executes(context -> {
                var player = context.getSource().method_9207();
                // If the player is already inside or held, the command returns success silently. A
                // failed entry gives its refusal through voice, so withdrawal does not silence it.
                if (InnerWorld.active(player) || Capture.held(player)) return 1;
                boolean entered = InnerWorld.enter(player, false);
                if (!entered) voice(player, "Not now. Find solid ground. Finish fighting first.");
                return entered ? 1 : 0;
            }))
            .then(class_2170.method_9247("status").executes(context -> status(context.getSource().method_9207())))
            .then(PowerClaims.ruleCommand())
            .then(GoreRule.command())
            .then(Army.command())
            .then(class_2170.method_9247("journal").executes(context -> HulkJournal.command(context.getSource().method_9207())))
            .then(class_2170.method_9247("help").executes(context -> help(context.getSource().method_9207()))));
    }

    /**
     * Connects command registration to the event bus through registerCommands.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }
}
