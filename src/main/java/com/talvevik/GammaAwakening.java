package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_161;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Schedules the inner-world awakening and the first rampage that follows it.
 * Both are tracked in the player's persistent data and carried over on death.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class GammaAwakening {
    /** Inner-world awakening pending: NBT holds the clock tick it fires at. */
    static final String PENDING = "HulkAwakeningInner";
    /** Set while the first rampage is still owed. */
    static final String RAMPAGE = "HulkFirstRampage";
    static final int RAMPAGE_TICKS = 300;

    /** Arm the inner-world awakening. */
    public static void prepare(class_3222 p, int gracePeriod) {
        // This resets the life state to human and drops the form and transformation before saving.
        // The awakening then fires at clock + gracePeriod: clock 1000 with grace 100 fires at
        // 1100.
        HulkLife.State s = HulkLife.obtain(p);
        s.mode = 0;
        s.age = 0;
        s.rage = 0;
        s.control = 1.0f;
        s.brain = null;
        s.roam = null;
        HulkLife.setForm(p, false);
        Transformation.remove(p);
        Combat.updateForm(p);
        HulkLife.save(p, s);
        p.getPersistentData().method_10544(PENDING, HulkLife.clock(p) + gracePeriod);
    }

    public static void award(class_3222 p, String path) {
        class_161 adv = p.field_13995.method_3851()
            .method_12896(new class_2960("talvevik", path));
        // An advancement id that doesn't resolve is skipped.
        if (adv != null) p.method_14236().method_12878(adv, "code");
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof class_3222 p)) return;
        class_2487 data = p.getPersistentData();

        // The inner-world awakening fires on schedule
        if (data.method_10545(PENDING)
                && HulkLife.clock(p) >= data.method_10537(PENDING)) {
            // Returning here also skips the rampage check for this tick.
            if (!p.method_5805()) return; // wait for the respawn
            // A refused entry retries every tick. After 200 ticks past the schedule it falls back:
            // scheduled at 1100, the fallback happens at 1301.
            if (InnerWorld.enterAwakening(p)) {
                data.method_10551(PENDING);
            } else if (HulkLife.clock(p) > data.method_10537(PENDING) + 200L) {
                // The inner world refused: take the form directly and owe
                // the first rampage.
                data.method_10551(PENDING);
                data.method_10556(RAMPAGE, true);
                HulkLife.setForm(p, true);
            }
        }

        // First rampage, once the player holds the power and is transformed
        if (data.method_10577(RAMPAGE) && HulkLife.hasPower(p) && !InnerWorld.active(p)) {
            // The rampage stays owed, tick after tick, until the power is active, the
            // transformation ready and mode 0.
            if (TalveVik.active(p) && Transformation.ready(p)
                    && HulkLife.mode(p) == 0) {
                data.method_10551(RAMPAGE);
                HulkLife.State s = HulkLife.obtain(p);
                // Rage is raised to at least 70 and never lowered.
                s.rage = Math.max(s.rage, 70.0f);
                HulkLife.takeOver(p, s);
                s.age = 900;
                HulkEgo.voice(p, "HULK... IS... FREE!");
                award(p, "gamma/first_smash");
            }
        }
    }

    /** Completes the awakening: awards it and owes the first rampage. */
    static void awoken(class_3222 p) {
        // Awakening always leaves the first rampage owed, which tick settles later.
        award(p, "gamma/awakened");
        p.getPersistentData().method_10556(RAMPAGE, true);
        HulkLife.setForm(p, true);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // The pending awakening and the owed rampage follow the player through death.
        class_2487 oldData = e.getOriginal().getPersistentData();
        class_2487 newData = e.getEntity().getPersistentData();
        for (String key : new String[] {PENDING, RAMPAGE}) {
            // Copying the tag keeps the new player's data from sharing the old player's.
            if (oldData.method_10545(key)) newData.method_10566(key, oldData.method_10580(key).method_10707());
        }
    }
}
