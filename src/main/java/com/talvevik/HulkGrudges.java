/*
 * Keeps per-player grudges as compound entries in the Grudges list of HulkEgo.data, at most six,
 * keyed by player UUID or by entity type, so a mob grudge covers that whole type. Damage and death
 * events feed wronged, which creates or strengthens an entry. second, called with the current
 * clock, fades stale entries, announces new ones once and reacts to the most hated visible target
 * nearby. revenge lowers an entry's Need on each qualifying kill and removes the entry when Need
 * runs out, while talk, summary and forgive let conversation read or drop entries.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Grudges against whoever humiliated or killed Banner: Hulk reacts when he sees them again and
 * settles the grudge with a revenge kill.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkGrudges {
  /**
   * Cap on stored grudges; adding one beyond it evicts the entry with the lowest Level.
   */
  static final int MAX = 6;

  /** Lines on seeing a kind of mob that killed Banner. */
  static final String[] SEEN_KILLER = {"THAT %s... it killed Banner. Hulk REMEMBERS.",
      "%s! You killed us once. Never again!", "Hulk sees you, %s. Time to pay.",
      "Look. A %s. Hulk owes it a beating."};

  /** Lines on seeing a kind of mob that humiliated Hulk. */
  static final String[] SEEN_SHAME = {"THAT %s... Hulk remembers.", "You again, %s. Hulk not forget.",
      "%s! Last time you got lucky.", "Hulk remembers what that %s did."};

  /** Lines on seeing a player Hulk holds a grudge against. */
  static final String[] SEEN_PLAYER = {"%s... you killed Banner. Hulk remembers your face.",
      "%s! Hulk has not forgotten.", "There you are, %s. Hulk waited."};

  /** Lines when a grudge is settled. */
  static final String[] REVENGE = {"Revenge. Hulk feels better.", "That one owed Hulk. Debt paid.",
      "HAH! Who is laughing now, %s?", "Now we even, %s.", "Hulk said Hulk remembers. Hulk REMEMBERS."};
  /**
   * Lines for a revenge kill that still leaves Need above zero.
   */
  static final String[] ONE_DOWN = {"One %s down. Hulk not done yet.", "Good. More %s to smash.",
      "That is one. Hulk wants more %s."};

  /**
   * Type 10 asks for compound entries. When the key is absent, a detached empty list comes back,
   * so writers store the list back into root.
   */
  static class_2499 list(class_2487 root) {
    return root.method_10554("Grudges", 10); }

  /**
   * Players are keyed by UUID and other entities by registry id. A type with no id yields an empty
   * key, which wronged refuses.
   */
  static String key(class_1309 who) {
    if (who instanceof class_1657 p) return "player:" + p.method_5667();
    class_2960 id = ForgeRegistries.ENTITY_TYPES.getKey(who.method_5864());
    return id == null ? "" : id.toString(); }

  static String name(class_1309 who) {
    return who instanceof class_1657 p ? p.method_5477().getString() : who.method_5864().method_5897().getString().toLowerCase(Locale.ROOT); }

  /**
   * Linear scan returning the first entry whose Key matches, or null; wronged keeps the list at no
   * more than MAX entries.
   */
  static class_2487 find(class_2487 root, String key) {
    for (class_2520 element : list(root)) {
      class_2487 one = (class_2487) element;
      if (one.method_10558("Key").equals(key)) return one; }
    return null; }

  static class_2487 of(class_3222 who, class_1309 prey) { return find(HulkEgo.data(who), key(prey)); }

  static float level(class_3222 who, class_1309 prey) {
    class_2487 one = of(who, prey); return one == null ? 0F : one.method_10583("Level"); }

  /**
   * Player targets are never hunted while the server's method_3852 check is false; otherwise any
   * positive Level counts.
   */
  static boolean hunted(class_3222 who, class_1309 prey) {
    if (prey instanceof class_1657 && !who.field_13995.method_3852()) return false;
    return level(who, prey) > 0F; }

  /**
   * Patterns without %s, such as the first REVENGE line, pass through unchanged.
   */
  static String said(String pattern, String name) {
    return pattern.contains("%s") ? String.format(pattern, name) : pattern; }

  static void wronged(class_3222 who, class_1309 foe, boolean killed) {
    // Ignores null or self sources, players without power, armor stands, friends and the player's
    // own tamed animals.
    if (foe == null || foe == who || !HulkLife.hasPower(who)) return;
    if (foe instanceof class_1531 || HulkPersonality.friend(who, foe)) return;
    if (foe instanceof class_1321 mine && who.method_5667().equals(mine.method_6139())) return;
    String key = key(foe);
    if (key.isEmpty()) return;
    class_2487 root = HulkEgo.data(who);
    class_2499 list = list(root);
    class_2487 one = find(root, key);
    long now = HulkLife.clock(who);
    boolean fresh = one == null;
    if (fresh) {
      // A full list drops its weakest grudge.
      if (list.size() >= MAX) {
        // Strict < keeps the earliest index on ties, so levels 70, 60, 60 evict index 1.
        int weakest = 0;
        for (int i = 1; i < list.size(); i++)
          if (list.method_10602(i).method_10583("Level") < list.method_10602(weakest).method_10583("Level")) weakest = i;
        list.method_10536(weakest);
      }
      one = new class_2487();
      one.method_10582("Key", key);
      list.add(one);
    }
    one.method_10582("Name", name(foe));
    one.method_10556("Player", foe instanceof class_1657);
    one.method_25927("Id", foe.method_5667());
    one.method_10544("Seen", now);
    // A kill pins Level at 100 and asks for at least one revenge kill against a player, or two
    // against a mob type.
    if (killed) {
      one.method_10556("Killed", true);
      one.method_10548("Level", 100F);
      one.method_10569("Need", Math.max(one.method_10550("Need"), foe instanceof class_1657 ? 1 : 2));
      one.method_10556("Fresh", true);
    } else {
      // A repeat humiliation within 600 ticks of the last one stops here: Name, Id and Seen were
      // already refreshed, but Level, Need and anger are not.
      if (!fresh && now < one.method_10537("Shamed")) return;
      one.method_10544("Shamed", now + 600L);
      // Level rises to at least 70: a new entry goes from 0 to 70, and one at 95 is capped at 100.
      one.method_10548("Level", Math.min(100F, Math.max(one.method_10583("Level"), 60F) + 10F));
      one.method_10569("Need", Math.max(1, one.method_10550("Need")));
      // An existing kill grudge is not re-announced for a mere humiliation.
      if (fresh || !one.method_10577("Killed")) one.method_10556("Fresh", true);
    }
    root.method_10566("Grudges", list);
    // A kill adds 25 anger, a humiliation 10.
    HulkEgo.change(root, "Anger", killed ? 25F : 10F);
    if (killed) HulkJournal.grudge(who, name(foe), foe instanceof class_1657);
  }

  static void second(class_3222 who, HulkLife.State life, class_2487 root, long now) {
    class_2499 list = list(root);
    if (list.isEmpty()) return;
    // Grudges not refreshed for a while slowly fade.
    if (now % 1200L == 0L) {
      // Walking backwards keeps removals from skipping the next entry.
      for (int i = list.size() - 1; i >= 0; i--) {
        class_2487 one = list.method_10602(i);
        // Only entries unseen for 2400 ticks or more lose 1 Level per pass; one at Level 1 drops
        // to 0 and is removed.
        if (now - one.method_10537("Seen") < 2400L) continue;
        float level = one.method_10583("Level") - 1F;
        if (level <= 0F) list.method_10536(i);
        else one.method_10548("Level", level);
        
      }
      root.method_10566("Grudges", list);
    }
    // Fading still runs for dead players and in mode 1, but announcements and sighting reactions
    // do not, nor while Withdrawal is nonzero.
    if (!who.method_5805() || life.mode == 1) return;
    if (root.method_10550("Withdrawal") != 0) return;
    // A new grudge is announced once.
    for (class_2520 element : list) {
      class_2487 one = (class_2487) element;
      if (!one.method_10577("Fresh")) continue;
      // When speech is on cooldown the call ends with Fresh kept, so the announcement waits; each
      // call announces at most one entry.
      if (now < root.method_10537("SpeechReady")) return;
      one.method_10551("Fresh");
      // Voice blocks sighting lines for this entry for the next 200 ticks.
      one.method_10544("Voice", now + 200L);
      String name = one.method_10558("Name");
      HulkEgo.say(who, one.method_10577("Killed")
          ? (one.method_10577("Player") ? name + " killed Banner. Hulk will remember " + name + ". FOREVER."
              : "A " + name + " killed Banner. Hulk hates every " + name + " now.")
          : "Hulk will remember that, " + name + ".");
      return;
    }
    // Reacts to the most hated visible target nearby.
    class_1309 sighted = null;
    class_2487 worst = null;
    // Searches a box grown by 24 around the player for living, non-spectator entities that
    // BerserkBrain sees, keeping the one whose entry has the highest Level; ties keep the first
    // found.
    for (class_1309 near : who.method_37908().method_8390(class_1309.class,
        who.method_5829().method_1014(24D),
        one -> one != who && one.method_5805() && !one.method_7325() && BerserkBrain.visible(who, one))) {
      class_2487 one = find(root, key(near));
      if (one != null && (worst == null || one.method_10583("Level") > worst.method_10583("Level"))) {
        worst = one; sighted = near; }
    }
    if (sighted == null) return;
    // A target unseen for more than 200 ticks adds 8 anger, a continued sighting adds 1.5, and
    // GuardUntil is pushed 60 ticks ahead either way.
    boolean newly = now - worst.method_10537("Seen") > 200L;
    worst.method_10544("Seen", now);
    HulkEgo.change(root, "Anger", newly ? 8F : 1.5F);
    root.method_10544("GuardUntil", now + 60L);
    if (now < worst.method_10537("Voice") || now < root.method_10537("SpeechReady")) return;
    // The entry then waits 1200 ticks before another sighting line.
    worst.method_10544("Voice", now + 1200L);
    String name = worst.method_10577("Player") ? HulkBond.label(worst.method_10558("Name")) : worst.method_10558("Name");
    // Player entries take precedence, then mob kill grudges, then humiliations.
    String[] words = worst.method_10577("Player") ? SEEN_PLAYER : worst.method_10577("Killed") ? SEEN_KILLER : SEEN_SHAME;
    String line = said(words[who.method_6051().method_43048(words.length)], name);
    // A shout goes out only when active and the target is a server player. Otherwise Hulk speaks,
    // with a plea to be let out when not active.
    if (TalveVik.active(who) && sighted instanceof class_3222)
      HulkBond.shout(who, line);
    else
      HulkEgo.say(who, TalveVik.active(who) ? line : "Let Hulk out. " + line);
    if (TalveVik.active(who) && life.mode == 0) HulkGestures.play(who, HulkGestures.POINT, 1F, 30); 
  }

  /**
   * Padding with spaces makes matches whole words, and the s and es forms catch plurals: a grudge
   * Name that normalizes to zombie matches "i hate zombies". The first matching entry replies and
   * true is returned; with no match the result is false.
   */
  static boolean talk(class_3222 who, String message) {
    class_2499 list = list(HulkEgo.data(who));
    if (list.isEmpty()) return false;
    String text = " " + HulkConversation.normalize(message) + " ";
    for (class_2520 element : list) {
      class_2487 one = (class_2487) element;
      String name = HulkConversation.normalize(one.method_10558("Name"));
      if (name.isEmpty() || (!text.contains(" " + name + " ") && !text.contains(" " + name + "s ") && !text.contains(" " + name + "es ")))
        continue;
      String mob = one.method_10558("Name");
      HulkConversation.reply(who, "", one.method_10577("Player")
          ? mob + "? " + mob + " hurt Banner. Hulk does not forgive " + mob + "."
          : one.method_10577("Killed")
              ? "A " + mob + " killed Banner. Hulk smashes every " + mob + " he sees."
              : "The " + mob + " made Hulk look weak. Hulk remembers.",
          one.method_10577("Killed") ? "Do not talk about " + mob + ". Hulk gets ANGRY."
              : "Hulk does not like " + mob + ". Not after last time.");
      return true;
    }
    return false;
  }
  /**
   * Names in list order, joined by commas and marked when they killed Banner; an empty list gives
   * an empty string.
   */
  static String summary(class_2487 root) {
    List<String> marks = new ArrayList<String>();
    for (class_2520 element : list(root)) {
      class_2487 one = (class_2487) element;
      marks.add(one.method_10558("Name") + (one.method_10577("Killed") ? " (killed Banner)" : "")); }
    return String.join(", ", marks);
  }
  static String forgive(class_2487 root) {
    class_2499 list = list(root);
    if (list.isEmpty()) return "";
    // In a good mood the whole list is dropped and "all" is returned.
    if (HulkMood.good(root)) { root.method_10551("Grudges"); return "all"; }
    // Only grudges for killing Banner survive; the name of the first one is returned.
    String lastName = "";
    // Walking backwards, the last assignment comes from the lowest surviving index. With no kill
    // entries, every entry is removed and an empty string is returned.
    for (int i = list.size() - 1; i >= 0; i--) {
      class_2487 one = list.method_10602(i);
      if (one.method_10577("Killed")) lastName = one.method_10558("Name");
      else list.method_10536(i);
    }
    root.method_10566("Grudges", list);
    return lastName; }

  /**
   * LOWEST priority sees the final amount after other handlers have run.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST) public static void hurt(LivingDamageEvent event) {
    if (event.isCanceled() || event.getAmount() <= 0F
        || !(event.getEntity() instanceof class_3222 who) || !HulkLife.hasPower(who)) return;
    if (!(event.getSource().method_5529() instanceof class_1309 foe) || foe == who) return;
    float max = who.method_6063();
    float before = who.method_6032();
    float after = before - event.getAmount();
    // Lethal hits are left to died. With max health 100, a hit of 40 counts, as does dropping from
    // 35 to 20; dropping from 25 to 10 does not, because before must exceed 30.
    if (after <= 0F) return;
    // A heavy hit or one that leaves Hulk badly hurt is a humiliation.
    if (event.getAmount() >= max * 0.4F || before > max * 0.3F && after <= max * 0.25F)
      wronged(who, foe, false);
  }

  /**
   * Records the killer as a kill grudge, with wronged setting Need and Level.
   */
  @SubscribeEvent(priority = EventPriority.LOW) public static void died(LivingDeathEvent event) {
    if (!(event.getEntity() instanceof class_3222 who) || !HulkLife.hasPower(who)) return;
    if (!(event.getSource().method_5529() instanceof class_1309 foe) || foe == who) return;
    wronged(who, foe, true);
  }

  /**
   * Fires when a powered player kills anything; only the first entry whose Key matches the victim
   * is handled.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST) public static void revenge(LivingDeathEvent event) {
    if (event.isCanceled() || !(event.getSource().method_5529() instanceof class_3222 who)) return;
    if (!HulkLife.hasPower(who) || event.getEntity() == who) return;
    class_2487 root = HulkEgo.data(who);
    class_2499 list = list(root);
    if (list.isEmpty()) return;
    class_1309 prey = event.getEntity();
    String key = key(prey);
    for (int i = 0; i < list.size(); i++) {
      class_2487 one = list.method_10602(i);
      if (!one.method_10558("Key").equals(key)) continue;
      HulkLife.clock(who);
      String name = one.method_10558("Name");
      // Killing the very entity that wronged Banner settles the grudge at once.
      boolean killed = one.method_25928("Id") && one.method_25926("Id").equals(prey.method_5667());
      // Otherwise each kill of the type spends one Need: a mob kill grudge with Need 2 drops Level
      // from 100 to 75 and keeps the entry, and the next kill removes it.
      int left = killed ? 0 : one.method_10550("Need") - 1;
      if (left > 0) {
        one.method_10569("Need", left);
        // Partial revenge never lowers Level below 30.
        one.method_10548("Level", Math.max(30F, one.method_10583("Level") - 25F));
        HulkEgo.change(root, "Anger", -8F);
        root.method_10566("Grudges", list);
        HulkEgo.say(who, said(ONE_DOWN[who.method_6051().method_43048(ONE_DOWN.length)], name));
        return;
      }
      // Settling removes the entry, cuts anger by 30 and adds 2 trust before the line, gesture,
      // milestone, journal and lair notes.
      list.method_10536(i);
      root.method_10566("Grudges", list);
      HulkEgo.change(root, "Anger", -30F);
      HulkEgo.change(root, "Trust", 2F);
      // The YOU! prefix appears only when the exact entity that wronged Banner died.
      HulkEgo.say(who, (killed ? "YOU! The one that " + (one.method_10577("Killed") ? "killed" : "hurt") + " Banner! " : "")
          + said(REVENGE[who.method_6051().method_43048(REVENGE.length)], name));
      if (TalveVik.active(who)) HulkGestures.play(who, HulkGestures.CHEST, 1F, 40);
      HulkMilestones.add(who, "Hulk got revenge on " + (one.method_10577("Player") ? name : "the " + name) + " that "
          + (one.method_10577("Killed") ? "killed" : "humiliated") + " Banner.");
      root.method_10582("Memory", "Hulk got revenge for Banner.");
      HulkJournal.revenge(who, name);
      HulkLair.revenge(who, prey, name);
      return;
    }
  }

  private HulkGrudges() {}
}
