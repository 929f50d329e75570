/*
 * Gives Hulk a judgement of who is a threat, a voice, questions for the player and reactions to
 * fights. All timers, counters, flags and the pending question are kept in the per-player compound
 * from HulkEgo.data, measured against HulkLife.clock. threat feeds seenThreat and safe, which
 * second uses on each call to track time outside, fights, cages and small talk. Speech passes
 * through line; questions go through ask and are settled by answer or by expiry in second. The
 * event handlers record attackers, count hits on one target as a duel and judge that duel when the
 * target dies.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1430;
import net.minecraft.class_1439;
import net.minecraft.class_1451;
import net.minecraft.class_1472;
import net.minecraft.class_1493;
import net.minecraft.class_1569;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4466;
import net.minecraft.class_5354;

/**
 * Character layer for Hulk: threat judgement, voice lines, questions to the player
 * and reactions to fights.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkCharacter {
    static {
        // Registers groups of alternative phrasings. line swaps a message for HulkVariety.pick
        // when HulkVariety.MORE contains it, and several groups begin with a phrase that a line
        // call in this class passes, such as the after-fight and cage lines.
        HulkVariety.more("Hulk wants quiet. No more chasing.", "Fight over. Hulk breathes now.", "Done smashing. Quiet now.", "Enemies gone. Hulk stops.", "Hrrr. Over. Good.", "No more fight. Hulk listens to the wind.", "Bad ones ran. Hulk lets them run.", "Smashing done. Hulk's hands rest.", "Quiet again. Hulk likes quiet after.", "Hulk won. Hulk does not chase.", "Breathe, Hulk. Breathe.", "Dust settles. Hulk still standing.", "That was enough smashing. For now.");
        HulkVariety.more("Stay here. Quiet here.", "Hulk sits here a bit.", "Quiet spot. Hulk stays.", "Hulk rests here. Good place.", "Nice and quiet. Hulk listens.", "Hulk stays. Just for a moment.", "Good place to sit. Hulk sits.");
        HulkVariety.more("Hulk stays close to friend.", "Friend close. Good.", "Hulk keeps friend near.", "Hulk watches over friend.", "Friend safe with Hulk.", "Hulk walks with friend.");
        HulkVariety.more("Hulk wants to look. Careful hands.", "Hulk curious. Gentle hands.", "What is that? Hulk looks. Slow.", "Hulk looks closer. No smashing.", "Little thing. Hulk wants to see.", "Careful, Hulk. Just looking.");
        HulkVariety.more("Water quiet. Hulk likes that.", "Water sounds nice.", "Hulk likes the water. Calm.", "Splash later. Look now.", "Water cold. Water quiet. Good.", "Fish in there? Hulk watches.");
        HulkVariety.more("Hulk wants to run.", "Hulk runs! Ground shakes!", "Big legs want to move.", "Hulk goes there. Fast.", "Hulk explores. Stay close.", "Run, Hulk, run!", "Over there! Hulk goes!", "Hulk wants to see what is over there.");
        HulkVariety.more("No cage! Let Hulk OUT!", "Walls everywhere! Hulk breaks OUT!", "Too tight! Hulk hates boxes!", "Who put Hulk in a box?!", "No walls! Hulk needs room!");
        HulkVariety.more("Too easy. Hulk wants real fight.", "Puny fights. Hulk not even warm.", "Too easy! Where is the strong one?", "HAH! Easy. Bring bigger ones.", "Hulk barely tried.");
        HulkVariety.more("Strong one. Hulk had to think.", "That one was strong. Hulk respects.", "Hard fight. Good fight.", "Strong enemy. Hulk smashed harder.", "Hrr. That one hit back. Good.");
        HulkVariety.more("Safe now. Banner can drive. Hulk still here.", "Safe. Banner takes the wheel. Hulk watches.", "Everyone safe. Hulk lets Banner drive.", "Banner's turn. Hulk is right behind.");
        HulkVariety.more("You again. Hulk ready this time.", "YOU! Hulk remembers you!", "Back again? Hulk smashes harder this time.", "This one again. Hulk does not forget.");
        HulkVariety.more("Hulk JUMPS!", "HULK LEAPS!", "Up and over!", "Hulk jumps there!", "Big jump!");
        HulkVariety.more("Hulk digs.", "Dig, dig. Hulk strong.", "Rock moves for Hulk.", "Hulk makes room.");
        HulkVariety.more("Hulk's place goes HERE.", "This rock is Hulk's now.", "Hulk's cave. Hulk's rules.");
        HulkVariety.more("Rock is soft. Hulk is strong.", "Stone breaks easy for Hulk.", "Rocks are no match for green hands.");
        HulkVariety.more("Friend... Hulk knows you. Get back!", "Friend! Hulk does not smash friends. Move!", "Hulk knows you. Stay back, friend!");
        HulkVariety.more("Hulk just got here! Only let Hulk out to fight?", "Again only fighting? Hulk wants more than fights.", "Hulk comes out only to smash? Hulk is more than that.");
    }

    /** Whether Hulk personally counts this entity as a threat right now. */
    static boolean threat(class_3222 p, class_1309 e) {
        // These refusals come before the berserk check, so the player, an entity failing
        // method_5805 and protected targets are never threats, even in berserk.
        if (e == p || !e.method_5805() || HulkPersonality.protectedTarget(p, e)) return false;
        // A berserk Hulk without the HostilesOnly flag treats everything else as a threat. The
        // friend check comes after this, so friends count too.
        if (HulkLife.berserk(p) && !HulkEgo.data(p).method_10577("HostilesOnly")) return true;
        if (HulkPersonality.friend(p, e)) return false;
        class_2487 ego = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // The entity from method_6065 stays a threat only while field_6012 minus method_6117 is
        // under 600.
        if (e == p.method_6065() && p.field_6012 - p.method_6117() < 600) return true;
        // An ally's attacker counts only while AllyAttacker holds its exact id and the clock has
        // not reached AllyThreatUntil.
        if (ego.method_25928("AllyAttacker")
                && ego.method_25926("AllyAttacker").equals(e.method_5667())
                && now < ego.method_10537("AllyThreatUntil")) return true;
        // A class_1308 counts when method_5968 is the player. A class_1569 counts unless it is a
        // class_5354 whose method_29515 is false for the player.
        if (e instanceof class_1308 mob && mob.method_5968() == p) return true;
        if (e instanceof class_1569
                && (!(e instanceof class_5354 angry) || angry.method_29515(p))) return true;
        // Remembered enemies expire after 1200. An entry Seen at 5000 still counts at 6100 (1100
        // elapsed) but not at 6200.
        for (class_2520 item : HulkPersonality.list(ego, "Enemies")) {
            class_2487 enemy = (class_2487) item;
            if (enemy.method_25928("Id") && enemy.method_25926("Id").equals(e.method_5667())
                    && now - enemy.method_10537("Seen") < 1_200L) return true;
        }
        // Last fallback: an active grudge hunt makes the entity a threat.
        return HulkGrudges.hunted(p, e);
    }

    /** A threat that Hulk can actually see. */
    static boolean seenThreat(class_3222 p, class_1309 e) {
        // Visibility is tested first, so the longer threat check runs only for visible entities.
        return BerserkBrain.visible(p, e) && threat(p, e);
    }

    /** Quiet means no visible personal threat nearby. */
    static boolean safe(class_3222 p) {
        // Searches the player's box grown by 24 in every direction. One visible threat is enough
        // to make this false.
        return p.method_37908().method_8390(class_1309.class,
                p.method_5829().method_1014(24.0D), e -> seenThreat(p, e)).isEmpty();
    }

    /**
     * One shared gate for every voice line: muting, withdrawal and the speech cooldowns.
     */
    static boolean line(class_3222 p, String say) {
        // A muted Hulk says nothing and touches no cooldown.
        if (HulkDrive.muted(p)) return false;
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // Any nonzero Withdrawal, an unexpired SpeechReady or an unexpired QuietUntil blocks the
        // line. Nothing is stored in that case.
        if (d.method_10550("Withdrawal") != 0
                || now < d.method_10537("SpeechReady") || now < d.method_10537("QuietUntil")) return false;
        // A registered phrase becomes one of its variants. Any other text, such as a question
        // prompt, is spoken verbatim.
        HulkEgo.say(p, HulkVariety.MORE.containsKey(say) ? HulkVariety.pick(d, p.method_6051(), say) : say);
        // Every spoken line pushes ambient small talk back by 1800 plus a random offset bounded by
        // 1801. second checks AmbientReady before any small talk.
        d.method_10544("AmbientReady", now + 1800L + p.method_6051().method_43048(1801));
        return true;
    }

    /**
     * Maps a few entity types to a question. The empty string means "not curious" and is the
     * filter second uses when picking an entity to ask about.
     */
    static String curiosity(class_1309 e) {
        if (e instanceof class_1439) return "Tiny iron man protects village?";
        if (e instanceof class_1493) return "Little wolf has pack. Hulk has pack too?";
        if (e instanceof class_1451) return "Small cat not scared of Hulk?";
        if (e instanceof class_4466) return "Tiny flying thing makes sweet food?";
        if (e instanceof class_1472) return "Why little animal wears clouds?";
        if (e instanceof class_1430) return "Big quiet animal. Just eats grass?";
        return "";
    }

    /** One question at a time, spoken through the shared voice gate. */
    static boolean ask(class_3222 p, String topic, String prompt) {
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // QuestionReady is checked before line, so a blocked question leaves AmbientReady
        // untouched. The topic is stored only when line actually spoke.
        if (now < d.method_10537("QuestionReady") || !line(p, prompt)) return false;
        d.method_10582("Question", topic);
        // Example: asked at 1000, the answer window closes at 2200 and the next question cannot
        // come before 7000.
        d.method_10544("QuestionUntil", now + 1_200L);
        d.method_10544("QuestionReady", now + 6_000L);
        return true;
    }

    /** Returns true only when this exact message answered his pending question. */
    static boolean answer(class_3222 p, String raw) {
        // Runs HulkConversation.understand on the raw text and hands its meaning to the overload
        // below.
        return answer(p, raw, HulkConversation.understand(raw));
    }

    /** Answers the pending question with an already understood meaning. */
    static boolean answer(class_3222 p, String raw, HulkConversation.Meaning meaning) {
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        String topic = d.method_10558("Question");
        String msg = HulkConversation.normalize(raw);
        // An empty or expired topic is cleared and nothing is treated as an answer.
        if (topic.isEmpty() || now >= d.method_10537("QuestionUntil")) {
            d.method_10551("Question");
            return false;
        }
        // Name and like questions store personal facts, so a message must pass stricter filters
        // before it counts.
        if (topic.equals("name") || topic.equals("like")) {
            String careful = HulkConversation.normalize(raw);
            // A match against the topic's pattern marks a valid answer and skips the rejection
            // filters below.
            boolean validAnswer = topic.equals("name")
                    ? HulkTopics.NAME.matcher(careful).find()
                    : HulkTopics.LIKE.matcher(careful).find();
            // A question back is not an answer.
            if (!validAnswer && raw.contains("?")) return false;
            // Long messages and clear requests or statements are not taken as personal facts.
            if (!validAnswer && (msg.split(" ").length > 3
                    || meaning.intent() != HulkConversation.Intent.UNKNOWN
                    && meaning.intent() != HulkConversation.Intent.FRIEND)) return false;
            // Runs only for messages that got past the filters without a pattern match.
            if (!validAnswer) {
                // A confident reading of something else wins over the loose topic match.
                HulkMind.Guess guess = HulkMind.read(raw);
                String wanted = topic.equals("name") ? "T_SET_NAME" : "T_SET_LIKE";
                // A HulkMind reading with confidence of at least 0.50 for a label other than the
                // wanted one overrides the topic.
                if (guess != null && !guess.none() && guess.confidence() >= 0.50F
                        && !guess.label().equals(wanted)) return false;
            }
            if (topic.equals("name")) {
                // Fallback when learnName declines: an optional lead phrase, then one token of 2
                // to 16 lowercase letters or digits filling the rest. "call me stone" yields
                // "stone"; a one-letter token or a STOP word is refused.
                if (!HulkTopics.learnName(p, msg)) {
                    Matcher m = Pattern.compile("^(?:its|it s|im|i m|i am|me|just|call me)?\\s*([a-z0-9]{2,16})$").matcher(msg);
                    if (!m.find() || HulkTopics.STOP.contains(m.group(1))) return false;
                    HulkTopics.facts(p).method_10582("Name", m.group(1));
                    HulkEgo.say(p, HulkTopics.cap(m.group(1)) + "! Good name. Hulk remembers.");
                }
            } else {
                // Strips one leading phrase. The longer "i really like" is tried before "i like",
                // so "i really like rain" leaves "rain".
                String like = msg.replaceFirst("^(?:i really like|i like|i love|i enjoy|probably|maybe|mostly|definitely)\\s+", "");
                like = HulkTopics.subject(like);
                // A null subject or one over four words is refused. The question then stays
                // pending for another try.
                if (like == null || like.split(" ").length > 4) return false;
                HulkTopics.addTo(HulkTopics.facts(p), "Likes", like, 8);
                HulkEgo.say(p, HulkTopics.HULK_LIKES.contains(like)
                        ? "Hulk likes " + like + " too! We same."
                        : "Puny one likes " + like + ". Hulk remembers.");
            }
            // Only an accepted answer clears the question and earns one point of Trust.
            d.method_10551("Question");
            HulkEgo.change(d, "Trust", 1.0F);
            return true;
        }
        // Other topics (animal, object, company) need only a plain reply: yes-like words, a
        // refusal or a simple reason.
        HulkConversation.Intent intent = meaning.intent();
        boolean negative = HulkConversation.words(msg, "no|not|never|cannot|leave me alone");
        boolean understandingPhrase = HulkConversation.words(msg,
                "yes|yeah|yep|sure|still listening|i am listening|i m listening|i hear you|i am here|i m here|of course|that s right");
        // Reason phrases are ignored for the company question, which only asks whether the player
        // is listening.
        boolean simpleReason = !topic.equals("company") && HulkConversation.words(msg,
                "because|protects the village|protects villagers|that is wool|it is wool|that s wool|makes honey|eats grass|it is friendly|they are friendly");
        boolean understanding = intent == HulkConversation.Intent.UNKNOWN
                || intent == HulkConversation.Intent.FRIEND || intent == HulkConversation.Intent.GREETING;
        // The intent must be unknown, friend or greeting, and one cue must be present. "yes" with
        // an unknown intent passes; a clear request does not.
        if (!understanding || !understandingPhrase && !negative && !simpleReason) return false;
        d.method_10551("Question");
        // A negative reply still closes the question but earns no Trust. The Trust gain is limited
        // to once per 6000.
        if (!negative && now >= d.method_10537("AnswerBondReady")) {
            HulkEgo.change(d, "Trust", 1.0F);
            d.method_10544("AnswerBondReady", now + 6_000L);
        }
        HulkEgo.say(p, negative ? "Okay. Hulk leaves it alone."
                : topic.equals("company") ? "Good. Hulk likes when you here."
                : "Hrrm. Hulk understands a little more.");
        return true;
    }

    /** Hulk holds back for a moment when his current target is a friend. */
    static boolean hesitate(class_3222 p, HulkLife.State st, BerserkBrain brain) {
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // Acts only when the current target is a friend and the 400-long HesitateReady cooldown
        // has passed.
        if (brain.target == null || !HulkPersonality.friend(p, brain.target)
                || now < d.method_10537("HesitateReady")) return false;
        // Records the spared target for 120 before dropping it from the brain.
        d.method_25927("SpareNow", brain.target.method_5667());
        d.method_10544("SpareUntil", now + 120L);
        d.method_10544("HesitateReady", now + 400L);
        brain.abandon(st, false);
        // The tactic is released only when ShoulderBash is not casting.
        if (!ShoulderBash.casting(p)) HulkTactics.release(p);
        // The return value does not depend on whether the line was allowed to speak.
        line(p, "Friend... Hulk knows you. Get back!");
        return true;
    }

    /** A berserk Hulk smashes the blocks right in front of him, at most twelve at a time. */
    static void breakCage(class_3222 p) {
        // Needs both berserk and a true method_7294.
        if (!HulkLife.berserk(p) || !p.method_7294()) return;
        class_243 look = Thunderclap.forward(p.method_36454());
        // The player's box stretched 1.5 along the horizontal facing from Thunderclap.forward.
        class_238 hull = p.method_5829().method_18804(look.method_1021(1.5D));
        int broken = 0;
        // Scans from just above the player's feet (plus 0.1) to the top of the stretched box.
        for (class_2338 pos : class_2338.method_10097(
                class_2338.method_49637(hull.field_1323, p.method_23318() + 0.1D, hull.field_1321),
                class_2338.method_49637(hull.field_1320, hull.field_1325, hull.field_1324))) {
            // Stops after twelve broken blocks per call.
            if (broken >= 12) break;
            // Positions that fail either world check are skipped, not broken.
            if (!p.method_37908().method_22340(pos)
                    || !p.method_37908().method_8621().method_11952(pos)) continue;
            class_2680 bs = p.method_37908().method_8320(pos);
            float hardness = bs.method_26214(p.method_37908(), pos);
            // Skips a block when any listed state check fires, when hardness is below 0 or above
            // 50 (50.0 breaks, 50.1 does not), when method_3785 is true for the position, or when
            // BlockBreaks.check is negative.
            if (bs.method_26215() || bs.method_31709() || !bs.method_26227().method_15769()
                    || hardness < 0.0F || hardness > 50.0F
                    || p.field_13995.method_3785(p.method_51469(), pos, p)
                    || BlockBreaks.check(p.method_51469(), p.field_13974.method_14257(), p, pos) < 0) continue;
            HulkBlocks.smash(p.method_37908(), pos, p, 3);
            broken++;
        }
        // One visual packet and one sound per call, and only when at least one block broke.
        if (broken > 0) {
            Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                    new Combat.Visual(p.method_5628(), false, 0, -1));
            p.method_37908().method_8396(null, p.method_24515(), TalveVik.PUNCH_IMPACT.get(),
                    class_3419.field_15248, 1.0F, 0.8F);
        }
    }

    /** Whether Hulk lets Banner back; he balks when he was only let out to fight. */
    static boolean allowReturn(class_3222 p) {
        // Capture and the inhibitor always allow the return.
        if (Capture.held(p) || GammaInhibitor.active(p)) return true;
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // A nonzero mode, a failed method_5805, a true method_7325 or any Withdrawal lets Banner
        // back without a fuss.
        if (HulkLife.mode(p) != 0 || !p.method_5805() || p.method_7325()
                || d.method_10550("Withdrawal") != 0) return true;
        if (now < d.method_10537("ExhaustedUntil")) return true;
        if (HulkBond.refuseReturn(p)) return false;
        // After being used as a weapon at least twice, a stay under 90 seconds triggers one balk.
        // The first call sets a 160 wait and refuses; later calls allow the return once the wait
        // has passed. second clears ReturnHesitated on the next trip outside.
        if (d.method_10550("UsedAsWeapon") >= 2 && d.method_10550("OutsideSeconds") < 90) {
            if (d.method_10577("ReturnHesitated")) return now >= d.method_10537("ReturnWait");
            d.method_10556("ReturnHesitated", true);
            d.method_10544("ReturnWait", now + 160L);
            line(p, "Hulk just got here! Only let Hulk out to fight?");
            return false;
        }
        return true;
    }

    /** Hulk refuses for a while once he has been used as a weapon too often. */
    static boolean refuseWeaponUse(class_3222 p) {
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // Below three weapon uses there is no refusal.
        if (d.method_10550("UsedAsWeapon") < 3) return false;
        // The first refusal opens a 200-long wait and speaks once. Refusals continue until
        // WeaponWait passes, while WeaponRefused stays set until second clears it.
        if (!d.method_10577("WeaponRefused")) {
            d.method_10556("WeaponRefused", true);
            d.method_10544("WeaponWait", now + 200L);
            line(p, "Hulk not your weapon. Let Hulk live too.");
        }
        return now < d.method_10537("WeaponWait");
    }

    /** Called once per second to update Hulk's mood, memories and small talk. */
    static void second(class_3222 p, HulkLife.State st, boolean outside) {
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // Nothing updates in mode 1, when method_5805 is false or when method_7325 is true.
        if (!p.method_5805() || p.method_7325() || st.mode == 1) return;
        // An unanswered question that expires is reported to HulkBond as ignored before it is
        // cleared.
        if (now >= d.method_10537("QuestionUntil")) {
            if (!d.method_10558("Question").isEmpty()) HulkBond.ignored(p, d);
            d.method_10551("Question");
        }
        // The fight counts as ongoing for 160 after the last combat.
        boolean fighting = now - st.lastCombat < 160L;
        boolean wasOutside = d.method_10577("WasOutside");
        // Going outside starts a fresh trip: seconds, fight flag and the return balk are reset.
        if (outside && !wasOutside) {
            d.method_10569("OutsideSeconds", 0);
            d.method_10556("OutsideFight", false);
            d.method_10556("ReturnHesitated", false);
        }
        // This reads OutsideSeconds before it is reset below. A 40-second trip with a fight raises
        // UsedAsWeapon by one (capped at 5) and costs 2 Trust.
        if (!outside && wasOutside && (st.mode == 0 || st.mode == 3)) {
            if (d.method_10577("OutsideFight") && d.method_10550("OutsideSeconds") < 90) {
                d.method_10569("UsedAsWeapon", Math.min(5, d.method_10550("UsedAsWeapon") + 1));
                HulkEgo.change(d, "Trust", -2.0F);
                d.method_10556("WeaponRefused", false);
            }
            d.method_10569("OutsideSeconds", 0);
        }
        d.method_10556("WasOutside", outside);
        if (outside) {
            // Counts one per call while outside.
            d.method_10569("OutsideSeconds", d.method_10550("OutsideSeconds") + 1);
            if (fighting) d.method_10556("OutsideFight", true);
        }
        // Sixty consecutive calls outside, fight-free, in mode 0 or 3 lower UsedAsWeapon by one,
        // never below zero. Any other call breaks the streak.
        if (outside && !fighting && (st.mode == 0 || st.mode == 3)) {
            int safePeace = d.method_10550("OutsidePeace") + 1;
            d.method_10569("OutsidePeace", safePeace);
            if (safePeace >= 60) {
                d.method_10569("OutsidePeace", 0);
                d.method_10569("UsedAsWeapon", Math.max(0, d.method_10550("UsedAsWeapon") - 1));
                d.method_10556("WeaponRefused", false);
            }
        } else d.method_10569("OutsidePeace", 0);
        // A positive Withdrawal stops here, after the trip bookkeeping but before any voice or
        // control change.
        if (d.method_10550("Withdrawal") > 0) return;

        // Between 160 and 180 after combat neither branch runs, so the flag waits. Once past 180
        // it clears whether or not the line plays, which has a 0.55 chance and a cooldown of 3600
        // plus a random offset.
        if (fighting) d.method_10556("CharacterHadFight", true);
        else if (d.method_10577("CharacterHadFight") && (st.mode == 0 || st.mode == 3)
                && now - st.lastCombat > 180L) {
            d.method_10556("CharacterHadFight", false);
            if (now >= d.method_10537("AfterFightVoice") && p.method_6051().method_43057() < .55F
                    && line(p, "Hulk wants quiet. No more chasing.")) {
                d.method_10544("AfterFightVoice", now + 3_600L + p.method_6051().method_43048(2_400));
            }
        }

        // Giving the wheel requires trust, calm and a continuous earned streak.
        if (st.mode == 2) {
            // The streak grows only on calls that are fight-free with no visible threat, and
            // resets to 0 otherwise.
            int ready = (!fighting && safe(p)) ? d.method_10550("CooperateQuiet") + 1 : 0;
            d.method_10569("CooperateQuiet", ready);
            // From the eighth quiet call on, with Trust at least 65 and Anger below 65, control is
            // set to 1.0 on every call while the conditions hold. The line's own cooldowns limit
            // the repeats.
            if (ready >= 8 && d.method_10583("Trust") >= 65.0F && d.method_10583("Anger") < 65.0F
                    && !MoveLoadout.busy(p)) {
                st.control = 1.0F;
                d.method_10582("Memory", "Hulk chose to give Banner the wheel when everyone was safe.");
                line(p, "Safe now. Banner can drive. Hulk still here.");
            }
            // In mode 2, hesitation is re-checked on every call that has a brain.
            if (st.brain != null) hesitate(p, st, st.brain);
        } else d.method_10569("CooperateQuiet", 0);

        // Trapped means lacking horizontal space, not ordinary headroom.
        if (outside && Transformation.ready(p) && p.method_24828() && !MoveLoadout.busy(p)) {
            int blocked = 0;
            // Probes a box shifted 1.5 in each of the four horizontal directions and shrunk by
            // 0.05. Only all four failing method_8587 counts as blocked.
            for (class_243 side : new class_243[] {
                    new class_243(1.5D, 0.0D, 0.0D), new class_243(-1.5D, 0.0D, 0.0D),
                    new class_243(0.0D, 0.0D, 1.5D), new class_243(0.0D, 0.0D, -1.5D)}) {
                if (!p.method_37908().method_8587(p, p.method_5829().method_997(side).method_1011(.05D))) blocked++;
            }
            int trapped = blocked == 4 ? d.method_10550("TrappedSeconds") + 1 : 0;
            d.method_10569("TrappedSeconds", trapped);
            // Six consecutive trapped calls in mode 2 without resisting try breakCage, which also
            // requires berserk.
            if (trapped >= 6 && st.mode == 2 && !st.resisting) breakCage(p);
            // From four trapped calls, Anger rises by 5 and Hulk complains, at most once per 600.
            if (trapped >= 4 && now >= d.method_10537("CageReady")) {
                d.method_10544("CageReady", now + 600L);
                HulkEgo.change(d, "Anger", 5.0F);
                line(p, "No cage! Let Hulk OUT!");
                if (st.brain != null) st.brain.refocus(st);
            }
        } else d.method_10569("TrappedSeconds", 0);

        // Small talk only in a calm moment, when every voice cooldown has passed.
        if (fighting || st.roam != null && st.roam.activity != null
                || st.mode != 0 && st.mode != 3 || now < d.method_10537("AmbientReady")
                || now < d.method_10537("QuestionReady") || now < d.method_10537("QuietUntil")) return;

        if (outside) {
            // Picks the nearest entity within 10 that is visible, not hidden, not a threat and has
            // a curiosity question.
            class_1309 animal = p.method_37908().method_8390(class_1309.class,
                    p.method_5829().method_1014(10.0D), e -> e != p && e.method_5805() && !e.method_7325()
                    && p.method_6057(e) && !HulkSenses.hidden(e) && !threat(p, e)
                    && !curiosity(e).isEmpty())
                    .stream().min(Comparator.comparingDouble(p::method_5858)).orElse(null);
            // The same entity type is not asked about twice in a row. LastCuriosity is set only
            // when the question was asked.
            if (animal != null && !animal.method_5864().toString().equals(d.method_10558("LastCuriosity"))
                    && ask(p, "animal", curiosity(animal))) {
                d.method_10582("LastCuriosity", animal.method_5864().toString());
                return;
            }
            // Looks up to 8 along the view. Three specific blocks each have their own question,
            // remembered in LastObject to avoid repeats.
            if (p.method_5745(8.0D, 0.0F, false) instanceof class_3965 blockHit) {
                class_2248 b = p.method_37908().method_8320(blockHit.method_17777()).method_26204();
                String object = b == class_2246.field_10223 ? "Little box makes music?"
                        : b == class_2246.field_16332 ? "Little bell calls whole village?"
                        : b == class_2246.field_10147 ? "Why orange thing has face?" : "";
                if (!object.isEmpty() && !object.equals(d.method_10558("LastObject"))
                        && ask(p, "object", object)) {
                    d.method_10582("LastObject", object);
                    return;
                }
            }
        }

        // With enough trust, Hulk may ask one personal question.
        class_2487 facts = HulkTopics.facts(p);
        // Name comes before likes. Each needs Trust of at least 40 and a one-in-three roll. If
        // neither is asked, the company question gets a one-in-four roll.
        if (facts.method_10558("Name").isEmpty() && d.method_10583("Trust") >= 40.0F
                && p.method_6051().method_43048(3) == 0 && ask(p, "name", "What is puny one's real name? Hulk wants to know.")) return;
        if (HulkTopics.list(facts, "Likes").isEmpty() && d.method_10583("Trust") >= 40.0F
                && p.method_6051().method_43048(3) == 0 && ask(p, "like", "What does puny one like most? Hulk wonders.")) return;
        if (p.method_6051().method_43048(4) == 0) ask(p, "company", "Puny one still listening?");
    }

    /** Any living attacker is remembered unless a friend, and Hulk goes on guard. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void attacked(LivingAttackEvent e) {
        // Also receives cancelled events. Only positive hits by a living source other than the
        // player count.
        if (e.getAmount() <= 0.0F || !(e.getEntity() instanceof class_3222 p)
                || !HulkLife.hasPower(p)
                || !(e.getSource().method_5529() instanceof class_1309 src) || src == p) return;
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // Friends are not remembered, but their hits still count as combat and start the 80-long
        // guard.
        if (!HulkPersonality.friend(p, src))
            HulkPersonality.remember(p, src, 1.0F);
        HulkLife.obtain(p).lastCombat = now;
        d.method_10544("GuardUntil", now + 80L);
    }

    // Lowest priority: applied last, so the damage Hulk actually dealt is the final amount.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingDamageEvent e) {
        // Only positive damage from an active powered player starts or extends a duel.
        if (e.getAmount() <= 0.0F
                || !(e.getSource().method_5529() instanceof class_3222 p)
                || !HulkLife.hasPower(p) || !TalveVik.active(p)) return;
        class_2487 d = HulkEgo.data(p);
        class_1309 target = e.getEntity();
        long now = HulkLife.clock(p);
        // A new target or a gap over 200 starts a fresh duel. Hits at 100, 250 and 400 on one
        // target make one three-hit duel; a hit at 700 restarts the count at 1.
        if (!d.method_25928("Duel") || !d.method_25926("Duel").equals(target.method_5667()) || now - d.method_10537("DuelLast") > 200L) {
            d.method_25927("Duel", target.method_5667());
            d.method_10569("DuelHits", 0);
            d.method_10544("DuelStart", now);
        }
        d.method_10544("DuelLast", now);
        d.method_10569("DuelHits", d.method_10550("DuelHits") + 1);
        // Several hits and the target still stands: Hulk changes his approach.
        if (d.method_10550("DuelHits") >= 4 && target.method_6032() > e.getAmount() && now >= d.method_10537("FocusVoice")) {
            d.method_10544("FocusUntil", now + 300L);
            d.method_10544("FocusVoice", now + 1_200L);
            d.method_25927("FocusTarget", target.method_5667());
            line(p, "Still standing? Hulk tries something else.");
            HulkLife.State st = HulkLife.obtain(p);
            // Pulls the brain's next move to within 10, never pushing it later.
            if (st.brain != null) st.brain.nextMove = Math.min(st.brain.nextMove, now + 10L);
        }
    }

    /** Judges a finished duel: a streak of easy wins or a hard-won fight. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void victory(LivingDeathEvent e) {
        // Runs only for an uncancelled death caused by an active powered player.
        if (e.isCanceled() || !(e.getSource().method_5529() instanceof class_3222 p)
                || !HulkLife.hasPower(p) || !TalveVik.active(p)) return;
        class_2487 d = HulkEgo.data(p);
        long now = HulkLife.clock(p);
        // The dead entity must be the current duel target and either a remembered threat or a
        // class_1569.
        if (!d.method_25928("Duel") || !d.method_25926("Duel").equals(e.getEntity().method_5667())
                || HulkPersonality.rememberedThreat(p, e.getEntity()) <= 0.0F
                && !(e.getEntity() instanceof class_1569)) return;
        // Two hits or fewer within 100 of DuelStart count as easy. Easy wins at 1000, 1800 and
        // 2500 count 1, 2, 3 and trigger the line. The streak resets only if the line is actually
        // spoken.
        if (d.method_10550("DuelHits") <= 2 && now - d.method_10537("DuelStart") <= 100L) {
            int n = now - d.method_10537("EasyLast") < 1_200L ? d.method_10550("EasyWins") + 1 : 1;
            d.method_10569("EasyWins", n); d.method_10544("EasyLast", now);
            if (n >= 3 && line(p, "Too easy. Hulk wants real fight.")) d.method_10569("EasyWins", 0);
        } else { d.method_10569("EasyWins", 0); line(p, "Strong one. Hulk had to think."); }
    }
}
