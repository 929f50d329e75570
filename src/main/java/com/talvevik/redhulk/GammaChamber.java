/*
 * Runs a timed transformation sequence on a server player seated inside this placed entity, with
 * timing driven by the world's game time rather than a tick counter. The state, start time,
 * subject entity id and mode live in synced data entries, so client and server can both compute
 * age(); subjectId and subjectName are kept on the server only. Interaction validates the player
 * and calls start, which records the subject and seats them. The update method then keeps them
 * seated and unharmed, plays cues, and calls awaken at SPLIT, burst at BURST and decoy at DECOY,
 * then clears the subject at END. Leaving early, or removal mid-run, goes through abort, which
 * resets to IDLE; after burst the BROKEN wreck can only be scrapped.
 */
package com.talvevik.redhulk;

import com.talvevik.GammaAwakening;
import com.talvevik.TalveVik;
import com.talvevik.PowerClaims;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.AbombOrigin;
import com.zemobaki.core.api.ZemoBakiAPI;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * The deployable gamma chamber. A player who steps inside runs PROJECT: RED,
 * or, when infused with the Abomination's blood, the A-Bomb awakening. Both
 * share the same timed sequence.
 */
public final class GammaChamber extends class_1297 {

    /**
     * Holds IDLE, RUNNING or BROKEN. Like the other three entries, it gets its default in
     * method_5693, so reads are valid before start ever runs.
     */
    static final class_2940<Integer> STATE =
            class_2945.method_12791(GammaChamber.class, class_2943.field_13327);
    /**
     * Game time at start, cast to int; age() subtracts it from the current game time.
     */
    static final class_2940<Integer> START =
            class_2945.method_12791(GammaChamber.class, class_2943.field_13327);
    /**
     * Entity id of the seated player, or -1 when there is none; interaction reads subject() < 0 to
     * allow scrapping a wreck.
     */
    static final class_2940<Integer> SUBJECT =
            class_2945.method_12791(GammaChamber.class, class_2943.field_13327);
    /**
     * MODE_RED or MODE_ABOMB; abomb() reads it, and awaken, burst, decoy, abort and the END award
     * all branch on it.
     */
    static final class_2940<Integer> MODE =
            class_2945.method_12791(GammaChamber.class, class_2943.field_13327);

    public static final int MODE_RED = 0;
    public static final int MODE_ABOMB = 1;

    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int BROKEN = 2;

    // Ages in ticks of the awakening sequence.
    public static final int SEAL = 16;
    public static final int WARM = 30;
    public static final int FLOOD = 70;
    public static final int HEAT = 140;
    public static final int CRACK = 160;
    public static final int SPLIT = 182;
    /**
     * Before this age the subject is checked and protected each tick; at this age they are
     * released from the seat.
     */
    public static final int BURST = 196;
    public static final int DECOY = 214;
    /**
     * start protects the player until start time + END, and at END the subject is cleared so the
     * sequence stops.
     */
    public static final int END = 270;

    /** Height above the chamber's feet at which the subject rides. */
    public static final float FLOOR = 0.22f;

    // Ages at which a heartbeat sounds.
    static final int[] HEARTBEATS = {92, 110, 126, 140, 151, 161, 169, 176, 182, 187, 191, 194};

    /**
     * Non-null only between start and END or abort; the update method, interaction and damage all
     * treat non-null as a run in progress.
     */
    UUID subjectId;
    /**
     * Captured at start for the decoy's owner and the death broadcast, which runs after the player
     * has been unseated.
     */
    String subjectName = "";
    /**
     * True only while release or method_5650 is dismounting the subject.
     */
    boolean releasing;

    public GammaChamber(class_1299<? extends GammaChamber> type, class_1937 level) {
        super(type, level);
        this.field_23807 = true;
    }

    @Override
    protected void method_5693() {
        this.field_6011.method_12784(STATE, IDLE);
        this.field_6011.method_12784(START, 0);
        this.field_6011.method_12784(SUBJECT, -1);
        this.field_6011.method_12784(MODE, MODE_RED);
    }

    public boolean abomb() { return this.field_6011.method_12789(MODE) == MODE_ABOMB; }

    public int state() { return this.field_6011.method_12789(STATE); }

    public boolean running() { return state() == RUNNING; }

    public boolean broken() { return state() == BROKEN; }

    public int subject() { return this.field_6011.method_12789(SUBJECT); }

    /** Ticks since the sequence started, plus the partial tick. */
    public float age(float partialTick) {
        // Example: START 1000, game time 1100, partial tick 0.5 gives 100.5.
        return this.method_37908().method_8510() - this.field_6011.method_12789(START) + partialTick;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    public boolean method_5640(double distance) {
        // The argument is compared against 160 squared (25600), so it is treated as a squared
        // distance of 160 blocks.
        return distance < 160.0 * 160.0;
    }

    @Override
    public class_1799 method_31480() {
        return new class_1799(RedOrigin.CHAMBER_ITEM.get());
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        // Holds the passenger at the chamber's x and z, FLOOR above its feet, regardless of the
        // passenger's own movement.
        moveFunction.accept(passenger, method_23317(), method_23318() + FLOOR, method_23321());
    }

    /**
     * Point ahead along the chamber's yaw at its feet height; yaw 0 gives (x, y, z + distance),
     * yaw 90 gives (x - distance, y, z).
     */
    public class_243 front(double distance) {
        float yaw = method_36454() * ((float) Math.PI / 180f);
        return new class_243(method_23317() - class_3532.method_15374(yaw) * distance, method_23318(),
                method_23321() + class_3532.method_15362(yaw) * distance);
    }

    /**
     * Looks the stored UUID up in the server's player list; null with no subject or no server, or
     * when that player is not online.
     */
    class_3222 subjectPlayer() {
        return subjectId != null && method_5682() != null
                ? method_5682().method_3760().method_14602(subjectId) : null;
    }

    /**
     * Motion runs first on both sides: -0.04 vertical unless method_5740 is true, then a move,
     * 0.98 damping, and on the ground a 0.6 horizontal scale with the vertical flipped and scaled
     * by 0.4.
     */
    @Override
    public void method_5773() {
        super.method_5773();

        if (!method_5740()) {
            method_18799(method_18798().method_1031(0.0, -0.04, 0.0));
        }
        method_5784(class_1313.field_6308, method_18798());
        method_18799(method_18798().method_1021(0.98));
        if (method_24828()) {
            method_18799(method_18798().method_18805(0.6, -0.4, 0.6));
        }

        // The sequence itself is server-only and needs a subject; after END or abort subjectId is
        // null, so later ticks stop here.
        if (this.method_37908().field_9236 || subjectId == null) {
            return;
        }

        // Truncated to whole ticks so that each equality check below fires on exactly one tick as
        // the age advances by one.
        int age = (int) age(0f);
        class_3222 player = subjectPlayer();

        // Once burst has released the player they are no longer riding, so this check must stop
        // before BURST or it would abort.
        if (age < BURST) {
            // Abort if the subject left the chamber; otherwise keep them unharmed.
            if (player == null || !player.method_5805() || player.method_5854() != this
                    || player.method_37908() != this.method_37908()) {
                abort(player);
                return;
            }
            // Resets fall distance and the player's values each tick, so the seated subject takes
            // no harm during the run.
            player.field_6017 = 0f;
            player.method_5855(player.method_5748());
            player.method_5646();
        }

        cues(age);

        // awaken may already have granted the form at SPLIT; burst checks again and awakens only
        // if it did not take.
        if (age == SPLIT) awaken(player);
        if (age == BURST) burst(player);
        if (age == DECOY) decoy(player);

        // Uses >= so the clear still happens if the END tick is passed; the award runs once
        // because subjectId becomes null.
        if (age >= END) {
            this.field_6011.method_12778(SUBJECT, -1);
            subjectId = null;
            if (player != null) GammaAwakening.award(player, abomb() ? "abomb/born" : "red/reborn");
        }
    }

    /**
     * Sound source sits 1.3 above the chamber's feet.
     */
    void play(class_3414 sound, float volume, float pitch) {
        this.method_37908().method_43128(null, method_23317(), method_23318() + 1.3, method_23321(), sound,
                class_3419.field_15245, volume, pitch);
    }

    /**
     * The rising tick fires where (age - 30) % 24 == 0 inside (WARM, BURST): ages 54, 78, 102,
     * 126, 150 and 174. Pitch goes from 0.6 + 0.8 × 24/166 ≈ 0.72 up to 0.6 + 0.8 × 144/166 ≈
     * 1.29.
     */
    void cues(int age) {
        if (age == SEAL) play(class_3417.field_15102, 0.8f, 1.6f);
        if (age == WARM) play(class_3417.field_14703, 1.6f, 0.7f);
        if (age == FLOOD) {
            play(class_3417.field_23116, 1.6f, 0.6f);
            play(TalveVik.GAMMA_CHARGE.get(), 2.4f, 0.9f);
        }
        // Rising ticks between warm-up and the burst.
        if (age > WARM && age < BURST && (age - WARM) % 24 == 0) {
            play(class_3417.field_15045, 1.6f, 0.6f + 0.8f * (age - WARM) / 166f);
        }
        if (age == HEAT) {
            play(class_3417.field_14970, 1.2f, 0.5f);
            play(class_3417.field_15013, 1.2f, 0.6f);
        }
        // The gaps between beats shrink from 18 ticks to 3; beats at 140 and 182 overlap the HEAT
        // and SPLIT sounds.
        for (int beat : HEARTBEATS) {
            if (age == beat) play(class_3417.field_38068, 1.6f, 1.0f);
        }
        if (age == CRACK) play(class_3417.field_14583, 2.4f, 0.6f);
        if (age == SPLIT) {
            play(class_3417.field_14583, 3.0f, 0.5f);
            play(class_3417.field_14833, 0.5f, 1.8f);
        }
    }

    /**
     * Writes mode, state, start time and subject before seating, so the next update sees a running
     * sequence with age 0. START is game time truncated to int, matching how age() reads it back.
     */
    void start(class_3222 player, int mode) {
        this.field_6011.method_12778(MODE, mode);
        this.field_6011.method_12778(STATE, RUNNING);
        this.field_6011.method_12778(START, (int) this.method_37908().method_8510());
        this.field_6011.method_12778(SUBJECT, player.method_5628());
        subjectId = player.method_5667();
        subjectName = player.method_7334().getName();
        RedOrigin.protect(player, this.method_37908().method_8510() + END);

        // Seat the subject inside, facing the way the chamber faces.
        player.method_5848();
        player.method_5873(this, true);
        player.method_36456(method_36454());
        player.method_5847(method_36454());

        play(class_3417.field_15228, 1.0f, 0.6f);
        play(class_3417.field_14819, 1.2f, 0.7f);
    }

    /**
     * Does nothing unless the player is riding this chamber, so calling it twice, or after the
     * player has left, is harmless.
     */
    void release(class_3222 player) {
        if (player == null || player.method_5854() != this) {
            return;
        }
        this.releasing = true;
        player.method_5848();
        this.releasing = false;
    }

    /**
     * Only on the server, for reasons where method_31486 is true, and while RUNNING; abort runs
     * before super so the subject is unseated first.
     */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (!this.method_37908().field_9236 && reason.method_31486() && running()) {
            // Destroying the machine mid-run aborts the sequence.
            class_3222 player = subjectPlayer();
            releasing = true;
            abort(player);
            releasing = false;
        }
        super.method_5650(reason);
    }

    /**
     * protect with 0 ends the protection window that start set. The chamber returns to IDLE, not
     * BROKEN, so it can be used again; clearing subjectId stops the update method.
     */
    void abort(class_3222 player) {
        release(player);
        if (player != null) {
            RedOrigin.protect(player, 0L);
            player.method_7353(class_2561.method_43470(abomb()
                    ? "The chamber vents. The blood bonding was interrupted."
                    : "The chamber vents. PROJECT: RED was interrupted.")
                    .method_27692(class_124.field_1080), true);
        }
        this.field_6011.method_12778(STATE, IDLE);
        this.field_6011.method_12778(SUBJECT, -1);
        subjectId = null;
        play(class_3417.field_15102, 1.0f, 0.8f);
        play(class_3417.field_15134, 1.0f, 0.6f);
    }

    /**
     * Sets BROKEN before the knockback and release, so interaction and damage treat the chamber as
     * a wreck from this tick on.
     */
    void burst(class_3222 player) {
        // The chamber breaks open and throws nearby creatures back.
        this.field_6011.method_12778(STATE, BROKEN);
        play(class_3417.field_15081, 3.0f, 0.6f);
        play(class_3417.field_15081, 3.0f, 0.85f);
        play(class_3417.field_15152, 1.4f, 1.3f);
        class_3218 level = (class_3218) this.method_37908();
        RedHulkCore.fx(level, 23, this, method_19538().method_1031(0, 1.4, 0), 1.0f, 100f, 0f, 1);
        // Every living entity within the box grown by 4, except the subject, is pushed
        // horizontally away from the centre by 0.9 and up by 0.35. Example: an entity 3 blocks
        // east gets (0.9, 0.35, 0).
        for (class_1309 living : level.method_8390(class_1309.class,
                method_5829().method_1014(4.0), e -> e != player && e.method_5805())) {
            class_243 push = living.method_19538().method_1020(method_19538()).method_18805(1.0, 0.0, 1.0);
            // An entity at the exact centre has no direction to push along, so the chamber's
            // facing is used instead.
            if (push.method_1027() < 1e-4) {
                push = front(1.0).method_1020(method_19538());
            }
            push = push.method_1029();
            living.method_5762(push.field_1352 * 0.9, 0.35, push.field_1350 * 0.9);
            living.field_6037 = true;
        }
        // With no online subject the wreck still breaks and pushes, but nobody is placed or
        // awakened.
        if (player == null) {
            return;
        }
        // Step the subject out in front of the chamber.
        release(player);
        // Places the player 1.15 ahead at the chamber's feet height, clear of the chamber, facing
        // the same way.
        class_243 clear = front(1.15);
        player.method_5859(clear.field_1352, method_23318(), clear.field_1350);
        player.method_36456(method_36454());
        player.method_5847(method_36454());
        // Awaken now if the form did not take at the split.
        if (!(abomb() ? Abomb.has(player) : RedHulk.has(player))) {
            awaken(player);
        }
        if (abomb()) {
            level.method_8396(null, player.method_24515(), TalveVik.GAMMA_ROAR.get(),
                    class_3419.field_15248, 1.8f, 1.15f);
        } else {
            level.method_8396(null, player.method_24515(), TalveVik.ROAR.get(),
                    class_3419.field_15248, 1.6f, 0.78f);
        }
    }

    /**
     * In A-Bomb mode the power is granted and claimed only without a refusal, but it is infused,
     * selected and shown whenever the player holds it. In red mode setForm runs even when a
     * refusal blocked the grant.
     */
    void awaken(class_3222 player) {
        if (player == null) {
            return;
        }
        if (abomb()) {
            class_2960 power = Abomb.POWER;
            if (AbombOrigin.refusal(player) == null) {
                ZemoBakiAPI.give(player, power);
                PowerClaims.claim(player, power);
            }
            if (ZemoBakiAPI.has(player, power)) {
                AbombOrigin.infuse(player, false);
                ZemoBakiAPI.select(player, power);
                if (!Abomb.form(player)) {
                    Abomb.setForm(player, true);
                }
            }
            return;
        }
        if (RedOrigin.refusal(player) == null) {
            ZemoBakiAPI.give(player, RedHulk.POWER);
            PowerClaims.claim(player, RedHulk.POWER);
        }
        RedHulk.setForm(player, true);
    }

    /**
     * In A-Bomb mode this only sends the subject a message. In red mode it spawns a
     * LifeModelDecoy, plays a sound there and broadcasts a death line to all players.
     */
    void decoy(class_3222 player) {
        if (abomb()) {
            if (player != null) {
                player.method_43496(class_2561.method_43470(
                                "The Leader wanted a living weapon. What walked out of the chamber was A-Bomb.")
                        .method_27695(class_124.field_1075, class_124.field_1056));
            }
            return;
        }
        // Leave a decoy body beside the chamber so the world believes the subject died.
        float yaw = method_36454() * ((float) Math.PI / 180f);
        // Goes 2 ahead, then 0.75 along (cos, sin) of the yaw. At yaw 0 that is (x + 0.75, z + 2),
        // and the decoy faces yaw + 100.
        class_243 spawn = front(2.0).method_1031(class_3532.method_15362(yaw) * 0.75, 0.0,
                class_3532.method_15374(yaw) * 0.75);
        LifeModelDecoy decoy = new LifeModelDecoy(RedOrigin.DECOY.get(), this.method_37908());
        decoy.method_5808(spawn.field_1352, method_23318() + 0.05, spawn.field_1350, method_36454() + 100f, 0f);
        decoy.setOwner(subjectId, subjectName);
        this.method_37908().method_8649(decoy);
        this.method_37908().method_43128(null, spawn.field_1352, spawn.field_1351, spawn.field_1350,
                class_3417.field_19199, class_3419.field_15245, 0.8f, 1.4f);
        if (method_5682() != null) {
            method_5682().method_3760().method_43514(
                    class_2561.method_43470("General " + subjectName + " was found dead."), false);
        }
        if (player != null) {
            player.method_43496(class_2561.method_43470(
                            "To the world, Thaddeus Ross is dead. Only the Intelligencia knows what walked out of that chamber.")
                    .method_27695(class_124.field_1061, class_124.field_1056));
        }
    }

    /**
     * Checks run in a fixed order: a run in progress, a wreck, pack-up, blood held before
     * infusion, the A-Bomb path, then the red path. Only one hand value is handled; any other
     * returns the pass result.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        class_1799 held = player.method_5998(hand);
        boolean packUp = player.method_21823() && held.method_7960();
        // subjectId is never set on the client, so the client relies on the synced running()
        // state.
        if (running() || (subjectId != null && !this.method_37908().field_9236)) {
            return class_1269.field_5811;
        }
        if (broken()) {
            // The synced SUBJECT is -1 after END or abort, so a wreck is scrapped only after the
            // subject has been cleared.
            if (packUp && subject() < 0) {
                if (!this.method_37908().field_9236) {
                    scrap();
                }
                return class_1269.method_29236(this.method_37908().field_9236);
            }
            return class_1269.field_5811;
        }
        if (packUp) {
            // Sneaking with an empty hand packs the machine back up.
            if (!this.method_37908().field_9236) {
                // Creative players get no item; for others, if the item cannot be added to their
                // inventory, it is dropped at the chamber instead.
                if (!player.method_31549().field_7477
                        && !player.method_31548().method_7394(new class_1799(RedOrigin.CHAMBER_ITEM.get()))) {
                    method_5775(new class_1799(RedOrigin.CHAMBER_ITEM.get()));
                }
                this.method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                        class_3417.field_14862, class_3419.field_15248, 1.0f, 0.7f);
                method_31472();
            }
            return class_1269.method_29236(this.method_37908().field_9236);
        }
        // The blood has to be injected before entering.
        if (player instanceof class_3222 candidate && held.method_31574(AbombOrigin.BLOOD.get())
                && !AbombOrigin.infused(candidate)) {
            candidate.method_7353(class_2561.method_43470(
                    "Inject the Abomination's blood into yourself first, then step into the chamber.")
                    .method_27692(class_124.field_1080), true);
            return class_1269.field_5814;
        }
        // Infusion takes priority over the red path, so an infused player who is refused gets only
        // the A-Bomb refusal.
        if (player instanceof class_3222 infused && AbombOrigin.infused(infused)) {
            String abombRefusal = AbombOrigin.refusal(infused);
            if (abombRefusal != null) {
                infused.method_7353(class_2561.method_43470(abombRefusal)
                        .method_27692(class_124.field_1075), true);
                play(class_3417.field_19344, 0.8f, 1.2f);
                return class_1269.field_5814;
            }
            // A subject already running another chamber cannot enter.
            if (RedOrigin.running(infused) != null) {
                return class_1269.field_5814;
            }
            infused.method_7353(class_2561.method_43470(
                            "The chamber reads the Abomination's blood in your veins. The door seals behind you.")
                    .method_27692(class_124.field_1077), true);
            start(infused, MODE_ABOMB);
            return class_1269.method_29236(this.method_37908().field_9236);
        }
        if (player instanceof class_3222 serverPlayer) {
            String refusal = RedOrigin.refusal(serverPlayer);
            if (refusal != null) {
                serverPlayer.method_7353(class_2561.method_43470(refusal)
                        .method_27692(class_124.field_1061), true);
                play(class_3417.field_19344, 0.8f, 1.2f);
                return class_1269.field_5814;
            }
            // A subject already running another chamber cannot enter.
            if (RedOrigin.running(serverPlayer) != null) {
                return class_1269.field_5814;
            }
            // Clients fall through to the success result below without starting; the sequence
            // starts only on the server.
            start(serverPlayer, MODE_RED);
        }
        return class_1269.method_29236(this.method_37908().field_9236);
    }

    /**
     * Drops 3 and 2 of two items at the chamber, then removes it; the chamber item itself is not
     * returned.
     */
    void scrap() {
        // Drop salvage and remove the wreck.
        method_5775(new class_1799(class_1802.field_8620, 3));
        method_5775(new class_1799(class_1802.field_8725, 2));
        play(class_3417.field_14665, 0.9f, 0.8f);
        method_31472();
    }

    /**
     * Returning false means no damage is taken. Broken chambers scrap for any player source,
     * intact ones are removed only by creative players, and everything else is ignored.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (this.method_37908().field_9236 || method_31481() || running() || subjectId != null) {
            return false;
        }
        if (broken()) {
            // Any player scraps a broken chamber.
            if (source.method_5529() instanceof class_1657) {
                scrap();
                return true;
            }
            return false;
        }
        // Only creative players remove an intact chamber.
        if (source.method_5529() instanceof class_1657 player && player.method_31549().field_7477) {
            method_31472();
            return true;
        }
        return false;
    }

    @Override
    protected void method_5749(class_2487 tag) {
        // Only the broken state survives a reload; a run in progress is dropped.
        this.field_6011.method_12778(STATE, tag.method_10550("State") == BROKEN ? BROKEN : IDLE);
    }

    /**
     * A RUNNING chamber is saved as IDLE, and START, SUBJECT, MODE and subjectId are not written,
     * so a reloaded chamber never resumes a sequence.
     */
    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("State", broken() ? BROKEN : IDLE);
    }
}
