/*
 * Turns a living host into an Abomination. While the conversion runs, pulse is called each tick to
 * jolt the host's rotation, play escalating sounds and, at a set interval, send a Mutate packet to
 * clients tracking the host. mutate then spawns the Abomination in the host's place and removes
 * the host. register must run before any send so the channel knows the Mutate message, and on the
 * client each packet is passed to the replaceable mutated hook.
 */
package com.talvevik.abom;

import com.talvevik.Combat;
import com.talvevik.GammaBlock;
import com.talvevik.TalveVik;
import com.talvevik.abomination.Abomination;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_1543;
import net.minecraft.class_1640;
import net.minecraft.class_1641;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/** The birth: the host convulses while it mutates, then is replaced by the Abomination. */
public final class AbomBirth {
    private AbomBirth() {}

    /** Handler run on the receiving side for each mutation packet. */
    public static Consumer<Mutate> mutated = m -> {};

    /**
     * Fields are the entity id, origin block, conversion progress (mutate sends 1F) and the host's
     * position at send time.
     */
    public record Mutate(int entity, class_2338 block, float progress, double x, double y, double z) {}

    public static void register() {
        Combat.NET.messageBuilder(Mutate.class, 42, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // The decoder reads the same six fields in this exact order, so changing one
                    // side alone breaks the packet.
                    b.method_10804(m.entity); b.method_10807(m.block); b.writeFloat(m.progress);
                    b.writeDouble(m.x); b.writeDouble(m.y); b.writeDouble(m.z);
                })
                .decoder(b -> new Mutate(b.method_10816(), b.method_10811(), b.readFloat(),
                        b.readDouble(), b.readDouble(), b.readDouble()))
                .consumerMainThread((m, ctx) -> {
                    mutated.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();
    }

    public static void send(class_1309 subject, class_2338 origin, float progress) {
        // A null origin becomes class_2338.field_10980, so the encoder always has a block to
        // write.
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> subject),
                new Mutate(subject.method_5628(), origin == null ? class_2338.field_10980 : origin, progress,
                        subject.method_23317(), subject.method_23318(), subject.method_23321()));
    }

    /** One tick of the conversion agony. */
    public static void pulse(class_1309 subject, class_2338 origin, float p, int age, int every) {
        class_1937 level = subject.method_37908();
        class_5819 r = subject.method_6051();
        // The jolt interval shrinks as progress grows: 7 ticks at p=0, 5 at p=0.5 (7 minus 2), and
        // the floor of 2 at p=1.
        if (age % Math.max(2, 7 - (int) (p * 5F)) == 0) {
            // Random offsets fall within ±wildness/2, from ±5 at p=0 up to ±30 at p=1. The ±40
            // clamp on method_36457 only takes effect once p exceeds 1.4.
            float wildness = 10F + 50F * p;
            subject.method_36456(subject.method_36454() + (r.method_43057() - 0.5F) * wildness);
            subject.field_6283 = subject.method_36454();
            subject.method_5847(subject.method_36454() + (r.method_43057() - 0.5F) * wildness);
            subject.method_36457(Math.max(-40F, Math.min(40F, (r.method_43057() - 0.5F) * wildness)));
        }
        // every must be nonzero, or the modulo throws ArithmeticException.
        if (age % every == 0) send(subject, origin, p);
        // Every 20 ticks two sounds play; the first gets louder with p, and the scream's pitch
        // drops from 1.0 at p=0 to 0.45 at p=1.
        if (age % 20 == 0) {
            level.method_8396(null, subject.method_24515(), class_3417.field_38068,
                    class_3419.field_15251, 0.6F + p, 1.1F - p * 0.4F);
            level.method_8396(null, subject.method_24515(), scream(subject),
                    class_3419.field_15254, 0.8F, 1.0F - p * 0.55F);
        }
        // A radiation tick plays at origin every 6 ticks, with pitch randomized between 0.8 and
        // 1.3.
        if (age % 6 == 0)
            level.method_8396(null, origin, TalveVik.RADIATION_TICK.get(), class_3419.field_15245,
                    0.5F + p * 0.5F, 0.8F + r.method_43057() * 0.5F);
    }

    /**
     * The first matching type wins; any other host falls back to class_3417.field_15139.
     */
    static class_3414 scream(class_1309 e) {
        if (e instanceof class_1640) return class_3417.field_14645;
        if (e instanceof class_1641) return class_3417.field_14728;
        if (e instanceof class_1543) return class_3417.field_15159;
        return class_3417.field_15139;
    }

    /** Replace the host with the Abomination, in the host's pose. */
    public static Abomination mutate(class_1309 victim, class_2338 origin) {
        // Returns null without touching the host when the level is not a class_3218 or the
        // Abomination can't be created.
        if (!(victim.method_37908() instanceof class_3218 level)) return null;
        Abomination x = Abomination.TYPE.get().method_5883(level);
        if (x == null) return null;
        // Takes the host's position and method_36454 value, with the second angle reset to 0F.
        x.method_5808(victim.method_23317(), victim.method_23318(), victim.method_23321(), victim.method_36454(), 0F);
        x.method_5847(victim.method_36454());
        x.field_6283 = victim.method_36454();
        if (victim.method_16914()) x.method_5665(victim.method_5797());
        x.method_5971();
        // Clearing the surrounding blocks depends on the class_1928.field_19388 game rule.
        if (level.method_8450().method_8355(class_1928.field_19388)) {
            breakCage(level, x);
        }
        // The final packet, with progress 1F, goes out while the host is still present, because
        // send targets clients tracking the host and reads the host's position.
        send(victim, origin, 1F);
        victim.method_31472();
        level.method_8649(x);
        x.emerge();
        class_2338 at = victim.method_24515();
        level.method_8396(null, at, TalveVik.GAMMA_BOMB.get(), class_3419.field_15251, 2F, 0.8F);
        level.method_8396(null, at, class_3417.field_15152, class_3419.field_15251, 1.4F, 0.6F);
        return x;
    }

    /**
     * Break every block with a collision shape inside the host's slightly widened box,
     * dropping its loot. Air, fluids, gamma blocks, unbreakable blocks and blocks harder
     * than 50 are left alone.
     */
    static void breakCage(class_3218 level, class_1309 host) {
        // The +0.01 on the lower y keeps a box bottom lying just under a block boundary from
        // pulling in the block beneath.
        class_238 world = host.method_5829().method_1009(0.6D, 0, 0.6D).method_1012(0, 0.5D, 0);
        for (class_2338 pos : class_2338.method_10097(
                class_2338.method_49637(world.field_1323, world.field_1322 + 0.01D, world.field_1321),
                class_2338.method_49637(world.field_1320, world.field_1325, world.field_1324))) {
            class_2680 state = level.method_8320(pos);
            if (state.method_26215()) continue;
            if (state.method_27852(GammaBlock.BLOCK.get())) continue;
            if (!state.method_26227().method_15769()) continue;
            float hardness = state.method_26214(level, pos);
            if (hardness < 0F) continue;
            if (hardness > 50F) continue;
            if (!state.method_26220(level, pos).method_1110()) {
                // Loot drops before the block is replaced, while its block entity can still be
                // read.
                class_2248.method_9610(state, level, pos, level.method_8321(pos));
                level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            }
        }
    }
}
