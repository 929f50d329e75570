/*
 * Reacts to fights, missed swings, held items and nearby powered players with short lines of
 * speech. Per-player timers and counters live in the compound returned by HulkEgo.data, and lines
 * come from LINES, from inline choices via pick, or from held. Direct lines go out at once through
 * HulkEgo.voice, with comment enforcing a shared cooldown. Rival exchanges and clash shouts are
 * queued as timed Line records in PENDING, which the server tick handler sends once their time
 * arrives and logout prunes. PAIRS holds the cooldown for each pair of rivals.
 */
package com.talvevik;

import com.talvevik.absorb.Absorb;
import com.talvevik.juggernaut.Juggernaut;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1743;
import net.minecraft.class_1748;
import net.minecraft.class_1751;
import net.minecraft.class_1753;
import net.minecraft.class_1755;
import net.minecraft.class_1759;
import net.minecraft.class_1764;
import net.minecraft.class_1770;
import net.minecraft.class_1776;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1806;
import net.minecraft.class_1810;
import net.minecraft.class_1812;
import net.minecraft.class_1813;
import net.minecraft.class_1819;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_1840;
import net.minecraft.class_1843;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Hulk's spoken reactions to fights, held items and nearby powered players.
 * Also queues short typed exchanges between Hulk and rivals such as the Juggernaut.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkCommentary {

    /**
     * Holds only static members and event handlers, so it is never instantiated.
     */
    private HulkCommentary() {}

    /* ===== the line bank =====
       Line pools by event, move name or mob kind.  */
    static final Map<String, String[]> LINES = Map.ofEntries(
            Map.entry("combo", new String[]{
                    "%d HITS! Keep smashing!", "%d hit combo! Hulk likes this!",
                    "%d! Do not stop now!", "COMBO! %d!"}),
            Map.entry("double",     new String[]{"DOUBLE SMASH!", "Two at once! HAH!"}),
            Map.entry("triple",     new String[]{"TRIPLE SMASH!", "Three down! Who is next?!"}),
            Map.entry("rampage",    new String[]{"HULK RAMPAGE!", "Nobody stops this!", "They fall like leaves!"}),
            Map.entry("big",        new String[]{"BIG HIT!", "That one hurt them!", "BOOM! Good hit!", "Now THAT is a smash!"}),
            Map.entry("miss",       new String[]{"Miss! Puny driver has bad aim.", "Hulk hits air. Air is not the enemy.", "Missed! Hulk is embarrassed.", "Aim better, puny one!"}),
            Map.entry("ouch",       new String[]{"OW! Watch where you drive Hulk!", "Hey! Hulk felt that!", "Who drives like that?! Dodge!"}),
            Map.entry("low",        new String[]{"Hulk hurt! Puny driver, do something!", "Bad driving! Hulk is bleeding!", "Careful! Hulk needs a breather!"}),
            Map.entry("Super Punch",     new String[]{"SUPER PUNCH!", "FULL POWER PUNCH!"}),
            Map.entry("Thunderclap",     new String[]{"THUNDERCLAP!", "CLAP! Ears hurt yet?"}),
            Map.entry("Seismic Slam",    new String[]{"SEISMIC SLAM!", "Ground breaks for Hulk!"}),
            Map.entry("Shoulder Bash",   new String[]{"SHOULDER BASH!", "Out of the way!"}),
            Map.entry("Gamma Stomp",     new String[]{"GAMMA STOMP!", "Feel the stomp!"}),
            Map.entry("Uppercut",        new String[]{"HULK UPPERCUT!", "Up you go!"}),
            Map.entry("Ground Pound",    new String[]{"GROUND POUND!", "Into the dirt!"}),
            Map.entry("Boulder",         new String[]{"ROCK DELIVERY!", "Catch!"}),
            Map.entry("creeper",    new String[]{"Hissing thing gone. Good.", "No boom today!"}),
            Map.entry("skeleton",   new String[]{"Too slow, bone man!", "Bones everywhere. HAH!"}),
            Map.entry("zombie",     new String[]{"Back to sleep, dead man!", "Stay dead this time!"}),
            Map.entry("spider",     new String[]{"Eight legs. Zero chance.", "Splat!"}),
            Map.entry("enderman",   new String[]{"Teleport THAT, tall one!", "Stare at the floor now!"}),
            Map.entry("enemy",      new String[]{"Puny.", "Next!", "Too easy!", "Stay down!", "Who else wants some?!"}));

    /** Gives Hulk a line. Respects cooldown so Hulk does not talk too much. */
    static boolean comment(class_3222 player, String key, Object... args) {
        // All cooldown keys used below, such as CommentReady, Combo, Misses and LastHeld, are
        // stored in this per-player compound.
        class_2487 data = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        // No line plays while the Withdrawal entry is nonzero or before CommentReady. In either
        // case the cooldown is left untouched.
        if (data.method_10550("Withdrawal") != 0 || now < data.method_10537("CommentReady")) return false;
        String[] pool = LINES.get(key);
        // An unknown key returns false without setting any cooldown, so callers can pass a kind
        // that may have no pool.
        if (pool == null) return false;
        // The next line is allowed 70 plus a roll below 50 later, so 70 to 119 clock units after
        // this one.
        data.method_10544("CommentReady", now + 70 + player.method_6051().method_43048(50));
        String text = pool[player.method_6051().method_43048(pool.length)];
        // Only format with args when some are given. Combo lines carry %d and are always called
        // with the combo count.
        HulkEgo.voice(player, args.length == 0 ? text : String.format(text, args));
        return true;
    }

    /**
     * This gate is shared by every combat reaction. The player must have a state in mode 0 and
     * must pass TalveVik.active and Transformation.ready.
     */
    static boolean driving(class_3222 player) {
        HulkLife.State s = HulkLife.state(player);
        return s != null && s.mode == 0
                && TalveVik.active(player) && Transformation.ready(player);
    }

    /** Finds out which named move is happening right now, if any. */
    static String move(class_3222 player) {
        // Checks run in this order, so if two moves report casting at once, the earlier one is
        // named.
        if (SuperPunch.casting(player)) return "Super Punch";
        if (Thunderclap.casting(player)) return "Thunderclap";
        if (SeismicSlam.casting(player)) return "Seismic Slam";
        if (ShoulderBash.casting(player)) return "Shoulder Bash";
        if (GammaStomp.casting(player)) return "Gamma Stomp";
        // Variants 4 and 3 map to named moves. Every other variant returns null, and the caller
        // then falls back to combo or big-hit lines.
        int v = Combat.variant(player);
        if (v == 4) return "Uppercut";
        if (v == 3) return "Ground Pound";
        return null;
    }

    // =====================================================================
    // Watches punches and kills to react to hits, combos, and danger.
    // =====================================================================

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingDamageEvent event) {
        // Hits with zero or negative amounts are ignored before any counter changes.
        if (event.getAmount() <= 0) return;
        // The Hulk hits something
        if (event.getSource().method_5529() instanceof class_3222 attacker
                && attacker != event.getEntity() && driving(attacker)) {
            // This branch runs only when the attacker is a different player who is driving.
            class_2487 data = HulkEgo.data(attacker);
            long now = HulkLife.clock(attacker);
            // The combo continues if the last hit landed under 50 clock units ago. For example,
            // hits at 100 and 130 make combo 2, but a hit at 200 is 70 after 130 and resets the
            // count to 1.
            int combo = now - data.method_10537("ComboLast") < 50 ? data.method_10550("Combo") + 1 : 1;
            data.method_10569("Combo", combo);
            data.method_10544("ComboLast", now);
            // A landed hit resets the miss streak that whiff counts.
            data.method_10569("Misses", 0);
            // Name the move in progress at most once every few seconds
            String move = event.getSource().method_5526() instanceof BoulderEntity
                    ? "Boulder" : move(attacker);
            // Each move has its own 300-unit call timer. The timer is set even if comment then
            // declines because of its cooldown, so that call is skipped rather than retried.
            if (move != null && now >= data.method_10537("MoveCall_" + move)) {
                data.method_10544("MoveCall_" + move, now + 300);
                // When the move line plays, the combo and big-hit checks are skipped for this hit.
                if (comment(attacker, move)) return;
            }
            // Milestones are 5, 10, 15 and 25 only. CommentReady is cleared first so a recent line
            // does not block the milestone.
            if (combo == 5 || combo == 10 || combo == 15 || combo == 25) {
                data.method_10551("CommentReady");
                comment(attacker, "combo", combo);
                return;
            } else if (event.getAmount() >= Math.max(30.0F, event.getEntity().method_6063() * 0.5F)
                    && attacker.method_6051().method_43048(2) == 0) {
                // The big-hit threshold is the larger of 30 and half the target's method_6063. For
                // example, a target at 100 needs 50, and a target at 20 needs 30. Even then, only
                // half of qualifying hits get a line.
                comment(attacker, "big");
            }
        }
        // The Hulk is hurt
        if (event.getEntity() instanceof class_3222 hurt && driving(hurt)
                && event.getSource().method_5529() instanceof class_1309) {
            // This fires once per crossing of 30 percent. With method_6063 at 100, a 10-point hit
            // taking 35 to 25 plays "low", but a later hit from 25 fails the second check.
            if (hurt.method_6032() - event.getAmount() < hurt.method_6063() * 0.3F
                    && hurt.method_6032() >= hurt.method_6063() * 0.3F) {
                // Only damage from a class_1309 source counts here, so sourceless damage never
                // triggers "low" or "ouch".
                comment(hurt, "low");
            } else if (event.getAmount() >= hurt.method_6063() * 0.15F
                    && hurt.method_6051().method_43048(3) == 0) {
                // A hit of at least 15 percent that does not cross the threshold gets "ouch" one
                // time in three.
                comment(hurt, "ouch");
            }
        }
    }

    /**
     * Runs at lowest priority and returns early if the death event was canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void kill(LivingDeathEvent event) {
        // Killing yourself and kills made while not driving are skipped.
        if (event.isCanceled() || !(event.getSource().method_5529() instanceof class_3222 killer)
                || !driving(killer) || event.getEntity() == killer) return;
        class_2487 data = HulkEgo.data(killer);
        long now = HulkLife.clock(killer);
        // The kill streak continues if the last kill was under 60 units ago, with the same pattern
        // as the combo window.
        int streak = now - data.method_10537("KillLast") < 60 ? data.method_10550("KillStreak") + 1 : 1;
        data.method_10569("KillStreak", streak);
        data.method_10544("KillLast", now);
        if (streak >= 2) {
            data.method_10551("CommentReady");
            // Streak 2 maps to "double" and 3 to "triple". Both 4 and 5 or more fall through to
            // "rampage", and CommentReady is cleared so the line is not held back.
            comment(killer, streak >= 5 ? "rampage" : streak == 3 ? "triple" : streak == 2 ? "double" : "rampage");
        } else if (killer.method_6051().method_43048(3) == 0) {
            // A single kill comments one time in three. An unknown mob kind from HulkWarCries.kind
            // falls back to the "enemy" pool.
            String kind = HulkWarCries.kind(event.getEntity());
            comment(killer, LINES.containsKey(kind) ? kind : "enemy");
        }
    }

    // =====================================================================
    // Missed punches and grabbed objects.
    // =====================================================================

    /** Counts a missed swing; every third miss in a row may get a line. */
    static void whiff(class_3222 player) {
        // Counting stops while not driving, so misses outside that state do not build up.
        if (!driving(player)) return;
        class_2487 data = HulkEgo.data(player);
        int n = data.method_10550("Misses") + 1;
        data.method_10569("Misses", n);
        // While HulkCharacter.safe holds, the count is not reset and keeps growing, so the first
        // miss after it clears can trigger the line.
        if (n >= 3 && !HulkCharacter.safe(player)) {
            // The streak resets even if comment then declines because of its cooldown.
            data.method_10569("Misses", 0);
            comment(player, "miss");
        }
    }

    /**
     * Picks a line about one held item based on what it is.
     * Items with no line return null.
     */
    static String held(class_3222 player, class_1799 stack) {
        // The id here is the path part of the registry key, so tests like equals("cake") ignore
        // the namespace.
        class_1792 item = stack.method_7909();
        String id = ForgeRegistries.ITEMS.getKey(item).method_12832();
        // This uses TalveVik.active alone, not the full driving check, and only affects the food
        // line at the end.
        boolean driving = TalveVik.active(player);

        // Checks run top to bottom and the first match wins. That is why the specific item classes
        // come before the id tests and the food test is last.
        if (item instanceof class_1829) return pick(player,
                "Puny sword. Hulk's fists are better.", "Little metal stick. Cute.", "Swords break. Fists do not.");
        if (item instanceof class_1753 || item instanceof class_1764) return pick(player,
                "Bow? Hulk catches arrows.", "Shooting from far away. Coward weapon.",
                "Hulk throws rocks. Better than arrows.");
        if (item instanceof class_1835) return pick(player,
                "Fork from the ocean. Hulk is not scared of forks.");
        if (item instanceof class_1819) return pick(player,
                "Shield? Hulk breaks shields.", "Hiding behind a door. Hrrm.");
        if (item instanceof class_1810) return pick(player,
                "Pick? Hulk digs with fists.", "Puny one needs a tool to break rock. HAH.");
        if (item instanceof class_1743) return pick(player,
                "Axe for trees? Hulk punches trees. Trees fall.", "Chop chop. Slow.");
        if (item instanceof class_1787) return pick(player,
                "Fishing. Boring. Hulk just jumps in the water.");
        if (item instanceof class_1770) return pick(player,
                "Wings? Hulk does not need wings. Hulk JUMPS.");
        if (item instanceof class_1786) return pick(player,
                "Fire maker! Careful with that.");
        if (item instanceof class_1776) return pick(player,
                "Purple ball. Teleporting is cheating.");
        if (item instanceof class_1812) return pick(player,
                "Magic water? Hulk does not trust magic water.");
        // Any bucket whose id contains "lava" gets the warning. Every other bucket gets the river
        // line.
        if (item instanceof class_1755) return pick(player,
                id.contains("lava") ? "Lava in a bucket! Do not drop it on Hulk!" : "Bucket. Hulk drinks from rivers.");
        if (item instanceof class_1806 || item instanceof class_1759) return pick(player,
                "Map? Hulk never gets lost. Hulk smashes a straight line.");
        if (item instanceof class_1748) return pick(player,
                "Bed! Sleep time? Hulk dreams big.");
        if (item instanceof class_1813) return pick(player,
                "Music! Play something loud.");
        if (id.equals("cake")) return pick(player,
                "Cake! Give Hulk cake.", "CAKE. Hulk wants the whole cake.");
        if (id.contains("beef") || id.contains("porkchop") || id.contains("mutton")) return pick(player,
                "Meat! Hulk hungry.", "Steak! Share with Hulk.");
        if (id.equals("golden_apple") || id.equals("enchanted_golden_apple")) return pick(player,
                "Shiny apple! Hulk wants to taste gold.");
        if (id.equals("totem_of_undying")) return pick(player,
                "Little doll stops death? Hulk does that too. Better.");
        if (id.equals("tnt")) return pick(player,
                "Boom block! Hulk likes boom.", "TNT! Throw it at the bad guys!");
        if (id.equals("diamond") || id.equals("emerald") || id.equals("netherite_ingot")) return pick(player,
                "Shiny! Puny one likes shiny things.", "Shiny rock. Hulk could crush it to dust.");
        if (id.contains("flower") || id.equals("poppy") || id.equals("dandelion") || id.contains("tulip")
                || id.equals("cornflower")) return pick(player,
                "Pretty flower. Hulk is careful with flowers.");
        if (item instanceof class_1751 || item instanceof class_1840 || item instanceof class_1843)
            return pick(player, "Book. Banner stuff. Boring.");
        if (id.equals("torch")) return pick(player,
                "Little fire stick. Hulk sees fine in the dark.");
        // Food draws no line while TalveVik is active.
        if (item.method_19263()) return driving ? null
                : pick(player, "Eating again? Puny body always hungry.", "Food! Save some for Hulk.");
        return null;
    }

    static String pick(class_3222 player, String... options) {
        // Picks one option using the roll from the player's method_6051(). Every option list in
        // this class is non-empty, so the index is always valid.
        return options[player.method_6051().method_43048(options.length)];
    }

    /** Checks what Hulk is holding every half second and comments on it. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Adding method_5628 to the tick count spreads players across different ticks instead of
        // all checking on the same one.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)
                || (player.field_6012 + player.method_5628()) % 10 != 0 || !HulkLife.hasPower(player)) return;
        HulkLife.State state = HulkLife.state(player);
        // States in mode 1 or 2, and time in InnerWorld, silence both item lines and rival checks.
        if (state == null || state.mode == 2
                || state.mode == 1 || InnerWorld.active(player)) return;

        class_2487 data = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        class_1799 stack = player.method_6047();
        // An empty hand records an empty id. Putting the same item away and drawing it again
        // therefore counts as a fresh change.
        String id = stack.method_7960() ? "" : ForgeRegistries.ITEMS.getKey(stack.method_7909()).toString();
        // LastHeld is updated on every change, even when no line plays, so holding an item never
        // retries its line.
        if (!id.equals(data.method_10558("LastHeld"))) {
            data.method_10582("LastHeld", id);
            // Five checks must all pass. There is a shared 500-unit gap between item lines and a
            // 12000-unit gap per item id. SpeechReady must be no more than 340 away, Withdrawal
            // must be zero, and a 3-in-5 roll must succeed.
            if (!id.isEmpty() && now >= data.method_10537("HeldReady") && now >= data.method_10537("Held_" + id)
                    && now >= data.method_10537("SpeechReady") - 340
                    && data.method_10550("Withdrawal") == 0 && player.method_6051().method_43048(5) < 3) {
                String line = held(player, stack);
                if (line != null) {
                    // Timers are set only when held returned a line, so items with no line never
                    // use up the cooldowns.
                    data.method_10544("HeldReady", now + 500);
                    data.method_10544("Held_" + id, now + 12000);
                    HulkEgo.voice(player, line);
                }
            }
        }
        // Every two seconds, look for powered rivals nearby
        if ((player.field_6012 + player.method_5628()) % 40 == 0) rivals(player, data, now);
    }

    /** Which powered form a player has. Null means none. */
    static String role(class_1657 player) {
        // The order sets priority: a player who is both a Juggernaut and TalveVik-active counts as
        // the Juggernaut.
        if (Juggernaut.form(player)) return "juggernaut";
        if (TalveVik.active(player)) return "hulk";
        if (Absorb.has(player)) return "absorbing";
        return null;
    }

    /** Finds nearby powered players and has a short back and forth based on what they are. */
    static void rivals(class_3222 player, class_2487 data, long now) {
        // The speaker must be active and not inhibited. The other player only needs a non-null
        // role.
        if (GammaInhibitor.active(player)) return;
        if (!TalveVik.active(player) || data.method_10550("Withdrawal") != 0) return;
        for (class_3222 other : player.method_51469().method_18456()) {
            // Skips self, players failing method_5805, players for whom method_7325 holds, anyone
            // beyond 24 blocks (compared as 24 squared, 576, against method_5858), and anyone
            // failing the method_6057 check.
            if (other == player || !other.method_5805() || other.method_7325()
                    || other.method_5858(player) > 24 * 24 || !player.method_6057(other)) continue;
            String role = role(other);
            if (role == null) continue;
            // Ordering the two UUIDs makes A|B the same key whichever player runs the check, so
            // both sides share one cooldown.
            String pairKey = player.method_5667().compareTo(other.method_5667()) < 0
                    ? player.method_5667() + "|" + other.method_5667()
                    : other.method_5667() + "|" + player.method_5667();
            if (now < PAIRS.getOrDefault(pairKey, 0L)) continue;
            // Reserves the pair for 6000 units before any line is queued, so the other player's
            // check cannot start a second exchange.
            PAIRS.put(pairKey, now + 6000);
            String name = other.method_5477().getString();
            List<class_3222> hear = List.of(player, other);
            switch (role) {
                case "juggernaut" -> {
                    say(hear, now, "Hulk", pick(player,
                            "Red helmet! " + name + " thinks nobody stops him. HULK STOPS HIM!",
                            "Unstoppable? Hulk eats unstoppable for breakfast!"));
                    say(hear, now + 50, "Juggernaut", pick(player,
                            "Nothing stops the Juggernaut, greenie. Not even you.",
                            "Big words for a green bean. Come and try."));
                    say(hear, now + 100, "Hulk", pick(player,
                            "Hulk breaks helmet first. Then Hulk breaks you.",
                            "HULK IS STRONGEST THERE IS! Come here!"));
                }
                case "absorbing" -> {
                    say(hear, now, "Hulk", pick(player,
                            "Rock man! Hulk smashes rocks all day!",
                            "You copy everything. Copy THIS fist!"));
                    say(hear, now + 50, "Absorbing Man", pick(player,
                            "I'll soak up every punch you've got, big guy.",
                            "Go ahead, hit me. I'll turn to steel and laugh."));
                    say(hear, now + 100, "Hulk", pick(player,
                            "Steel bends. Hulk bends steel.",
                            "Hulk hits harder than you can absorb!"));
                }
                default -> {
                    say(hear, now, "Hulk", pick(player,
                            "Another green one? Only ONE Hulk!",
                            "You think you are Hulk? Hulk is Hulk!"));
                    say(hear, now + 50, "Hulk", pick(player,
                            "Puny copy talks big!", "Hulk was here first! Hulk is strongest!"));
                    say(hear, now + 100, "Hulk", pick(player,
                            "Fine! Strongest one wins!", "HULK VERSUS HULK! SMASH!"));
                }
            }
        }
    }

    // The conversation gets spoken at a set time later.

    record Line(long at, List<class_3222> hear, String speaker, String text) {}

    /**
     * Lines waiting for their time. Every access holds this list's lock, because say, server and
     * logout all change it.
     */
    static final List<Line> PENDING = new ArrayList<>();

    /** Earliest time each pair of rivals may talk again, by pair key. */
    static final Map<String, Long> PAIRS = new HashMap<>();

    /**
     * Only queues the line. The server tick handler sends it once the server clock reaches at.
     */
    static void say(List<class_3222> hear, long at, String speaker, String text) {
        synchronized (PENDING) { PENDING.add(new Line(at, hear, speaker, text)); }
    }

    /** Shouts when Hulk pushes against another fighter. */
    static void clash(class_3222 player, class_1309 other) {
        // A non-player opponent cannot receive messages, so only the pusher hears the lines.
        List<class_3222> hear = other instanceof class_3222 rival
                ? List.of(player, rival) : List.of(player);
        long now = HulkLife.clock(player);
        if (TalveVik.active(player) && !GammaInhibitor.active(player))
            say(hear, now, "Hulk", pick(player, "HULK STRONGER!", "RAAAH! Push back!", "You cannot move Hulk!"));
        // The rival's reply is picked with the rival's own roll and lands 8 units after the first
        // shout. The Juggernaut reply is used only when the other is not an active Hulk.
        if (other instanceof class_3222 rival && TalveVik.active(rival)
                && !GammaInhibitor.active(rival))
            say(hear, now + 8, "Hulk", pick(rival, "NO! HULK STRONGER!", "Hulk never gives up!"));
        else if (other instanceof class_1657 jugg
                && Juggernaut.form(jugg))
            say(hear, now + 8, "Juggernaut", pick(player,
                    "I'M THE JUGGERNAUT!", "Nothing stops me!"));
    }

    // Sends queued lines once their time has come

    @SubscribeEvent
    public static void server(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        synchronized (PENDING) {
            if (PENDING.isEmpty()) return;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // With no running server the queue is dropped instead of kept.
            if (server == null) { PENDING.clear(); return; }
            // Due times are compared against this world's time, and any entry not yet due stays
            // for a later tick.
            long now = server.method_30002().method_8510();
            Iterator<Line> it = PENDING.iterator();
            while (it.hasNext()) {
                Line line = it.next();
                if (now < line.at()) continue;
                // The entry is removed before sending, so each line goes out once even if no
                // listener qualifies.
                it.remove();
                // Hulk and Juggernaut lines get their own formatting, and any other speaker, such
                // as Absorbing Man, uses a third.
                class_2561 msg = class_2561.method_43470("[" + line.speaker() + "] " + line.text())
                        .method_27692(line.speaker().equals("Hulk") ? class_124.field_1060
                                : line.speaker().equals("Juggernaut") ? class_124.field_1061
                                : class_124.field_1080);
                // Listeners failing method_5805, or for whom method_14239 holds, are skipped for
                // this line and do not get it later.
                for (class_3222 p : line.hear()) if (p.method_5805() && !p.method_14239())
                    p.method_43496(msg);
            }
        }
    }

    /**
     * Drops every queued line that the leaving player would hear, which also cancels the rest of
     * any exchange for the other listener.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        synchronized (PENDING) {
            PENDING.removeIf(l -> l.hear().contains(e.getEntity()));
        }
    }
}
