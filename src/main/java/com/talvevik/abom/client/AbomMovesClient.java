/*
 * Handles the client side of the move system, keeping all of its state in static tables keyed by
 * entity id. The static initializer installs callbacks on AbomNet and AbomMoves, which fill
 * EQUIPPED, READY, VIS and ATTACKS from server messages and answer busy and flag queries. Key
 * input and a per-tick repeat both go through request, which predicts an Attack locally and sends
 * a Request carrying an increasing requestId. The visual callback matches that id so a confirmed
 * prediction keeps its local start tick. Each client tick clears everything when field_1687
 * changes, drops attacks older than 60 ticks, and copies field_6241 into field_6283 for entities
 * that are mid-move.
 */
package com.talvevik.abom.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomCombat;
import com.talvevik.abom.AbomForm;
import com.talvevik.abom.AbomMoves;
import com.talvevik.abom.AbomNet;
import com.talvevik.abomination.Abomination;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbomMovesClient {
  /**
   * Five slots, seeded from AbomMoves.first and overwritten by each server state message.
   */
  static final int[] EQUIPPED = new int[5];
  /**
   * Absolute clock ticks at which each entry becomes ready; the server sends remaining durations,
   * so 40 remaining received at clock 1000 is stored as 1040.
   */
  static final long[] READY = new long[AbomMoves.MOVES.length];
  static final Map<Integer, Vis> VIS = new HashMap<>();
  /**
   * Latest attack per entity id, either predicted by request or set from a server visual message.
   */
  static final Map<Integer, Attack> ATTACKS = new HashMap<>();
  /**
   * Incremented once per request so the server's echo can be matched against the predicted Attack.
   */
  static int requestId;
  static long localEnd;
  static long localReady;
  static long lastEnd;
  /**
   * Recent hand presses as "L"/"R", kept to at most two letters between requests.
   */
  static String chain = "";
  static int hooks;
  static Object level;

  static {
    for (int i = 0; i < 5; i++) { EQUIPPED[i] = AbomMoves.first(i); }

    AbomNet.state = s -> {
      // Both arrays are bounds-checked, so a shorter server array leaves the later slots
      // unchanged.
      for (int i = 0; i < 5 && i < s.equipped().length; i++) { EQUIPPED[i] = s.equipped()[i]; }
      long now = clock();
      for (int i = 0; i < READY.length && i < s.remaining().length; i++) {
        READY[i] = now + s.remaining()[i];
      }
    };
    AbomNet.sync = AbomMovesClient::receive;
    AbomNet.visual = v -> {
      class_310 mc = class_310.method_1551();
      if (mc.field_1687 == null) { return; }
      boolean self = mc.field_1724 != null && v.entity() == mc.field_1724.method_5628();
      Attack existing = ATTACKS.get(v.entity());
      // The local player's own predicted attack keeps its start tick when the server confirms it.
      if (self && existing != null && existing.id() == v.id()) {
        // Records are immutable, so a changed move or hand needs a new Attack, built with the old
        // start.
        if (existing.move() != v.move() || existing.right() != v.right()) {
          ATTACKS.put(v.entity(), new Attack(v.move(), v.right(), existing.start(), v.id()));
        }
        return;
      }
      // Other entities, and the local player's unmatched ids, start at the current game tick.
      ATTACKS.put(v.entity(),
          new Attack(v.move(), v.right(), ClientMoveClock.game(), v.id()));
    };
    AbomNet.form = sync -> {
      class_310 mc = class_310.method_1551();
      if (mc.field_1687 != null && mc.field_1687.method_8469(sync.entity()) instanceof class_1657 player) {
        AbomForm.receive(player, sync);
        AbomTransformClient.started(player, sync);
      }
    };
    AbomMoves.clientBusy = AbomMovesClient::busy;
    // Reports whether the synced flags of e contain the given bit; entities with no VIS entry
    // report false.
    AbomMoves.clientFlag = (e, bit) -> {
      Vis v = VIS.get(e.method_5628());
      return v != null && v.on(bit);
    };
  }
  // Without a level there is no game clock to read.
  static long clock() {
    return class_310.method_1551().field_1687 == null ? 0 : ClientMoveClock.game();
  }
  public static Vis vis(class_1297 e) { return VIS.get(e.method_5628()); }
  public static final class Vis {
    public int action;
    /**
     * -1 makes the first sync count as a new action unless it also carries -1.
     */
    public int seq = -1;
    public int flags;
    public int target = -1;
    public int mark = -1;
    public int step;
    public long start;
    /**
     * Ticks since start plus the partial tick pt, or 0 when field_1687 is null.
     */
    public float age(float pt) {
      return class_310.method_1551().field_1687 == null
          ? 0 : ClientMoveClock.game() - start + pt;
    }
    public boolean on(int bit) { return (flags & bit) != 0; }
    public boolean doing(int action, float pt) {
      // Move 1 at step 3 lasts four ticks longer.
      return this.action == action && age(pt) < AbomMoves.LENGTH[action]
          + (action == 1 && step == 3 ? 4 : 0);
    }
  }
  public static Vis vis(int id) { return VIS.get(id); }

  /**
   * Merges a server sync into the entity's Vis, creating it on first contact.
   */
  static void receive(AbomNet.Sync s) {
    if (class_310.method_1551().field_1687 == null) { return; }
    Vis v = VIS.computeIfAbsent(s.entity(), k -> new Vis());
    long now = ClientMoveClock.game();
    // A new seq backdates start by the server's age, so now 500 and age 3 give start 497;
    // AbomFxClient gets the previous action because v.action is overwritten only afterwards.
    if (s.seq() != v.seq) { v.start = now - s.age(); AbomFxClient.action(s.entity(), s.action(), s.step(), v.action); }
    v.seq = s.seq();
    v.action = s.action();
    v.flags = s.flags();
    v.target = s.target();
    v.mark = s.mark();
    v.step = s.step();
  }

  public static boolean busy(class_1309 e) {
    Vis v = vis(e);
    if (v == null) { return false; }
    // True if flags share any bit with 94, whatever the action timer says.
    if (v.on(94)) { return true; }
    return v.action != 0 && v.age(0) < AbomMoves.LENGTH[v.action];
  }

  public record Attack(int move, boolean right, long start, int id) {
    public float age(class_1297 e, float pt) { return ClientMoveClock.game() - start + pt; }
    /**
     * Fraction of AbomCombat.duration(move) elapsed; duration 10, start 100, now 105 and pt 0.5
     * give 0.55.
     */
    public float progress(class_1297 e, float pt) { return age(e, pt) / AbomCombat.duration(move); }
  }

  public static Iterable<Map.Entry<Integer, Vis>> all() { return VIS.entrySet(); }

  public static Attack attack(class_1297 e, float pt) {
    Attack a = ATTACKS.get(e.method_5628());
    if (a == null) { return null; }
    float t = a.progress(e, pt);
    // Attacks not yet begun or already finished count as absent.
    if (t < 0 || t >= 1) { return null; }
    return a;
  }

  public static int remaining(int slot) {
    // Floored at 0 so a passed ready time never shows as negative.
    return (int) Math.max(0, READY[slot] - clock());
  }

  public static int equipped(int slot) { return EQUIPPED[slot]; }

  static boolean blockTarget(class_310 mc) {
    return mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332;
  }

  static boolean special(class_1657 player) {
    Vis v = vis(player);
    return v != null && v.on(10);
  }

  /**
   * Returns true only when a Request was sent.
   */
  public static boolean request(boolean rightHand) {
    class_310 mc = class_310.method_1551();
    class_746 player = mc.field_1724;
    if (player == null || mc.field_1687 == null || mc.field_1755 != null
        || !AbomCombat.canAttack(player)) { return false; }
    long now = ClientMoveClock.game();
    // During a special move the request goes straight to the server without local prediction.
    if (special(player)) {
      if (now < localEnd) { return false; }
      // Allows at most one special request per 8 ticks.
      localEnd = now + 8;
      AbomNet.NET.sendToServer(new AbomNet.Request(rightHand, ++requestId));
      return true;
    }
    if (now < localEnd || now < localReady) { return false; }
    // A gap of more than 12 ticks since the last attack ended starts a fresh combo.
    if (now - lastEnd > 12) {
      chain = "";
      hooks = 0;
    }
    chain += rightHand ? "R" : "L";
    int move = AbomCombat.finisher(chain);
    // Moves 1 and 3 end the combo; otherwise "RL" plus "R" becomes "RLR" and is trimmed to "LR".
    if (move == 1 || move == 3) { chain = ""; }
    if (chain.length() > 2) { chain = chain.substring(chain.length() - 2); }
    // Move 0 alternates hands through hooks: 0 gives left, 1 gives right, and so on.
    boolean hand = move == 0 ? (hooks++ % 2 == 1) : rightHand;
    int length = AbomCombat.duration(move);
    localEnd = now + length;
    lastEnd = localEnd;
    // Move 0 adds no extra wait; at now 200 with length 10 another move gives localEnd 210 and
    // localReady 222.
    localReady = move == 0 ? 0 : now + length + 12;
    // The prediction is stored before sending so the echo with the same requestId finds it.
    ATTACKS.put(player.method_5628(), new Attack(move, hand, now, ++requestId));
    // The server receives the pressed hand, not the alternated hand chosen for move 0.
    AbomNet.NET.sendToServer(new AbomNet.Request(rightHand, requestId));
    return true;
  }

  static boolean emptyHands(class_1657 player) {
    return player.method_6047().method_7960() && player.method_6079().method_7960();
  }

  /**
   * Highest priority and receiveCanceled let this handler act even when others canceled the event
   * first.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void input(InputEvent.InteractionKeyMappingTriggered e) {
    class_310 mc = class_310.method_1551();
    class_746 player = mc.field_1724;
    if (player == null) { return; }
    // During a flagged form change, attack and use keys are both swallowed without a swing.
    if (AbomForm.changing(player) && Abom.flagged(player)) {
      e.setCanceled(true);
      e.setSwingHand(false);
      return;
    }
    if (!Abom.form(player)) { return; }
    if (e.isAttack()) {
      // Attacks aimed at a block are left to normal block breaking unless a special move is active.
      if (blockTarget(mc) && !special(player)) { return; }
      e.setCanceled(true);
      e.setSwingHand(false);
      request(false);
    } else if (e.isUseItem()) {
      // Use only attacks with both hands empty and no block targeted.
      if (!emptyHands(player) || blockTarget(mc)) { return; }
      e.setCanceled(true);
      e.setSwingHand(false);
      request(true);
    }
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent e) {
    // Runs once per tick, in the END phase only.
    if (e.phase != TickEvent.Phase.END) { return; }
    class_310 mc = class_310.method_1551();
    // Any change of field_1687, including to null, drops all tracked state and the local timers.
    if (mc.field_1687 != level) {
      level = mc.field_1687;
      VIS.clear();
      ATTACKS.clear();
      chain = "";
      lastEnd = 0;
      localReady = 0;
      localEnd = 0;
    }
    if (mc.field_1687 == null) { return; }
    long now = ClientMoveClock.game();
    // Entries older than 60 ticks are discarded whatever their duration.
    ATTACKS.values().removeIf(a -> now - a.start() > 60);
    for (class_1657 player : mc.field_1687.method_18456()) {
      AbomForm.expire(player);
      Vis vis = VIS.get(player.method_5628());
      AbomMoves.growTick(player, Abom.form(player) && vis != null && vis.on(128));
      // Players that neither have Abom nor are changing form lose their Vis entry.
      if (!Abom.has(player) && !AbomForm.changing(player)) { VIS.remove(player.method_5628()); continue; }
      // Skips entities that are idle (neither busy nor attacking) and any for which method_5765 is
      // true.
      if (!busy(player) && attack(player, 0.0F) == null || player.method_5765()) { continue; }
      player.field_6283 = player.field_6241;
      // field_6220 is set to field_6241 when class_3532.method_15393 of their difference exceeds
      // 60 in size, and kept otherwise.
      player.field_6220 = Math.abs(class_3532.method_15393(player.field_6220 - player.field_6241)) > 60
          ? player.field_6241 : player.field_6220;
    }
    // Abomination entities get the same treatment without the form or Abom checks.
    for (class_1297 entity : mc.field_1687.method_18112()) {
      if (!(entity instanceof Abomination abomination)) { continue; }
      Vis vis = VIS.get(abomination.method_5628());
      AbomMoves.growTick(abomination, vis != null && vis.on(128));
      if (!busy(abomination) && attack(abomination, 0.0F) == null || abomination.method_5765()) { continue; }
      abomination.field_6283 = abomination.field_6241;
      abomination.field_6220 =
          Math.abs(class_3532.method_15393(abomination.field_6220 - abomination.field_6241)) > 60
          ? abomination.field_6241 : abomination.field_6220;
    }
    class_746 player = mc.field_1724;
    if (player == null || !Abom.form(player) || mc.field_1755 != null) { return; }
    // Repeats a request every tick while these key states hold, under the same block rules as
    // input; request's own timers decide whether each one goes through.
    if (mc.field_1690.field_1886.method_1434() && (!blockTarget(mc) || special(player))) {
      request(false);
    } else if (mc.field_1690.field_1904.method_1434() && emptyHands(player)
        && !blockTarget(mc)) {
      request(true);
    }
  }

  /**
   * Not instantiable; every member is static.
   */
  private AbomMovesClient() {}
}
