package com.talvevik.skill;

import com.talvevik.HulkLife;
import com.talvevik.skill.SkillTrees.Tree;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;

import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * The shared skill-tree framework: each archetype has its own XP bar and its own lattice, and lines are earned only
 * by taking part in that power. Gain is routed per-tree, not global.
 */
public final class Skills {
    /** Persisted-data root for every skill purchase. The tree xp/spent scalars are migration input only. */
    static final String KEY = "HulkSkills";

    /** Anti-farm: per-player block budget for the Juggernaut tree (12 blocks -> 3 XP, replenished each second). */
    static final java.util.Map<java.util.UUID, long[]> BLOCK_BUDGET = new java.util.HashMap<>();
    /** Last tick the player was told about a locked node (so one tap does not spam the hotbar). */
    static final java.util.Map<java.util.UUID, Long> NAGGED = new java.util.HashMap<>();

    /** Per-tree leaky bucket so XP arrives on a curve, not in gulps. */
    static final float XP_PER_TICK = 0.225f;
    /**
     * The bucket starts full and refills at 0.225 per tick (4.5 per second). An empty bucket needs
     * about 534 ticks to reach 120 again.
     */
    static final float XP_BURST = 120f;

    static final class Bucket {
        float left = XP_BURST;
        long at;
        Bucket(long gameTime) { this.at = gameTime; }
    }

    /** player uuid -> tree -> bucket. */
    static final java.util.Map<java.util.UUID, java.util.Map<Tree, Bucket>> BUCKETS = new java.util.HashMap<>();

    private Skills() {}

    // ---------- data ----------

    static net.minecraft.class_2487 root(class_1657 player) {
        // Putting the compound back attaches it to the persistent data, so writes through the
        // returned compound are kept even on first use.
        net.minecraft.class_2487 persisted = player.getPersistentData().method_10562("PlayerPersisted");
        player.getPersistentData().method_10566("PlayerPersisted", persisted);
        net.minecraft.class_2487 skills = persisted.method_10562(KEY);
        persisted.method_10566(KEY, skills);
        return skills;
    }

    /**
     * Per-tree sub-compound, keyed by the path of the tree's power id and attached the same way as
     * root().
     */
    static net.minecraft.class_2487 data(class_1657 player, Tree tree) {
        net.minecraft.class_2487 root = root(player);
        net.minecraft.class_2487 data = root.method_10562(tree.power().method_12832());
        root.method_10566(tree.power().method_12832(), data);
        return data;
    }

    public static int xp(net.minecraft.class_3222 player, Tree tree) {
        return ZemoBakiAPI.skillXp(player, tree.power());
    }

    public static int spent(net.minecraft.class_3222 player, Tree tree) {
        return ZemoBakiAPI.skillSpent(player, tree.power());
    }

    public static int points(net.minecraft.class_3222 player, Tree tree) {
        return ZemoBakiAPI.skillPoints(player, tree.power());
    }

    public static boolean has(class_1657 player, Tree tree, String name) {
        int idx = tree.indexOf(name);
        // Unknown names and zero-cost root nodes always pass, so a typo never locks an action.
        if (idx < 0 || tree.nodes()[idx].cost() == 0) return true; // root / unknown node: not gated
        return ZemoBakiAPI.unlocked(player, tree.power(), name);
    }

    /** True while the player is fighting inside this tree's power. */
    static boolean fighting(net.minecraft.class_3222 player, Tree tree) {
        if (!owns(player, tree)) return false;
        if (tree == SkillTrees.HULK) return com.talvevik.TalveVik.active(player);
        if (tree == SkillTrees.JUGGERNAUT) return com.talvevik.juggernaut.Juggernaut.form(player);
        if (tree == SkillTrees.RED_HULK) return com.talvevik.redhulk.RedHulk.form(player);
        if (tree == SkillTrees.ABOMINATION) return com.talvevik.abom.Abom.form(player);
        if (tree == SkillTrees.ABOMB) return com.talvevik.abomb.Abomb.form(player);
        if (tree == SkillTrees.WENDIGO) return com.talvevik.wendigo.Wendigo.form(player);
        if (tree == SkillTrees.AMADEUS) return com.talvevik.amadeus.Amadeus.active(player);
        // Every tree not listed above, including ABSORBING, falls through to this check.
        return com.talvevik.absorb.Absorb.has(player);
    }

    /**
     * The lock must never be invisible: a refused action has to tell the player WHY. Returns true (locked)
     * and shows a hint on the action bar at most once every 10 ticks per player; returns false once the node is learned.
     */
    public static boolean locked(net.minecraft.class_3222 player, Tree tree, String name) {
        if (has(player, tree, name)) return false;
        long now = player.method_37908().method_8510();
        Long at = NAGGED.get(player.method_5667());
        // The timestamp is per player, not per node. A second locked node inside the window is
        // refused silently. The strict > means hints come at least 11 ticks apart.
        if (at == null || now - at > 10) {
            NAGGED.put(player.method_5667(), now);
            SkillTrees.Node node = tree.node(name);
            player.method_7353(net.minecraft.class_2561.method_43470(
                    (node == null ? name : node.title()) + " is locked - learn it in your skill tree (K)")
                    .method_27692(net.minecraft.class_124.field_1080), true);
            player.method_37908().method_8396(null, player.method_24515(),
                    net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 0.4f, 0.6f);
        }
        // Refuses whether or not a hint was shown.
        return true;
    }

    /** Whether the player has this tree's power at all. */
    public static boolean owns(class_1657 player, Tree tree) {
        return ZemoBakiAPI.has(player, tree.power());
    }

    // ---------- gain ----------

    /**
     * Credit XP to a tree, capped by the tree's burst bucket, which refills by {@link #XP_PER_TICK} per tick up to
     * {@link #XP_BURST}.
     */
    public static void gain(net.minecraft.class_3222 player, Tree tree, float amount) {
        if (amount <= 0f || !owns(player, tree)) return;
        long now = player.method_37908().method_8510();
        Bucket bucket = BUCKETS.computeIfAbsent(player.method_5667(), u -> new java.util.HashMap<>())
                .computeIfAbsent(tree, t -> new Bucket(now));
        // A clock earlier than the last stamp adds nothing instead of draining. Example: empty at
        // tick 1000, gain at 1100 gives 100 * 0.225 = 22.5 available.
        bucket.left = Math.min(XP_BURST, bucket.left + Math.max(0, now - bucket.at) * XP_PER_TICK);
        bucket.at = now;
        float paid = Math.min(bucket.left, amount);
        // Any amount beyond what the bucket holds is dropped, not deferred.
        if (paid <= 0f) return;
        bucket.left -= paid;
        ZemoBakiAPI.gainSkillXp(player, tree.power(), paid);
    }

    // ---------- curve migration ----------

    /**
     * Keeps purchases affordable after the XP curve changed: where a tree's level is below the points spent, the xp
     * bar is raised to the level those points need. Runs once per player (a `Curve2` flag).
     */
    static void keepPurchases(class_3222 player) {
        net.minecraft.class_2487 root = root(player);

        // Rename of the respecced line: a Red Hulk fighter who bought "Gamma Drain" is now on "Searing Grip".
        class_2960 rhp = com.talvevik.redhulk.RedHulk.POWER;
        // Runs on every login, ahead of the Curve2 flag. It does nothing once "gamma_drain" is
        // gone. The spent total is left unchanged.
        if (ZemoBakiAPI.skillsStarted(player, rhp)
                && ZemoBakiAPI.skillsBought(player, rhp).contains("gamma_drain")) {
            ZemoBakiAPI.setSkillBought(player, rhp, "gamma_drain", false);
            ZemoBakiAPI.setSkillBought(player, rhp, "searing_grip", true);
        }

        // Un-buy these Absorbing nodes and refund their cost to the spent points.
        class_2960 apower = com.talvevik.absorb.Absorb.POWER;
        // Also runs on every login. Each node is refunded only once because it is un-bought here.
        // Spent never drops below 0.
        if (ZemoBakiAPI.skillsStarted(player, apower)) {
            java.util.List<String> bought = ZemoBakiAPI.skillsBought(player, apower);
            // Parallel arrays: over[i] costs cost[i], so both must keep the same length and order.
            String[] over = {"ball", "partial_legs", "dual", "wheel"};
            int[] cost = {2, 1, 2, 1};
            for (int i = 0; i < over.length; i++) {
                if (bought.contains(over[i])) {
                    ZemoBakiAPI.setSkillBought(player, apower, over[i], false);
                    ZemoBakiAPI.setSkillSpent(player, apower, Math.max(0,
                            ZemoBakiAPI.skillSpent(player, apower) - cost[i]));
                }
            }
        }

        // The flag only guards the curve raise below. The two fixes above run before it every
        // time.
        if (root.method_10577("Curve2")) return;
        for (Tree tree : SkillTrees.ALL) {
            if (!ZemoBakiAPI.skillsStarted(player, tree.power())) continue;
            int spent = ZemoBakiAPI.skillSpent(player, tree.power());
            // Only trees whose level is below their spent points are raised. Xp is never lowered.
            if (SkillTrees.level(tree, ZemoBakiAPI.skillXp(player, tree.power())) >= spent) continue;
            ZemoBakiAPI.setSkillXp(player, tree.power(), SkillTrees.xpFor(tree, spent));
        }
        root.method_10556("Curve2", true);
    }

    /** The rage flavour: the more enraged the Hulk, the more XP the Hulk tree earns. */
    static float flavour(net.minecraft.class_3222 player, Tree tree) {
        // Example: a rage of 50 gives 1.5x on the Hulk tree. Every other tree gets 1x.
        return tree == SkillTrees.HULK ? 1f + HulkLife.rage(player) / 100f : 1f;
    }

    // ---------- flavour sources ----------

    /** Juggernaut's learning source: tanked damage in this form (see {@link #damage}) plus broken ground (capped). */
    public static void smashed(net.minecraft.class_3222 player, int blocks) {
        if (blocks <= 0 || !fighting(player, SkillTrees.JUGGERNAUT)) return;
        long now = player.method_37908().method_8510();
        long[] budget = BLOCK_BUDGET.computeIfAbsent(player.method_5667(), u -> new long[]{now, 0});
        // A fixed 20-tick window that starts at the first smash, not a sliding one.
        if (now - budget[0] >= 20) {
            budget[0] = now;
            budget[1] = 0;
        }
        // At most 12 blocks count per window, worth 12 * 0.25 = 3 XP. Once the budget is used up,
        // credit is 0 and gain() ignores it.
        float credit = Math.min(12 - budget[1], blocks);
        budget[1] += (long) credit;
        gain(player, SkillTrees.JUGGERNAUT, credit * 0.25f);
    }

    /** Absorbing's source: absorbing a matter for the first time teaches the tree. */
    public static void absorbed(net.minecraft.class_3222 player, String who) {
        if (!owns(player, SkillTrees.ABSORBING)) return;
        net.minecraft.class_2487 data = data(player, SkillTrees.ABSORBING);
        // Type 8 is the string tag type, so the list holds matter names.
        net.minecraft.class_2499 seen = data.method_10554("Seen", 8);
        for (int i = 0; i < seen.size(); i++) {
            // Exact, case-sensitive match against the name as it was stored.
            if (seen.method_10608(i).equals(who)) {
                // Already known: only a small trickle, at most once every 100 ticks.
                long now = player.method_37908().method_8510();
                // Without a stored value the read gives 0, so the first repeat pays at once.
                if (now - data.method_10537("LastAbsorbXp") > 100) {
                    data.method_10544("LastAbsorbXp", now);
                    gain(player, SkillTrees.ABSORBING, 2f);
                }
                return;
            }
        }
        seen.add(net.minecraft.class_2519.method_23256(who));
        data.method_10566("Seen", seen);
        player.method_7353(net.minecraft.class_2561.method_43470(
                "New matter learned: " + who.toLowerCase(java.util.Locale.ROOT).replace('_', ' ')
                        + "  +" + (int) XP_PER_SOURCE + " " + SkillTrees.ABSORBING.xpName())
                .method_27694(s -> s.method_36139(SkillTrees.ABSORBING.glow())), true);
        // Still passes through the bucket, so the actual credit can be less than the +40 shown.
        gain(player, SkillTrees.ABSORBING, XP_PER_SOURCE);
    }

    private static final float XP_PER_SOURCE = 40f;

    /**
     * Damage dealt by a player to another entity (not itself, not an armor stand) credits every tree they are fighting
     * in, capped at 40 and at the target's health. Damage taken from another entity credits too, capped at 15.
     */
    static void damage(LivingDamageEvent event) {
        float dmg = event.getAmount();
        if (dmg <= 0f) return;
        net.minecraft.class_1309 target = event.getEntity();
        if (event.getSource().method_5529() instanceof net.minecraft.class_3222 attacker && target != attacker
                && !(target instanceof class_1531)) {
            // Example: 100 damage on a target with 6 health credits 6. Every tree the attacker is
            // fighting in gets the full amount, not a share.
            float dealt = Math.min(Math.min(dmg, target.method_6032()), 40f);
            for (Tree tree : SkillTrees.ALL) {
                if (fighting(attacker, tree)) gain(attacker, tree, dealt * flavour(attacker, tree));
            }
        }
        // Damage without a causing entity (falls, fire) and self-inflicted damage teach nothing.
        if (target instanceof net.minecraft.class_3222 tanker && event.getSource().method_5529() != null
                && tanker != event.getSource().method_5529()) {
            float taken = Math.min(dmg, 15f);
            for (Tree tree : SkillTrees.ALL) {
                if (!fighting(tanker, tree)) continue;
                // Example: a 15-damage hit gives 12 to Juggernaut and 7.5 to other trees, before
                // flavour.
                float rate = tree == SkillTrees.JUGGERNAUT ? 0.8f : 0.5f;
                gain(tanker, tree, taken * rate * flavour(tanker, tree));
            }
        }
    }

    /** A kill teaches too, scaled by the victim's max health (capped at 300). */
    static void death(LivingDeathEvent event) {
        net.minecraft.class_1309 target = event.getEntity();
        if (!(event.getSource().method_5529() instanceof net.minecraft.class_3222 attacker) || target == attacker
                || target instanceof class_1531) return;
        // Example: a max health of 20 gives 5 + 10 = 15. Anything at 300 or more gives 155.
        float pop = 5f + Math.min(target.method_6063(), 300f) * 0.5f;
        for (Tree tree : SkillTrees.ALL) {
            if (fighting(attacker, tree)) gain(attacker, tree, pop * flavour(attacker, tree));
        }
    }

    // ---------- legacy migration ----------

    /**
     * Moves legacy per-tree xp and purchases into the skill API for trees that have not started there yet. The xp is
     * raised where needed so the bought points stay affordable; the legacy Xp/Spent entries are removed afterwards.
     */
    public static void migrate(class_3222 player, java.util.Map<String, java.util.List<String>> legacy) {
        net.minecraft.class_2487 root = root(player);
        for (Tree tree : SkillTrees.ALL) {
            String id = tree.power().method_12832();
            net.minecraft.class_2487 data = root.method_10562(id);
            java.util.List<String> bought = legacy.get(id);
            // Trees with neither legacy xp nor legacy purchases are left alone.
            if (!data.method_10545("Xp") && bought == null) continue;
            // Trees already started in the API keep their state, but their legacy entries are
            // still removed below.
            if (!ZemoBakiAPI.skillsStarted(player, tree.power())) {
                int xp = data.method_10550("Xp");
                int points = 0;
                if (bought != null) for (String name : bought) {
                    var node = tree.node(name);
                    // Zero-cost roots and names no longer in the tree are neither bought nor
                    // counted.
                    if (node != null && node.cost() != 0) {
                        ZemoBakiAPI.setSkillBought(player, tree.power(), name, true);
                        points += node.cost();
                    }
                }
                if (points > SkillTrees.level(tree, xp)) xp = Math.max(xp, SkillTrees.xpFor(tree, points));
                ZemoBakiAPI.setSkillXp(player, tree.power(), xp);
                ZemoBakiAPI.setSkillSpent(player, tree.power(), points);
            }
            // The entries are removed and the compound put back even when nothing was migrated, so
            // the legacy data is cleared once.
            data.method_10551("Xp");
            data.method_10551("Spent");
            root.method_10566(id, data);
        }
    }

    /** Registers the XP event listeners. */
    public static void register() {
        // LOWEST: hear hits after other listeners have changed the amount, so what actually landed is credited.
        com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.addListener(com.zemobaki.forgeport.eventbus.api.EventPriority.LOWEST, Skills::damage);
        com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.addListener(com.zemobaki.forgeport.eventbus.api.EventPriority.LOWEST, Skills::death);
        com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.addListener((com.zemobaki.forgeport.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) -> {
            // In-memory state only. On the next gain the bucket is recreated full.
            BLOCK_BUDGET.remove(event.getEntity().method_5667());
            NAGGED.remove(event.getEntity().method_5667());
            BUCKETS.remove(event.getEntity().method_5667());
        });

        // Keep existing purchases affordable under the current curve.
        com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.addListener(com.zemobaki.forgeport.eventbus.api.EventPriority.LOW,
                (com.zemobaki.forgeport.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) -> {
            // Only server players are migrated.
            if (event.getEntity() instanceof class_3222 player) keepPurchases(player);
        });
    }
}
