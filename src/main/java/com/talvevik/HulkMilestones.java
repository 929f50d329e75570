/*
 * Keeps a short per-player list of remembered events in the ego data and reacts to game events
 * with spoken lines. The kill, dimension and tick handlers and revived() append entries through
 * add(), which drops recent repeats and caps the list; recall() later picks one for the periodic
 * "Remember?" line. The tick handler also times close calls, rival sightings and an idle pose,
 * using timestamps in the same ego data as cooldowns measured against HulkLife.clock.
 */
package com.talvevik;

import com.talvevik.abomination.Abomination;
import com.talvevik.juggernaut.Juggernaut;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1309;
import net.minecraft.class_1528;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.class_7260;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkMilestones {
    private HulkMilestones() {}

    /**
     * Most milestones kept; add() drops the oldest once the list holds this many.
     */
    static final int MAX = 12;

    /**
     * add() changes the list read here and then writes it back under the same Milestones key.
     */
    static class_2499 list(class_2487 degree) {
        return degree.method_10554("Milestones", 10);
    }

    static void add(class_3222 player, String text) {
        class_2487 degree = HulkEgo.data(player);
        class_2499 all = list(degree);
        long time = HulkLife.clock(player);
        // The same text added again within 6000 ticks (20 * 60 * 5) of a stored entry is dropped,
        // so a repeated trigger does not flood the list.
        for (class_2520 t : all)
            if (((class_2487) t).method_10558("Text").equals(text)
                    && time - ((class_2487) t).method_10537("Time") < 20 * 60 * 5) return;
        // At MAX the oldest entry, at index 0, is removed before appending, so the list stays in
        // insertion order with one in and one out.
        if (all.size() >= MAX) all.method_10536(0);
        class_2487 entry = new class_2487();
        entry.method_10582("Text", text);
        entry.method_10544("Time", time);
        all.add(entry);
        degree.method_10566("Milestones", all);
    }

    static String recall(class_3222 player) {
        class_2499 all = list(HulkEgo.data(player));
        if (all.isEmpty()) return "";
        // Counts back from the newest entry by the magnitude of a method_43059() draw times size /
        // 2.5, clamped to the oldest. With 5 entries, a draw of 0.3 gives 0.6, cast to 0, so the
        // newest entry; 1.2 gives 2, so index 2; any draw of 2 or more gives index 0.
        int i = all.size() - 1 - Math.min(all.size() - 1, (int) Math.abs(player.method_6051().method_43059() * all.size() / 2.5));
        return ((class_2487) all.method_10534(i)).method_10558("Text");
    }


    /**
     * A target counts as great if BerserkBrain marks it as a boss or a titan, or if its
     * method_6063() is at least 100.
     */
    static boolean great(class_1309 target) {
        return BerserkBrain.boss(target) || BerserkBrain.titan(target) || target.method_6063() >= 100;
    }

    /**
     * Runs at lowest priority and skips cancelled deaths; the killer must be a player who has the
     * power and is in active form.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!event.isCanceled()
                && event.getSource().method_5529() instanceof class_3222 player
                && HulkLife.hasPower(player) && TalveVik.active(player)
                && great(event.getEntity())) {
            String name = event.getEntity().method_5477().getString();
            // The berserk state selects both the milestone and the spoken line, and is passed on
            // to the journal.
            add(player, HulkLife.berserk(player)
                    ? "Hulk smashed " + name + " alone. Puny one was not looking."
                    : "We beat " + name + " together. Big fight.");
            HulkCharacter.line(player, HulkLife.berserk(player)
                    ? name + " DOWN! Hulk strongest!"
                    : name + " down. We did that. Together.");
            HulkJournal.boss(player, name, HulkLife.berserk(player));
            HulkLair.boss(player, event.getEntity());
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof class_3222 player) || !HulkLife.hasPower(player)) return;
        class_2487 degree = HulkEgo.data(player);
        // The SawNether and SawEnd flags make each arrival milestone fire once per ego data,
        // however often the player returns.
        if (event.getTo() == class_1937.field_25180 && !degree.method_10577("SawNether")) {
            degree.method_10556("SawNether", true);
            add(player, "First time in the hot red place. Fire everywhere. Hulk liked it.");
        }
        if (event.getTo() == class_1937.field_25181 && !degree.method_10577("SawEnd")) {
            degree.method_10556("SawEnd", true);
            add(player, "Hulk went to the dark place where the dragon lives.");
        }
    }

    /**
     * Records the revival milestone and journal entry; add()'s repeat filter is the only limit on
     * how often it is recorded.
     */
    static void revived(class_3222 player) {
        add(player, "Hulk died once. Bones grew back. Hulk came back.");
        HulkJournal.revived(player);
    }


    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Work runs at the end phase once every 20 ticks per player; adding method_5628() to the
        // age shifts which tick that is for each player.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)
                || (player.field_6012 + player.method_5628()) % 20 != 0
                || !HulkLife.hasPower(player)) return;
        class_2487 degree = HulkEgo.data(player);
        HulkLife.State s = HulkLife.state(player);
        long time = HulkLife.clock(player);
        if (s == null) return;
        boolean green = TalveVik.active(player);

        // While green and not in mode 1, with method_5805() true and method_6032() at most 15% of
        // method_6063(), each pass restamps CloseCall unless CloseCallReady is still ahead.
        // Because the stamp keeps moving, the 600-tick wait below ends only 30 seconds after the
        // last low reading.
        if (green && player.method_5805() && player.method_6032() <= player.method_6063() * 0.15f
                && s.mode != 1) {
            if (time >= degree.method_10537("CloseCallReady"))
                degree.method_10544("CloseCall", time);
        }
        // After 600 ticks the stamp is cleared either way; the milestone and its 24000-tick
        // cooldown follow only if method_5805() still holds and the mode is not 1.
        if (degree.method_10537("CloseCall") > 0
                && time - degree.method_10537("CloseCall") >= 30 * 20) {
            degree.method_10551("CloseCall");
            if (player.method_5805() && s.mode != 1) {
                degree.method_10544("CloseCallReady", time + 20 * 1200);
                add(player, "We almost fell. Hulk got back up.");
            }
        }

        // Rival sightings, recall and the idle pose all need green form outside mode 1.
        if (!green || s.mode == 1) return;

        if (time >= degree.method_10537("RivalSightReady")) {
            // Scans the area from method_5829().method_1014(24.0) for other living entities that
            // pass method_5805() and method_6057(). The first one whose line HulkCharacter.line
            // accepts sets a 6000-tick cooldown and ends the scan; a rejected line moves on to the
            // next entity.
            for (class_1309 e : player.method_37908().method_8390(class_1309.class,
                    player.method_5829().method_1014(24.0),
                    m -> m != player && m.method_5805() && player.method_6057(m))) {
                String line = "";
                // Checks run in this order, so a player matching Juggernaut.form gets that line
                // even if also active.
                if (e instanceof Abomination) line = "Abomination... Hulk remembers you. Ugly as ever.";
                else if (e instanceof class_1657 p2 && Juggernaut.form(p2)) line = "Red helmet man. Unstoppable? We will see.";
                else if (e instanceof class_1657 p3 && TalveVik.active(p3)) line = "Another green one. Only one Hulk is strongest.";
                else if ((Object) e instanceof class_7260) line = "Big blind thing. Hulk feels it breathing.";
                else if ((Object) e instanceof class_1528) line = "Three heads. Hulk counts three smashes.";
                if (!line.isEmpty() && HulkCharacter.line(player, line)) {
                    degree.method_10544("RivalSightReady", time + 20 * 300);
                    if (s.mode == 0)
                        HulkGestures.play(player, 8, 1f, 40);
                    break;
                }
            }
        }

        // recent combat within the last 200 ticks
        boolean inCombat = time - s.lastCombat < 200L;
        // Recall needs mode 0 or 3 outside combat, Trust of at least 45, the MilestoneVoice time
        // reached, and a method_43048(8) result of 0. A spoken recall waits 9600 ticks plus a
        // method_43048(20 * 300) draw; an empty list or a rejected line retries after 1200.
        if (!inCombat && (s.mode == 0 || s.mode == 3)
                && time >= degree.method_10537("MilestoneVoice")
                && degree.method_10583("Trust") >= 45 && player.method_6051().method_43048(8) == 0) {
            String m = recall(player);
            if (!m.isEmpty() && HulkCharacter.line(player, "Remember? " + m))
                degree.method_10544("MilestoneVoice", time + 20 * 480 + player.method_6051().method_43048(20 * 300));
            else degree.method_10544("MilestoneVoice", time + 20 * 60);
        }

        // The idle pose needs mode 0 outside combat, Anger of at least 70, an idle move loadout,
        // method_24828(), the FuryPoseReady time reached, and method_18798().method_37268() below
        // 0.003.
        if (s.mode == 0 && !inCombat && degree.method_10583("Anger") >= 70.0F
                && !MoveLoadout.busy(player) && player.method_24828()
                && time >= degree.method_10537("FuryPoseReady")
                && player.method_18798().method_37268() < 0.003) {
            // The next pose waits 600 ticks plus a method_43048(400) draw.
            degree.method_10544("FuryPoseReady", time + 600L + player.method_6051().method_43048(400));
            HulkGestures.play(player, 8, 1f, 40);
        }
    }
}
