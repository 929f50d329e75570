/*
 * A projectile that, on each update on the server, traces the segment from its position to the
 * position its velocity would give next, against blocks and against the box of one hunted player.
 * It explodes at the nearest hit, or at its own position once it is too old. The synced ROCKET
 * flag selects a variant with lower gravity, a longer life and lower damage. An explosion plays a
 * sound, calls Army.blast, then damages and pushes only the hunted player within 4.5 blocks, and
 * removes the shell.
 */
package com.talvevik;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class TankShell extends class_1676 {

  /**
   * Synced flag registered with a default of false; rocket() reads it and rocket(boolean) writes
   * it.
   */
  static final class_2940<Boolean> ROCKET = class_2945.method_12791(TankShell.class, class_2943.field_13323);

  /**
   * Player UUID that the shell checks for contact and damage; while null, only blocks and the age
   * limit end the flight.
   */
  UUID hunted;

  public TankShell(class_1299<? extends class_1676> type, class_1937 world) {
    super((class_1299) type, world);
  }

  protected void method_5693() {
    this.field_6011.method_12784(ROCKET, false);
  }

  public boolean rocket() {
    return this.field_6011.method_12789(ROCKET);
  }

  void rocket(boolean value) {
    this.field_6011.method_12778(ROCKET, value);
  }

  public boolean method_5640(double distance) {
    // The threshold 25,600 equals 160 squared.
    return distance < 25_600.0D;
  }

  @Override
  public void method_5773() {
    super.method_5773();
    class_243 pos = method_19538(), vel = method_18798(), next = pos.method_1019(vel); // Next by momentum
    if (!method_37908().field_9236) {
      class_3965 hitResult = method_37908().method_17742(
          new class_3959(pos, next, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
      // A miss is turned into null so the player check below can decide whether anything was hit
      // at all.
      class_243 hitPos = hitResult.method_17783() == class_239.class_240.field_1333 ? null
          : hitResult.method_17784();
      class_3222 huntedPlayer = hunted == null ? null
          : ((class_3218) method_37908()).method_8503().method_3760()
              .method_14602(hunted);
      if (huntedPlayer != null && huntedPlayer.method_37908() == method_37908()) {

        // The player's box, grown by 0.3, is tested only up to the block hit (or the full step),
        // so a player standing in front of a wall is hit before the wall.
        Optional optional = huntedPlayer.method_5829().method_1014(0.3D)
            .method_992(pos, hitPos == null ? next : hitPos);
        if (optional.isPresent())
          hitPos = (class_243) optional.get();
      }
      // Age limit is 120 updates for a rocket and 80 for a shell; on timeout the blast happens at
      // the current position.
      if (hitPos != null || field_6012 > (rocket() ? 120 : 80)) {
        explode(hitPos == null ? pos : hitPos);
        return;
      }
    }
    method_33574(next);
    // Horizontal speed keeps 99.5% per update (2.0 becomes 1.99); gravity subtracts 0.004 for a
    // rocket, 0.025 otherwise.
    method_18800(vel.field_1352 * 0.995D, vel.field_1351 - (rocket() ? 0.004D : 0.025D), vel.field_1350 * 0.995D);
  }

  void explode(class_243 pos) {
    class_3218 world = (class_3218) method_37908();
    world.method_8396(null, class_2338.method_49638(pos), Army.BOOM.get(),
        class_3419.field_15251,
        4.0F, 0.85F + field_5974.method_43057() * 0.2F);
    Army.blast(world, pos, 0);
    // Entity damage
    class_3222 victim = hunted == null ? null
        : world.method_8503().method_3760().method_14602(hunted);
    if (victim != null && victim.method_37908() == world) {
      // Distance is measured to the victim's mid-height, not to their feet.
      double distance = victim.method_19538().method_1031(0.0D, victim.method_17682() * 0.5D, 0.0D).method_1022(pos);
      if (distance < 4.5D) {
        // Only the hunted player takes this damage. Example: a shell at distance 2.2 gives 9 * (1
        // - 2.2/5.5) = 5.4, or 1.89 while TalveVik is active.
        float amount = (float) ((rocket() ? 7 : 9) * (1.0D - distance / 5.5D))
            * (TalveVik.active(victim) ? 0.35F : 1.0F);
        // The amount is raised to at least 2, or 1 while TalveVik is active; at distance 4.4 a
        // shell gives 9 * 0.2 = 1.8, which becomes 2.
        victim.method_5643(Army.damage(world, Army.SHELL_DAMAGE, this, method_24921()),
            Math.max(TalveVik.active(victim) ? 1.0F : 2.0F, amount));

        // Push points away from the blast and fades from 0.8 at the centre to 0 at 4.5; its
        // vertical part is replaced by a fixed 0.35 lift with the same fade.
        class_243 push = victim.method_19538().method_1020(pos).method_1029().method_1021(0.8D * (1.0D - distance / 4.5D));
        victim.method_18799(victim.method_18798().method_1031(push.field_1352, 0.35D * (1.0D - distance / 4.5D),
            push.field_1350));
        victim.field_6037 = true;
      }
    }
    method_31472();
  }
}
