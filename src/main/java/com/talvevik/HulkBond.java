package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.redhulk.RedHulk;
import com.zemobaki.forgeport.event.ServerChatEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_5250;

/**
 * The relationship rules. This is where HULK's opinion of Banner is made real: what Banner does costs trust, what Banner says against him costs more, and when Banner loses that trust HULK stops waiting and starts driving.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkBond {

    /* Trust thresholds. */
    public static final float LOW = 30F, HIGH = 65F, BAD = 40F;

    /* Gift points that make a friend. */
    static final int FRIEND_POINTS = 6;
    /* Longest a wild spell lasts, in ticks. */
    static final int WILD_MAX = 6000;
    /* Ticks before another outburst may happen. */
    static final int OUTBURST_COOLDOWN = 2400;

    static final String[] LABELS = {"Stupid Human", "Little Human", "Little Man", "Puny Human"};
    static final String[] MONSTER_WORDS =
            {"monster", "beast", "freak", "creature", "abomination", "brute", "weapon", "tool", "thing", "animal", "mutant"};

    static final String[] BANNER_REPLIES = {"Banner's not home. Now leave Hulk alone!", "No Banner. Only Hulk!", "Don't mention puny Banner!", "Banner gone. HULK here!", "Why everyone want Banner?! HULK STRONGER!"};
    static final String[] MONSTER_REPLIES = {"Hulk NOT monster! Hulk is HULK!", "Monster?! Banner thinks Hulk is monster? Then Banner fights alone.", "Always monster. Never Hulk. Hulk remembers.", "Hulk not a weapon! Hulk not a thing! HULK!", "Puny one calls Hulk monster again... Hulk stops listening to puny one."};
    static final String[] SEIZE = {"No more Banner. Only HULK!", "Banner had his turn. Now HULK!", "Banner not in charge. HULK in charge!"};
    static final String[] TAUNT = {"%s!", "%s come back for more?", "Hulk sees you, %s.", "Run, %s! RUN!", "%s think he strong? %s WRONG!", "Hulk never forget %s.", "Puny %s. Hulk smash soon."};

    /* Hulk's tastes are Hulk's: every gift is worth what it is worth to HIM. Unlisted flowers still earn a little. */
    record Gift(class_1792 item, int points, String line) {}
    static final Gift[] GIFTS = {
            new Gift(class_1802.field_17534, 4, "CAKE! Hulk LOVES cake!"),
            new Gift(class_1802.field_8176, 3, "Meat! Hulk likes meat!"),
            new Gift(class_1802.field_8261, 3, "Hrrm. Good meat. Hulk likes."),
            new Gift(class_1802.field_8741, 3, "Pie for Hulk? Mmm."),
            new Gift(class_1802.field_8463, 5, "Shiny apple! For HULK?"),
            new Gift(class_1802.field_8367, 8, "Glowing apple... nobody ever gave Hulk something so good."),
            new Gift(class_1802.field_8347, 2, "Food! Hulk eats."),
            new Gift(class_1802.field_8544, 2, "Little bird food. Hulk eats anyway."),
            new Gift(class_1802.field_8423, 2, "Small cookie. Hulk likes small cookie."),
            new Gift(class_1802.field_20417, 2, "Sweet! Hulk likes sweet."),
            new Gift(class_1802.field_8229, 1, "Bread. Hulk eats."),
            new Gift(class_1802.field_8512, 1, "Hot potato. Good."),
            new Gift(class_1802.field_8279, 1, "Apple. Hulk eats."),
            new Gift(class_1802.field_8497, 1, "Melon! Juicy."),
            new Gift(class_1802.field_16998, 1, "Berries. Hulk likes berries.")
    };

    /* Keyed cooldowns: the bond never turns one angry word into an audible machine-gun. */
    static final Map<String, Long> COOLDOWN = new HashMap<>();

    /* Whose nameplate is currently titled, so the tick hook below only re-stamps the ones that change. Server and client views are kept apart. */
    static final Map<UUID, Boolean> TITLED = new HashMap<>(), CLIENT_TITLED = new HashMap<>();

    static class_2487 data(class_3222 player) { return HulkEgo.data(player); }

    /** How much HULK trusts Banner. */
    public static float trust(class_3222 p) { return data(p).method_10583("Trust"); }

    public static boolean low(class_3222 p) { return trust(p) < LOW; }

    /** 0 = suspicious, 1 = uneasy, 2 = a partner. */
    public static int tier(float trust) { return trust < LOW ? 0 : trust < HIGH ? 1 : 2; }

    /** The single cooldown idiom: true, and re-armed for bucket ticks, once the key's window has passed. */
    static boolean ready(String key, long now, long bucket) {
        // Absent key or an expired window passes; the key is then re-armed to now + bucket, e.g.
        // now 100, bucket 200 blocks until 300.
        Long last = COOLDOWN.get(key); if (last != null && now < last) return false;
        COOLDOWN.put(key, now + bucket); return true;
    }

    /** The nickname Hulk gives people he will not be taken for. Seeded by name, so it says the same thing twice in a row. */
    public static String label(String name) {
        // Lowercasing first gives one label for a name however it is capitalised.
        int h = name.toLowerCase().hashCode();
        // hashCode can be negative; floorMod keeps the index in 0..3 where % would not, e.g.
        // floorMod(-5, 4) is 3 while -5 % 4 is -1.
        return LABELS[Math.floorMod(h, LABELS.length)];
    }

    static boolean disliked(class_3222 p, class_1309 who) {
        // Only other players can be disliked; friends never are.
        if (!(who instanceof class_3222 sp) || sp == p || HulkPersonality.friend(p, who)) return false;
        return HulkPersonality.rememberedThreat(p, who) >= 10f
                || HulkGrudges.find(data(p), HulkGrudges.key(who)) != null;
    }

    /** What HULK calls someone in a sentence. A name is for those he does not dislike. */
    public static String call(class_3222 p, class_1309 who) {
        return disliked(p, who) ? label(who.method_5477().getString()) : who.method_5477().getString();
    }

    /** A spoken line, heard by players within 40 blocks. */
    public static void shout(class_3222 p, String msg) {
        /* A muzzled mouth says nothing, and an unheard line must not consume its own cooldown. */
        if (GammaInhibitor.active(p)) return;
        class_5250 line = class_2561.method_43470("[Hulk] " + msg).method_27692(class_124.field_1060);
        // The speaker always hears his own line, whatever the range.
        for (class_3222 rx : p.method_51469().method_18456())
            if (rx == p || rx.method_5739(p) <= 40f) rx.method_43496(line);
        /* Only a line that actually broadcast claims the speech cooldown. */
        data(p).method_10544("SpeechReady", HulkLife.clock(p) + 200);
    }

    /** Whether HULK let Banner back this recently. */
    static boolean letGo(class_3222 p) { return HulkLife.clock(p) - data(p).method_10537("LetGo") < 60; }

    /** At low trust HULK refuses to hand the body back, unless he just let Banner go. */
    static boolean refuseReturn(class_3222 p) {
        // Refuses only at low trust, and not within 60 of the clock after letting Banner go.
        if (!(low(p) && !letGo(p))) return false;
        long now = HulkLife.clock(p);
        if (ready(p.method_5667() + "return", now, 160))
            HulkEgo.say(p, BANNER_REPLIES[p.method_6051().method_43048(2)]);
        return true;
    }

    /** At low trust HULK refuses to come when Banner calls; a badly hurt Banner gets him anyway. */
    static boolean refuseTransform(class_3222 p) {
        if (!low(p)) return false;
        long now = HulkLife.clock(p);
        /* Banner dying: HULK bursts out on his own terms. */
        if (p.method_6032() <= (p.method_6063() * 0.35f) && !GammaInhibitor.hates(p, 25f)) {
            // Deferred to the server's task queue so the takeover runs after the current call
            // returns.
            p.field_13995.execute(() -> outburst(p, p.method_6065(), "Banner dying?! HULK SMASH!"));
            return true;
        }
        if (ready(p.method_5667() + "refuse", now, 200))
            HulkEgo.say(p, p.method_6051().method_43056()
                    ? "Banner wants Hulk now? Hulk comes when HULK wants."
                    : "Banner treats Hulk like monster. Hulk not come when called.");
        return true;
    }

    /** Conditions under which HULK cannot take over no matter how angry he is. One predicate for both the outburst path and the surge gauge, so the two can never drift apart. */
    static boolean blocked(class_3222 p, class_2487 d) {
        // A mode other than 0 means a form is already held or in progress.
        return !p.method_5805() || !HulkLife.hasPower(p) || GammaInhibitor.active(p)
                || InnerWorld.active(p) || Capture.held(p) || Capture.suppressed(p)
                || HulkLife.mode(p) != 0 || d.method_10550("Withdrawal") != 0
                || p.method_7325() || p.method_7337();
    }

    /**
     * HULK takes the body NOW, optionally going after a target and saying why.
     * Returns whether HULK actually won the body.
     */
    public static boolean outburst(class_3222 p, class_1309 target, String why) {
        class_2487 d = data(p);
        if (blocked(p, d)) return false;
        HulkLife.State st = HulkLife.obtain(p);
        /* He comes out angry. */
        st.rage = Math.max(35F, st.rage);
        // Surge is zeroed and the cooldown stamped even if takeOver then fails, so a dud still
        // spends the cooldown.
        d.method_10548("Surge", 0);
        /* Spent: the cooldown is stamped before the takeover. */
        d.method_10544("OutburstReady", HulkLife.clock(p) + OUTBURST_COOLDOWN);
        /* HULK must really hold the body before he can roar; a suppressed transformation is a dud, not an outburst. */
        HulkLife.takeOver(p, st);
        // Mode 2 is the only state counted as HULK holding the body.
        if (st.mode != 2) return false;
        if (why != null) HulkEgo.say(p, why);
        // Only a living, visible non-friend becomes the target.
        if (target != null && target.method_5805() && st.brain != null && BerserkBrain.visible(p, target)
                && !HulkPersonality.friend(p, target)) st.brain.target = target;
        return true;
    }

    /** Pressure on Banner fills the surge gauge; a full gauge lets HULK out. Nothing builds while HULK is already out, during the outburst cooldown, or while an outburst is blocked. */
    static void surge(class_3222 p, float amount, class_1309 cause, String outburstLine) {
        if (amount <= 0 || TalveVik.active(p)) return;
        class_2487 d = data(p);
        if (HulkLife.clock(p) < d.method_10537("OutburstReady") || blocked(p, d)) return;
        // The gauge is capped at 100; reaching it calls outburst, which zeroes it unless blocked.
        float s = Math.min(100F, d.method_10583("Surge") + amount);
        d.method_10548("Surge", s);
        // Only the UUID is kept; cause() looks it up later and gives null once the entity is gone
        // or is not living.
        if (cause != null) d.method_25927("SurgeCause", cause.method_5667());
        if (s >= 50 && !d.method_10577("SurgeWarned")) {
            // Set once per fill so the warning is said once; cleared when the gauge drains below
            // 30 or while HULK is out.
            d.method_10556("SurgeWarned", true);   /* re-arms once the bar has drained */
            HulkEgo.say(p, low(p) ? "Let Hulk out, puny Banner. LET HULK OUT!" : "Hulk wants out... Banner hold on.");
        }
        if (s >= 100) outburst(p, cause, outburstLine);
    }

    static class_1309 cause(class_3222 p, class_2487 d) {
        if (!d.method_25928("SurgeCause")) return null;
        return p.method_51469().method_14190(d.method_25926("SurgeCause")) instanceof class_1309 e ? e : null;
    }

    /** Once a second: announces trust tier changes, lets a distrustful HULK seize the body, taunts enemies, and builds or drains the surge gauge. */
    static void second(class_3222 p, HulkLife.State st, class_2487 d, long now) {
        int tier = tier(d.method_10583("Trust"));
        /* Announce tier changes. */
        int was = d.method_10545("TrustTier") ? d.method_10550("TrustTier") : tier;
        // Under withdrawal the new tier is still stored below, so that change is never announced.
        if (tier != was && d.method_10550("Withdrawal") == 0) {
            if (tier > was) HulkEgo.say(p, tier == 2 ? "Hulk trusts Banner now. Banner and Hulk... a team."
                    : "Hulk... gives Banner another chance. Do not waste it.");
            else HulkEgo.say(p, tier == 0 ? "Hulk does NOT trust Banner anymore. Next time Hulk comes out, Hulk stays out."
                    : "Hulk trusts Banner less now. Remember that.");
        }
        d.method_10569("TrustTier", tier);
        if (TalveVik.active(p)) {
            d.method_10548("Surge", 0);       /* the gauge only builds outside HULK's body */
            d.method_10551("SurgeWarned");
            if (st.mode == 0 && tier == 0 && Transformation.ready(p)
                    && !GammaInhibitor.active(p) && !Capture.held(p)
                    && d.method_10550("Withdrawal") == 0) {
                // Counts consecutive seconds of active HULK at tier 0 in mode 0; any failing
                // condition resets it. The warning comes at 2, the takeover at 7.
                int seize = d.method_10550("Seize") + 1; d.method_10569("Seize", seize);
                if (seize == 2) HulkEgo.say(p, "Hulk not trust Banner. Hulk takes the wheel...");
                /* After seven seconds of distrust HULK takes the wheel. */
                if (seize >= 7) { d.method_10569("Seize", 0); HulkLife.takeOver(p, st);
                    if (st.mode == 2) HulkEgo.say(p, SEIZE[p.method_6051().method_43048(SEIZE.length)]); }
            } else d.method_10569("Seize", 0);
            taunt(p, now);
            return;
        }
        d.method_10569("Seize", 0);
        // During the outburst cooldown the gauge neither builds nor drains.
        if (st.mode != 0 || now < d.method_10537("OutburstReady")) return;
        /* Sum the pressure from visible hostile mobs and known enemies nearby. */
        float force = 0; class_1309 best = null;
        // At tier 2 nothing is scanned, force stays 0 and the gauge only drains.
        if (tier < 2) for (class_1309 v : p.method_37908().method_8390(class_1309.class,
                    p.method_5829().method_1014(14), v -> v != p && v.method_5805() && BerserkBrain.visible(p, v))) {
            // Per second, a mob within 12 blocks that targets Banner adds 22 at tier 0 or 6 at
            // tier 1, and a remembered threat of 20+ or a grudge adds 30 or 10. Two such mobs at
            // tier 0 give 44: the gauge passes 50 and warns in the second second, fills in the
            // third.
            float on = (v instanceof class_1308 m && m.method_5968() == p && p.method_5739(v) < 12 ? (tier == 0 ? 22 : 6) : 0)
                    + (HulkPersonality.rememberedThreat(p, v) >= 20 || HulkGrudges.find(d, HulkGrudges.key(v)) != null
                    ? (tier == 0 ? 30 : 10) : 0);
            if (on > 0 && (best == null || on > force)) best = v;
            force += on;
        }
        if (force > 0) surge(p, force, best, tier == 0 ? "ENOUGH! HULK SMASH!" : "Hulk not hide anymore. HULK OUT!");
        /* Nothing pressing: the gauge drains. */
        else { float s = Math.max(0, d.method_10583("Surge") - 6); d.method_10548("Surge", s); if (s < 30) d.method_10551("SurgeWarned"); }
    }

    /** HULK taunts the first disliked player he sees nearby. */
    static void taunt(class_3222 p, long now) {
        for (class_3222 rx : p.method_51469().method_18456()) {
            if (rx == p || rx.method_7325() || rx.method_5739(p) > 24 || !BerserkBrain.visible(p, rx)
                    || !disliked(p, rx)
                    || !ready(p.method_5667() + ">" + rx.method_5667(), now, 400)) continue;
            String name = label(rx.method_5477().getString());
            // Names the attack only when rx is the recorded attacker and the hit is under 200
            // ticks old.
            boolean jumpedHulk = rx == p.method_6065() && (p.field_6012 - p.method_6117()) < 200;
            shout(p, jumpedHulk ? name + " attack Hulk! Hulk smash " + name + "!!!"
                    : String.format(TAUNT[p.method_6051().method_43048(TAUNT.length)].replace("%s", "%1$s"), name));
            if (HulkLife.mode(p) == 0) HulkGestures.play(p, 14, 1f, 30);
            return;
        }
    }

    /** A wild HULK who gets too hurt or too tired lets Banner back. */
    static void berserkTick(class_3222 p, HulkLife.State st) {
        // Runs only in a wild spell; setting control to 1 below ends it, so the release fires
        // once.
        if (!st.wild || st.control >= 1f) return;
        class_2487 d = data(p);
        long now = HulkLife.clock(p);
        if (st.age % 20 == 0) HulkEgo.change(d, "Fatigue", 0.35f);   /* fighting tires him */
        String say = null;
        if (p.method_6032() < p.method_6063() * 0.18f) say = "Hrrgh... Hulk... down... Banner... take it...";
        else if (d.method_10583("Fatigue") >= 90 || st.age >= WILD_MAX) say = "Hulk... tired... Hulk lets Banner back. For now.";
        if (say == null) return;
        st.control = 1f;
        // LetGo makes refuseReturn stand aside for the next 60 of the clock.
        d.method_10544("LetGo", now); d.method_10544("ExhaustedUntil", now + 600);
        HulkEgo.say(p, say);
    }

    /** Nobody came to HULK when he called. */
    static void ignored(class_3222 p, class_2487 d) {
        long now = HulkLife.clock(p);
        // Trust drops on every ignored call; only the spoken complaint is throttled.
        HulkEgo.change(d, "Trust", -1.5f);   /* called and not answered */
        if (ready(p.method_5667() + "ignored", now, 2400))
            HulkEgo.say(p, p.method_6051().method_43056() ? "Puny one ignores Hulk. Hulk remembers." : "Banner never listens to Hulk...");
    }

    /** A called friend gets HULK, not Banner. */
    static void friendCall(class_3222 p, class_1309 who) {
        if (!outburst(p, null, "Friend wants Hulk? Hulk HERE!")) return;
        /* The friend who called him is spared for a while. */
        data(p).method_25927("SpareNow", who.method_5667());
        data(p).method_10544("SpareUntil", HulkLife.clock(p) + 1200);
    }

    /** A called friend gets HULK, not Banner. */
    @SubscribeEvent
    public static void poke(AttackEntityEvent e) {
        // A friend's swing fires this event and a damage event; both use the same "poke" key and
        // 40-tick window, so one hit makes one call.
        if (!(e.getTarget() instanceof class_3222 p && e.getEntity() instanceof class_3222 who) || p == who) return;
        if (!HulkLife.hasPower(p) || TalveVik.active(p) || HulkLife.mode(p) != 0 || !HulkPersonality.friend(p, who)) return;
        if (!ready(p.method_5667() + "poke", HulkLife.clock(p), 40)) return;
        p.field_13995.execute(() -> friendCall(p, who));
    }

    /** Banner's name in front of a distrustful HULK costs trust and stokes anger. */
    static boolean calledBanner(class_3222 p, String said) {
        // BAD is 40, above LOW, so between 30 and 40 Banner's name still costs trust.
        if (!TalveVik.active(p) || trust(p) >= BAD || !mentionsBanner(p, said)) return false;
        class_2487 d = data(p);
        HulkEgo.change(d, "Trust", -2f);
        HulkEgo.change(d, "Anger", 8f);
        HulkConversation.reply(p, "Banner is not welcome.", BANNER_REPLIES);
        return true;
    }

    /* Whether a line names Banner, as whole words. */
    static boolean mentionsBanner(class_3222 p, String raw) {
        // Padding with spaces makes every test a whole-word match at the ends too, so "banners"
        // does not count as "banner".
        String t = " " + HulkConversation.normalize(raw) + " ";
        if (t.contains(" banner ") || t.contains(" bruce ")) return true;
        /* The player's own name counts as Banner's. */
        String self = HulkConversation.normalize(p.method_7334().getName());
        // An empty name would turn the test into a search for two spaces.
        return !self.isEmpty() && t.contains(" " + self + " ");
    }

    public static boolean monster(HulkInsults.Hit h) {
        if (h == null || h.word() == null) return false;
        // Unlike chat, this is a substring test, so "toolkit" counts through "tool".
        for (String m : MONSTER_WORDS) if (h.word().contains(m)) return true;
        return false;
    }

    static boolean says(String haystack, String word) { return (" " + haystack + " ").contains(" " + word + " "); }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void chat(ServerChatEvent e) {
        /* The bond judges the words the player typed. */
        class_3222 speaker = e.getPlayer();
        String t = HulkConversation.normalize(e.getRawText());
        if (t.isEmpty()) return;

        /* Every HULK within earshot reacts for himself. */
        for (class_3222 p : speaker.method_51469().method_18456()) {
        // Hearing uses the same 40-block range as shout.
        if (p == speaker || !HulkLife.hasPower(p) || !TalveVik.active(p) || p.method_5739(speaker) > 40
                || GammaInhibitor.active(p)) continue;   /* he can't HEAR through the scrambler either */
        long now = HulkLife.clock(p);
        class_2487 d = data(p);
        boolean friend = HulkPersonality.friend(p, speaker);

        boolean monster = false; for (String m : MONSTER_WORDS)
            if (says(t, m) || says(t, m + "s")) { monster = true; break; }
        // Checked before Banner's name, so a line with both is handled only as an insult. A
        // friend's insult falls through to the other checks.
        if (monster && !friend) {
            HulkPersonality.remember(p, speaker, 25f);
            HulkEgo.change(d, "Anger", 10f);
            if (ready(p.method_5667() + "monster" + speaker.method_5667(), now, 200))
                shout(p, label(speaker.method_5477().getString()) + " call Hulk monster?! Hulk SHOW you monster!");
            provoke(p, speaker);
            continue;
        }
        if (mentionsBanner(p, t)) {
            if (trust(p) < BAD && !friend) {
                HulkPersonality.remember(p, speaker, 35f);
                HulkEgo.change(d, "Anger", 12f);
                if (ready(p.method_5667() + "banner" + speaker.method_5667(), now, 200))
                    shout(p, BANNER_REPLIES[p.method_6051().method_43048(BANNER_REPLIES.length)]);
                provoke(p, speaker);
            } else if (ready(p.method_5667() + "banner" + speaker.method_5667(), now, 400))
                shout(p, friend ? "Banner sleeping, friend. Hulk here now." : "Banner not here. Talk to HULK.");
            continue;
        }
        /* Saying his name earns a point toward friendship. */
        else if (says(t, "hulk") && !disliked(p, speaker)
                && ready(p.method_5667() + "name" + speaker.method_5667(), now, 1200)) {
            award(p, speaker, 1);
            if (p.method_6051().method_43048(3) == 0)
                shout(p, friend ? "Friend says Hulk's name. Good." : "Yes. HULK. Puny human knows Hulk's name.");
        }
        }
    }

    static void provoke(class_3222 p, class_3222 who) {
        HulkLife.State st = HulkLife.obtain(p);
        if ((st.mode == 2 || st.mode == 3) && st.brain != null) {
            if (BerserkBrain.valid(p, who)) st.brain.target = who;
        } else if (st.mode == 0 && low(p) && !GammaInhibitor.active(p)) {
            /* A provoked, distrustful HULK takes the body and goes after the speaker. */
            HulkLife.takeOver(p, st);
            if (st.mode == 2 && st.brain != null && BerserkBrain.valid(p, who)) st.brain.target = who;
        }
    }

    /**
     * Lowers HULK's remembered threat from someone, forgetting them once it reaches zero.
     */
    static void ease(class_3222 p, class_1309 who, float amount) {
        class_2487 d = data(p);
        class_2499 list = d.method_10554("Enemies", 10);
        // Walks backwards so removing entry i does not shift an unvisited entry into i.
        for (int i = list.size() - 1; i >= 0; i--) {
            class_2487 e = list.method_10602(i);
            if (!e.method_25928("Id") || !e.method_25926("Id").equals(who.method_5667())) continue;
            float t = e.method_10583("Threat") - amount;
            if (t <= 0) list.method_10536(i); else e.method_10548("Threat", t);
        }
        // Stores the list back so a freshly created list, returned when no Enemies list existed,
        // is kept.
        d.method_10566("Enemies", list);
    }

    /**
     * Gift points each benefactor has earned.
     */
    static class_2499 gifts(class_2487 d) { return d.method_10554("Gifts", 10); }

    static int award(class_3222 p, class_1657 sp, int points) {
        class_2487 d = data(p);
        class_2499 gifts = gifts(d);
        class_2487 rec = null;
        for (var tag : gifts)
            if (((class_2487) tag).method_10558("Id").equals(sp.method_5845())) rec = (class_2487) tag;
        if (rec == null) {
            rec = new class_2487();
            rec.method_10582("Id", sp.method_5845());
            gifts.add(rec);
            /* HULK remembers the last 16 benefactors. */
            while (gifts.size() > 16) gifts.method_10536(0);
        }
        /* Keep the latest name. */
        rec.method_10582("Name", sp.method_5477().getString());
        int total = rec.method_10550("Points") + points;
        rec.method_10569("Points", total);
        d.method_10566("Gifts", gifts);
        /* Enough points make a friend. */
        if (total >= FRIEND_POINTS && !HulkPersonality.friend(p, sp) && HulkPersonality.addFriend(p, sp)) {
            shout(p, "Hulk likes you, " + sp.method_5477().getString() + ". You Hulk's friend now. Hulk not smash friend.");
            HulkGestures.play(p, 11, 1f, 40);
        }
        return total;
    }

    /** Feeding HULK: listed foods and flowers heal him, ease grudges and earn points toward friendship. */
    @SubscribeEvent
    public static void gift(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getTarget() instanceof class_3222 p && e.getEntity() instanceof class_3222 sp) || p == sp) return;
        if (!HulkLife.hasPower(p) || !TalveVik.active(p) || e.getHand() != class_1268.field_5808) return;
        class_1799 held = e.getItemStack();
        long now = HulkLife.clock(p);
        Gift gift = null;
        // The last matching gift wins; tagged flowers count only when no listed gift matched.
        for (Gift g : GIFTS) if (held.method_31574(g.item())) gift = g;
        boolean flower = gift == null && (held.method_31573(class_3489.field_20344) || held.method_31573(class_3489.field_15543));
        if (gift == null && !flower) return;   /* someone else's business */

        /* A gift is handled here, not by vanilla. */
        e.setCanceled(true);
        e.setCancellationResult(class_1269.field_5812);
        if (!ready(p.method_5667() + "gift" + sp.method_5667(), now, 30)) return;

        /* A gift from Banner's killer is refused. */
        class_2487 grudge = HulkGrudges.find(data(p), HulkGrudges.key(sp));
        if (grudge != null && grudge.method_10577("Killed")) {
            shout(p, "Gift from " + label(sp.method_5477().getString()) + "? You killed Banner. Hulk not forget!");
            return;
        }

        // A flower gives 2 points and heals 2; a listed gift heals 2 plus its points, e.g. the
        // 8-point gift heals 10, eases threat by 64 and lowers a grudge by 48.
        int points = gift != null ? gift.points() : 2;
        String line = gift != null ? gift.line() : "Pretty flower... for Hulk? Hulk keeps it.";
        if (!sp.method_31549().field_7477) held.method_7934(1);

        p.method_6025(gift != null ? 2f + points : 2f);
        p.method_37908().method_8396(null, p.method_24515(), gift != null ? class_3417.field_20614 : class_3417.field_28558, class_3419.field_15248, 1f, 0.6f);

        ease(p, sp, points * 8);
        /* A gift pays down a grudge too. */
        if (grudge != null) grudge.method_10548("Level", Math.max(0, grudge.method_10583("Level") - points * 6));
        /* award() announces a new friendship itself; otherwise HULK thanks the giver. */
        if (award(p, sp, points) < FRIEND_POINTS || HulkPersonality.friend(p, sp)) shout(p, line);
        HulkGestures.play(p, gift != null ? 16 : 3, 1f, 40);
    }

    /**
     * Damage to Banner, or to a HULK's friend in sight, builds the surge gauge.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingDamageEvent e) {
        if (e.getAmount() <= 0) return;
        class_1309 victim = e.getEntity();

        // Banner himself is hurt.
        if (victim instanceof class_3222 p && HulkLife.hasPower(p) && !TalveVik.active(p)
                && HulkLife.mode(p) == 0) {
            class_1309 attacker = e.getSource().method_5529() instanceof class_1309 l && l != p ? l : null;
            if (attacker != null && HulkPersonality.friend(p, attacker)) {
                // A friend's hit is a call, not an attack.
                if (ready(p.method_5667() + "poke", HulkLife.clock(p), 40))
                    p.field_13995.execute(() -> friendCall(p, attacker));
                return;
            }
            int tr = tier(trust(p));
            boolean grudge = attacker != null && (HulkPersonality.rememberedThreat(p, attacker) >= 20f
                    || HulkGrudges.find(data(p), HulkGrudges.key(attacker)) != null);
            // Tier 0 multiplies damage by 14, tier 1 by 5, tier 2 by 0. Example: 4 damage at tier
            // 0 from a grudged player gives 56 + 40 + 15 = 111, a full gauge at once; at tier 2
            // the load is 0 and surge ignores it.
            float f = e.getAmount() * (tr == 0 ? 14 : tr == 1 ? 5 : 0) + (grudge && tr < 2 ? 40 : 0);
            if (attacker instanceof class_1657 && tr < 2) f += 15;   /* a player hit Banner */
            final float load = f;
            p.field_13995.execute(() -> surge(p, load, attacker,
                    attacker instanceof class_1657 ? attacker.method_5477().getString().isEmpty() ? "HULK SMASH!"
                            : label(attacker.method_5477().getString()) + " attack Banner! Hulk SMASH " + label(attacker.method_5477().getString()) + "!!!"
                            : "Nobody hurts Banner! HULK SMASH!"));
            return;
        }
        // His people.
        if (victim.method_37908().field_9236) return;
        for (class_3222 p : HulkLife.hulksNear(victim, 24)) {
            if (p == victim || !HulkPersonality.friend(p, victim) || TalveVik.active(p) || !p.method_6057(victim)) continue;
            int tr = tier(trust(p));
            class_1309 attacker = e.getSource().method_5529() instanceof class_1309 l ? l : null;
            /* A friend hurt in sight pushes a distrustful Banner's gauge. */
            if (tr < 2) p.field_13995.execute(() -> surge(p, tr == 0 ? 35 : 12, attacker, "Leave Hulk's friend ALONE!"));
        }
    }

    /**
     * A friend's death near a HULK enrages him, or forces him out of Banner.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void died(LivingDeathEvent e) {
        class_1309 dead = e.getEntity();
        if (dead.method_37908().field_9236 || e.isCanceled()) return;
        class_1309 killer = e.getSource().method_5529() instanceof class_1309 l ? l : null;
        for (class_3222 p : HulkLife.hulksNear(dead, 32)) {
            if (p == dead || !HulkPersonality.friend(p, dead)) continue;
            class_2487 dd = data(p);
            String deadName = dead.method_5477().getString();
            if (killer != null && killer != p) HulkPersonality.remember(p, killer, 60f);
            if (TalveVik.active(p)) {
                HulkEgo.change(dd, "Anger", 30f);
                shout(p, "NO! " + deadName + "!!! Who hurt Hulk's friend?! HULK SMASH!");
                HulkLife.State st = HulkLife.obtain(p);
                if (killer != null && st.brain != null && killer != p && BerserkBrain.visible(p, killer)) st.brain.target = killer;
            } else {
                int tr = tier(trust(p));
                p.field_13995.execute(() -> {
                    if (tr < 2) {   // the outburst cooldown is skipped
                        // Removing OutburstReady lets surge pass its cooldown check; 100 fills the
                        // gauge in one call, so HULK comes out unless blocked.
                        dd.method_10551("OutburstReady");
                        // At tier 2 the 60 points still wait for the cooldown and only fill a
                        // gauge already above 40.
                        surge(p, 100, killer, "NO! " + deadName + "!!! HULK SMASH!");
                    } else surge(p, 60, killer, "They hurt " + deadName + "... HULK SMASH!");
                });
            }
        }
    }

    /**
     * The identity HULK wears, or null for an ordinary player.
     */
    public static class_2561 title(class_1657 p) {
        // Red Hulk outranks Abomination, which outranks Hulk.
        if (RedHulk.form(p)) return class_2561.method_43470("Red Hulk").method_27692(class_124.field_1061);
        if (Abom.form(p)) return class_2561.method_43470("Abomination").method_27692(class_124.field_1077);
        if (TalveVik.active(p)) return class_2561.method_43470("Hulk").method_27692(class_124.field_1060);
        return null;
    }

    /** Shows the title as the player's display name. */
    @SubscribeEvent
    public static void name(PlayerEvent.NameFormat event) {
        class_2561 t = title(event.getEntity());
        if (t != null) event.setDisplayname(t);
    }

    /** Shows the title in the tab list. */
    @SubscribeEvent
    public static void tab(PlayerEvent.TabListNameFormat event) {
        class_2561 t = title(event.getEntity());
        if (t != null) event.setDisplayName(t);
    }

    /**
     * Repaint only when a title actually appears or goes.
     */
    public static void refresh(class_1657 p) {
        boolean on = title(p) != null;
        // Server and client keep separate maps because both sides can run in one JVM and share
        // these statics; with one map, the side that updates first would stop the other from
        // repainting.
        var seen = p.method_37908().field_9236 ? CLIENT_TITLED : TITLED;
        Boolean was = seen.put(p.method_5667(), on);
        // The first check for a player always repaints, even with no title.
        if (was != null && was == on) return;
        p.refreshDisplayName();
        if (p instanceof class_3222 sp) sp.refreshTabListName();
    }

    /** Checks the title every ten ticks. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && e.player.field_6012 % 10 == 0) refresh(e.player);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        TITLED.remove(e.getEntity().method_5667());
        CLIENT_TITLED.remove(e.getEntity().method_5667());
        /* Cooldown keys start with the HULK's UUID; drop the leaver's own. */
        String id = e.getEntity().method_5667().toString();
        // Only keys led by the leaver's UUID are dropped; keys where the leaver is the second UUID
        // stay.
        COOLDOWN.keySet().removeIf(k -> k.startsWith(id));
    }

    private HulkBond() {}
}
