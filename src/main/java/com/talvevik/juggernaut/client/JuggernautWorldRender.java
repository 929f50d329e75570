package com.talvevik.juggernaut.client;

import com.talvevik.LateFx;
import com.talvevik.SafeBlocks;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.juggernaut.JuggernautSlab;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;

/**
 * Client rendering for Juggernaut:
 * <ul>
 *   <li>Entities grabbed or carried by a wielder are moved to the wielder's hold in {@link #offset} and tilted in
 *       {@link #rotate}.</li>
 *   <li>Bound targets get red bands: a ribbon from the caster while they latch, then rings around the body.</li>
 *   <li>Slabs are rendered as their blocks.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class JuggernautWorldRender {
  private JuggernautWorldRender() {
  }

  static final class_2960 BAND = Juggernaut.id("textures/juggernaut/band.png");

  /** How an entity hangs on its wielder (owner id). Rebuilt each client tick. */
  record Attach(int owner, boolean grab, int index, int count) {
  }

  static final Map<Integer, Attach> ATTACH = new HashMap<>();

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    // Cleared every tick, so an entity that is no longer held gets no offset or tilt on the next
    // frame.
    ATTACH.clear();
    if (class_310.method_1551().field_1687 == null) {
      return;
    }
    for (var entry : JuggernautMovesClient.VIS.entrySet()) {
      JuggernautMovesClient.Vis vis = entry.getValue();
      // The grabbed target: held while grabbing, and through the first 5 ticks of move 11.
      if ((vis.on(64) && vis.target >= 0 && !vis.doing(11, 0f))
          || (vis.on(64) && vis.doing(11, 0f) && vis.age(0f) < 5)) {
        // If an entity is both grabbed and carried, the later put of the carried entry replaces
        // this one.
        ATTACH.put(vis.target, new Attach(entry.getKey(), true, 0, 1));
      }
      // Carried entities are spread side by side in front of the wielder (see {@link #desired}).
      if (vis.on(1)) {
        for (int i = 0; i < vis.carried.length; i++) {
          ATTACH.put(vis.carried[i], new Attach(entry.getKey(), false, i, vis.carried.length));
        }
      }
    }
  }

  static class_243 dir(float yaw) {
    // Converts degrees to radians. The result is a unit horizontal vector; yaw 0 gives (0, 0, 1).
    float r = yaw * 0.017453292F;
    return new class_243(-class_3532.method_15374(r), 0, class_3532.method_15362(r));
  }

  /**
   * Where the attached entity should be. A grabbed entity sits above the wielder's head, is pushed forward and down
   * during move 11 and moves over to the hold point during move 13; carried entities stand in a row in front.
   */
  static class_243 desired(class_1297 carried, Attach attach, class_1657 player, float pt) {
    class_243 feet = player.method_30950(pt);
    float by = class_3532.method_17821(pt, player.field_6220, player.field_6283);
    class_243 fwd = dir(by);
    if (attach.grab()) {
      JuggernautMovesClient.Vis outrig = JuggernautMovesClient.vis(player);
      boolean slamming = outrig != null && outrig.doing(11, pt);
      // Raise the entity above the wielder's head, adjusted by its own size.
      double sink = player.method_17682() + 0.3 + carried.method_17681() * 0.5 - carried.method_17682() * 0.5;
      class_243 hold = new class_243(feet.field_1352 + fwd.field_1352 * 0.2, feet.field_1351 + sink,
          feet.field_1350 + fwd.field_1350 * 0.2);
      if (slamming) { // swing forward and down
        float punch = JuggernautAbilityAnim.smooth(outrig.age(pt) / 5f);
        // punch 0 leaves the entity 0.4 behind the hold; punch 1 puts it 1.4 ahead and 0.6 lower.
        hold = hold.method_1019(fwd.method_1021(-0.4 * (1 - punch) + 1.4 * punch)).method_1031(0, -0.6 * punch, 0);
      }
      boolean launching = outrig != null && outrig.doing(13, pt);
      if (launching) {
        // The argument runs from 0 at move age 5 to 1 at age 9.
        float out = JuggernautAbilityAnim.smooth((outrig.age(pt) - 5f) / 4f);
        return carried.method_30950(pt).method_35590(hold, out); // from the entity's own position to the hold point
      }
      return hold;
    }
    // Spread the carried entities sideways around the forward spot.
    class_243 left = new class_243(-fwd.field_1350, 0, fwd.field_1352);
    // Centres the row on the forward spot. With 3 entities the offsets are -0.95, 0 and 0.95; a
    // single entity gets 0.
    double spread = (attach.index() - (attach.count() - 1) / 2.0) * 0.95;
    class_243 spot = feet.method_1019(fwd.method_1021(player.method_17681() * 0.5 + carried.method_17681() * 0.5 + 0.1))
        .method_1019(left.method_1021(spread));
    return spot.method_1031(0, 0.3, 0);
  }

  public static void offset(class_1309 entity, float pt, class_4587 poseStack) {
    if (ATTACH.isEmpty()) {
      return;
    }
    Attach attach = ATTACH.get(entity.method_5628());
    if (attach == null || !(entity.method_37908().method_8469(attach.owner()) instanceof class_1657 player)) {
      return;
    }
    // The pose stack already sits at the entity's interpolated position, so only the difference is
    // applied.
    class_243 want = desired(entity, attach, player, pt).method_1020(entity.method_30950(pt));
    // Leave the entity alone if the hold point is more than 20 blocks away.
    if (want.method_1027() > 400) {
      return;
    }
    poseStack.method_22904(want.field_1352, want.field_1351, want.field_1350);
  }

  /**
   * How an attached entity is tilted: grabbed, it is laid on its side around its middle with a sway (straightening
   * out during move 13); carried, it faces the wielder's forward direction, leans back and sways.
   */
  public static void rotate(class_1309 entity, class_4587 poseStack, float yaw, float pt) {
    if (ATTACH.isEmpty()) {
      return;
    }
    Attach attach = ATTACH.get(entity.method_5628());
    if (attach == null || !(entity.method_37908().method_8469(attach.owner()) instanceof class_1657 player)) {
      return;
    }
    float by = class_3532.method_17821(pt, player.field_6220, player.field_6283);
    float sway = entity.field_6012 + pt;
    if (attach.grab()) {
      JuggernautMovesClient.Vis vis = JuggernautMovesClient.vis(player);
      // The factor is 1 outside move 13. Inside it, the argument runs from 0 at age 5 to 1 at age
      // 9, scaling both the yaw and the 90-degree roll.
      float flatten = vis != null && vis.doing(13, pt)
          ? JuggernautAbilityAnim.smooth((vis.age(pt) - 5f) / 4f) : 1f;
      // Line up with the wielder's facing.
      poseStack.method_22907(class_7833.field_40716.rotationDegrees((yaw - (by + 90f)) * flatten));
      // Roll about the body's vertical middle, with a sway.
      float h = entity.method_17682() * 0.5f;
      // Lifts by half the height before rotating and drops back after, so the turn pivots on the
      // body's middle rather than its feet.
      poseStack.method_46416(0f, h, 0f);
      poseStack.method_22907(class_7833.field_40718.rotationDegrees(90f * flatten + class_3532.method_15374(sway * 0.6f) * 7f));
      poseStack.method_22907(class_7833.field_40716.rotationDegrees(class_3532.method_15374(sway * 0.45f) * 10f));
      poseStack.method_46416(0f, -h, 0f);
    } else {
      // Carried: face the wielder's forward direction, lean back and sway.
      poseStack.method_22907(class_7833.field_40716.rotationDegrees(yaw - (by + 180f)));
      poseStack.method_22907(class_7833.field_40714.rotationDegrees(-28f + class_3532.method_15374(sway * 0.9f) * 5f));
    }
  }

  // ---------- the bands ----------

  /** Translucent textured quads with culling off, so the bands show from both sides. */
  static final class Types extends class_1921 {
    private Types(String n, class_293 f, class_293.class_5596 m, int buf, boolean crumb, boolean sort, Runnable setup, Runnable clear) {
      super(n, f, m, buf, crumb, sort, setup, clear);
    }

    /**
     * Quad mode, so every four vtx calls form one quad. Sorting is on because the bands are
     * translucent.
     */
    static final class_1921 BANDS = method_24049("juggernaut_bands", class_290.field_20887, class_293.class_5596.field_27382,
        16384, false, true, class_1921.class_4688.method_23598()
            .method_34578(field_29439)
            .method_34577(new class_4668.class_4683(BAND, false, false))
            .method_23615(field_21367)
            .method_23603(field_21345)
            .method_23616(field_21350)
            .method_23617(false));
  }

  static void vtx(class_4588 vc, Matrix4f pose, class_243 p, float r, float g, float b, float a, float u, float v) {
    vc.method_22918(pose, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350).method_22915(r, g, b, a)
        .method_22913(u, v).method_1344();
  }

  @SubscribeEvent
  public static void stage(RenderLevelStageEvent event) {
    if (LateFx.defer(event, JuggernautWorldRender::stage)) {
      return;
    }
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || JuggernautFx.BOUND.isEmpty()) {
      return;
    }
    class_310 minecraft = class_310.method_1551();
    if (minecraft.field_1687 == null) {
      return;
    }
    float pt = event.getPartialTick();
    class_243 camPos = event.getCamera().method_19326();
    class_4597.class_4598 buffers = minecraft.method_22940().method_23000();
    class_4588 b = buffers.getBuffer(Types.BANDS);
    Matrix4f pose = event.getPoseStack().method_23760().method_23761();
    // World time in ticks; adding the partial tick makes band ages smooth between ticks.
    long now = minecraft.field_1687.method_8510();
    for (var entry : JuggernautFx.BOUND.entrySet()) {
      class_1297 e = minecraft.field_1687.method_8469(entry.getKey());
      if (!(e instanceof class_1309 living) || !e.method_5805()) {
        continue;
      }
      JuggernautFx.Band band = entry.getValue();
      float age = (now - band.start()) + pt;
      bands(pose, b, living, minecraft.field_1687.method_8469(band.caster()), age, band.duration(), band.index(), camPos, pt);
    }
    // Flushes the band buffer here so the bands draw in this stage.
    buffers.method_22994(Types.BANDS);
  }

  /**
   * Draws the bands on one target: while they latch, a wavy ribbon from above the caster to the target's middle; then
   * three tilted rings around the body that shrink onto it, rotate and throb in brightness.
   */
  static void bands(Matrix4f pose, class_4588 b, class_1309 living, class_1297 caster, float age, int duration,
                    int index, class_243 camPos, float pt) {
    // With duration 40, age 35 gives 0.5. The bands fade in over the first 2 ticks and out over
    // the last 10.
    float intro = class_3532.method_15363((duration - age) / 10f, 0f, 1f); // fade out at the tail
    intro = intro * class_3532.method_15363(age / 2f, 0f, 1f);             // fade in at the head
    if (intro <= 0) {
      return;
    }
    class_243 origin = living.method_30950(pt).method_1020(camPos);
    float h = living.method_17682();
    float w = living.method_17681() * 0.72f + 0.12f;
    int segs = 28;
    float fan = 6f; // ticks for the ribbon to reach the target
    // The argument is 0 at age 4 and 1 at age 11, so the rings start before the ribbon has fully
    // arrived.
    float fanT = JuggernautAbilityAnim.smooth((age - fan + 2f) / 7f);
    // The ribbon from above the caster's head to the target's middle.
    if (caster != null && age < fan + 3f) {
      float g = class_3532.method_15363(age / fan, 0f, 1f);
      class_243 hand = caster.method_30950(pt).method_1031(0, caster.method_17682() * 1.02, 0).method_1020(camPos);
      class_243 spot = origin.method_1031(0, h * 0.5, 0);
      class_243 span = spot.method_1020(hand);
      // This is perpendicular to the span and to the camera-relative midpoint, so the ribbon's
      // flat side faces the camera. Its half-width is 0.13.
      class_243 perp = span.method_1036(hand.method_1019(span.method_1021(0.5))).method_1029().method_1021(0.13);
      if (Double.isFinite(perp.field_1352)) {
        int steps = 18;
        float a = intro * class_3532.method_15363((fan + 3f - age) / 3f, 0f, 1f); // fade out after the ribbon arrives
        for (int i = 0; i < steps; i++) {
          // g grows from 0 to 1 over the first 6 ticks, so the ribbon reaches out from the caster
          // to the target.
          float t0 = (float) i / steps * g;
          float t1 = (float) (i + 1) / steps * g;
          // Sideways wave of up to 4 * 0.13 = 0.52 blocks; index offsets the phase between bands.
          float w0 = 4f * class_3532.method_15374(t0 * 9f + age * 1.3f + index);
          float w1 = 4f * class_3532.method_15374(t1 * 9f + age * 1.3f + index);
          class_243 p0 = hand.method_1019(span.method_1021(t0)).method_1019(perp.method_1021(w0));
          class_243 p1 = hand.method_1019(span.method_1021(t1)).method_1019(perp.method_1021(w1));
          // Each quad spans p - perp to p + perp around the wavy centre line, a width of 0.26.
          vtx(b, pose, p0.method_1020(perp), 1.0f, 0.2f, 0.12f, a, t0 * 4f, 1);
          vtx(b, pose, p1.method_1020(perp), 1.0f, 0.2f, 0.12f, a, t1 * 4f, 1);
          vtx(b, pose, p1.method_1019(perp), 1.0f, 0.2f, 0.12f, a, t1 * 4f, 0);
          vtx(b, pose, p0.method_1019(perp), 1.0f, 0.2f, 0.12f, a, t0 * 4f, 0);
        }
      }
    }
    if (fanT <= 0) {
      return;
    }
    float[] squeeze = {0.22f, -0.18f, 0.26f}; // per-band tilt of the ring
    float[] at = {0.22f, 0.5f, 0.78f};
    for (int band = 0; band < 3; band++) {
      // Each ring shrinks from a wide loop onto the body.
      float r = class_3532.method_16439(fanT, w * 2.8f, w) * (1 + 0.04f * class_3532.method_15374(age * 0.7f + band));
      float y0 = h * at[band];
      float phase = age * (band % 2 == 0 ? 0.11f : -0.13f) + band * 2.1f + index; // neighbouring rings turn opposite ways
      float half = 0.11f + 0.03f * band;
      float tw = squeeze[band];
      // Slow brightness throb.
      float pulse = 0.75f + 0.25f * class_3532.method_15374(age * 0.5f + band * 1.7f);
      float a = intro * fanT;
      for (int i = 0; i < segs; i++) {
        // 6.2831855 is 2π, split into 28 segments per ring.
        float u0 = phase + i * 6.2831855f / segs;
        float u1 = phase + (i + 1) * 6.2831855f / segs;
        // tw tilts the ring: the height rises and falls with sin(u) * r * tw.
        class_243 p0 = origin.method_1031(class_3532.method_15362(u0) * r, y0 + tw * class_3532.method_15374(u0) * r,
            class_3532.method_15374(u0) * r);
        class_243 p1 = origin.method_1031(class_3532.method_15362(u1) * r, y0 + tw * class_3532.method_15374(u1) * r,
            class_3532.method_15374(u1) * r);
        float cu0 = (float) i / segs * 4f;
        float cu1 = (float) (i + 1) / segs * 4f;
        // Each segment is a vertical strip from y - half to y + half.
        vtx(b, pose, p0.method_1031(0, -half, 0), pulse, pulse * 0.18f, 0.1f, a, cu0, 1);
        vtx(b, pose, p1.method_1031(0, -half, 0), pulse, pulse * 0.18f, 0.1f, a, cu1, 1);
        vtx(b, pose, p1.method_1031(0, half, 0), pulse, pulse * 0.18f, 0.1f, a, cu1, 0);
        vtx(b, pose, p0.method_1031(0, half, 0), pulse, pulse * 0.18f, 0.1f, a, cu0, 0);
      }
    }
  }

  // ---------- the slab ----------

  /**
   * Renders a slab as its block states at 0.6 scale: held in front of its owner, or tumbling along its flight path.
   */
  public static final class SlabRenderer extends class_897<JuggernautSlab> {
    public SlabRenderer(class_5617.class_5618 ctx) {
      super(ctx);
      this.field_4673 = 0.9F; // shadow radius
    }

    @Override
    public class_2960 method_3931(JuggernautSlab slab) {
      return class_1723.field_21668;
    }

    @Override
    public void method_3936(JuggernautSlab slab, float yaw, float pt, class_4587 poseStack, class_4597 buffers, int light) {
      int[] states = slab.states();
      // An empty slab draws nothing, and the super call is skipped too.
      if (states.length == 0) {
        return;
      }
      poseStack.method_22903();
      if (!slab.flying() && slab.method_37908().method_8469(slab.owner()) instanceof class_1657 player) {
        // Held: move to the owner's hold point, turn with the owner's body and sway slightly.
        class_243 held = slab.held(player, pt);
        class_243 body = slab.method_30950(pt);
        // The stack is at the slab's own position, so it is shifted by the gap to the hold point.
        poseStack.method_22904(held.field_1352 - body.field_1352, held.field_1351 - body.field_1351,
            held.field_1350 - body.field_1350);
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-class_3532.method_17821(pt, player.field_6220, player.field_6283)));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(class_3532.method_15374((slab.field_6012 + pt) * 0.2f) * 3f));
      } else if (slab.flying()) {
        // Flying: face the direction of travel and tumble.
        class_243 vel = slab.method_18798();
        poseStack.method_22907(class_7833.field_40716.rotationDegrees((float) (class_3532.method_15349(vel.field_1352, vel.field_1350)
            * 57.2957763671875)));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(slab.flightAge(pt) * 16f));
      }
      float s = 0.6F;
      // Blocks are laid out 3x3 per layer, layers going down, each with a small deterministic jitter and tilt.
      poseStack.method_22905(s, s, s);
      for (int i = 0; i < states.length; i++) {
        // Index i = 10 gives dx 0, dz -1, dy -1: the middle of the back row of the second layer.
        int dx = i % 3 - 1;
        int dz = i / 3 % 3 - 1;
        int dy = -(i / 9);
        // Multiplying the index by a fixed constant gives each block the same jitter every frame.
        long h = i * 341873128712L;
        // Three bits give 0..7. The x and z offsets span -0.09..0.085 and the y offset spans
        // -0.10..0.133.
        float jx = ((h >> 3) & 7) / 40f - 0.09f;
        float jy = ((h >> 7) & 7) / 30f - 0.10f;
        float jz = ((h >> 11) & 7) / 40f - 0.09f;
        poseStack.method_22903();
        // The -0.5 centres the 3x3 grid on the slab's position.
        poseStack.method_22904(dx + jx - 0.5, dy + jy, dz + jz - 0.5);
        poseStack.method_22904(0.5, 0.5, 0.5);
        // Tilt of -7..8 degrees about the block centre, which the surrounding half-block
        // translations set up.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(((h >> 13) & 15L) - 7));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(((h >> 17) & 15L) - 7));
        poseStack.method_22904(-0.5, -0.5, -0.5);
        SafeBlocks.render(class_2248.method_9531(states[i]), poseStack, buffers, light);
        poseStack.method_22909();
      }
      poseStack.method_22909();
      // Called after the pop, so the base renderer sees the stack as it was passed in.
      super.method_3936(slab, yaw, pt, poseStack, buffers, light);
    }
  }
}
