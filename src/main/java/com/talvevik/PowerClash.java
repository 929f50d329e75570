/*
 * Turns a hit between two transformed titans into a clash when the target swung within WINDOW
 * ticks and the two roughly face each other. The hit is cancelled, both fighters are pushed apart,
 * and living entities around their midpoint take damage and knockback that fall off with distance.
 * Soft ground may break, and a Clash message goes to nearby clients. swing fills SWINGS for attack
 * to read. clash writes CLASHED and PARTNER so the partner's answering hit within ECHO ticks is
 * swallowed rather than clashing twice. logout clears all three maps. register has to run before
 * clash can send a Clash on Combat.NET.
 */
package com.talvevik;

import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.redhulk.RedHulk;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_5134;
import net.minecraft.class_5712;
import net.minecraft.class_8111;

/**
 * Power Clash: two transformed titans who meet head on release a
 * shockwave as they collide.
 *
 * When one titan strikes another who swung at him within the same beat,
 * the blow is caught, the two are flung apart, and a ring of force
 * breaks out from between them.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class PowerClash {
    private PowerClash() {}

    /** A swing is taken as a swing for this long. */
    static final int WINDOW = 12;

    /** Two hits further apart than this were two blows, not a clash. */
    static final int ECHO = 16;

    /** How far the wave reaches. */
    static final double RADIUS = 10.0;

    /** When each player last swung. */
    static final Map<UUID, Long> SWINGS = new HashMap<>();

    /** When each player last clashed, and with whom, so a clash is answered once and not twice. */
    static final Map<UUID, Long> CLASHED = new HashMap<>();
    /**
     * Written in pairs by clash, both directions at once. Entries go only on logout, so a stale
     * pairing is ignored by the ECHO age test in attack rather than by removal.
     */
    static final Map<UUID, UUID> PARTNER = new HashMap<>();

    /**
     * Carries the centre, the horizontal direction from the first fighter to the second, kind of
     * each fighter, and the method_9507 id of the block under their midpoint.
     */
    public record Clash(double x, double y, double z, float dx, float dz,
                        int left, int right, int ground) {}

    public static void register() {
        // Registered as message 43 on Combat.NET. The encoder and decoder must keep the same field
        // order: three doubles, two floats, then left, right, ground.
        Combat.NET.messageBuilder(Clash.class, 43, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, buf) -> {
                    buf.writeDouble(m.x());
                    buf.writeDouble(m.y());
                    buf.writeDouble(m.z());
                    buf.writeFloat(m.dx());
                    buf.writeFloat(m.dz());
                    buf.method_10804(m.left());
                    buf.method_10804(m.right());
                    buf.method_10804(m.ground());
                })
                .decoder(buf -> new Clash(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(), buf.readFloat(),
                        buf.method_10816(), buf.method_10816(), buf.method_10816()))
                .consumerMainThread((m, ctx) -> {
                    // received is read at delivery time, so a replacement assigned after register
                    // still takes effect.
                    received.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();
    }

    /** Handles a received clash; does nothing unless the client replaces it. */
    public static Consumer<Clash> received = m -> {};

    /**
     * Overwrites the previous entry, so only the latest swing counts toward WINDOW.
     */
    public static void swing(class_3222 player) {
        SWINGS.put(player.method_5667(), player.method_37908().method_8510());
    }

    /**
     * False when method_5805 fails or method_7325 holds. Otherwise true for any of the three
     * forms.
     */
    static boolean titan(class_1657 p) {
        if (!p.method_5805() || p.method_7325()) return false;
        return TalveVik.active(p) || Juggernaut.form(p) || RedHulk.form(p);
    }

    /**
     * Juggernaut is tested first, so a player in both forms reports 1. Non-players and other titan
     * forms report 0.
     */
    static int kind(class_1309 e) {
        return (e instanceof class_1657 p && Juggernaut.form(p)) ? 1
                : (e instanceof class_1657 p && RedHulk.form(p)) ? 2 : 0;
    }

    /**
     * Runs at HIGH priority so it can cancel the attack ahead of normal-priority listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attack(LivingAttackEvent event) {
        // Only a server player hitting a different server player, through damage type field_42320,
        // with both fighters titans, can clash.
        if (!(event.getSource().method_5529() instanceof class_3222 self)) return;
        if (!(event.getEntity() instanceof class_3222 her) || self == her) return;
        if (!event.getSource().method_49708(class_8111.field_42320)) return;
        if (!titan(self) || !titan(her)) return;

        long now = self.method_37908().method_8510();

        // Already answered this one. The second hit is swallowed.
        Long clashed = CLASHED.get(self.method_5667());
        // Swallows the partner's counter-blow. With a clash at tick 500, her hit at 510 (10 < 16)
        // is cancelled; at 516 it is treated afresh.
        if (clashed != null && now - clashed < ECHO && her.method_5667().equals(PARTNER.get(self.method_5667()))) {
            event.setCanceled(true);
            return;
        }

        // Only a blow that meets a swing of the other titan answers.
        Long theirs = SWINGS.get(her.method_5667());
        // The target's swing must be at most WINDOW old. With a swing at tick 100, a hit at 112
        // passes, while one at 113 returns and lets the hit land normally.
        if (theirs == null || now - theirs > WINDOW) return;

        // y is multiplied by 0, so only horizontal separation counts. Fighters within 0.01
        // horizontally have no usable direction and are skipped.
        class_243 toward = her.method_19538().method_1020(self.method_19538()).method_18805(1.0, 0.0, 1.0);
        if (toward.method_1027() < 1.0e-4) return;
        class_243 dir = toward.method_1029();
        // Each fighter's flattened method_5720 vector must score at least 0.25 against the line to
        // the other; for unit vectors that is within about 75.5 degrees.
        if (self.method_5720().method_18805(1.0, 0.0, 1.0).method_1029().method_1026(dir) < 0.25) return;
        if (her.method_5720().method_18805(1.0, 0.0, 1.0).method_1029().method_1026(dir.method_1021(-1.0)) < 0.25) return;

        // The hit is cancelled before clash, so the original blow deals no damage.
        event.setCanceled(true);
        clash(self, her, dir, now);
    }

    /**
     * Both CLASHED stamps and both PARTNER links are set before anything else, so either fighter's
     * follow-up hit within ECHO is already swallowed.
     */
    static void clash(class_3222 a, class_1309 b, class_243 dir, long now) {
        CLASHED.put(a.method_5667(), now);
        CLASHED.put(b.method_5667(), now);
        PARTNER.put(a.method_5667(), b.method_5667());
        PARTNER.put(b.method_5667(), a.method_5667());

        class_3218 level = a.method_51469();
        // The wave height is 0.62 of the way up the shorter-reaching fighter. x and z come from
        // the midpoint of their positions.
        double top = Math.min(a.method_23318() + a.method_17682() * 0.62, b.method_23318() + b.method_17682() * 0.62);
        class_243 mid = a.method_19538().method_1019(b.method_19538()).method_1021(0.5);
        class_243 centre = new class_243(mid.field_1352, top, mid.field_1350);

        // They are split apart, then the wave hits everyone around them.
        launch(a, dir.method_1021(-0.85).method_1031(0.0, 0.28, 0.0));
        launch(b, dir.method_1021(0.85).method_1031(0.0, 0.28, 0.0));

        // The search box is RADIUS wide each way horizontally and 5 vertically, and excludes both
        // fighters.
        for (class_1309 hit : level.method_8390(class_1309.class,
                new class_238(centre, centre).method_1009(RADIUS, 5.0, RADIUS),
                e -> e != a && e != b && e.method_5805() && !e.method_7325())) {

            class_243 to = hit.method_19538().method_1020(centre).method_18805(1.0, 0.0, 1.0);
            double d = to.method_1033();
            // The box is square, so its corners, up to about 14.1 out, are cut back to a circle
            // here.
            if (d > RADIUS) continue;
            // Example: d = 4 gives power 0.6, damage 2 + 8·0.6 = 6.8, horizontal push (0.6 +
            // 1.8·0.6) = 1.68 and lift 0.3 + 0.3 = 0.6, both before resist.
            float power = (float) (1.0 - d / RADIUS);

            hit.method_5643(level.method_48963().method_48819(a, a), 2.0f + 8.0f * power);
            // Dividing by a near-zero distance would blow up, so an entity at the centre is sent
            // along dir.
            class_243 out = d < 1.0e-3 ? dir : to.method_1021(1.0 / d);
            // Push scales by one minus the attribute value; a value of 1 cancels the push
            // entirely.
            double resist = 1.0 - hit.method_26825(class_5134.field_23718);
            launch(hit, out.method_1021((0.6 + 1.8 * power) * resist)
                    .method_1031(0.0, (0.3 + 0.5 * power) * resist, 0.0));
        }

        // Block breaking happens only when game rule field_19388 is on.
        if (level.method_8450().method_8355(class_1928.field_19388)) {
            shatter(a, level, centre);
        }

        // Samples 0.5 below mid's y, the average of the two feet heights, not the raised centre.
        class_2680 under = level.method_8320(class_2338.method_49637(mid.field_1352, mid.field_1351 - 0.5, mid.field_1350));
        // Sent to players within 128 blocks of the centre in the same dimension.
        Combat.NET.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                centre.field_1352, centre.field_1351, centre.field_1350, 128.0, level.method_27983())),
                new Clash(centre.field_1352, centre.field_1351, centre.field_1350,
                        (float) dir.field_1352, (float) dir.field_1350,
                        kind(a), kind(b), class_2248.method_9507(under)));

        level.method_43128(null, centre.field_1352, centre.field_1351, centre.field_1350, TalveVik.POWER_CLASH.get(),
                class_3419.field_15248, 4.0f, 1.0f);
        HulkCommentary.clash(a, b);
    }

    /**
     * Besides setting velocity, it raises field_6037 and zeroes field_6017. A server player also
     * gets a class_2743 built from them over field_13987.
     */
    static void launch(class_1309 e, class_243 velocity) {
        e.method_18799(velocity);
        e.field_6037 = true;
        e.field_6017 = 0.0f;
        if (e instanceof class_3222 sp) {
            sp.field_13987.method_14364(new class_2743(sp));
        }
    }

    /** Breaks the soft, weak ground around the clash, never stone. */
    static void shatter(class_3222 by, class_3218 level, class_243 at) {
        // Covers y from -3 to 4 within a sphere of 9, and stops after 80 blocks; each loop
        // re-tests the cap.
        int radius = 9;
        int broken = 0;
        class_2338 c = class_2338.method_49638(at);
        for (int x = -radius; x <= radius && broken < 80; x++)
            for (int y = -3; y <= 4 && broken < 80; y++)
                for (int z = -radius; z <= radius && broken < 80; z++) {
                    // The sphere test uses the full offset, so the y range clips it further.
                    if (x * x + z * z + y * y > radius * radius) continue;
                    class_2338 pos = c.method_10069(x, y, z);
                    class_2680 s = level.method_8320(pos);
                    // Skips method_26215 states, method_31709 states, and any state whose fluid
                    // fails method_15769.
                    if (s.method_26215() || s.method_31709() || !s.method_26227().method_15769()) continue;
                    boolean soft = s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_20339)
                            || s.method_26164(class_3481.field_44471)
                            || s.method_26231() == class_2498.field_11537;
                    // Only the listed tags or sound group qualify, and only with method_26214
                    // hardness at most 1.
                    if (!soft || s.method_26214(level, pos) > 1.0f) continue;
                    // method_8505 must allow the breaker at that position, or the block is left.
                    if (!level.method_8505(by, pos)) continue;
                    // Replaced with its fluid state's method_15759, with flag 3.
                    level.method_8652(pos, s.method_26227().method_15759(), 3);
                    level.method_33596(by, class_5712.field_28165, pos);
                    // Post-increment means sounds play at breaks 0, 12, 24 and so on; with 80
                    // breaks that is seven sounds.
                    if (broken++ % 12 == 0)
                        level.method_8396(null, pos, s.method_26231().method_10595(),
                                class_3419.field_15245, 1.0f, 0.8f);
                }
    }

    /**
     * Drops all three entries for the leaving player, so their UUID leaves no stale swing or
     * pairing.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().method_5667();
        SWINGS.remove(id);
        CLASHED.remove(id);
        PARTNER.remove(id);
    }
}
