/*
 * Drives keyframed attack animations named by integer motion codes, where codes 5 and above form a
 * red set with its own timing and tick lengths. duration and impact give tick counts for a code,
 * combo maps a running step to a code, and sample turns a progress fraction into a 12-value pose
 * by easing between two keyframes. All pose data lives in the shared static MOVES table, which the
 * static initializer scales in place once at class load, so every later sample reads the adjusted
 * values.
 */
package com.talvevik;

public final class AttackMotion {
   public static final int GROUND = 3;
   public static final int FINISHER = 4;
   public static final int RED_JAB = 5;
   public static final int RED_CROSS = 6;
   public static final int RED_HOOK = 7;
   public static final int RED_UPPER = 8;
   public static final int RED_HAMMER = 9;
   public static final int RED_COMBO = 5;
   public static final int COMBO_GAP = 16;
   /**
    * Keyframe times for codes below 5; sample walks them to pick which pair of frames to blend, so
    * they must rise strictly from 0 and end at 1.
    */
   private static final float[] TIMES = new float[]{0.0F, 0.22F, 0.4F, 0.5F, 0.66F, 1.0F};
   /**
    * Same length as TIMES, because sample uses the same frame index into MOVES for both tables.
    */
   private static final float[] RED_TIMES = new float[]{0.0F, 0.16F, 0.3F, 0.4F, 0.72F, 1.0F};
   /**
    * Indexed as [motion][frame][channel]: ten motions, six frames to match the time tables, twelve
    * channels each. Every motion's first and last frames are equal, so progress 0 and 1 give the
    * same rest pose; motions 0 to 4 share one rest pose and 5 to 9 another.
    */
   private static final float[][][] MOVES = new float[][][]{{{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}, {6.0F, -28.0F, -5.0F, 0.8F, -0.5F, 30.0F, -22.0F, 13.0F, 68.0F, 13.0F, 35.0F, 50.0F}, {8.0F, -33.0F, -6.0F, 1.0F, -0.6F, 24.0F, -25.0F, 18.0F, 75.0F, 16.0F, 40.0F, 54.0F}, {-12.0F, 30.0F, 7.0F, 1.1F, 2.2F, 100.0F, 8.0F, -9.0F, 4.0F, 10.0F, 35.0F, 46.0F}, {-7.0F, 18.0F, 3.0F, 0.5F, 1.0F, 86.0F, 5.0F, -5.0F, 24.0F, 7.0F, 26.0F, 36.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}, {5.0F, -39.0F, -8.0F, 1.0F, -0.6F, 48.0F, -46.0F, 34.0F, 76.0F, 16.0F, 36.0F, 52.0F}, {7.0F, -44.0F, -9.0F, 1.3F, -0.5F, 57.0F, -51.0F, 39.0F, 82.0F, 19.0F, 40.0F, 60.0F}, {-8.0F, 39.0F, 10.0F, 1.0F, 1.5F, 65.0F, 34.0F, 8.0F, 32.0F, 13.0F, 32.0F, 51.0F}, {-4.0F, 23.0F, 5.0F, 0.5F, 0.7F, 78.0F, 22.0F, 5.0F, 55.0F, 8.0F, 24.0F, 34.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}, {-4.0F, -23.0F, -7.0F, 2.0F, -0.3F, -14.0F, -18.0F, 20.0F, 48.0F, 23.0F, 38.0F, 56.0F}, {-7.0F, -28.0F, -9.0F, 2.5F, 0.0F, -22.0F, -22.0F, 22.0F, 56.0F, 27.0F, 42.0F, 60.0F}, {5.0F, 27.0F, 7.0F, 0.2F, 1.5F, 83.0F, 5.0F, -7.0F, 38.0F, 5.0F, 36.0F, 48.0F}, {3.0F, 16.0F, 4.0F, 0.2F, 0.6F, 90.0F, 3.0F, -3.0F, 42.0F, 6.0F, 26.0F, 34.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}, {12.0F, 0.0F, 0.0F, 0.6F, -0.4F, 152.0F, -4.0F, 7.0F, 40.0F, 12.0F, 152.0F, 40.0F}, {17.0F, 0.0F, 0.0F, 0.8F, -0.5F, 166.0F, -5.0F, 9.0F, 35.0F, 14.0F, 166.0F, 35.0F}, {-64.0F, 0.0F, 0.0F, 3.0F, 1.5F, 62.0F, 0.0F, -8.0F, 3.0F, 30.0F, 62.0F, 3.0F}, {-38.0F, 0.0F, 0.0F, 2.4F, 1.0F, 49.0F, 0.0F, -6.0F, 12.0F, 25.0F, 49.0F, 12.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}, {-16.0F, -30.0F, -6.0F, 2.2F, -0.5F, -18.0F, -10.0F, 14.0F, 95.0F, 22.0F, 40.0F, 58.0F}, {-20.0F, -36.0F, -8.0F, 2.7F, -0.6F, -24.0F, -12.0F, 16.0F, 100.0F, 26.0F, 44.0F, 62.0F}, {14.0F, 30.0F, 8.0F, -0.2F, 1.5F, 142.0F, 22.0F, -6.0F, 58.0F, 6.0F, 34.0F, 48.0F}, {18.0F, 22.0F, 5.0F, -0.4F, 1.1F, 162.0F, 16.0F, -4.0F, 44.0F, 4.0F, 26.0F, 38.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 9.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}, {3.0F, -10.0F, -2.0F, 0.3F, -0.3F, 58.0F, -10.0F, 10.0F, 112.0F, 4.0F, 70.0F, 112.0F}, {4.0F, -12.0F, -3.0F, 0.4F, -0.4F, 60.0F, -12.0F, 10.0F, 116.0F, 5.0F, 72.0F, 114.0F}, {-9.0F, 18.0F, 3.0F, 0.5F, 1.6F, 94.0F, 4.0F, -3.0F, 4.0F, 8.0F, 72.0F, 112.0F}, {-6.0F, 12.0F, 2.0F, 0.3F, 1.0F, 90.0F, 3.0F, -2.0F, 14.0F, 5.0F, 70.0F, 110.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}, {5.0F, -24.0F, -4.0F, 0.6F, -0.4F, 54.0F, -18.0F, 12.0F, 116.0F, 10.0F, 74.0F, 112.0F}, {6.0F, -28.0F, -5.0F, 0.7F, -0.5F, 56.0F, -20.0F, 12.0F, 120.0F, 12.0F, 76.0F, 114.0F}, {-15.0F, 36.0F, 7.0F, 1.0F, 2.2F, 97.0F, 10.0F, -8.0F, 3.0F, 14.0F, 70.0F, 110.0F}, {-10.0F, 26.0F, 5.0F, 0.6F, 1.4F, 92.0F, 8.0F, -6.0F, 14.0F, 9.0F, 68.0F, 106.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}, {3.0F, -34.0F, -6.0F, 0.8F, -0.2F, 72.0F, -52.0F, 42.0F, 92.0F, 14.0F, 72.0F, 112.0F}, {4.0F, -40.0F, -7.0F, 0.9F, -0.3F, 76.0F, -58.0F, 48.0F, 94.0F, 16.0F, 74.0F, 114.0F}, {-10.0F, 44.0F, 9.0F, 1.0F, 1.4F, 88.0F, 40.0F, -4.0F, 86.0F, 12.0F, 70.0F, 110.0F}, {-6.0F, 32.0F, 6.0F, 0.6F, 0.9F, 84.0F, 30.0F, -2.0F, 84.0F, 8.0F, 68.0F, 106.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}, {-8.0F, -20.0F, -4.0F, 2.4F, -0.2F, -16.0F, -6.0F, 12.0F, 98.0F, 24.0F, 74.0F, 112.0F}, {-10.0F, -24.0F, -5.0F, 2.8F, -0.2F, -22.0F, -8.0F, 14.0F, 102.0F, 28.0F, 76.0F, 114.0F}, {10.0F, 26.0F, 6.0F, -0.6F, 1.2F, 132.0F, 6.0F, -6.0F, 66.0F, 2.0F, 70.0F, 110.0F}, {7.0F, 18.0F, 4.0F, -0.3F, 0.8F, 122.0F, 4.0F, -4.0F, 72.0F, 2.0F, 68.0F, 106.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}}, {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}, {10.0F, 0.0F, 0.0F, 1.0F, -0.5F, 164.0F, -4.0F, 4.0F, 46.0F, 12.0F, 164.0F, 46.0F}, {13.0F, 0.0F, 0.0F, 1.2F, -0.6F, 174.0F, -6.0F, 2.0F, 40.0F, 14.0F, 174.0F, 40.0F}, {-28.0F, 0.0F, 0.0F, 1.8F, 1.8F, 86.0F, 24.0F, -16.0F, 6.0F, 22.0F, 86.0F, 6.0F}, {-20.0F, 0.0F, 0.0F, 1.4F, 1.3F, 76.0F, 20.0F, -12.0F, 14.0F, 16.0F, 76.0F, 14.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F, 0.0F, 8.0F, 100.0F, 0.0F, 62.0F, 108.0F}}};
   /**
    * Tick lengths for codes 5 to 9, in that order.
    */
   private static final int[] RED_TICKS = new int[]{7, 8, 9, 10, 13};

   static {
      // Exaggerate the inner keyframes of the first three normal moves
      for(int move = 0; move < 3; ++move) {
         for(int frame = 1; frame < 5; ++frame) {
            float[] pose = MOVES[move][frame];
            // pose is the row inside MOVES, so this rewrites the shared table. Only channels 0, 1,
            // 3 and 4 of frames 1 to 4 change, which keeps the rest frames equal; for example,
            // move 0 frame 1 channel 0 goes from 6 to 6.9.
            pose[0] *= 1.15F;
            pose[1] *= 1.25F;
            pose[3] *= 1.3F;
            pose[4] *= 1.35F;
         }
      }
   }

   /**
    * Red codes index RED_TICKS by motion minus 5, capped at 4 so codes above 9 get 13; for
    * example, 7 gives 9. Otherwise GROUND gives 18, FINISHER 20, and any other code, negatives
    * included, 14.
    */
   public static int duration(int motion) {
      return red(motion) ? RED_TICKS[Math.min(4, motion - 5)] : (motion == 3 ? 18 : (motion == 4 ? 20 : 14));
   }

   public static boolean red(int motion) {
      return motion >= 5;
   }

   /**
    * True only for GROUND and RED_HAMMER.
    */
   public static boolean both(int motion) {
      return motion == 3 || motion == 9;
   }

   /**
    * True only for RED_JAB, RED_HOOK and RED_HAMMER.
    */
   public static boolean redLeft(int motion) {
      return motion == 5 || motion == 7 || motion == 9;
   }

   /**
    * floorMod keeps negative steps in 0 to 3, then 3 is swapped for FINISHER, so steps cycle 0, 1,
    * 2, 4 and GROUND never comes out; step -1 gives 4.
    */
   public static int combo(int step) {
      int slot = Math.floorMod(step, 4);
      return slot == 3 ? 4 : slot;
   }

   /**
    * FINISHER maps to 3, so it shares that index with GROUND; every other code is returned
    * unchanged.
    */
   public static int index(int motion) {
      return motion == 4 ? 3 : motion;
   }

   /**
    * Red codes take 40 percent of the duration, rounded: 13 gives 5.2, so 5, and 7 gives 2.8, so
    * 3. Other codes take the integer half: 14 gives 7, 18 gives 9, 20 gives 10.
    */
   public static int impact(int motion) {
      return red(motion) ? Math.round((float)duration(motion) * 0.4F) : duration(motion) / 2;
   }

   public static float[] sample(int motion, float progress) {
      // Out-of-range codes reuse motion 0 or 9, and progress outside 0 to 1 holds the first or
      // last frame.
      int move = Math.max(0, Math.min(9, motion));
      float t = Math.max(0.0F, Math.min(1.0F, progress));
      float[] times = red(move) ? RED_TIMES : TIMES;
      int frame = 0;

      // frame stops at 4 so that frame + 1 stays inside the six entries. At t = 1 it ends on
      // segment 4 to 5 with local 1, giving the last frame exactly. For motion 0 at t = 0.3, the
      // loop passes 0.22 but not 0.4, so frame is 1.
      while(frame < times.length - 2 && t > times[frame + 1]) {
         ++frame;
      }

      // The divisor stays positive while the times rise strictly. In the example, local = 0.08 /
      // 0.18 ≈ 0.444, which the smoothstep eases to about 0.417.
      float local = (t - times[frame]) / (times[frame + 1] - times[frame]);
      // smoothstep easing between keyframes
      float eased = local * local * (3.0F - 2.0F * local);
      // A new array on each call, so callers can change it without touching MOVES.
      float[] pose = new float[12];

      for(int i = 0; i < 12; ++i) {
         // Each channel moves linearly by the eased weight from this frame toward the next one.
         pose[i] = MOVES[move][frame][i] + eased * (MOVES[move][frame + 1][i] - MOVES[move][frame][i]);
      }

      return pose;
   }
}
