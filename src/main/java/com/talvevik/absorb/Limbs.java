/*
 * Turns player actions into two-step moves. A starter method (partial, dualOn, charge and drain,
 * pick) works out the block and matter to apply, stores them as a Pending entry keyed by the
 * player's UUID, sets body.move and sends an Absorb.Move to clients. A matching landing method
 * (limbTouch, dualSplit, drained, recalled) later removes that entry and applies it through
 * Absorb. The map holds one entry per player, so starting another move replaces whatever was
 * waiting, and a landing method that finds no entry does nothing. Mimic stats travel inside the
 * entry, so the body's own values change only on landing, except in drain, which writes them at
 * once.
 */
package com.talvevik.absorb;

import com.talvevik.GammaBlock;
import com.talvevik.TalveVik;
import com.talvevik.abomination.Abomination;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1472;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

/**
 * The extra limbs, the touch drain and the recall picker: each starts a move animation
 * and keeps one pending result per player until the move lands.
 */
public final class Limbs {
  /**
   * One waiting result per player UUID: each put replaces the earlier entry and each landing
   * method removes it. dualOff also removes it, whichever move stored it.
   */
  static final Map<UUID, Pending> PENDING = new HashMap<>();
  /**
   * Length of the touch window in ticks: charge sets touchUntil to now plus this, so a charge at
   * tick 1000 stays open until tick 1200.
   */
  public static final int CHARGE_TIME = 200;

  /**
   * Sends the text only to this player with the flag set to true; dualOn uses it to explain a
   * refusal.
   */
  static void say(class_3222 player, String message) {
    player.method_7353(class_2561.method_43470(message), true);
  }

  /**
   * The block form an entity is worth: gamma for an active hulk or an abomination, else the
   * material of the armor it wears most of, else a block picked by entity type. Null when
   * nothing fits.
   */
  static class_2680 material(class_1309 entity) {
    // Gamma is checked before any armor, so an active hulk wearing armor still yields the gamma
    // block.
    if (entity instanceof class_1657 ph && TalveVik.active(ph))
      return GammaBlock.BLOCK.get().method_9564();
    if (entity instanceof Abomination) return GammaBlock.BLOCK.get().method_9564();
    // Each worn armor piece scores its material by protection; the highest score wins
    class_2248[] tier = { class_2246.field_10085, class_2246.field_10205, class_2246.field_10201,
        class_2246.field_22108, class_2246.field_23985, class_2246.field_10113, class_2246.field_10297 };
    // score[i] collects the points for tier[i], so the order of tier must match the index chain
    // below.
    float[] score = new float[tier.length];
    for (class_1304 slot : new class_1304[] { class_1304.field_6169, class_1304.field_6174,
        class_1304.field_6172, class_1304.field_6166 }) {
      class_1799 worn = entity.method_6118(slot);
      if (!(worn.method_7909() instanceof class_1738)) continue;
      class_1741 mat = ((class_1738) worn.method_7909()).method_7686();
      // Any material not named in the chain falls into index 0 and counts toward tier[0].
      int idx = mat == class_1740.field_7892 ? 0 : mat == class_1740.field_7895 ? 1
          : mat == class_1740.field_7889 ? 2 : mat == class_1740.field_21977 ? 3
          : mat == class_1740.field_7887 ? 4 : mat == class_1740.field_7897 ? 5
          : mat == class_1740.field_7890 ? 6 : 0;
      // Each piece adds one plus its protection, so even a zero-protection piece counts. For
      // example, two index-2 pieces with protection 3 and 6 give 4 + 7 = 11, and one index-5 piece
      // with protection 8 gives 9, so tier[2] wins.
      score[idx] += 1 + ((class_1738) worn.method_7909()).method_7687();
    }
    // best starts at -1 and bestScore at 0, so with no armor every score stays 0 and the type
    // lookup runs. The strict comparison gives a tie to the lower index.
    int best = -1;
    float bestScore = 0;
    for (int i = 0; i < score.length; i++) if (score[i] > bestScore) { bestScore = score[i]; best = i; }
    if (best >= 0) return tier[best].method_9564();
    // Otherwise go by entity type
    class_1299 t = entity.method_5864();
    // Checked in order, so the first matching type wins. For class_1472 entities a block id is
    // built from the entity's colour name plus a wool suffix, and when the registry returns
    // field_10124 the code uses field_10446 instead. Any other type gives null, which drain turns
    // into a mimic.
    return t == class_1299.field_6147 ? class_2246.field_10085.method_9564()
        : t == class_1299.field_6047 ? class_2246.field_10491.method_9564()
        : t == class_1299.field_6099 ? class_2246.field_10036.method_9564()
        : t == class_1299.field_6102 || t == class_1299.field_23214 ? class_2246.field_10092.method_9564()
        : t == class_1299.field_6069 ? class_2246.field_10030.method_9564()
        : t == class_1299.field_6098 ? class_2246.field_10225.method_9564()
        : t == class_1299.field_6137 || t == class_1299.field_6075 ? class_2246.field_10166.method_9564()
        : t == class_1299.field_6076 ? class_2246.field_10381.method_9564()
        : t == class_1299.field_6119 ? class_2246.field_10114.method_9564()
        : t == class_1299.field_6046 ? class_2246.field_10375.method_9564()
        : t == class_1299.field_6091 || t == class_1299.field_6128 ? class_2246.field_10471.method_9564()
        : t == class_1299.field_6116 ? class_2246.field_10081.method_9564()
        : t == class_1299.field_6109 ? class_2246.field_10268.method_9564()
        : t == class_1299.field_6118 || t == class_1299.field_6086 ? class_2246.field_10135.method_9564()
        : t == class_1299.field_38095 ? class_2246.field_37568.method_9564()
        : t == class_1299.field_6123 || t == class_1299.field_6114 || t == class_1299.field_6070
        || t == class_1299.field_6073 || t == class_1299.field_6111 || t == class_1299.field_6062
        || t == class_1299.field_6087 || t == class_1299.field_28315 ? class_2246.field_10382.method_9564()
        : t == class_1299.field_28402 ? class_2246.field_10174.method_9564()
        : t == class_1299.field_20346 ? class_2246.field_21211.method_9564()
        : t == class_1299.field_6079 || t == class_1299.field_6084 ? class_2246.field_10343.method_9564()
        : t == class_1299.field_6107 || t == class_1299.field_6078 || t == class_1299.field_6059
        || t == class_1299.field_38384 || t == class_1299.field_6108 ? class_2246.field_10124.method_9564()
        : t == class_1299.field_6071 || t == class_1299.field_40116 ? class_2246.field_10102.method_9564()
        : t == class_1299.field_22281 || t == class_1299.field_25751 || t == class_1299.field_6050
        ? class_2246.field_10205.method_9564() : t == class_1299.field_21973 || t == class_1299.field_23696
        ? class_2246.field_10515.method_9564() : t == class_1299.field_6132 || t == class_1299.field_6104
        ? class_2246.field_10446.method_9564() : t == class_1299.field_6143 ? class_2246.field_10240.method_9564()
        : t == class_1299.field_42622 ? class_2246.field_28681.method_9564()
        : t == class_1299.field_6113 ? class_2246.field_10297.method_9564()
        : t == class_1299.field_37419 ? class_2246.field_37573.method_9564()
        : t == class_1299.field_6051 || t == class_1299.field_6054 ? class_2246.field_37576.method_9564()
        : entity instanceof class_1472
          ? class_7923.field_41175.method_10223(new class_2960("minecraft",
              ((class_1472) entity).method_6633().method_7792() + "_wool")) == class_2246.field_10124
            ? class_2246.field_10446.method_9564()
            : class_7923.field_41175.method_10223(new class_2960("minecraft",
              ((class_1472) entity).method_6633().method_7792() + "_wool")).method_9564() : null;
  }

  /** The matter a block stands for */
  static Matter matterOf(class_2680 state) {
    // Checked before Matter.of, so the gamma block and field_23985 map to GAMMA and METAL whatever
    // Matter.of would say for them.
    if (state.method_27852(GammaBlock.BLOCK.get())) return Matter.GAMMA;
    if (state.method_27852(class_2246.field_23985)) return Matter.METAL;
    return Matter.of(state);
  }

  /** Copies the entity's attack, armor and color into the body's mimic stats */
  static void copyStrength(Absorb.Body body, class_1309 entity) {
    class_1324 vanillaAtk = entity.method_5996(class_5134.field_23721);
    class_1324 vanillaArm = entity.method_5996(class_5134.field_23724);
    // Attack is clamped to 2..24 and a missing attribute counts as 2. For example, 30 becomes 24,
    // 1 becomes 2, and 7.9 truncates to 7.
    body.mimicAttack = (int) Math.min(24, Math.max(2, vanillaAtk == null ? 2 : vanillaAtk.method_6194()));
    // Armor is capped at 20 but has no lower bound; a missing attribute gives 0.
    body.mimicArmor = (int) Math.min(20, vanillaArm == null ? 0 : vanillaArm.method_6194());
    // An active hulk is copied at fixed top values
    if (entity instanceof class_1657 && TalveVik.active((class_1657) entity)) {
      body.mimicAttack = 18;
      body.mimicArmor = 20;
    }
    // The colour is taken in every case, including after the hulk override above.
    body.mimicColor = Moves.mimicColor(entity);
  }

  /** Convert one arm (true) or one leg (false) to the current block */
  static void partial(class_3222 player, Absorb.Body body, long now, boolean arm) {
    // The source supplies the display state, the matter, the point reached for and the entity
    // there, if any.
    Moves.Source source = Moves.source(player);
    class_2680 target = Matter.display(source.state());
    Matter targetMatter = source.matter();
    // Already showing it? Undo
    Absorb.Slot slot = body.slot(arm ? 3 : 2);
    boolean undo;
    // States are compared by reference, so the same block in a different state counts as a change,
    // not an undo.
    if (slot.on) undo = slot.matter == targetMatter && slot.state == target;
    else {
      // A whole body already in that matter goes back to flesh first
      if (body.matter == targetMatter && body.state == target && targetMatter != Matter.MIMIC)
        Absorb.become(player, class_2246.field_10124.method_9564(), Matter.FLESH);
      undo = false;
    }
    // A mimic limb takes the source's stats; the body's own mimic stats stay as they were
    int limbColor = body.mimicColor, limbAttack = body.mimicAttack, limbArmor = body.mimicArmor;
    if (source.entity() != null && targetMatter == Matter.MIMIC) {
      int keepColor = body.mimicColor, keepAttack = body.mimicAttack, keepArmor = body.mimicArmor;
      copyStrength(body, source.entity());
      limbColor = body.mimicColor; limbAttack = body.mimicAttack; limbArmor = body.mimicArmor;
      body.mimicColor = keepColor; body.mimicAttack = keepAttack; body.mimicArmor = keepArmor;
    }
    // Replaces any other move still waiting for this player.
    PENDING.put(player.method_5667(), new Pending(target, targetMatter, undo, limbColor, limbAttack, limbArmor));
    // Animation 13 is an arm and 12 the legs; limbTouch learns which through its arm flag.
    int anim = arm ? 13 : 12;
    body.move = new Moves.Active(anim, now, player.method_36454(), source.at());
    // Mode 1 marks an undo, and the same flag is the packet's last field.
    body.move.mode = undo ? 1 : 0;
    // -1 means no entity; limbTouch hits only when this is non-negative.
    body.move.target = source.entity() == null ? -1 : source.entity().method_5628();
    // Clients receive the block as its raw state id.
    Absorb.move(player, new Absorb.Move(player.method_5628(), anim, now, player.method_36454(),
      source.at().field_1352, source.at().field_1351, source.at().field_1350,
      class_2248.method_9507(target), undo ? 1 : 0));
    player.method_37908().method_8396(null, player.method_24515(),
      class_3417.field_14883, class_3419.field_15248, 1.0F, 0.7F);
  }

  /** The pending limb lands: clears or fills the limb slot and hits the target it reached for */
  static void limbTouch(class_3222 player, Absorb.Body body, boolean arm, Moves.Active move) {
    // Removing the entry first means a second landing of the same move finds nothing.
    Pending pending = PENDING.remove(player.method_5667());
    if (pending == null) return;
    int slot = arm ? 3 : 2;
    // Undo empties the slot and plays a sound taken from the body's current state, or a fixed
    // sound when method_26215 is true for that state.
    if (pending.clear()) {
      Absorb.clearSlot(player, body, slot, true);
      Absorb.fx(player, 30, player.method_19538(), Absorb.scale(player), arm ? 1 : 0, body.state);
      player.method_37908().method_8396(null, player.method_24515(),
        body.state.method_26215() ? class_3417.field_14574 : body.state.method_26231().method_10598(),
        class_3419.field_15248, 1.2F, 0.7F);
      return;
    }
    // Mimic stats reach the body only now, overwriting any earlier mimic values.
    if (pending.matter() == Matter.MIMIC) {
      body.mimicColor = pending.color();
      body.mimicAttack = pending.attack();
      body.mimicArmor = pending.armor();
    }
    // The fifth argument is 5 for an arm and 3 for legs.
    Absorb.setSlot(player, body, slot, pending.state(), pending.matter(), arm ? 5 : 3, true);
    Absorb.fx(player, 7, move.point, pending.matter().ordinal(),
      pending.matter() == Matter.MIMIC ? pending.color() : 0, pending.state());
    Absorb.fx(player, 30, player.method_19538(), Absorb.scale(player), arm ? 3 : 2, pending.state());
    // The id is looked up again at landing, so a target that left in between is skipped. A living
    // target takes 1 damage credited to the player.
    if (move.target >= 0 && player.method_37908().method_8469(move.target) instanceof class_1309)
      ((class_1309) player.method_37908().method_8469(move.target)).method_5643(
        player.method_48923().method_48802(player), 1);
  }

  /** Starts the dual form with a second, different matter; false when that isn't possible */
  static boolean dualOn(class_3222 player, Absorb.Body body, long now) {
    // When already dual, it reports success without starting a new move.
    if (body.dual) return true;
    // Refused while shattered, melded, titan or in any non-zero form.
    if (body.shattered || body.meld || body.form != 0 || body.titan) return false;
    // The previous matter, or when that is flesh or the current one, the newest remembered one that differs
    Absorb.Recall dual = null;
    // A usable previous matter, meaning neither flesh nor identical to the current one, is taken
    // with the body's current mimic stats. Otherwise history is scanned from index 0 for the first
    // entry that differs in matter or state.
    if (body.previousMatter == Matter.FLESH
        || (body.previousMatter == body.matter && body.previous == body.state))
      for (Absorb.Recall recall : body.history) {
        // Skip entries identical to the current matter
        if (recall.matter() == body.matter && recall.state() == body.state) continue;
        dual = recall; break;
      }
    else dual = new Absorb.Recall(body.previous, body.previousMatter,
      body.mimicColor, body.mimicAttack, body.mimicArmor);
    // For example, a player whose previous and history hold only the current matter ends here with
    // nothing stored.
    if (dual == null) { say(player, "Absorb two different matters first"); return false; }
    // Set before the move lands because dualSplit checks it, so a dualOff during the animation
    // cancels the split.
    body.dual = true;
    PENDING.put(player.method_5667(), new Pending(dual.state(), dual.matter(), false,
      dual.mimicColor(), dual.mimicAttack(), dual.mimicArmor()));
    body.move = new Moves.Active(14, now, player.method_36454(), player.method_19538());
    Absorb.move(player, new Absorb.Move(player.method_5628(), 14, now, player.method_36454(),
      player.method_23317(), player.method_23318(), player.method_23321(),
      class_2248.method_9507(dual.state()), 0));
    player.method_37908().method_8396(null, player.method_24515(),
      class_3417.field_21866, class_3419.field_15248, 1.2F, 0.6F);
    return true;
  }

  /** Ends the dual form; a half that is out gets a move to take it back in */
  static void dualOff(class_3222 player, Absorb.Body body, long now) {
    // Calling this when not dual does nothing.
    if (!body.dual) return;
    body.dual = false;
    // Drops whatever was waiting so a split still in flight cannot fill the half slot.
    PENDING.remove(player.method_5667());
    // If the half never came out, for example because the split had not landed, no animation is
    // needed.
    if (!body.half.on) return;
    body.move = new Moves.Active(14, now, player.method_36454(), player.method_19538());
    body.move.mode = 1; // mode 1: the half goes back in
    Absorb.move(player, new Absorb.Move(player.method_5628(), 14, now, player.method_36454(),
      player.method_23317(), player.method_23318(), player.method_23321(),
      class_2248.method_9507(body.half.state), 1));
    player.method_37908().method_8396(null, player.method_24515(),
      class_3417.field_21866, class_3419.field_15248, 1.1F, 0.9F);
  }

  /** The dual move lands: mode 1 clears the half slot, otherwise the pending matter fills it */
  static void dualSplit(class_3222 player, Absorb.Body body, Moves.Active move) {
    // Mode 1 comes from dualOff; this branch ignores both PENDING and the dual flag.
    if (move.mode == 1) {
      Absorb.clearSlot(player, body, 1, true);
      Absorb.fx(player, 31, player.method_19538(), Absorb.scale(player), 1, body.state);
      return;
    }
    Pending pending = PENDING.remove(player.method_5667());
    // A missing entry or a dual form already ended leaves the half slot untouched.
    if (pending == null || !body.dual) return;
    Absorb.setSlot(player, body, 1, pending.state(), pending.matter(), 4, true);
    Absorb.fx(player, 31, player.method_19538(), Absorb.scale(player), 0, pending.state());
  }

  /** Opens the touch window for CHARGE_TIME ticks */
  static void charge(class_3222 player, Absorb.Body body, long now) {
    body.touchUntil = now + CHARGE_TIME;
    body.move = new Moves.Active(15, now, player.method_36454(), player.method_19538());
    // -1 in the block field, since a charge carries no block.
    Absorb.move(player, new Absorb.Move(player.method_5628(), 15, now, player.method_36454(),
      player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));
    // Sync so the new touchUntil reaches the client.
    Absorb.sync(player);
    player.method_37908().method_8396(null, player.method_24515(),
      class_3417.field_14891, class_3419.field_15248, 0.8F, 1.7F);
    player.method_37908().method_8396(null, player.method_24515(),
      class_3417.field_15191, class_3419.field_15248, 1.0F, 0.6F);
  }

  /** Touched during the charge: takes the target's material, or mimics it when it has none */
  static void drain(class_3222 player, Absorb.Body body, class_1309 target, long now) {
    // -1 closes the window on the first touch, so one charge drains one target.
    body.touchUntil = -1;
    class_2680 state = material(target);
    Matter targetMatter;
    // With no material the target is mimicked and the pending state falls back to field_10124.
    if (state == null) {
      state = class_2246.field_10124.method_9564();
      targetMatter = Matter.MIMIC;
    } else targetMatter = matterOf(state);
    // The entry carries zero mimic stats. For a mimic, copyStrength below writes the target's
    // stats into the body at once, not on landing as in partial and pick.
    PENDING.put(player.method_5667(), new Pending(state, targetMatter, false, 0, 0, 0));
    if (targetMatter == Matter.MIMIC) copyStrength(body, target);
    // Aimed at the centre of the target's bounding box.
    class_243 at = target.method_5829().method_1005();
    body.move = new Moves.Active(16, now, player.method_36454(), at);
    body.move.target = target.method_5628();
    // This packet puts the target id where other moves put the block id, and the block id last.
    Absorb.move(player, new Absorb.Move(player.method_5628(), 16, now, player.method_36454(),
      at.field_1352, at.field_1351, at.field_1350, target.method_5628(), class_2248.method_9507(state)));
    Absorb.sync(player);
  }

  /** The drain lands: take on the pending matter, weaken and slow the target and wear down its armor */
  static void drained(class_3222 player, Absorb.Body body, Moves.Active move) {
    Pending pending = PENDING.remove(player.method_5667());
    if (pending == null) return;
    // Null when the id is -1 or the entity is gone; the matter is still applied.
    class_1297 caught = move.target >= 0 ? player.method_37908().method_8469(move.target) : null;
    Absorb.become(player, pending.state(), pending.matter(), 0);
    Absorb.fx(player, 32, move.point, pending.matter().ordinal(),
      caught == null ? -1 : caught.method_5628(), pending.state());
    // Only living targets get the two effects and the armor wear.
    if (caught instanceof class_1309) {
      class_1309 living = (class_1309) caught;
      living.method_6092(Specials.effect(class_1294.field_5911, 80, 1));
      living.method_6092(Specials.effect(class_1294.field_5909, 40, 1));
      for (class_1304 slot : new class_1304[] { class_1304.field_6169, class_1304.field_6174,
          class_1304.field_6172, class_1304.field_6166 }) {
        class_1799 equipment = living.method_6118(slot);
        // Only damageable items lose 6 durability; the lambda receives the slot the item sat in.
        if (equipment.method_7963())
          equipment.method_7956(6, living, held -> held.method_20235(slot));
      }
    }
    player.method_37908().method_8396(null, player.method_24515(),
      class_3417.field_15168, class_3419.field_15248, 0.5F, 1.6F);
  }

  /** Syncs the body, then sends the player the open packet */
  static void open(class_3222 player, Absorb.Body body) {
    Absorb.sync(player);
    // Syncing first means the client holds current body data when the open packet arrives.
    Absorb.NET.send(PacketDistributor.PLAYER.with(() -> player),
      new Absorb.Open(player.method_5628()));
  }

  /** Recalls a remembered matter by history index; a negative index reverts to flesh */
  static void pick(class_3222 player, int slot) {
    if (!Absorb.has(player)) return;
    Absorb.Body body = Absorb.body(player);
    long now = player.method_37908().method_8510();
    // The same guards as dualOn, plus no recall while another move is busy.
    if (body.shattered || body.meld || body.form != 0 || body.titan || Moves.busy(body, now)) return;
    // A negative index reverts unless the body is already flesh with the arm, legs and half slots
    // all off.
    if (slot < 0) {
      if (body.matter == Matter.FLESH
          && !(body.arm.on || body.legs.on || body.half.on)) return; // already bare flesh
      Moves.revert(player, body, now);
      return;
    }
    // Indices past the end are ignored; a history of size 3 accepts 0..2.
    if (slot >= body.history.size()) return;
    Absorb.Recall recall = body.history.get(slot);
    // Nothing to do when it is the current matter already, except for mimics
    if (recall.matter() == body.matter && recall.state() == body.state
        && recall.matter() != Matter.MIMIC) return;
    // For a re-picked mimic entry, its stored stats replace the current ones when recalled runs.
    PENDING.put(player.method_5667(), new Pending(recall.state(), recall.matter(), false,
      recall.mimicColor(), recall.mimicAttack(), recall.mimicArmor()));
    // Animation 17; the packet's last field is the matter ordinal rather than a mode.
    body.move = new Moves.Active(17, now, player.method_36454(), player.method_19538());
    Absorb.move(player, new Absorb.Move(player.method_5628(), 17, now, player.method_36454(),
      player.method_23317(), player.method_23318(), player.method_23321(),
      class_2248.method_9507(recall.state()), recall.matter().ordinal()));
    player.method_37908().method_8396(null, player.method_24515(),
      class_3417.field_21866, class_3419.field_15248, 1.0F, 0.75F);
  }

  /** The recall lands: become the remembered matter, with its mimic stats */
  static void recalled(class_3222 player, Absorb.Body body) {
    // A missing entry, for example one replaced by a later move, means nothing is applied.
    Pending pending = PENDING.remove(player.method_5667());
    if (pending == null) return;
    if (pending.matter() == Matter.MIMIC) {
      body.mimicColor = pending.color();
      body.mimicAttack = pending.attack();
      body.mimicArmor = pending.armor();
    }
    // Passes 1 as the last argument, where drained passes 0.
    Absorb.become(player, pending.state(), pending.matter(), 1);
    Absorb.fx(player, 33, player.method_19538(), Absorb.scale(player),
      pending.matter().ordinal(), pending.state());
  }

  /**
   * Only static helpers, so no instances are made.
   */
  private Limbs() {}

  /**
   * clear set means undo the limb. color, attack and armor are applied only when matter is MIMIC.
   */
  record Pending(class_2680 state, Matter matter, boolean clear, int color, int attack, int armor) {}
}
