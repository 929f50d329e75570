package com.talvevik.abom;

import com.talvevik.Containment;
import com.talvevik.GammaAwakening;
import com.talvevik.TalveVik;
import com.talvevik.PowerClaims;
import com.talvevik.abomination.Abomination;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1543;
import net.minecraft.class_1640;
import net.minecraft.class_1641;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3988;
import net.minecraft.class_5819;

/**
 * A placed gamma ray projector. A player who uses it is locked onto the plate and, at the
 * change tick, receives the Abomination power. A villager, illager, witch or zombie villager
 * standing on the plate is taken instead and mutated into an Abomination boss. After firing
 * the machine overloads into a broken husk that can be scrapped.
 */
public final class GammaProjector extends class_1297 {

    // Synced state, start tick and subject entity id.
    static final class_2940<Integer> STATE = class_2945.method_12791(GammaProjector.class, class_2943.field_13327);
    static final class_2940<Integer> START = class_2945.method_12791(GammaProjector.class, class_2943.field_13327);
    static final class_2940<Integer> SUBJECT = class_2945.method_12791(GammaProjector.class, class_2943.field_13327);

    public static final int IDLE = 0, RUNNING = 1, BROKEN = 2;

    // Sequence timing in ticks.
    public static final int REDLINE = 30;       // siren starts
    public static final int CHARGE = 34;        // charge sound
    public static final int FIRE = 60;          // beam fires
    public static final int CHANGE = 66;        // the subject is changed
    public static final int OVERLOAD = 112;     // the machine breaks
    /**
     * 66 + ceil(78.57...) + 10 = 66 + 79 + 10 = 155, so the sequence ends 43 ticks after OVERLOAD.
     */
    public static final int END = CHANGE + (int) Math.ceil(78.57142639160156) + 10;
    public static final double PLATE = 3.4;     // distance of the plate from the machine's centre
    public static final double GRAB = 2.6;
    /**
     * Equals the mutation phase length: CHANGE + 44 = 110 = OVERLOAD - 2, the tick the mob
     * emerges.
     */
    public static final int MUTATE = 44;

    UUID subjectId, callerId;  // subjectId: the entity in the beam; callerId: the player who started a mob cycle
    String subjectName = "";
    boolean releasing;         // set while the projector itself dismounts the rider
    boolean beast;             // mob cycle: a mob on the plate instead of a player
    int lastAge = -1;          // last processed sequence tick

    public GammaProjector(class_1299<? extends GammaProjector> type, class_1937 level) {
        super(type, level);
        this.field_23807 = true;
    }

    @Override
    protected void method_5693() {
        this.field_6011.method_12784(STATE, IDLE);
        this.field_6011.method_12784(START, 0);
        this.field_6011.method_12784(SUBJECT, -1);
    }

    public int state() { return this.field_6011.method_12789(STATE); }

    public boolean running() { return state() == RUNNING; }

    public boolean broken() { return state() == BROKEN; }

    public int subject() { return this.field_6011.method_12789(SUBJECT); }

    /** Sequence tick: game time minus start, plus the render partial. */
    public float age(float partialTick) {
        return this.method_37908().method_8510() - this.field_6011.method_12789(START) + partialTick;
    }

    @Override
    public boolean method_5863() { return !this.method_31481(); }

    @Override public boolean method_30948() { return true; }
    @Override public boolean method_5810() { return false; }
    public boolean shouldRiderSit() { return false; }

    @Override
    public boolean method_5640(double distance) { return distance < 160 * 160; }  // render within 160 blocks

    @Override
    public class_1799 method_31480() { return new class_1799((class_1935) AbomOrigin.PROJECTOR_ITEM.get()); }

    /** Plate position: PLATE blocks in front of the machine, at foot height. */
    public class_243 plate() {
        // Yaw 0 puts the plate at z + 3.4; yaw 90 puts it at x - 3.4.
        float rad = this.method_36454() * ((float) Math.PI / 180F);
        return new class_243(
                this.method_23317() - class_3532.method_15374(rad) * PLATE,
                this.method_23318(),
                this.method_23321() + class_3532.method_15362(rad) * PLATE);
    }

    /** Riders are held on the plate. */
    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        class_243 spot = plate();
        // The 0.09 lift is the same offset used when a subject is put back on the plate in change
        // and emerge.
        moveFunction.accept(passenger, spot.field_1352, spot.field_1351 + 0.09, spot.field_1350);
    }

    /** The bound player; null in the mob cycle. */
    class_3222 subjectPlayer() {
        // Returns null in the mob cycle even while subjectId is set, so the player path never acts
        // on the mob.
        return subjectId == null || this.method_5682() == null || beast ? null
                : this.method_5682().method_3760().method_14602(subjectId);
    }

    /** The bound mob in the mob cycle, resolved on the server. */
    class_1309 subjectMob() {
        // The mob is looked up by UUID in the server level, so this is always null on the client.
        return subjectId == null || !beast || !(this.method_37908() instanceof class_3218 level)
                ? null : level.method_14190(subjectId) instanceof class_1309 living ? living : null;
    }

    /** Adult, living, unridden villagers, illagers, witches and zombie villagers. */
    public static boolean human(class_1297 entity) {
        return entity instanceof class_1308 mob
                && mob.method_5805() && !mob.method_6109() && !mob.method_5782()
                && (mob instanceof class_3988 || mob instanceof class_1543
                || mob instanceof class_1640
                || mob instanceof class_1641);
    }

    /** The closest eligible mob standing on the plate, or null. */
    class_1308 onPlate() {
        class_243 mark = plate();
        class_1308 best = null;
        // Only mobs within 2.6 blocks horizontally count; the search box is 2.6 wide and 2.0 tall
        // around the plate.
        double bestD = GRAB * GRAB;
        for (class_1308 mob : this.method_37908().method_8390(
                class_1308.class, new class_238(mark, mark).method_1009(GRAB, 2.0, GRAB),
                GammaProjector::human)) {
            double d = mob.method_19538().method_1020(mark).method_18805(1, 0, 1).method_1027();
            // The height limit of 1.6 is tighter than the box. Mobs riding something are skipped,
            // and an equal distance replaces the earlier pick.
            if (Math.abs(mob.method_23318() - mark.field_1351) > 1.6 || d > bestD || mob.method_5854() != null) continue;
            bestD = d;
            best = mob;
        }
        return best;
    }

    /** The beam emitter, above the point between the machine and the plate. */
    class_2338 emitter() {
        // 35% of the way from the machine to the plate, so 1.19 blocks out for a 3.4 plate, then
        // 2.3 up and floored to a block.
        return class_2338.method_49638(this.method_19538().method_1019(
                this.plate().method_1020(this.method_19538()).method_1021(0.35)).method_1031(0, 2.3, 0));
    }

    /** The mob's type name, lower-case. */
    String kind(class_1309 mob) {
        return mob.method_5864().method_5897().getString().toLowerCase(Locale.ROOT);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Gravity and drag: -0.04 per tick unless gravity is off, then 0.98 damping. On the
        // ground, horizontal speed is cut to 0.6 and vertical speed is flipped and cut to 0.4.
        if (!this.method_5740()) this.method_18799(this.method_18798().method_1031(0, -0.04, 0));
        this.method_5784(class_1313.field_6308, this.method_18798());
        this.method_18799(this.method_18798().method_1021(0.98));
        if (this.method_24828()) this.method_18799(this.method_18798().method_18805(0.6, -0.4, 0.6));

        if (this.method_37908().field_9236 || subjectId == null) {
            // Idle: nothing may ride the projector.
            if (!this.method_37908().field_9236 && subjectId == null && this.method_5782()) this.method_5772();
            return;
        }
        // The cast floors the sequence tick; the client only reads it through age(partialTick).
        int tick = (int) age(0F);
        if (lastAge >= 0 && tick > lastAge + 1) {  // skipped ticks shift the start instead of fast-forwarding
            // Example: lastAge 10 and tick 14 move START forward by 3 and process tick 11, so no
            // cue or stage is skipped.
            this.field_6011.method_12778(START, this.field_6011.method_12789(START) + (tick - lastAge - 1));
            tick = lastAge + 1;
        }
        // lastAge is -1 right after start, so the first tick is never treated as a skip.
        lastAge = tick;
        if (beast) {
            tickBeast(tick);
            return;
        }
        class_3222 subj = subjectPlayer();

        // Keep the player on the plate, facing the emitter, until the change.
        if (tick < CHANGE) {
            // The hold is checked only before CHANGE; change dismounts the player, so later ticks
            // would otherwise abort.
            if (subj == null || !subj.method_5805() || subj.method_5854() != this || subj.method_37908() != this.method_37908()) {
                abort(subj);
                return;
            }
            // Cleared every held tick so the subject builds up no fall distance while riding.
            subj.field_6017 = 0.0F;
            subj.method_36456(this.method_36454() + 180.0F);
            subj.method_5847(this.method_36454() + 180.0F);
        }

        // Cues run before the stage calls, so the FIRE and OVERLOAD sounds play on their own tick.
        cues(tick);
        if (tick == CHANGE) change(subj);
        if (tick == OVERLOAD) overload();
        // finish clears subjectId, so the early return above stops the sequence from reaching this
        // again.
        if (tick >= END) finish(subj);
    }

    /** The mob cycle: the mob on the plate is held, pulsed and finally mutated. */
    void tickBeast(int tick) {
        class_1309 mob = subjectMob();

        // The hold runs through tick 110, including the emerge tick, so the mob is non-null
        // wherever it is used below.
        if (tick <= OVERLOAD - 2) {
            if (mob == null || !mob.method_5805() || mob.method_5854() != this) {
                abort(null);
                return;
            }
            mob.field_6017 = 0.0F;
            if (mob instanceof class_1308 m) m.method_5942().method_6340();  // no wandering off
            // The mob is turned only until CHANGE and is then left to face wherever the pulses
            // move it.
            if (tick < CHANGE) {
                mob.method_36456(this.method_36454() + 180.0F);  // face the emitter
                mob.field_6283 = mob.method_36454();
                mob.method_5847(this.method_36454() + 180.0F);
            }
        }

        cues(tick);

        class_3222 agent = caller();
        // The caller may be offline, in which case messages are skipped but the cycle goes on.
        if (tick == CHANGE && agent != null)
            agent.method_7353(class_2561.method_43470(
                    "The " + kind(mob) + " is screaming. Its body was never built to hold this much gamma...")
                    .method_27692(class_124.field_1077), true);

        // Mutation phase: pulses of rising strength and bursts of particles.
        if (tick >= CHANGE && tick < OVERLOAD - 2) {
            // bt runs 0..43 over ticks 66..109.
            int bt = tick - CHANGE;
            // Strength rises from 0.20 at bt 0 to about 0.98 at bt 43 and is capped at 0.99.
            AbomBirth.pulse(mob, emitter(), Math.min(0.99F, 0.20F + 0.80F * bt / MUTATE), bt, 3);
            // Bursts come at bt 0, 7, ..., 42, growing from 6 to 16 particles.
            if (bt % 7 == 0) {
                class_5819 r = mob.method_6051();
                fx(1, mob.method_19538().method_1031(0, mob.method_17682() * 0.6, 0),
                        (float) (r.method_43059() * 0.3), 0.35F, (float) (r.method_43059() * 0.3), 6 + bt / 4);
            }
            // bt equal to REDLINE (30) is tick 96.
            if (bt == REDLINE) play(TalveVik.GAMMA_CHARGE.get(), 1.8F, 0.6F);
        }

        if (tick == OVERLOAD - 2) emerge(mob, agent);  // before the overload
        if (tick == OVERLOAD) overload();
        // The state stays BROKEN from overload; clearing SUBJECT lets the husk be scrapped.
        if (tick >= END) {
            this.field_6011.method_12778(SUBJECT, -1);
            this.subjectId = null;
            this.callerId = null;
            beast = false;
        }
    }

    class_3222 caller() {
        return callerId == null || this.method_5682() == null ? null
                : this.method_5682().method_3760().method_14602(callerId);
    }

    /** Sends an effect packet to clients tracking this projector. */
    void fx(int type, class_243 at, float vx, float vy, float vz, int count) {
        AbomNet.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
                new AbomNet.Fx(type, this.method_5628(), (float) at.field_1352, (float) at.field_1351, (float) at.field_1350, vx, vy, vz, count));
    }

    /** Releases the mob onto the plate and turns it into an Abomination that targets the caller. */
    void emerge(class_1309 subject, class_3222 agent) {
        // Protection is an absolute game time; 0 lifts it before the mob is mutated.
        AbomOrigin.protect(subject, 0L);
        // releasing is true only for the length of this dismount.
        releasing = true;
        subject.method_5848();
        releasing = false;

        class_243 mark = plate();
        subject.method_5859(mark.field_1352, mark.field_1351 + 0.09, mark.field_1350);
        class_243 top = mark.method_1031(0, 1.2, 0);
        // Six bursts, 60 degrees apart, in a ring above the plate.
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3.0;
            fx(1, top, (float) Math.cos(a) * 0.6F, 0.5F, (float) Math.sin(a) * 0.6F, 18);
        }
        // The name is read from the original mob before mutate returns a different entity.
        String kind = kind(subject);
        Abomination abomination = AbomBirth.mutate(subject, emitter());
        // If mutate gives nothing, the caller is neither targeted nor told.
        if (abomination == null) return;
        abomination.method_36456(this.method_36454() + 180.0F);
        abomination.field_6283 = abomination.field_6241 = this.method_36454() + 180.0F;
        // Only a living survival player is targeted, but the message goes to any online caller.
        if (agent != null && agent.method_5805() && !agent.method_7337() && !agent.method_7325())
            abomination.method_5980(agent);
        if (agent != null)
            agent.method_43496(class_2561.method_43470("The beam tore the " + kind + " apart and built something else out of the pieces. The Abomination is loose.").method_27695(new class_124[]{class_124.field_1077, class_124.field_1056}));
    }

    void play(class_3414 sound, float volume, float pitch) {
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318() + 1.6, this.method_23321(), sound,
                class_3419.field_15245, volume, pitch);
    }

    /** Sound cues of the sequence. */
    void cues(int tick) {
        // Wind-up sounds come at ticks 0, 6, ..., 24, with pitch rising from 0.8 to 1.52.
        if (tick < REDLINE && tick % 6 == 0)   // rising wind-up
            play(class_3417.field_18311.comp_349(), 0.8F, 0.8F + tick * 0.03F);
        if (tick == 4)
            play(class_3417.field_14703, 1.4F, 0.6F);
        // The siren sounds at ticks 30, 40 and 50.
        if (tick >= REDLINE && tick < FIRE && (tick - REDLINE) % 10 == 0)
            play(Containment.SIREN.get(), 1.6F, 1.0F);
        if (tick == CHARGE) play(TalveVik.GAMMA_CHARGE.get(), 2.4F, 0.7F);
        if (tick == FIRE) {
            play(class_3417.field_14891, 2.4F, 0.5F);
            play(TalveVik.GAMMA_ROAR.get(), 1.6F, 1.4F);
            play(class_3417.field_14970, 1.4F, 0.4F);
        }
        // Radiation ticks sound at 68, 76, ..., 108.
        if (tick > FIRE && tick < OVERLOAD && (tick - FIRE) % 8 == 0)
            play(TalveVik.RADIATION_TICK.get(), 1.6F, 1.2F);
        // Sounds at ticks 80 and 100.
        if (tick > FIRE && tick < OVERLOAD && (tick - FIRE) % 20 == 0)
            play(class_3417.field_15045, 2.0F, 0.5F);
    }

    /** Starts the mob cycle: binds the mob on the plate and tells the caller. */
    void startBeast(class_1308 mob, class_3222 agent) {
        this.field_6011.method_12778(STATE, RUNNING);
        this.field_6011.method_12778(START, (int) this.method_37908().method_8510());
        // Reset so the first tick is not read as skipped ticks.
        lastAge = -1;
        this.field_6011.method_12778(SUBJECT, mob.method_5628());
        this.subjectId = mob.method_5667();
        this.subjectName = mob.method_5477().getString();
        this.callerId = agent.method_5667();
        this.beast = true;
        // Protected until 114 ticks after start, 4 past the emerge at tick 110.
        AbomOrigin.protect(mob, this.method_37908().method_8510() + (long) CHANGE + MUTATE + 4);  // until just after the mutation
        // Any current vehicle is left first, so the forced mount onto the projector holds.
        mob.method_5848();
        mob.method_5873(this, true);
        play(class_3417.field_15134, 1.0F, 0.6F);
        play(class_3417.field_15131, 1.2F, 0.7F);
        agent.method_7353(class_2561.method_43470(
                        "The clamps lock around the " + kind(mob) + ". Stand back.")
                .method_27692(class_124.field_1060), true);
    }

    void start(class_3222 player) {
        this.field_6011.method_12778(STATE, RUNNING);
        this.field_6011.method_12778(START, (int) this.method_37908().method_8510());
        lastAge = -1;
        this.field_6011.method_12778(SUBJECT, player.method_5628());
        this.subjectId = player.method_5667();
        this.subjectName = player.method_7334().getName();
        // 66 + 4 = 70 ticks after start.
        AbomOrigin.protect(player, this.method_37908().method_8510() + (long) CHANGE + 4);  // protected until just after the change
        player.method_5848();
        player.method_5873(this, true);
        play(class_3417.field_15134, 1.0F, 0.6F);
        play(class_3417.field_15131, 1.2F, 0.7F);
    }

    /** Dismounts the player if they still ride the projector. */
    void release(class_3222 subj) {
        // Dismounts only a player still riding this projector.
        if (subj == null || subj.method_5854() != this) return;
        releasing = true;
        subj.method_5848();
        releasing = false;
    }

    /** Cancels the sequence: frees the player or mob and returns the machine to idle. */
    void abort(class_3222 subj) {
        release(subj);
        if (beast) {
            class_1309 mob = subjectMob();
            if (mob != null) {
                AbomOrigin.protect(mob, 0L);
                if (mob.method_5854() == this) {
                    releasing = true;
                    mob.method_5848();
                    releasing = false;
                }
                AbomBirth.send(mob, null, -1.0F);
            }
            beast = false;
            callerId = null;
        }
        if (subj != null) {
            AbomOrigin.protect(subj, 0L);
            subj.method_7353(class_2561.method_43470(
                    "The projector winds down. The exposure was cut short.").method_27692(class_124.field_1080), true);
        }
        this.field_6011.method_12778(STATE, IDLE);
        this.field_6011.method_12778(SUBJECT, -1);
        this.subjectId = null;
        play(class_3417.field_19344, 1.0F, 0.8F);
    }

    void change(class_3222 subj) {
        if (subj == null) return;
        release(subj);

        // Put the player back on the plate, facing the emitter.
        class_243 mark = plate();
        subj.method_5859(mark.field_1352, mark.field_1351 + 0.09, mark.field_1350);
        subj.method_36456(this.method_36454() + 180.0F);
        subj.method_5847(this.method_36454() + 180.0F);

        // The power is given only to players who are not refused.
        if (AbomOrigin.refusal(subj) == null) {
            ZemoBakiAPI.give(subj, Abom.POWER);
            PowerClaims.claim(subj, Abom.POWER);
        }
        // Selection depends only on holding the power, so a refused player who already holds it is
        // still changed.
        if (Abom.has(subj)) {
            ZemoBakiAPI.select(subj, Abom.POWER);
            AbomForm.begin(subj);
        }
    }

    void overload() {
        this.field_6011.method_12778(STATE, BROKEN);
        play(class_3417.field_15152, 1.6F, 1.4F);
        play(class_3417.field_15081, 2.4F, 0.6F);
        play(class_3417.field_14833, 0.7F, 1.6F);
        // Tells nearby clients to play the overload effect.
        AbomNet.NET.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> this),
                new AbomNet.Fx(31, this.method_5628(),
                        (float) this.method_23317(), (float) this.method_23318(), (float) this.method_23321(), this.method_36454(), 0F, 0F, this.method_5628()));
    }

    void finish(class_3222 subj) {
        this.field_6011.method_12778(SUBJECT, -1);
        this.subjectId = null;
        // Reaches here once per cycle.
        if (subj != null && Abom.has(subj)) {
            GammaAwakening.award(subj, "abomination/born");
            subj.method_43496(class_2561.method_43470("Emil Blonsky took a bigger dose than Bruce Banner ever did. The Abomination is born.").method_27695(new class_124[]{class_124.field_1077, class_124.field_1056}));
        }
    }

    /** Right-click: sneak with an empty hand to pack up (or scrap a broken husk), otherwise start
     *  the sequence on the mob on the plate or on the player. */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Only the main hand acts; the off hand passes.
        if (hand != class_1268.field_5808) return class_1269.field_5811;
        class_1799 held = player.method_5998(hand);
        // Sneaking with an empty hand means pack up or scrap.
        boolean empty = player.method_21823() && held.method_7960();

        // subjectId is set only on the server, so on the client this never blocks.
        if (running() && subjectId != null) return class_1269.field_5811;
        if (broken()) {
            // Only a husk with no subject can be scrapped.
            if (empty && subject() < 0) {
                if (!this.method_37908().field_9236) scrap();
                return class_1269.method_29236(this.method_37908().field_9236);
            }
            return class_1269.field_5811;
        }

        if (empty) {
            if (!this.method_37908().field_9236) {
                // Creative players get no item back; otherwise it goes to the inventory or is
                // dropped when that is full.
                if (!player.method_31549().field_7477 && !player.method_31548().method_7394(
                        new class_1799((class_1935) AbomOrigin.PROJECTOR_ITEM.get())))
                    this.method_5775(new class_1799((class_1935) AbomOrigin.PROJECTOR_ITEM.get()));
                this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        class_3417.field_14862, class_3419.field_15248, 1.0F, 0.7F);
                this.method_31472();
            }
            return class_1269.method_29236(this.method_37908().field_9236);
        }

        if (player instanceof class_3222 serverPlayer) {
            // A mob on the plate takes precedence over the player.
            class_1308 fodder = onPlate();
            // A mob on the plate starts the mob cycle even for a player who would be refused.
            if (fodder != null) {
                startBeast(fodder, serverPlayer);
                return class_1269.field_5812;
            }
            String refusal = AbomOrigin.refusal(serverPlayer);
            if (refusal != null) {
                serverPlayer.method_7353(class_2561.method_43470(refusal)
                        .method_27692(class_124.field_1061), true);
                play(class_3417.field_19344, 0.8F, 1.2F);
                return class_1269.field_5814;
            }
            start(serverPlayer);
        }
        return class_1269.method_29236(this.method_37908().field_9236);
    }

    /** Breaks the husk into scrap. */
    void scrap() {
        this.method_5775(new class_1799(class_1802.field_8620, 4));
        this.method_5775(new class_1799(class_1802.field_8725, 3));
        play(class_3417.field_14665, 0.9F, 0.8F);
        this.method_31472();
    }

    // Players scrap a broken husk; creative players remove the projector. Nothing else damages it.
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Only an idle or broken projector with no subject reacts, and only on the server.
        if (!this.method_37908().field_9236 && !this.method_31481() && subjectId == null) {
            if (broken() && source.method_5529() instanceof class_1657) {
                scrap();
                return true;
            }
            // Creative removal drops nothing.
            if (source.method_5529() instanceof class_1657 hitter && hitter.method_31549().field_7477) {
                this.method_31472();
                return true;
            }
            return false;
        }
        return false;
    }

    /** Only the broken state is saved; a running sequence loads as idle. */
    @Override
    protected void method_5749(class_2487 tag) {
        // Any stored value other than BROKEN loads as IDLE, so a sequence cut off by saving
        // restarts idle.
        this.field_6011.method_12778(STATE, tag.method_10550("State") == BROKEN ? BROKEN : IDLE);
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("State", broken() ? BROKEN : IDLE);
    }
}
