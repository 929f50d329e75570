/*
 * Holds five fixed weapon profiles, each a model string plus fourteen numeric tuning values, and
 * two lookups that turn an integer into a profile: squad through a fixed slot table, and of by
 * wrapping around declaration order.
 */
package com.talvevik;

public enum ArmyWeapon {
   /**
    * tracer runs from 0 to 4 in declaration order, one distinct value per constant.
    */
   M4("m4", 3, 4, 34, 24, 3.5F, 1, 0.035D, 9, 20, 48, 0.82D, 0, 1.1F, 1.15F),
   M249("m249", 8, 3, 46, 30, 3.0F, 1, 0.055D, 10, 22, 50, 0.95D, 1, 1.25F, 0.95F),
   M2010("m2010", 1, 1, 70, 30, 12.0F, 1, 0.006D, 26, 40, 72, 1.25D, 2, 1.6F, 0.62F),
   M1014("m1014", 1, 1, 26, 14, 2.2F, 7, 0.09D, 3, 9, 16, 0.75D, 3, 1.4F, 0.55F),
   AT4("at4", 1, 1, 120, 40, 16.0F, 1, 0.02D, 14, 28, 56, 0.65D, 4, 2.0F, 0.7F);

   public final String model;
   public final int burst;
   public final int gap;
   public final int cooldown;
   public final int cooldownSpread;
   public final float damage;
   public final int pellets;
   public final double spread;
   public final int near;
   public final int far;
   public final int reach;
   public final double length;
   public final int tracer;
   public final float volume;
   public final float pitch;

   /**
    * Arguments bind by position only, so swapping two int or two float arguments in a constant
    * still compiles.
    */
   private ArmyWeapon(String model, int burst, int gap, int cooldown, int cooldownSpread, float damage, int pellets, double spread, int near, int far, int reach, double length, int tracer, float volume, float pitch) {
      this.model = model;
      this.burst = burst;
      this.gap = gap;
      this.cooldown = cooldown;
      this.cooldownSpread = cooldownSpread;
      this.damage = damage;
      this.pellets = pellets;
      this.spread = spread;
      this.near = near;
      this.far = far;
      this.reach = reach;
      this.length = length;
      this.tracer = tracer;
      this.volume = volume;
      this.pitch = pitch;
   }

   /**
    * Slot 0, slot 5, negative slots and slots above 6 all fall to the default M4, while slots 1
    * and 6 both give M249.
    */
   static ArmyWeapon squad(int slot) {
      ArmyWeapon weapon;
      switch (slot) {
         case 0:
         default:
            weapon = M4;
            break;
         case 1:
         case 6:
            weapon = M249;
            break;
         case 2:
            weapon = AT4;
            break;
         case 3:
            weapon = M2010;
            break;
         case 4:
            weapon = M1014;
      }

      return weapon;
   }

   /**
    * floorMod wraps any int into range, so of(7) gives M2010 and of(-1) gives AT4; reordering the
    * constants changes every result.
    */
   static ArmyWeapon of(int index) {
      ArmyWeapon[] weapons = values();
      return weapons[Math.floorMod(index, weapons.length)];
   }
}
