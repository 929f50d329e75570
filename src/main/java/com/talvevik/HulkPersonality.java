/*
 * Gives a powered player's Hulk a voice and a memory, kept in the data compound from HulkEgo.data
 * and timed against HulkLife.clock. Stored keys include friends, up to twelve remembered enemies
 * with a capped threat score, up to six visited places, the last eight spoken lines and many
 * cooldown stamps. Outside code calls second with the current HulkLife.State, and it picks among
 * repair reward, victory, danger, crisis warning, place greeting, context comment and category
 * chatter through speak. Event handlers fill this memory from damage and explosions. The attack
 * and hurt handlers cancel hits the player lands on targets that protectedTarget spares.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.level.ExplosionEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.class_3988;

/** Hulk's spoken lines, remembered friends, enemies and places, and protection of spared targets. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkPersonality {
  /**
   * Both caps bound stored lists: remember evicts the first entry once Enemies holds MAX_MEMORIES,
   * while addFriend refuses new friends past MAX_FRIENDS instead of evicting.
   */
  static final int MAX_MEMORIES = 12, MAX_FRIENDS = 8;

  /**
   * Keys are the category strings passed to speak; a category missing here makes speak return
   * false without saying anything.
   */
  static final Map<String, String[]> LINES = Map.ofEntries(
      Map.entry("banner", new String[]{"Let Hulk out.", "Hulk wanna smash.", "Little hands again. Hulk misses big hands.", "Hulk still here. Even when quiet.", "Puny one thinking too much.", "Hulk waiting. Not gone.", "Something needs smashing?", "Hulk could lift that.", "Hulk hears world outside.", "Small body. Big Hulk inside.", "Hulk not asleep. Just listening.", "When trouble comes, call Hulk.", "Hulk wants room to stretch.", "You feel that? Hulk still inside.", "Hulk wanna run. Really run.", "Let Hulk handle the heavy stuff.", "Puny one hungry? Hulk always hungry.", "Hulk waiting for our turn.", "Small steps. Hulk likes big leaps.", "Hulk could smash. But Hulk waiting."}),
      Map.entry("angry", new String[]{"Hulk angry.", "Too much noise inside!", "Hulk wants OUT!", "Hulk trying not to smash everything.", "Hrrr. Give Hulk room.", "Hulk can feel fists getting tight.", "Nobody tells Hulk he nothing.", "Hulk needs space. NOW.", "Hulk angry... but Hulk hears you.", "Don't push Hulk again."}),
      Map.entry("calm", new String[]{"Quiet good. Hulk likes quiet.", "Hulk can be gentle too.", "Not everything needs smashing.", "Hulk watching. You breathe.", "Big hands. Careful hands.", "Hulk strong enough to wait.", "Wind feels good.", "Hulk listening to world.", "No fighting right now. Good.", "Hulk not just anger.", "Small things do not need smashing.", "Big world. Room for Hulk too.", "Hulk taking a breath.", "Hands open. No fists right now.", "Hulk likes being outside.", "Nobody chasing. Good day."}),
      Map.entry("friend", new String[]{"Puny one and Hulk. Together.", "Hulk trusts you. Don't make Hulk sorry.", "You not alone. Hulk here.", "We survived worse than this.", "Hulk remembers when you stayed.", "You listen. Hulk likes that.", "Little friend safe with Hulk.", "Hulk shares strength. You share quiet.", "We do better together.", "You stayed when Hulk angry. Hulk remembers.", "Hulk not easy. You still here.", "Not master and weapon. Friends.", "You give Hulk chance. Hulk gives you chance.", "We share this. Both of us.", "Hulk listens when you mean it.", "Hulk got your back."}),
      Map.entry("tired", new String[]{"Hulk needs rest. Not another fight.", "Even Hulk gets tired inside.", "Let Hulk breathe a little.", "Hulk not a machine.", "Hulk wants quiet after this.", "Strong does not mean never tired.", "Hulk been called enough. Need a break.", "Save strength for real danger."}),
      Map.entry("fight", new String[]{"HULK SMASH!", "You hurt us. Bad idea.", "Hulk sees you!", "No more running!", "Hulk hits harder!", "You picked wrong big guy!", "Hulk not scared of you!", "Too close! Back OFF!", "Hulk still got fight!", "Can hit Hulk. Cannot keep Hulk down!", "Hulk sees opening!", "Stay DOWN!", "Hulk not finished!", "Get away from Hulk!", "Hulk break your fight!", "Hulk standing. You falling."}),
      Map.entry("resist", new String[]{"Hulk feels you pulling!", "Hulk... trying to listen!", "Stop fighting Hulk inside!", "Two voices. Too loud!", "Hulk hears little friend...", "Hold on. Hulk trying!", "Hulk angry! Not deaf!", "Hulk... breathe...", "Your voice still there. Hulk hears it.", "Hulk hands. Your hands. Too much!", "Hulk not want to hurt friend...", "Stay with Hulk!", "Hulk trying to loosen fists."}),
      Map.entry("victory", new String[]{"Fight over. We still here.", "Hulk did it. We did it.", "No more hitting. Breathe now.", "That was hard. Hulk stayed standing.", "Hulk kept you safe.", "Quiet now. Let fists rest."}),
      Map.entry("night", new String[]{"Dark not scare Hulk.", "Hulk sees in dark. Stay close.", "Night quiet. Hulk listening.", "Something moving out there. Keep eyes open."}),
      Map.entry("rain", new String[]{"Rain feels good on hot skin.", "Sky angry too?", "Thunder loud. Hulk louder.", "Rain washes dust away."}),
      Map.entry("danger", new String[]{"Let Hulk out. Hulk protect.", "You hurting. Let Hulk help.", "Little body can't take much more.", "Hulk here! Call Hulk!"}),
      Map.entry("promise", new String[]{"Hulk remembers promise. Careful hands.", "Friends not enemies. Hulk trying.", "Hulk promised. Hulk holds back.", "Hard to be gentle when angry. Hulk trying."}));

  /**
   * Callers cast every entry to class_2487, so each list read this way must hold compound entries;
   * after changing a list, callers write it back under the same key.
   */
  static class_2499 list(class_2487 root, String key) { return root.method_10554(key, 10); }

  /**
   * && binds tighter than ||, so this is true only when berserk with HostilesOnly off and either
   * rage is at least 99.9, or rage and stored Anger are both at least 85. Example: rage 90 with
   * Anger 80 gives false; with Anger 86 it gives true.
   */
  static boolean crisis(class_3222 player) {
    class_2487 root = HulkEgo.data(player);
    return HulkLife.berserk(player) && !root.method_10577("HostilesOnly")
        && (HulkLife.rage(player) >= 99.9f || HulkLife.rage(player) >= 85f && root.method_10583("Anger") >= 85f);
  }

  /**
   * A class_1321 whose method_6139 equals the player's method_5667 counts as a friend without any
   * Friends entry; otherwise the Friends list is scanned linearly, skipping entries without an Id.
   */
  static boolean friend(class_3222 player, class_1309 entity) {
    if (entity instanceof class_1321 pet && player.method_5667().equals(pet.method_6139())) return true;
    for (class_2520 tag : list(HulkEgo.data(player), "Friends")) {
      class_2487 friend = (class_2487) tag;
      if (friend.method_25928("Id") && friend.method_25926("Id").equals(entity.method_5667())) return true;
    }
    return false;
  }

  /**
   * Outside autonomous mode nothing is spared.
   */
  static boolean protectedTarget(class_3222 player, class_1309 entity) {
    if (!HulkLife.autonomous(player)) return false;
    class_2487 root = HulkEgo.data(player);
    // An active spare (matching SpareNow and clock before SpareUntil) is checked before crisis, so
    // it holds even in a crisis.
    if (root.method_25928("SpareNow") && root.method_25926("SpareNow").equals(entity.method_5667())
        && HulkLife.clock(player) < root.method_10537("SpareUntil")) return true;
    // A crisis removes protection from friends, owned pets and villagers, leaving only the active
    // spare above.
    if (crisis(player)) return false;
    return root.method_25928("SpareNow") && root.method_25926("SpareNow").equals(entity.method_5667())
        && HulkLife.clock(player) < root.method_10537("SpareUntil")
        || friend(player, entity) || root.method_10577("ProtectVillagers") && entity instanceof class_3988;
  }

  /**
   * Returns true for an existing friend, including an owned pet, which is not added to the list;
   * returns false once eight entries exist; otherwise stores the entity's Id and display name.
   */
  static boolean addFriend(class_3222 player, class_1309 entity) {
    class_2487 root = HulkEgo.data(player);
    class_2499 friends = list(root, "Friends");
    if (friend(player, entity)) return true;
    if (friends.size() >= MAX_FRIENDS) return false;
    class_2487 tag = new class_2487();
    tag.method_25927("Id", entity.method_5667());
    tag.method_10582("Name", entity.method_5477().getString());
    friends.add(tag);
    root.method_10566("Friends", friends);
    return true;
  }

  /**
   * The player's own damage and attackers that fail method_5805 leave no memory.
   */
  static void remember(class_3222 player, class_1309 attacker, float amount) {
    if (attacker == player || !attacker.method_5805()) return;
    class_2487 root = HulkEgo.data(player);
    class_2499 enemies = list(root, "Enemies");
    class_2487 enemy = null;
    for (class_2520 tag : enemies) {
      class_2487 memory = (class_2487) tag;
      if (memory.method_25928("Id") && memory.method_25926("Id").equals(attacker.method_5667())) { enemy = memory; break; }
    }
    if (enemy == null) {
      // Existing enemies are updated in place, not moved, so index 0 is the enemy first recorded
      // among those kept, not the one seen longest ago.
      if (enemies.size() >= MAX_MEMORIES) enemies.method_10536(0);
      enemy = new class_2487();
      enemy.method_25927("Id", attacker.method_5667());
      enemies.add(enemy);
    }
    enemy.method_10582("Name", attacker.method_5477().getString());
    // Threat accumulates across hits and is capped at 100: 90 plus a 15-point hit stores 100. Name
    // and Seen are refreshed on every hit.
    enemy.method_10548("Threat", Math.min(100f, enemy.method_10583("Threat") + amount));
    enemy.method_10544("Seen", HulkLife.clock(player));
    root.method_10566("Enemies", enemies);
  }

  /**
   * Unknown entities have zero threat, which leaves priority's divisor at 1.
   */
  static float rememberedThreat(class_3222 player, class_1309 entity) {
    for (class_2520 tag : list(HulkEgo.data(player), "Enemies")) {
      class_2487 enemy = (class_2487) tag;
      if (enemy.method_25928("Id") && enemy.method_25926("Id").equals(entity.method_5667())) return enemy.method_10583("Threat");
    }
    return 0f;
  }

  /**
   * Starts from method_5858 to the candidate and scales it down: by 0.35 for the player's
   * method_6065 entity, by a further 0.30 for a recent ally attacker, then divides by 1 +
   * threat/80. Example: base 100, both matches, threat 80 gives 100 × 0.35 × 0.30 / 2 = 5.25.
   */
  static double priority(class_3222 player, class_1309 candidate) {
    class_2487 root = HulkEgo.data(player);
    double importance = candidate == player.method_6065() ? 0.35 : 1.0;
    if (root.method_25928("AllyAttacker") && root.method_25926("AllyAttacker").equals(candidate.method_5667())
        && HulkLife.clock(player) < root.method_10537("AllyThreatUntil")) importance *= 0.30;
    return player.method_5858(candidate) * importance / (1f + rememberedThreat(player, candidate) / 80f);
  }

  /**
   * Withdrawal or a SpeechReady not yet reached blocks every line; urgent only lets a line skip
   * the AmbientReady wait.
   */
  static boolean speak(class_3222 player, String category, boolean urgent) {
    class_2487 root = HulkEgo.data(player); long time = HulkLife.clock(player);
    if (root.method_10550("Withdrawal") > 0 || time < root.method_10537("SpeechReady")
        || !urgent && time < root.method_10537("AmbientReady")) return false;
    String[] order = LINES.get(category); if (order == null) return false;
    // One shared history covers every category, so a line said as "fight" is also excluded when
    // the same text appears elsewhere.
    class_2499 recent = root.method_10554("RecentSpeech", 8);
    // Avoid repeating any of the last eight lines unless every line was used recently.
    List<String> choices = new ArrayList<>(Arrays.asList(order));
    choices.removeIf(line -> {
      for (class_2520 old : recent) if (old.method_10714().equals(line)) return true;
      return false;
    });
    if (choices.isEmpty()) choices.addAll(Arrays.asList(order));
    // Picks uniformly among the lines left after filtering, or among all lines of the category
    // when every one was used recently.
    String chosen = choices.get(player.method_6051().method_43048(choices.size()));
    recent.add(class_2519.method_23256(chosen));
    while (recent.size() > 8) recent.method_10536(0);
    root.method_10566("RecentSpeech", recent); HulkEgo.say(player, chosen);
    // Urgent lines also push AmbientReady forward, so a victory or danger line delays ambient
    // chatter. A berserk Hulk's next ambient time adds 400 plus method_43048(401); otherwise 1800
    // plus method_43048(1801).
    root.method_10544("AmbientReady", time + (HulkLife.berserk(player)
        ? 400 + player.method_6051().method_43048(401) : 1800 + player.method_6051().method_43048(1801)));
    return true;
  }

  /**
   * Only enemies with threat of at least 20 are greeted, and RecognizeReady then holds the next
   * greeting back for 2400.
   */
  static void recognize(class_3222 player, class_1309 entity) {
    class_2487 root = HulkEgo.data(player); long time = HulkLife.clock(player);
    if (rememberedThreat(player, entity) < 20f || time < root.method_10537("RecognizeReady")
        || time < root.method_10537("SpeechReady")) return;
    HulkEgo.say(player, "Hulk remembers you, " + HulkBond.call(player, entity) + ". You hurt us before.");
    root.method_10544("RecognizeReady", time + 2400L);
  }

  /**
   * Dead players, players for whom method_7325 is true, mode 1 and withdrawal skip every step
   * below.
   */
  static void second(class_3222 player, HulkLife.State state, boolean moving) {
    class_2487 root = HulkEgo.data(player); long time = HulkLife.clock(player);
    if (!player.method_5805() || player.method_7325() || state.mode == 1 || root.method_10550("Withdrawal") > 0) return;
    // RepairQuiet counts qualifying calls (still, not fighting, mode 0 or 3) and is not reset here
    // when a call fails to qualify.
    if (root.method_10577("RepairActions") && !moving && !fightingNow(player, state)
        && (state.mode == 0 || state.mode == 3)) {
      int quiet = root.method_10550("RepairQuiet") + 1; root.method_10569("RepairQuiet", quiet);
      // At 120 the Trust and Memory reward applies even when SpeechReady blocks the spoken line.
      if (quiet >= 120) { root.method_10556("RepairActions", false); HulkEgo.change(root, "Trust", 2f);
        root.method_10582("Memory", "Puny one said sorry, then gave Hulk real peace."); if (time >= root.method_10537("SpeechReady")) HulkEgo.say(player, "You said sorry. Then gave Hulk quiet. Hulk believes you a little more."); }
    }
    // The first call only schedules the first ambient line, 600 plus method_43048(601) ahead.
    if (!root.method_10577("SpeechStarted")) { root.method_10556("SpeechStarted", true);
      root.method_10544("AmbientReady", time + 600L + player.method_6051().method_43048(601)); }
    // This is the same 120-tick window that fightingNow uses.
    boolean freshCombat = time - state.lastCombat < 120L;
    // FightRage keeps the highest rage seen during the fight, not the rage at its end.
    if (freshCombat) { root.method_10556("HadFight", true); root.method_10548("FightRage", Math.max(root.method_10583("FightRage"), state.rage)); }
    // Between 120 and 180 ticks after combat neither branch runs, so HadFight survives a brief
    // lull. HadFight and FightRage reset whether or not the victory line was spoken, so a blocked
    // victory line is lost.
    if (!freshCombat && root.method_10577("HadFight") && time - state.lastCombat > 180L && (state.mode == 0 || state.mode == 3)) {
      if (root.method_10583("FightRage") >= 30f && speak(player, "victory", true)) { HulkEgo.change(root, "Trust", 1f); root.method_10582("Memory", "We survived a hard fight together."); }
      root.method_10556("HadFight", false); root.method_10548("FightRage", 0f);
    }
    // Needs standing still, health at most 35% of max, a DangerUntil window set by damage, and
    // HelpReady passed. The early return skips the rest of this call even when speak fails.
    if (!moving && player.method_6032() <= player.method_6063() * 0.35f && time < root.method_10537("DangerUntil") && time >= root.method_10537("HelpReady"))
      { if (speak(player, "danger", true)) root.method_10544("HelpReady", time + 1200L); return; }
    boolean critical = crisis(player);
    // CrisisWarned makes the warning fire once per crisis; if SpeechReady blocks it, the next call
    // retries, and ending the crisis clears the flag.
    if (critical && !root.method_10577("CrisisWarned") && time >= root.method_10537("SpeechReady"))
      { HulkEgo.say(player, "TOO ANGRY! EVERYONE GET AWAY FROM HULK!"); root.method_10556("CrisisWarned", true); }
    else if (!critical) root.method_10556("CrisisWarned", false);
    // Remember up to six places (within 32 blocks) and greet them again after a long absence.
    if (moving && !freshCombat && (state.mode == 0 || state.mode == 3) && time >= root.method_10537("PlaceCheck")) {
      // Places are checked at most every 200 ticks. Positions are stored as method_10063 longs and
      // unpacked with class_2338.method_10092 for the distance test.
      root.method_10544("PlaceCheck", time + 200L); String dimension = player.method_37908().method_27983().method_29177().toString(); class_2499 places = list(root, "Places"); boolean known = false;
      for (class_2520 tag : places) { class_2487 place = (class_2487) tag; if (dimension.equals(place.method_10558("Dimension")) && class_2338.method_10092(place.method_10537("Pos")).method_10262(player.method_24515()) < 1024) { known = true;
          // Visit is refreshed on every match, so the greeting needs more than 12000 ticks away
          // from the spot, and PlaceVoice spaces greetings at least 6000 apart.
          if (time - place.method_10537("Visit") > 12000L && time >= root.method_10537("SpeechReady") && time >= root.method_10537("PlaceVoice")) { HulkEgo.say(player, "Hulk remembers this place. We been here together."); root.method_10544("PlaceVoice", time + 6000L); }
          place.method_10544("Visit", time); break; } }
      // New places are stored at most once per 6000 ticks, evicting the first stored entry at six.
      if (!known && time >= root.method_10537("PlaceStore")) { if (places.size() >= 6) places.method_10536(0); class_2487 place = new class_2487(); place.method_10582("Dimension", dimension); place.method_10544("Pos", player.method_24515().method_10063()); place.method_10544("Visit", time); places.add(place); root.method_10566("Places", places); root.method_10544("PlaceStore", time + 6000L); }
    }
    // Roaming with an activity, QuietUntil or a pending AmbientReady suppresses all remaining
    // chatter.
    if (time < root.method_10537("AmbientReady") || time < root.method_10537("QuietUntil") || state.roam != null && state.roam.activity != null) return;
    // With a 0.65 chance outside fights and mode 2, a context comment is tried first; a null
    // comment falls through to category speech.
    if (!freshCombat && state.mode != 2 && root.method_10550("Withdrawal") == 0 && time >= root.method_10537("SpeechReady") && player.method_6051().method_43057() < .65f) {
      String comment = HulkContext.comment(player, moving);
      // Mode 2 chooses resist or fight; otherwise the first match wins. The order is Fatigue at
      // least 65, Anger at least 60, fresh combat, standing still, rain, night, Trust at least 65
      // with a coin flip, then calm. Example: moving with Fatigue 40 and Anger 70 gives "angry".
      if (comment != null) { HulkEgo.say(player, comment); root.method_10544("AmbientReady", time + 1800L + player.method_6051().method_43048(1801)); return; }
    }
    speak(player, state.mode == 2 ? (state.resisting ? "resist" : "fight")
        : root.method_10583("Fatigue") >= 65f ? "tired"
        : root.method_10583("Anger") >= 60f ? "angry" : freshCombat ? "fight" : !moving ? "banner"
        : player.method_37908().method_8520(player.method_24515()) ? "rain" : player.method_37908().method_23886() ? "night"
        : root.method_10583("Trust") >= 65f && player.method_6051().method_43056() ? "friend" : "calm", false);
  }

  static boolean fightingNow(class_3222 player, HulkLife.State state) {
    return HulkLife.clock(player) - state.lastCombat < 120L;
  }

  /**
   * Only kind intents during mode 2 count, and ReassureReady is set before the trust test, so a
   * low-trust attempt still uses the 600-tick cooldown.
   */
  static void reassurance(class_3222 player, HulkLife.State state, HulkConversation.Intent intent) {
    if (state.mode != 2 || !HulkConversation.kind(intent)) return;
    class_2487 root = HulkEgo.data(player); long time = HulkLife.clock(player);
    if (time < root.method_10537("ReassureReady")) return;
    root.method_10544("ReassureReady", time + 600L);
    if (root.method_10583("Trust") >= 45) {
      float trusted = root.method_10583("Trust");
      // Trust 70 with control 0.50 gives 0.50 + 0.08 + 0.02 = 0.60; trust from 45 to 50 adds just
      // 0.08, and the result never exceeds 0.90.
      state.control = Math.min(.90f, state.control + .08f + Math.max(0, trusted - 50) * .001f);
    }
  }

  /**
   * Lowest priority lets this handler see the amount after other handlers have changed it; zero or
   * negative damage is ignored.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void damage(LivingDamageEvent event) {
    if (event.getAmount() <= 0) return;
    if (event.getEntity() instanceof class_3222 player && HulkLife.hasPower(player)) {
      class_2487 root = HulkEgo.data(player); long time = HulkLife.clock(player); HulkLife.State state = HulkLife.obtain(player);
      // Any damage restarts combat timing and opens a 200-tick danger window and an 80-tick guard
      // window.
      state.lastCombat = time; root.method_10544("DangerUntil", time + 200L); root.method_10544("GuardUntil", time + 80L);
      // A hit that leaves health below 35% of max adds 25 threat. Example: max 20, health 10,
      // amount 4 leaves 6, below 7, so threat rises by 29. Friends are never remembered as
      // enemies.
      if (event.getSource().method_5529() instanceof class_1309 attacker && !friend(player, attacker)) remember(player, attacker, event.getAmount() + (player.method_6032() - event.getAmount() < player.method_6063() * .35f ? 25 : 0));
    }
    // Nearby Hulks who see a friend being attacked get angry and remember the attacker.
    if (event.getSource().method_5529() instanceof class_1309 attacker) for (class_3222 ally : HulkLife.hulksNear(event.getEntity(), 24)) if (ally != attacker && friend(ally, event.getEntity()) && ally.method_6057(event.getEntity()) && BerserkBrain.visible(ally, attacker)) { class_2487 root = HulkEgo.data(ally); HulkEgo.change(root, "Anger", 3f); root.method_25927("AllyAttacker", attacker.method_5667()); root.method_10544("AllyThreatUntil", HulkLife.clock(ally) + 200L); remember(ally, attacker, 8f); if (HulkLife.clock(ally) >= root.method_10537("SpeechReady")) HulkEgo.say(ally, "Leave Hulk's friend alone!"); }
  }

  /**
   * Highest priority cancels a spared target's hit before other handlers run.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void protect(LivingAttackEvent event) {
    if (event.getSource().method_5529() instanceof class_3222 player && protectedTarget(player, event.getEntity())) event.setCanceled(true);
  }

  /**
   * Repeats the check at the hurt stage so damage that reaches this event without an attack event
   * is also cancelled.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void protectHurt(LivingHurtEvent event) {
    if (event.getSource().method_5529() instanceof class_3222 player && protectedTarget(player, event.getEntity())) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void explosion(ExplosionEvent.Detonate event) {
    class_243 point = event.getExplosion().getPosition();
    // Each player with power whose box meets the blast point grown by 24 gets a 100-tick guard
    // window, and a line if SpeechReady has passed.
    for (class_3222 player : event.getLevel().method_8390(class_3222.class, new class_238(point, point).method_1014(24), HulkLife::hasPower)) {
      class_2487 root = HulkEgo.data(player); root.method_10544("GuardUntil", HulkLife.clock(player) + 100L);
      if (HulkLife.clock(player) >= root.method_10537("SpeechReady")) HulkEgo.say(player, "Big blast! Hulk still standing. Eyes open!");
    }
  }
}
