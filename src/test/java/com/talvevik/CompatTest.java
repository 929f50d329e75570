/*
 * Reaches each mixin through the game call it hooks and checks the visible effect in the
 * transcript. The checks are: no error line when a power is given and removed, armour above 30, a
 * locked player held still, the A-Bomb clinging beside the wolf, fire hidden on the form, raised
 * arms, and walking through cobweb and over powder snow. The last helper returns the first line
 * with a given prefix inside the final status block.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Compat and mixins: P2 (Palladium not loaded: the mod runs without it, its bridge inert; the
 * host's JEI and Palladium stand-ins are played in HostControlsTest), P11 (the ArmorCapAccess accessor mixin, which this host applies, lifts the
 * armour cap for the Hulk's form armour), P24 (TransformationMovementMixin, applied by the
 * host's loader: a player locked by the transformation is held while walking), and the mixins P8
 * (AbombCarryMixin's cling; its Fastball and carry cases are in PlayersTest's AB18 and ABombTest's
 * Rescue Leap), P9 (AbombFireMixin), P15 (HumanTransformationMixin), P19 (JuggernautStuckMixin) and
 * P27 (WendigoSnowMixin), each reached where the game calls its target.
 */
class CompatTest {
    @Test
    void p2TheModRunsWithoutPalladium() {
        String out = Play.run("power give talvevik:hulk", "power remove talvevik:hulk", "status");
        // Any line starting with "!" fails, including the very first line.
        assertFalse(out.lines().anyMatch(l -> l.startsWith("!")), out);
        assertTrue(out.contains("power remove talvevik:hulk: done") && out.contains("no powers"), out);
    }

    @Test
    void p11ArmourCapLiftedAbove30() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 200", "status");
        // Armour is read only from the final status, 200 ticks after the key 0 press.
        Matcher armor = Pattern.compile("armor (\\d+) food").matcher(out.substring(out.lastIndexOf("> status")));
        assertTrue(armor.find() && Integer.parseInt(armor.group(1)) > 30, out);
    }

    private static String last(String out, String key) {
        String from = out.substring(out.lastIndexOf("> status"));
        // When no line has the prefix, the whole tail comes back, and it starts with "> status".
        return from.lines().filter(l -> l.startsWith(key)).findFirst().orElse(from);
    }

    @Test
    void p24TheLockedPlayerIsHeld() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "forward on",
                "tick 20", "status", "tick 200", "status", "forward off");
        // From the first status up to the last one, so it holds the status taken 20 ticks into the
        // forward walk.
        String mid = out.substring(out.indexOf("> status"), out.lastIndexOf("> status"));
        // After 20 ticks of forward input the player is still at the start point; by the final
        // status he has moved.
        assertTrue(mid.contains("position 0.50 64.00 0.50"), out);
        assertFalse(last(out, "position").startsWith("position 0.50 64.00 0.50"), out);
    }

    /** P8: on the Back Grapple the wolf's positionRider places the A-Bomb at the cling spot beside its back, on its feet' level. */
    @Test
    void p8TheGrapplingABombClingsToTheWolf() {
        String out = Play.run("power give talvevik:abomb", "power select talvevik:abomb", "learn talvevik:abomb monster_rider", "key 0 down",
                "key 0 up", "tick 90", "spawn talvevik:gamma_wolf ~ ~ ~5", "/effect give @e[type=talvevik:gamma_wolf] minecraft:slowness 100 10",
                "pick 2 monster_rider", "key 2 down", "key 2 up", "tick 30", "status", "data talvevik:gamma_wolf");
        Matcher self = Pattern.compile("position (\\S+) (\\S+) (\\S+) ").matcher(out.substring(out.lastIndexOf("> status")));
        // Reads the wolf's X, Y and Z doubles from the first such compound in the data dump.
        Matcher wolf = Pattern.compile("\\{X:([^d,]+)d,Y:([^d,]+)d,Z:([^d,]+)d,").matcher(out);
        assertTrue(self.find() && wolf.find(), out);
        // Only the horizontal offsets feed the distance check; height is compared separately.
        double dx = Double.parseDouble(self.group(1)) - Double.parseDouble(wolf.group(1));
        double dz = Double.parseDouble(self.group(3)) - Double.parseDouble(wolf.group(3));
        // Wolf 1.3 x 1.45: 1.096 to the side and 0.6 back (1.25 away), no lift; a seat would be 1.09 up on its back.
        assertEquals(1.25, Math.hypot(dx, dz), 0.02, out);
        // A cling keeps the A-Bomb at the wolf's foot level, within 0.01.
        assertEquals(Double.parseDouble(wolf.group(2)), Double.parseDouble(self.group(2)), 0.01, out);
    }

    /** P9: the lightning sets both on fire, but the A-Bomb form does not report burning. */
    @Test
    void p9TheABombFormIsNotOnFire() {
        String out = Play.run("power give talvevik:abomb", "power select talvevik:abomb", "key 0 down", "key 0 up", "tick 90",
                "join Bob ~1 ~ ~", "spawn minecraft:lightning_bolt ~ ~ ~", "tick 1", "status", "as Bob status");
        // Bob's status begins here, which splits the output into the player's own status and
        // Bob's.
        int bob = out.lastIndexOf("> as Bob status");
        String self = out.substring(out.lastIndexOf("> status"), bob);
        // The 1.15 x 3.30 box proves the form is active when fire is checked.
        assertTrue(self.contains("box 1.15 x 3.30") && !self.contains("on fire"), self);
        // Bob's line shows the default 1.62 eyes followed by the fire flag.
        assertTrue(out.substring(bob).contains("eyes 1.62 on fire"), out);
    }

    /** P15: the model's setupAnim takes the transformation pose: at tick 8 both arms are raised (-2.55) and spread. */
    @Test
    void p15TheTransformingPlayerRaisesHisArms() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "camera behind", "key 0 down", "key 0 up", "tick 8", "status");
        // Group 1 is the head; groups 2 and 3 are the first arm's pitch and roll, and groups 4 and
        // 5 are the second arm's.
        Matcher arms = Pattern.compile("player pose \\(pitch/roll\\): head (\\S+) body \\S+ arms (\\S+)/(\\S+) (\\S+)/(\\S+) ").matcher(out);
        assertTrue(arms.find(), out);
        assertEquals(-2.55, Double.parseDouble(arms.group(2)), 0.1, out);
        assertEquals(-2.55, Double.parseDouble(arms.group(4)), 0.1, out);
        // The rolls must be mirror images, +0.55 and -0.55, with a tighter 0.01 tolerance than the
        // pitches.
        assertEquals(0.55, Double.parseDouble(arms.group(3)), 0.01, out);
        assertEquals(-0.55, Double.parseDouble(arms.group(5)), 0.01, out);
    }

    /** P19: a cobweb holds a walking player near it (about z 3); the Juggernaut walks on through it. */
    @Test
    void p19TheJuggernautWalksThroughACobweb() {
        String out = Play.run("power give talvevik:juggernaut", "power select talvevik:juggernaut", "tick 2",
                "/setblock ~ ~ ~2 minecraft:cobweb", "forward on", "tick 40", "status", "forward off");
        // Exactly one grass block became cobweb, at z 2 ahead of the start.
        assertTrue(out.contains("air} -> Block{block.minecraft.cobweb}=1"), out);
        // A z from 10.00 to 19.99 after 40 ticks means the walk went well past the cobweb.
        assertTrue(last(out, "position").matches("position 0\\.50 64\\.00 1\\d\\.\\d\\d .*"), out);
    }

    /** P27: the Wendigo form walks over a powder snow strip as wide as its box (1.25), where it would sink a block. */
    @Test
    void p27TheWendigoWalksOnPowderSnow() {
        List<String> lines = new ArrayList<>(List.of("power give talvevik:wendigo", "power select talvevik:wendigo", "tick 2", "key 0 down",
                "key 0 up", "tick 100", "tp 1 64 0.5"));
        // Two columns, x 0 and 1, over z 1 to 6 make the 12 replaced blocks. At x 1.0 the 1.25 box
        // spans 0.375 to 1.625, so it rests on both columns.
        for (int z = 1; z <= 6; z++) lines.addAll(List.of("/setblock 0 63 " + z + " minecraft:powder_snow", "/setblock 1 63 " + z + " minecraft:powder_snow"));
        lines.addAll(List.of("forward on", "tick 20", "status", "forward off"));
        String out = Play.run(lines.toArray(String[]::new));
        assertTrue(out.contains("flags: form=1") && out.contains("grass_block} -> Block{block.minecraft.powder_snow}=12"), out);
        // Y must stay at 64.00 on ground with z between 3 and 6.99, so the form stands on the
        // strip without sinking.
        assertTrue(last(out, "position").matches("position 1\\.00 64\\.00 [3-6]\\.\\d\\d .* on ground"), out);
    }
}
