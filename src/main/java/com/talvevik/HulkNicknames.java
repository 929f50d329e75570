/*
 * Keeps weighted habit points per player in a "Habits" compound inside HulkEgo data and
 * periodically turns the largest into a nickname. Event handlers call note(), which multiplies
 * each amount by the habit's WEIGHT. tick() runs once per 6000 ticks per player: it picks the
 * leading habit and decays every habit by 15%. When the leader reaches 40 and differs from the
 * last named habit, a random name from NAMES goes into HulkTopics facts. It is announced with the
 * WHY line unless Withdrawal is set.
 */
package com.talvevik;

import com.zemobaki.forgeport.common.Tags;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.BabyEntitySpawnEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.ItemFishedEvent;
import com.zemobaki.forgeport.event.entity.player.TradeWithVillagerEvent;
import com.zemobaki.forgeport.event.level.BlockEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3481;

/** Learns habits, then gives a playful nickname for the strongest one. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkNicknames {
    /**
     * Keys must match those in WEIGHT, WHY and the strings passed to note(); tick() ignores a
     * leading habit with no entry here.
     */
    static final Map<String, String[]> NAMES = Map.of(
        "build", new String[] {"Little Builder", "Block Stacker", "Tiny Architect", "Brick Brain"},
        "fight", new String[] {"Tiny Smasher", "Puny Brawler", "Little Hulk", "Fist Kid"},
        "mine", new String[] {"Shiny Hunter", "Rock Muncher", "Cave Rat", "Dirt Digger"},
        "farm", new String[] {"Dirt Friend", "Carrot Kid", "Seed Planter", "Wheat Head"},
        "die", new String[] {"Butterfingers", "Squishy", "Falling Puny", "Paper Bones"},
        "fish", new String[] {"Fish Brain", "Little Fisher", "Wet Socks"},
        "trade", new String[] {"Emerald Nose", "Little Merchant", "Haggle Head"},
        "animal", new String[] {"Animal Friend", "Cow Whisperer", "Zoo Keeper"});
    /**
     * One death gives 12, so four deaths (48) pass the 40-point mark, while building needs 160
     * placements at 0.25.
     */
    static final Map<String, Float> WEIGHT = Map.of(
        "build", 0.25F, "fight", 1.5F, "mine", 0.12F, "farm", 0.8F,
        "die", 12.0F, "fish", 3.0F, "trade", 3.0F, "animal", 3.0F);
    static final Map<String, String> WHY = Map.of(
        "build", "Puny one stacks blocks all day.",
        "fight", "Puny one fights a lot. Hulk respects that.",
        "mine", "Always digging for shiny rocks.",
        "farm", "Always playing in the dirt.",
        "die", "Because puny one keeps dying. HAH!",
        "fish", "Puny one stares at water all day.",
        "trade", "Always talking to the big noses.",
        "animal", "Animals everywhere around puny one.");

    private HulkNicknames() {}

    /**
     * The Habits compound is created on first use, so later reads and writes always find it.
     */
    static class_2487 habits(class_3222 player) {
        class_2487 data = HulkEgo.data(player);
        if (!data.method_10545("Habits")) {
            data.method_10566("Habits", new class_2487());
        }
        return data.method_10562("Habits");
    }

    /**
     * Players without the power record nothing, and keys missing from WEIGHT count at 1.
     */
    static void note(class_3222 player, String key, float amount) {
        if (!HulkLife.hasPower(player)) {
            return;
        }
        class_2487 data = habits(player);
        data.method_10548(key, data.method_10583(key) + amount * WEIGHT.getOrDefault(key, 1.0F));
    }

    /**
     * Lowest priority lets other handlers cancel first, so cancelled placements are not counted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void place(BlockEvent.EntityPlaceEvent event) {
        if (!event.isCanceled() && event.getEntity() instanceof class_3222 player) {
            note(player, "build", 1.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void dig(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getPlayer() instanceof class_3222 player)) {
            return;
        }
        class_2680 state = event.getState();
        // A crop block counts as farming only when method_9825 is true for its state; other crop
        // states fall through to the mining checks.
        if (state.method_26204() instanceof class_2302 crop && crop.method_9825(state)) {
            note(player, "farm", 1.0F);
        } else if (state.method_26164(class_3481.field_28989)
                || state.method_26164(class_3481.field_29194) || state.method_27852(class_2246.field_22109)) {
            // These blocks count 25 before weighting, adding 3 mine points each, against 0.12 for
            // blocks in the next branch.
            note(player, "mine", 25.0F);
        } else if (state.method_26164(class_3481.field_25806)
                || state.method_26164(class_3481.field_25807) || state.method_26164(Tags.Blocks.ORES)) {
            note(player, "mine", 1.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void kill(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        // The victim check keeps self-kills out of fighting.
        if (event.getSource().method_5529() instanceof class_3222 attacker
                && event.getEntity() != attacker) {
            note(attacker, "fight", 1.0F);
        }
        // A killed player with the power logs a death, whoever caused it.
        if (event.getEntity() instanceof class_3222 victim && HulkLife.hasPower(victim)) {
            note(victim, "die", 1.0F);
        }
    }

    @SubscribeEvent
    public static void fished(ItemFishedEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            note(player, "fish", 1.0F);
        }
    }

    @SubscribeEvent
    public static void traded(TradeWithVillagerEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            note(player, "trade", 1.0F);
        }
    }

    @SubscribeEvent
    public static void bred(BabyEntitySpawnEvent event) {
        if (event.getCausedByPlayer() instanceof class_3222 player) {
            note(player, "animal", 1.0F);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)
                || (player.field_6012 + player.method_5628()) % 6000 != 0
                || !HulkLife.hasPower(player)) {
            return;
        }
        class_2487 data = habits(player);
        // Strict greater-than keeps the first key on ties, and a habit at or below 0 is never
        // chosen.
        String best = null;
        float value = 0;
        for (String key : data.method_10541()) {
            if (data.method_10583(key) > value) {
                value = data.method_10583(key);
                best = key;
            }
        }
        // Decay runs every cycle, even with no rename. It walks a copy of the key set while
        // writing, and 48 drops to 40.8 and then 34.68 unless new events top it up.
        for (String key : new ArrayList<>(data.method_10541())) {
            data.method_10548(key, data.method_10583(key) * 0.85F);
        }
        // The threshold applies to the value read before this cycle's decay.
        if (best == null || value < 40.0F || !NAMES.containsKey(best)) {
            return;
        }
        class_2487 facts = HulkTopics.facts(player);
        // A nickname only changes when a different habit takes the lead.
        if (best.equals(facts.method_10558("NicknameHabit"))) {
            return;
        }
        String[] options = NAMES.get(best);
        String name = options[player.method_6051().method_43048(options.length)];
        facts.method_10582("Nickname", name);
        facts.method_10582("NicknameHabit", best);
        // The name is stored even under Withdrawal; only the announcement is skipped.
        if (HulkEgo.data(player).method_10550("Withdrawal") == 0) {
            HulkEgo.voice(player, "New name for you: " + name + ". " + WHY.get(best));
        }
    }
}
