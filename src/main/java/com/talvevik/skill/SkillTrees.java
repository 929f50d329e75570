/*
 * Holds eight talent trees as static data, plus the XP curve that turns a tree's XP total into
 * unlocked points. Each Tree constant is built once, in class-initialisation order, through the n
 * and tree helpers, which also index node ids into a per-tree map used by node and indexOf.
 * need(Tree, int) scales a base per-point cost by REFERENCE_POINTS over the tree's total node
 * cost. xpFor, level and progress all sum or subtract those same rounded per-point values in
 * order, so they agree with one another. core hands a tree's branches, its nodes and that same
 * curve to a SkillTree builder.
 */
package com.talvevik.skill;

import com.zemobaki.core.api.SkillTree;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * The whole skill system as pure data: eight talent trees, their nodes
 * and the XP curve that unlocks their points. The tree UI itself is built
 * by zemobaki_core from {@link #core(Tree)}.
 */
public final class SkillTrees {

    /**
     * One talent. cost is how many points it takes, and requires lists ids of other nodes in the
     * same tree. x and y place it: each root sits at 0,0, and y is usually one more than that of
     * the node it requires. Record equality compares the requires array by reference, as with any
     * array component, so two Nodes built with separate but equal arrays are not equal.
     */
    public record Node(String id, String title, String icon, int cost, String[] requires, float x, float y, String hint) {}

    /**
     * One talent tree. index equals the tree's position in ALL, and accent is the value core
     * passes to the builder's color call; glow, dark and panel are not read in this class.
     * branches and branchX are parallel arrays, so entry i of one goes with entry i of the other.
     * ids maps each node id to its index in nodes. tree() builds ids to match nodes, but a Tree
     * constructed directly leaves that consistency to the caller.
     */
    public record Tree(int index, class_2960 power, String name, String xpName,
                       int accent, int glow, int dark, int panel, String[] branches, float[] branchX,
                       Node[] nodes, Map<String, Integer> ids) {

        /**
         * Returns null rather than throwing for an id not in this tree. Ids are scoped per tree,
         * so savage_bite resolves to different nodes in ABOMINATION and WENDIGO.
         */
        public Node node(String id) { Integer i = ids.get(id); return i == null ? null : nodes[i]; }

        /**
         * Same map lookup as node, but yields the array position, with -1 for an unknown id, so a
         * found result can index nodes directly.
         */
        public int indexOf(String id) { Integer i = ids.get(id); return i == null ? -1 : i; }

        /** points this tree needs to be fully maxed */
        public int totalCost() {
            // Recomputed by walking every node on each call; level and progress call this on every
            // pass of their loops.
            int sum = 0;
            // Zero-cost nodes add nothing, so the total counts points, not nodes. HULK adds 1+2+2,
            // 1+2+3 and 1+2+2 on its three branches plus 4 for world_breaker, giving 20.
            // JUGGERNAUT gives 19, ABSORBING 17 and AMADEUS 58.
            for (Node n : nodes) sum += n.cost();
            // A tree with no nodes, or only cost-0 nodes, returns 0; need guards that case with
            // Math.max.
            return sum;
        }
    }

    /**
     * Java needs the varargs parameter last, so hint comes before the trailing prerequisite ids
     * and x, y follow cost, unlike the record's order. A call with no trailing ids yields an empty
     * requires array, as for each root and for armor and ball.
     */
    static Node n(String id, String title, String icon, int cost, float x, float y, String hint, String... req) {
        // The varargs array is stored as the requires component itself.
        return new Node(id, title, icon, cost, req, x, y, hint);
    }

    /**
     * Builds a Tree and its id-to-index map together, so each constant's map matches its nodes
     * array from the start.
     */
    static Tree tree(int index, String gid, String name, String xpName, int accent, int glow, int dark,
                     int panel, String[] branches, float[] bx, Node... nodes) {
        // A fresh map per tree is what lets the same id appear in several trees without clashing.
        Map<String, Integer> ids = new HashMap<>();
        // put overwrites, so if two nodes in one tree shared an id, lookups would return the later
        // node's index.
        for (int i = 0; i < nodes.length; i++) ids.put(nodes[i].id(), i);
        // Every power identifier uses the talvevik namespace, with gid as its path.
        return new Tree(index, new class_2960("talvevik", gid), name, xpName, accent, glow, dark, panel, branches, bx,
                nodes, ids);
    }

    // ----------------------------------------------------- the eight trees
    public static final Tree HULK = tree(0, "hulk", "Hulk", "Rage XP", 0x6BD13D, 0xB6FF7A, 0x0B160A, 0x142312,
            new String[]{"Punch", "Heavy", "Strength"}, new float[]{-2f, 0f, 2f},
            n("hulk",             "Hulk Smash",        "textures/gui/transform.png",          0, 0f,   0f, "Transform and leap. Every Hulk starts here."),
            n("super_punch",      "Super Punch",       "textures/gui/super_punch.png",        0, -2f,  1f, "Hold to charge a devastating punch", "hulk"),
            n("seismic_slam",     "Seismic Slam",      "textures/gui/seismic_slam.png",       1, -2.5f,2f, "Pound the ground: shockwaves ripple out", "super_punch"),
            n("ground_rip",       "Ground Rip",        "textures/gui/ground_rip.png",         2, -1.5f,2f, "Tear a plate of earth out and hurl it", "super_punch"),
            n("thunderclap",      "Thunderclap",       "textures/gui/thunderclap.png",        2, -2.5f,3f, "A clap that blows everything away", "seismic_slam"),
            n("boulder_throw",    "Boulder Throw",     "textures/gui/boulder_throw.png",      0, 0f,   1f, "Rip up a boulder and throw it", "hulk"),
            n("gamma_roar",       "Gamma Roar",        "textures/gui/gamma_roar.png",         1, 0f,   2f, "A roar of gamma that staggers everyone", "boulder_throw"),
            n("block_gauntlets",  "Block Gauntlets",   "textures/gui/stone_gauntlets.png",    2, -0.6f,3f, "Fists cased in the ground you stand on", "gamma_roar"),
            n("gamma_bomb",       "Gamma Bomb",        "textures/gui/gamma_bomb.png",         3, 0.6f, 3f, "Unleash all your gamma at once (full rage)", "gamma_roar"),
            n("superior_strength","Superior Strength", "textures/gui/superior_strength.png",  0, 2f,   1f, "Grab and crush your enemies", "hulk"),
            n("shoulder_bash",    "Shoulder Bash",     "textures/gui/shoulder_bash.png",      1, 2f,   2f, "Charge shoulder first through everything", "superior_strength"),
            n("gamma_stomp",      "Gamma Stomp",       "textures/gui/gamma_stomp.png",        2, 1.5f, 3f, "A stomp that cracks the earth wide open", "shoulder_bash"),
            n("gamma_shield",     "Gamma Shield",      "textures/gui/gamma_shield.png",       2, 2.5f, 3f, "A gamma barrier that soaks every blow", "shoulder_bash"),
            n("world_breaker",    "World Breaker",     "textures/gui/world_breaker.png",      4, 0f,   4f, "The strongest there is: double damage, bigger reach", "thunderclap", "gamma_bomb", "gamma_stomp"));

    /**
     * Total cost 19, so the scale is 20/19. The first point needs round(512 × 1.0526) = 539 XP
     * instead of HULK's 512. charge and armor are both cost-0 nodes on row 0, and armor lists no
     * prerequisites.
     */
    public static final Tree JUGGERNAUT = tree(1, "juggernaut", "Juggernaut", "Crimson XP", 0xD8432E, 0xFFB070, 0x150605,
            0x231010, new String[]{"Unstoppable", "Strength", "Cyttorak"}, new float[]{-2f, 0f, 2f},
            n("charge",       "Juggernaut Charge",  "textures/gui/juggernaut/charge.png",        0, 0f,   0f, "Charge through anything. Every Juggernaut starts here."),
            n("armor",        "Armour Off",         "textures/gui/juggernaut/unmask.png",         0, -1.4f,0f, "Sneak + first move: take the armour off to fit through doors (no moves until it is back on)"),
            n("ram",          "Battering Ram",      "textures/gui/juggernaut/ram.png",            0, -2f,  1f, "Shoulder dash: the first enemy flies and breaks on walls", "charge"),
            n("leap",         "Crushing Leap",      "textures/gui/juggernaut/leap.png",           1, -2.5f,2f, "Huge leap: the higher the fall, the bigger the crater", "ram"),
            n("unstoppable",  "Nothing Stops Me",   "textures/gui/juggernaut/unstoppable.png",    2, -1.5f,2f, "10 s: no knockback, no slowing, walls give way", "ram"),
            n("burst",        "Burst Free",         "textures/gui/juggernaut/burst.png",          2, -2.5f,3f, "Blow apart everything around you, even when buried", "leap"),
            n("fissure",      "Hammer Fissure",     "textures/gui/juggernaut/fissure.png",        0, 0f,   1f, "Double-fist slam that splits the ground ahead", "charge"),
            n("clap",         "Crimson Clap",       "textures/gui/juggernaut/clap.png",           1, 0f,   2f, "A clap that blasts a cone of force", "fissure"),
            n("tear",         "Ground Tear",        "textures/gui/juggernaut/tear.png",           2, -0.6f,3f, "Rip out a slab of ground and throw it", "clap"),
            n("grab",         "Grab and Throw",     "textures/gui/juggernaut/grab.png",           2, 0.6f, 3f, "Lift an enemy overhead and throw it", "clap"),
            n("bands",        "Crimson Bands",      "textures/gui/juggernaut/bands.png",          1, 2f,   1f, "Bands of Cyttorak bind up to five enemies", "charge"),
            n("stride",       "Seismic Stride",     "textures/gui/juggernaut/stride.png",         2, 1.5f, 2f, "12 s: every step shakes the ground", "bands"),
            n("shield",       "Shield of Cyttorak", "textures/gui/juggernaut/shield.png",         2, 2.5f, 2f, "6 s: almost no damage, projectiles bounce back", "bands"),
            n("avatar",       "Avatar of Cyttorak", "textures/gui/juggernaut/avatar.png",         4, 0f,   4f, "Become the avatar: bigger, stronger, truly unstoppable", "unstoppable", "shield"));

    /**
     * Total cost 17, so the scale is 20/17 and the first point needs round(512 × 1.1765) = 602 XP.
     * Its four branches are spaced 1.8 apart. core also tests for this exact constant by identity
     * when it picks the frame colour.
     */
    public static final Tree ABSORBING = tree(2, "absorbing_man", "Absorbing Man", "Matter XP", 0x9CC3D8, 0xE6F4FF, 0x0C0F12,
            0x161B20, new String[]{"Chain", "Matter", "Body", "Absorb"}, new float[]{-2.7f, -0.9f, 0.9f, 2.7f},
            n("absorb",        "Absorb",             "textures/gui/absorb/absorb.png",        0, 0f,   0f, "Take the properties of what you touch. Every Absorbing Man starts here."),
            n("slam",          "Wrecking Ball",      "textures/gui/absorb/slam.png",          0, -2.7f,1f, "Bring the ball down in front of you", "absorb"),
            n("hook",          "Chain Hook",         "textures/gui/absorb/hook.png",          1, -2.7f,2f, "Yank a creature or pull yourself to a wall", "slam"),
            n("whirl",         "Chain Whirl",        "textures/gui/absorb/whirl.png",         2, -3.15f,3f, "Whirl the ball around you", "hook"),
            n("ball",          "Ball and Chain",     "textures/gui/absorb/ball.png",          0, -2.25f,3f, "Show or hide the ball"),
            n("weapon",        "Matter Weapon",      "textures/gui/absorb/weapon.png",        0, -0.9f,1f, "Turn your fist into a weapon of your matter", "absorb"),
            n("spikes",        "Matter Spikes",      "textures/gui/absorb/spikes.png",        1, -0.9f,2f, "A line of spikes bursts from the ground", "weapon"),
            n("shrapnel",      "Shrapnel",           "textures/gui/absorb/shrapnel.png",      2, -1.35f,3f, "Burst shards of your matter all around", "spikes"),
            n("touch",         "Absorbing Touch",    "textures/gui/absorb/touch.png",         1, -0.45f,3f, "Your next punch takes what they are made of", "spikes"),
            n("release",       "Energy Release",     "textures/gui/absorb/release.png",       2, -0.45f,4f, "Blast out the energy you stored", "touch"),
            n("meld",          "Earth Meld",         "textures/gui/absorb/meld.png",          0, 0.9f, 1f, "Sink into the ground or a wall, burst out", "absorb"),
            n("meteor",        "Meteor Leap",        "textures/gui/absorb/meteor.png",        1, 0.45f,2f, "Leap and crash down like a meteor", "meld"),
            n("formless",      "Formless",           "textures/gui/absorb/formless.png",      2, 1.35f,2f, "Melt into a puddle or turn to gas", "meld"),
            n("colossus",      "Colossus",           "textures/gui/absorb/colossus.png",      2, 0.45f,3f, "Grow two and a half times taller", "meteor"),
            n("partial",       "Absorb Arm",         "textures/gui/absorb/partial.png",       0, 2.7f, 1f, "Only your punching arm takes the matter", "absorb"),
            n("partial_legs",  "Absorb Legs",        "textures/gui/absorb/partial_legs.png",  0, 2.7f, 2f, "Only your legs take the matter", "partial"),
            n("dual",          "Dual Matter",        "textures/gui/absorb/dual.png",          0, 2.25f,3f, "Keep the last matter on half your body", "partial_legs"),
            n("wheel",         "Matter Wheel",       "textures/gui/absorb/wheel.png",         0, 3.15f,3f, "Pick one of your last five matters", "partial_legs"),
            n("titan",         "Titan Quake",        "textures/gui/absorb/titan.png",         3, 1.35f,4f, "Drink the ground and become a titan", "colossus", "dual"));

    /**
     * Costs sum to 20, the same as HULK, so the scale is exactly 1 and the per-point XP is the
     * unscaled 512, 544, 576 and so on.
     */
    public static final Tree RED_HULK = tree(3, "red_hulk", "Red Hulk", "Heat XP", 0xD8301C, 0xFFA060, 0x170605,
            0x261008, new String[]{"Thunderbolt", "Thermal", "Absorption"}, new float[]{-2f, 0f, 2f},
            n("red_hulk",       "Thunderbolt Ross", "textures/gui/red_hulk/transform.png",     0, 0f,   0f, "Become the Red Hulk at will. Every Red Hulk starts here."),
            n("thunder_punch",  "Thunderbolt Punch","textures/gui/red_hulk/thunder_punch.png", 0, -2f,  1f, "Hold to charge a white-hot haymaker", "red_hulk"),
            n("bull_rush",      "Bull Rush",        "textures/gui/red_hulk/bull_rush.png",     1, -2.5f,2f, "Shoulder down, charge through everything", "thunder_punch"),
            n("hammer_smash",   "Hammer Smash",     "textures/gui/red_hulk/hammer_smash.png",  2, -1.5f,2f, "Leap and bring both fists down: a burning crater", "thunder_punch"),
            n("ground_pound",   "Ground and Pound", "textures/gui/red_hulk/ground_pound.png",  2, -2.5f,3f, "Grab an enemy, slam it down and pound it", "bull_rush"),
            n("heat_vision",    "Heat Vision",      "textures/gui/red_hulk/heat_vision.png",   0, 0f,   1f, "Burning beams straight from the eyes", "red_hulk"),
            n("heat_burst",     "Heat Burst",       "textures/gui/red_hulk/heat_burst.png",    1, 0f,   2f, "Dump your heat in a blast of fire and steam", "heat_vision"),
            n("searing_grip",   "Searing Grip",     "textures/gui/red_hulk/searing_grip.png",  2, -0.6f,3f, "White-hot hands: melt an enemy's armor, then hurl it away in flames", "heat_burst"),
            n("absorb_guard",   "Absorption Guard", "textures/gui/red_hulk/absorb_guard.png",  3, 0.6f, 3f, "Soak up every attack, then blast it back", "heat_burst"),
            n("energy_siphon",  "Energy Siphon",    "textures/gui/red_hulk/energy_siphon.png", 0, 2f,   1f, "Drink every energy around you, even End crystals", "red_hulk"),
            n("power_grab",     "Power Grab",       "textures/gui/red_hulk/power_grab.png",    1, 2f,   2f, "Grab a being by the throat and tear its power out", "energy_siphon"),
            n("energy_redirect","Energy Redirect",  "textures/gui/red_hulk/energy_redirect.png",2, 1.5f, 3f, "Catch an energy attack and fire it back, stronger", "power_grab"),
            n("energy_overflow","Energy Overflow",  "textures/gui/red_hulk/energy_overflow.png",2, 2.5f, 3f, "Unleash every bit of stored energy in one blast", "power_grab"),
            n("meltdown",       "Meltdown",         "textures/gui/red_hulk/meltdown.png",      4, 0f,   4f, "Burn at full heat, then explode", "ground_pound", "absorb_guard", "energy_overflow"));

    /**
     * Costs sum to 20, so this tree shares HULK's unscaled curve; its capstone requires one end
     * node from each of the three branches.
     */
    public static final Tree ABOMINATION = tree(4, "abomination", "Abomination", "Blood XP", 0x9BB04A, 0xD9EC8C, 0x0C0F08,
            0x181D12, new String[]{"Soldier", "Monster", "Venom"}, new float[]{-2f, 0f, 2f},
            n("abomination",         "Emil Blonsky",      "textures/gui/abomination/transform.png",         0, 0f,   0f, "Become the Abomination and leap. Every Abomination starts here."),
            n("killer_combo",        "Killer Combo",      "textures/gui/abomination/killer_combo.png",      0, -2f,  1f, "Four trained blows on the beat, the last kick crushes them into a wall", "abomination"),
            n("counter_throw",       "Counter Throw",     "textures/gui/abomination/counter_throw.png",     1, -2.5f,2f, "Catch the next attacker and throw him into the ground", "killer_combo"),
            n("prey_mark",           "Prey Mark",         "textures/gui/abomination/prey_mark.png",         2, -1.5f,2f, "Scent your prey: see it through walls, run it down, hit it harder", "killer_combo"),
            n("execute",             "Execute",           "textures/gui/abomination/execute.png",           2, -2.5f,3f, "Finish an enemy under 25% health and feed on the kill", "counter_throw"),
            n("savage_bite",         "Savage Bite",       "textures/gui/abomination/savage_bite.png",       0, 0f,   1f, "Lunge, sink your teeth in and tear: heals you, makes them bleed", "abomination"),
            n("human_flail",         "Human Flail",       "textures/gui/abomination/human_flail.png",       1, 0f,   2f, "Swing an enemy by the ankle into the others, then throw it", "savage_bite"),
            n("sky_breaker",         "Sky Breaker",       "textures/gui/abomination/sky_breaker.png",       2, -0.6f,3f, "Uppercut them into the sky and smash them back down", "human_flail"),
            n("pounce",              "Pounce",            "textures/gui/abomination/pounce.png",            3, 0.6f, 3f, "Leap onto a big enemy's back and maul it while it runs", "human_flail"),
            n("toxic_blood",         "Toxic Blood",       "textures/gui/abomination/toxic_blood.png",       0, 2f,   1f, "Fling your radioactive blood: the puddles poison", "abomination"),
            n("scale_armor",         "Scale Armor",       "textures/gui/abomination/scale_armor.png",       1, 2f,   2f, "Hardened scales: blows bounce off and hurt the attacker", "toxic_blood"),
            n("radiation_grip",      "Radiation Grip",    "textures/gui/abomination/radiation_grip.png",    2, 1.5f, 3f, "Pour your gamma into a face: radiation sickness", "scale_armor"),
            n("suspended_animation", "Suspended Animation","textures/gui/abomination/suspended_animation.png",2, 2.5f, 3f, "Stasis: untouchable, healing, forgotten by your enemies", "scale_armor"),
            n("pure_abomination",    "Pure Abomination",  "textures/gui/abomination/pure_abomination.png",  4, 0f,   4f, "Twice the Hulk's strength for 25 s (full Bloodlust)", "execute", "sky_breaker", "radiation_grip"));

    /**
     * Costs sum to 20, so the scale is 1 and the per-point XP equals need(nth).
     */
    public static final Tree ABOMB = tree(5, "abomb", "A-Bomb", "Gamma XP", 0x3FA9FF, 0x9FDCFF, 0x060C16,
            0x0E1A2C, new String[]{"Cannonball", "Brawler", "Survivor"}, new float[]{-2f, 0f, 2f},
            n("abomb",              "Rick Jones",        "textures/gui/abomb/transform.png",               0, 0f,   0f, "Become A-Bomb and leap. Every A-Bomb starts here."),
            n("bowling_strike",     "Bowling Strike",    "textures/gui/abomb/bowling_strike.png",          0, -2f,  1f, "Bowl straight through them as a spiked ball: hit three at once for a STRIKE", "abomb"),
            n("pinball",            "Pinball",           "textures/gui/abomb/pinball.png",                 1, -2.5f,2f, "Bounce off the walls, every rebound hits harder", "bowling_strike"),
            n("meteor_drop",        "Meteor Drop",       "textures/gui/abomb/meteor_drop.png",             2, -1.5f,2f, "Crash down from the sky: the higher, the bigger the crater", "bowling_strike"),
            n("bulletproof_ball",   "Bulletproof Shell", "textures/gui/abomb/bulletproof_shell.png",       2, -2.5f,3f, "Curl into your armored ball: even fireballs bounce off", "pinball"),
            n("buzzsaw_wrists",     "Buzzsaw Wrists",    "textures/gui/abomb/buzzsaw_wrists.png",          0, 0f,   1f, "Spinning wrist spikes: punches cut and bleed", "abomb"),
            n("harpy_takedown",     "Harpy Takedown",    "textures/gui/abomb/harpy_takedown.png",          1, 0f,   2f, "Catch a flying enemy in mid-air and crash it into the ground", "buzzsaw_wrists"),
            n("knockout_punch",     "Knockout Punch",    "textures/gui/abomb/knockout_punch.png",          2, -0.6f,3f, "One huge blow: they fly far through the rocks and land stunned", "harpy_takedown"),
            n("monster_rider",      "Back Grapple",      "textures/gui/abomb/monster_rider.png",           3, 0.6f, 3f, "Leap onto an enemy's back and lock your arms around its neck", "harpy_takedown"),
            n("camouflage",         "Camouflage",        "textures/gui/abomb/camouflage.png",              0, 2f,   1f, "Take the look of the wall you touch or the ground you stand on", "abomb"),
            n("contain_the_blast",  "Contain the Blast", "textures/gui/abomb/contain_the_blast.png",       1, 2f,   2f, "Smother explosions and fire with your own body", "camouflage"),
            n("gamma_absorption",   "Gamma Absorption",  "textures/gui/abomb/gamma_absorption.png",        2, 1.5f, 3f, "Soak up shots and energy to heal, too much and you go berserk", "contain_the_blast"),
            n("rescue_leap",        "Rescue Leap",       "textures/gui/abomb/rescue_leap.png",             2, 2.5f, 3f, "Carry an ally on your shoulders and leap far away", "contain_the_blast"),
            n("life_force",         "Life Force Absorption","textures/gui/abomb/life_force.png",           4, 0f,   4f, "Grab an enemy and drain its life force into you (full Momentum)", "bulletproof_ball", "monster_rider", "rescue_leap"));

    /**
     * Costs sum to 20, giving the unscaled curve. savage_bite, pounce and hammer_smash reuse ids
     * from other trees, which works because each tree has its own ids map.
     */
    public static final Tree WENDIGO = tree(6, "wendigo", "Wendigo", "Hunt XP", 0xD7E3EE, 0xFFFFFF, 0x0A0C11,
            0x151A22, new String[]{"Claws", "Hunter", "Brute"}, new float[]{-2f, 0f, 2f},
            n("wendigo",         "Wendigo Curse",     "textures/gui/wendigo/transform.png",          0, 0f,   0f, "Become the Wendigo and leap. Every Wendigo starts here."),
            n("gutting_rake",    "Gutting Rake",      "textures/gui/wendigo/gutting_rake.png",       0, -2f,  1f, "Lunge and rip them open: deep bleeding wounds", "wendigo"),
            n("savage_bite",     "Savage Bite",       "textures/gui/wendigo/savage_bite.png",        1, -2.5f,2f, "Sink your fangs in: heals you, they bleed and carry the curse", "gutting_rake"),
            n("claw_frenzy",     "Claw Frenzy",       "textures/gui/wendigo/claw_frenzy.png",        2, -1.5f,2f, "A storm of claw swipes, every cut bleeds deeper", "gutting_rake"),
            n("disembowel",      "Disembowel",        "textures/gui/wendigo/disembowel.png",         2, -2.5f,3f, "Lift an enemy and tear its belly open", "savage_bite"),
            n("pounce",          "Pounce",            "textures/gui/wendigo/pounce.png",             0, 0f,   1f, "Spring onto your prey from far away, pin it and maul it", "wendigo"),
            n("blood_scent",     "Blood Scent",       "textures/gui/wendigo/blood_scent.png",        1, 0f,   2f, "Smell every living thing through the walls, the wounded glow red", "pounce"),
            n("terror_howl",     "Terror Howl",       "textures/gui/wendigo/terror_howl.png",        2, -0.6f,3f, "Mobs flee in terror, players freeze in fear", "blood_scent"),
            n("feast",           "Feast",             "textures/gui/wendigo/feast.png",              3, 0.6f, 3f, "Devour a fresh kill: heals you and feeds your Hunger", "blood_scent"),
            n("tree_toppler",    "Tree Toppler",      "textures/gui/wendigo/tree_toppler.png",       0, 2f,   1f, "Tear a whole tree out of the ground and hurl it", "wendigo"),
            n("forest_rampage",  "Forest Rampage",    "textures/gui/wendigo/forest_rampage.png",     1, 2f,   2f, "Charge on all fours through trunks and enemies", "tree_toppler"),
            n("crushing_grapple","Crushing Grapple",  "textures/gui/wendigo/crushing_grapple.png",   2, 1.5f, 3f, "Crush an enemy against your chest, then slam it down", "forest_rampage"),
            n("hammer_smash",    "Hammer Smash",      "textures/gui/wendigo/hammer_smash.png",       2, 2.5f, 3f, "Both fists hammer the ground: the shockwave throws everyone up", "forest_rampage"),
            n("ur_wendigo",      "Ur-Wendigo",        "textures/gui/wendigo/ur_wendigo.png",         4, 0f,   4f, "Grow into the towering Ur-Wendigo for 30 s (full Hunger)", "disembowel", "terror_howl", "hammer_smash"));

    /**
     * Total cost 58, which is over 40, so need(Tree, int) takes the branch that scales the
     * increment as well. The eight branch columns sit 2.5 apart, and the capstone on row 5
     * requires four nodes. This is the last constant declared before ALL; static fields initialise
     * in textual order, so ALL sees all eight trees rather than nulls.
     */
    public static final Tree AMADEUS = tree(7, "amadeus_cho", "Amadeus Cho", "Genius XP", 0x3FE0C8, 0x9FFFF0, 0x041014,
            0x0A1C22, new String[]{"Tech", "Gadgets", "Genius", "Command", "Brawn", "Hulk", "Smash", "Gamma"},
            new float[]{-8.75f, -6.25f, -3.75f, -1.25f, 1.25f, 3.75f, 6.25f, 8.75f},
            n("amadeus_cho",           "Amadeus Cho",          "", 0, 0f,     0f, "The seventh smartest person in the world. Every Amadeus starts here."),
            n("technology_manipulation","Technology Manipulation","",0,-8.75f,  1f, "Hack iron doors, redstone and other heroes' tech", "amadeus_cho"),
            n("force_blast_taser",     "Force Blast Taser",    "",  1, -9.3f,  2f, "Electric blasts that stun and jump to a second enemy", "technology_manipulation"),
            n("personal_forcefield",   "Personal Forcefield",  "",  1, -8.2f,  2f, "A barrier that stores the energy of three attacks and detonates it. Perfect parries double it", "technology_manipulation"),
            n("bannertech_teleporter", "Bannertech Teleporter","",  2, -8.75f, 3f, "Teleport where you look and bring the people next to you", "force_blast_taser", "personal_forcefield"),
            n("bannertech_grapple",    "Bannertech Grapple",   "",  2, -9.3f,  4f, "A hard-light line that zips you to any surface or yanks an enemy to you", "bannertech_teleporter"),
            n("emp_pulse",             "EMP Pulse",            "",  2, -8.2f,  4f, "An electromagnetic pulse that kills machines and seizes creatures", "bannertech_teleporter"),
            n("scanner",               "Scanner",              "",  0, -6.25f, 1f, "Detect enemies, powers and items through walls", "amadeus_cho"),
            n("tactical_drone",        "Tactical Drone",       "",  1, -6.25f, 2f, "A drone that fights, heals and picks up items", "scanner"),
            n("nanite_shot",           "Nanite Shot",          "",  1, -6.8f,  3f, "Banner-tech nanites heal and cleanse you or an ally", "tactical_drone"),
            n("hologram_decoy",        "Hologram Decoy",       "",  2, -5.7f,  3f, "A hologram of you draws every enemy while you vanish", "tactical_drone"),
            n("wristcomp",             "Bannertech Wristcomp", "",  1, -6.25f, 4f, "A holographic wrist computer: target database, files, drone and Kirby orders, satellite map", "nanite_shot", "hologram_decoy"),
            n("ricochet_shot",         "Ricochet Shot",        "",  0, -3.75f, 1f, "A calculated bank shot that bounces into your target, then the next", "amadeus_cho"),
            n("mastermind_excello",    "Mastermind Excello",   "",  1, -3.75f, 2f, "Spend your Calculation: dodge every attack, and at 100% every hit lands on a weak point", "ricochet_shot"),
            n("calculated_collapse",   "Calculated Collapse",  "",  2, -4.3f,  3f, "Bring the structure down on your target, or cave the ground in", "mastermind_excello"),
            n("trash_talk",            "Trash Talk",           "",  1, -3.2f,  3f, "Every enemy comes for you, rattled, and takes more damage", "mastermind_excello"),
            n("probability_step",      "Probability Step",     "",  2, -3.75f, 4f, "A dash out of harm's way. A perfect dodge feeds your Calculation", "calculated_collapse", "trash_talk"),
            n("kirby",                 "Kirby",                "",  0, -1.25f, 1f, "Whistle for Kirby, your coyote, to fight at your side", "amadeus_cho"),
            n("battle_plan",           "Battle Plan",          "",  1, -1.25f, 2f, "Mark your enemies and boost your allies with a tactical hologram", "kirby"),
            n("gamma_siphon",          "Gamma Siphon",         "",  2, -1.8f,  3f, "Pull the gamma and life out of a target into you", "battle_plan"),
            n("satellite_uplink",      "Satellite Uplink",     "",  3, -0.7f,  3f, "Call down an orbital laser where you look", "battle_plan"),
            n("brawn",                 "Brawn",                "",  0,  1.25f, 1f, "Become the Totally Awesome Hulk. Turn back whenever you want", "amadeus_cho"),
            n("hulk_out_blast",        "Hulk-Out Blast",       "",  1,  1.25f, 2f, "Your transformation blasts away everything around you", "brawn"),
            n("thunderclap",           "Thunderclap",          "",  1,  3.2f,  2f, "A clap that blasts everything in front of you", "brawn"),
            n("ground_smash",          "Ground Smash",         "",  1,  4.3f,  2f, "Slam the ground: shockwaves and a cracked floor", "brawn"),
            n("physics_smash",         "Physics Smash",        "",  2,  3.2f,  3f, "A calculated haymaker that bowls your target through the next ones", "thunderclap"),
            n("pinball_combo",         "Pinball Combo",        "",  2,  4.3f,  3f, "Bounce an enemy between your fists, then smash it into the ground", "ground_smash"),
            n("rocket_punch",          "Gauntlet Rocket Punch","",  3,  3.75f, 4f, "The gauntlet's thrusters rocket you fist first into the first thing in your way", "physics_smash", "pinball_combo"),
            n("kaiju_suplex",          "Kaiju Suplex",         "",  1,  6.25f, 2f, "Lift anything and drive it head first into the ground", "brawn"),
            n("monster_toss",          "Monster Toss",         "",  2,  5.7f,  3f, "Throw an enemy exactly where you look", "kaiju_suplex"),
            n("giant_swing",           "Giant Swing",          "",  2,  6.8f,  3f, "Spin an enemy by the legs to bat everything away", "kaiju_suplex"),
            n("uppercut_launch",       "Uppercut Launch",      "",  3,  5.7f,  4f, "Uppercut into the sky, then hammer them back down", "monster_toss"),
            n("calculated_dive",       "Calculated Dive",      "",  3,  6.8f,  4f, "A computed leap that lands fist first where you aim", "giant_swing"),
            n("nanite_overdrive",      "Nanite Overdrive",     "",  1,  8.75f, 2f, "Bigger, stronger and faster for fifteen seconds", "brawn"),
            n("brawn_unleashed",       "Brawn Unleashed",      "",  2,  8.2f,  3f, "Spend your Brawn bar: the savage side, quaking blows that feed you", "nanite_overdrive"),
            n("gamma_purge",           "Gamma Purge",          "",  2,  9.3f,  3f, "Vent your gamma in a toxic wave and cleanse yourself", "nanite_overdrive"),
            n("debris_deflect",        "Debris Deflect",       "",  3,  8.75f, 4f, "Swat shots back at their shooters and counter attackers", "gamma_purge"),
            n("totally_awesome_hulk",  "The Totally Awesome Hulk","",4,  0f,     5f, "Analyze an enemy, then calculated strikes on its weak points", "bannertech_teleporter", "wristcomp", "thunderclap", "ground_smash"));

    /** all trees, in index order */
    public static final Tree[] ALL = {HULK, JUGGERNAUT, ABSORBING, RED_HULK, ABOMINATION, ABOMB, WENDIGO, AMADEUS};

    // -------------------------------------------------------------- xp math
    /** the point total every tree's XP curve is scaled against */
    public static final int REFERENCE_POINTS = 20;

    /** XP for the Nth point (1-based): 512, 544, 576… */
    public static int need(int nth) {
        // Linear: each point costs 32 more than the one before. nth 1 gives 512 and nth 20 gives
        // 1120. Summing points 1 to 20 gives 20 × 480 + 32 × 210 = 16320.
        return 480 + 32 * nth;
    }

    /** per-tree curve: the base curve scaled by REFERENCE_POINTS / total cost;
     *  trees over 40 points also scale the per-point increment */
    public static int need(Tree tree, int nth) {
        // Float division. Math.max stops a tree whose total cost is 0 from dividing by zero,
        // giving it a scale of 20. A 20-point tree gets exactly 1.0, a 17-point tree about 1.176
        // and a 58-point tree about 0.345.
        float scale = REFERENCE_POINTS / (float) Math.max(1, tree.totalCost());
        // Above 40 points the 32-per-point increment is scaled twice, once inside the bracket and
        // once by the outer multiply, while 480 is scaled once. Because nth × scale reaches about
        // REFERENCE_POINTS at the last point, the increment there is about 640, as on a 20-point
        // tree. For AMADEUS, point 1 is round((480 + 11.03) × 0.3448) = 169 and point 58 is
        // round(1120 × 0.3448) = 386.
        if (tree.totalCost() > 40) return Math.round((480f + 32f * nth * scale) * scale);
        // Up to 40 points only the base value is scaled, then rounded per point. JUGGERNAUT's
        // second point is round(544 × 20/19) = 573.
        return Math.round(need(nth) * scale);
    }

    /** total XP needed to have the first N points of a tree */
    public static int xpFor(Tree tree, int points) {
        int sum = 0;
        // Adds the rounded per-point values that level and progress subtract, so level(tree,
        // xpFor(tree, p)) returns p for any p from 0 to totalCost. HULK with 2 points: 512 + 544 =
        // 1056. points of 0 or below gives 0.
        for (int i = 1; i <= points; i++) sum += need(tree, i);
        return sum;
    }

    /** zemobaki SkillTree view of one of our trees, using the same node ids */
    public static SkillTree core(Tree tree) {
        // .need receives a lambda that calls need(tree, lvl), so the builder uses this class's own
        // per-tree curve. The backdrop and frame textures are named under textures/gui/skills/
        // from tree.power().method_12832(), the frame with a _frame suffix; 384 and 216 go with
        // the backdrop. tree == ABSORBING is an identity test, so only that constant gets
        // 0x262A2F, and every other Tree, including an equal-valued copy, gets 0xE8E8E8.
        SkillTree.Builder b = SkillTree.builder(tree.power(), tree.name())
                .xpName(tree.xpName())
                .color(tree.accent())
                .backdrop(new class_2960("talvevik", "textures/gui/skills/" + tree.power().method_12832() + ".png"), 384, 216)
                .frame(new class_2960("talvevik", "textures/gui/skills/" + tree.power().method_12832() + "_frame.png"),
                        tree == ABSORBING ? 0x262A2F : 0xE8E8E8)
                .need(lvl -> need(tree, lvl));
        // Reads branches and branchX together by index. A branchX shorter than branches throws
        // ArrayIndexOutOfBoundsException here, and extra branchX entries are ignored. Branches are
        // added in array order.
        for (int i = 0; i < tree.branches().length; i++) b.branch(tree.branches()[i], tree.branchX()[i]);
        // Nodes reach the builder in declaration order, with their prerequisite ids passed as
        // given, so those ids must name nodes of this same tree.
        for (Node nd : tree.nodes()) {
            // icon and the array index are not passed; only id, title, hint, cost, position and
            // prerequisites are.
            b.node(nd.id(), nd.title(), nd.hint(), nd.cost(), nd.x(), nd.y(), nd.requires());
        }
        // Each call builds a new SkillTree; nothing here caches it.
        return b.build();
    }

    // ------------------------------------------------------- level maths
    /** how many points are unlocked for a tree at that xp total */
    public static int level(Tree tree, int xp) {
        // Walks the curve from the first point, subtracting each next point's cost from the
        // remaining xp.
        int level = 0;
        // Stops at totalCost, so xp beyond the last point is ignored. It also stops as soon as the
        // remainder cannot pay for the next point, so negative xp returns 0. HULK with 1100 xp:
        // 1100 ≥ 512 leaves 588, 588 ≥ 544 leaves 44, and 44 < 576, so the level is 2.
        while (level < tree.totalCost() && xp >= need(tree, level + 1)) {
            // need is called again here with the same argument as in the test, which gives the
            // same value because the curve is a pure function of tree and point number.
            xp -= need(tree, level + 1);
            level++;
        }
        // The result runs from 0 to totalCost and counts points, not nodes. At HULK's 20, the
        // points cover every node cost, including the 4-point world_breaker.
        return level;
    }

    /** {xp into current point, xp needed for next} — for the progress bar */
    public static int[] progress(Tree tree, int xp) {
        // Repeats level's loop exactly, so the bar always starts where level says the current
        // point begins.
        int level = 0;
        // HULK with 600 xp: one pass leaves 88 at level 1, then 88 < 544 ends the loop, giving
        // {88, 544}.
        while (level < tree.totalCost() && xp >= need(tree, level + 1)) {
            // After the loop, xp holds what has been earned toward the point after level.
            xp -= need(tree, level + 1);
            level++;
        }
        // Once every point is unlocked, both entries are 0 and the leftover xp is dropped. A bar
        // computed as the first entry divided by the second therefore has to treat the maxed case
        // separately, since integer 0 / 0 throws.
        return new int[]{ level >= tree.totalCost() ? 0 : xp,
                level >= tree.totalCost() ? 0 : need(tree, level + 1) };
    }

    /**
     * The private constructor keeps this class from being instantiated; it only holds static data
     * and functions.
     */
    private SkillTrees() {}
}
