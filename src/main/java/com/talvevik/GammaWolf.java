/*
 * Defines a mutant wolf entity together with its registered entity type, spawn egg, sounds,
 * attributes and two server-to-client packets. register must run before TYPE, EGG or any sound
 * object is read: it gives the deferred registers and listeners to the mod bus, puts soak on
 * MinecraftForge.EVENT_BUS, and adds both packets to Combat.NET. soak counts up exposure in a
 * plain wolf's persistent data while it stays near a gamma block, and calls mutate once the count
 * reaches SOAK. The entity caps single hits, rallies nearby gamma wolves when it gains a new
 * target, heals when out of combat, howls as a pack, and leaps through the Pounce goal. Animation
 * timers are set on the server and mirrored to clients through the entity-event bytes that
 * method_5711 handles.
 */
package com.talvevik;

import com.talvevik.abom.AbomEffects;
import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.common.ForgeSpawnEggItem;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.entity.EntityAttributeCreationEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.EnumSet;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1347;
import net.minecraft.class_1350;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1386;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1403;
import net.minecraft.class_1406;
import net.minecraft.class_1493;
import net.minecraft.class_1531;
import net.minecraft.class_1548;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7706;
import net.minecraft.class_8103;

public class GammaWolf extends class_1493 {

    /**
     * Caps any one hit at this share of method_6063 unless the source has tag
     * class_8103.field_42242. At the tamed maximum of 90, no hit can exceed 40.5.
     */
    static final float HIT_CAP = 0.45f;
    /**
     * Base values for field_23716 that method_6173 switches between whenever tamed state changes.
     * WILD_HEALTH is also the default in attributes().
     */
    static final double TAME_HEALTH = 90f;
    static final double WILD_HEALTH = 70f;
    /**
     * Base value for field_23721, which method_6173 restores each time it runs. Pounce reads this
     * attribute and multiplies it by 1.4, so a leap at base strength deals 14.
     */
    static final double DAMAGE = 10f;
    /**
     * CROUCH equals the age at which Pounce stops crouching and leaps. HOWL is how many ticks
     * howling() reports true after howlAt.
     */
    public static final int CROUCH = 9;
    public static final int HOWL = 64;

    /* ---- registered content ---- */
    static final DeferredRegister<class_1299<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<class_1792> ITEMS    = DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<class_3414> SOUNDS   = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");

    public static final RegistryObject<class_1299<GammaWolf>> TYPE = ENTITIES.register("gamma_wolf",
            () -> class_1299.class_1300.method_5903(GammaWolf::new, class_1311.field_6294)
                    .method_17687(1.3f, 1.45f).method_27299(10).method_5905("talvevik:gamma_wolf"));
    public static final RegistryObject<class_1792> EGG = ITEMS.register("gamma_wolf_spawn_egg",
            () -> new ForgeSpawnEggItem(TYPE, 0x7C7E6C, 0x8CFF3C, new class_1792.class_1793()));

    /**
     * These are declared after SOUNDS because sound() registers into SOUNDS during static
     * initialisation; moving them above SOUNDS would call register on a field that is still null.
     */
    public static final RegistryObject<class_3414> GROWL = sound("gamma_dog_growl");
    public static final RegistryObject<class_3414> SNARL = sound("gamma_dog_snarl");
    public static final RegistryObject<class_3414> BARK  = sound("gamma_dog_bark");
    public static final RegistryObject<class_3414> BITE  = sound("gamma_dog_bite");
    public static final RegistryObject<class_3414> HOWL_SOUND = sound("gamma_dog_howl");
    public static final RegistryObject<class_3414> HURT  = sound("gamma_dog_hurt");
    public static final RegistryObject<class_3414> DEATH = sound("gamma_dog_death");

    /**
     * The sound id is "talvevik:" plus name, the same as its registry name.
     */
    static RegistryObject<class_3414> sound(String name) {
        return SOUNDS.register(name, () -> class_3414.method_47908(new class_2960("talvevik", name)));
    }

    /** client-side handlers for the packets registered below */
    public static Consumer<Exposure> exposed = e -> {};
    public static Consumer<Mutation> mutated = m -> {};

    /**
     * Call this once with the mod bus. Only soak is attached to MinecraftForge.EVENT_BUS, and
     * every other listener and register goes on the bus passed in.
     */
    static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        SOUNDS.register(bus);
        // The attribute map comes from attributes(), so a wild mutant gets WILD_HEALTH; taming
        // raises it afterwards through method_6173.
        bus.addListener((EntityAttributeCreationEvent e) ->
                e.put(TYPE.get(), GammaWolf.attributes().method_26866()));
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The egg appears only in the tab whose key is class_7706.field_40205.
            if (e.getTabKey() == class_7706.field_40205) e.method_45421(EGG.get());
        });
        MinecraftForge.EVENT_BUS.addListener(GammaWolf::soak);
        // Discriminator 44 sends the entity id, then a float, then a block position. The decoder
        // reads them in the same order, so changing the encoder or decoder on its own breaks the
        // packet.
        Combat.NET.messageBuilder(Exposure.class, 44, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.entity()); b.writeFloat(m.progress()); b.method_10807(m.block()); })
                .decoder(b -> new Exposure(b.method_10816(), b.readFloat(), b.method_10811()))
                .consumerMainThread((m, ctx) -> { exposed.accept(m); ctx.get().setPacketHandled(true); }).add();
        // Discriminator 45 sends the entity id followed by three doubles for the position, read
        // back in the same order.
        Combat.NET.messageBuilder(Mutation.class, 45, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.entity()); b.writeDouble(m.x()); b.writeDouble(m.y()); b.writeDouble(m.z()); })
                .decoder(b -> new Mutation(b.method_10816(), b.readDouble(), b.readDouble(), b.readDouble()))
                .consumerMainThread((m, ctx) -> { mutated.accept(m); ctx.get().setPacketHandled(true); }).add();
    }

    /**
     * Starts from the parent wolf's builder and overrides seven values. Keep the defaults for
     * field_23716 and field_23721 in step with WILD_HEALTH and DAMAGE, because method_6173 resets
     * both to those constants.
     */
    static class_5132.class_5133 attributes() {
        return class_1493.method_26897()
                .method_26868(class_5134.field_23716, WILD_HEALTH)
                .method_26868(class_5134.field_23719, 0.4)
                .method_26868(class_5134.field_23721, DAMAGE)
                .method_26868(class_5134.field_23724, 8f)
                .method_26868(class_5134.field_23718, 0.7)
                .method_26868(class_5134.field_23722, 0.8)
                .method_26868(class_5134.field_23717, 32f);
    }

    /** last tick the mutant took a hit — drives out-of-combat regeneration */
    int lastHurt = -1000;
    /** earliest tick the mutant may pounce again */
    int pounceReady;
    /** earliest tick the mutant may start a howl on its own */
    int howlReady = 400;
    /** tick of a scheduled howl answering another wolf, -1 for none */
    int pendingHowl = -1;
    /** earliest tick for the next snarl or bark */
    int nextSnarl;

    /* animation timers — set by the entity events handled in method_5711 */
    public int crouchAt = -1000;
    /**
     * All four timers start at -1000 so that no animation is active on spawn. For example,
     * howling() at tick 0 computes 0 - (-1000) = 1000, which is not below 64.
     */
    public int leapAt   = -1000;
    public int biteAt   = -1000;
    public int howlAt   = -1000;
    /** 0-1 sitting blend, driven each tick from class_1493.method_6172 */
    float sit;
    /**
     * Holds sit from the previous tick so that sitAmount can interpolate between the two values.
     */
    float sitO;

    /**
     * Entity-event ids sent through method_8421 and consumed by method_5711. Any other id falls
     * through to the parent there, so these values must not overlap ids the parent handles.
     */
    static final byte EV_CROUCH = 100, EV_LEAP = 101, EV_BITE = 102, EV_HOWL = 103;

    public GammaWolf(class_1299<? extends class_1493> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 12;
    }

    @Override
    protected void method_5959() {
        // Goals are added with ascending priority numbers, and Pounce is placed just before the
        // class_1366 goal at speed 1.45.
        this.field_6201.method_6277(1, new class_1347(this));
        this.field_6201.method_6277(2, new class_1386(this));
        this.field_6201.method_6277(3, new Pounce(this));
        this.field_6201.method_6277(4, new class_1366(this, 1.45D, true));
        this.field_6201.method_6277(5, new class_1350(this, 1.1D, 10f, 2f, false));
        this.field_6201.method_6277(8, new class_1394(this, 0.9D));
        this.field_6201.method_6277(10, new class_1361(this, class_1657.class, 12f));
        this.field_6201.method_6277(10, new class_1376(this));
        // The two class_1400 goals use prey and threat as filters. prey needs method_6181 false
        // and threat needs it true, so for any given mutant at most one of them can accept a
        // target.
        this.field_6185.method_6277(1, new class_1403(this));
        this.field_6185.method_6277(2, new class_1406(this));
        this.field_6185.method_6277(3, new class_1399(this, GammaWolf.class).method_6318());
        this.field_6185.method_6277(4, new class_1400<>(this, class_1309.class, 10, true, false, this::prey));
        this.field_6185.method_6277(5, new class_1400<>(this, class_1309.class, 10, true, false, this::threat));
    }

    /**
     * Accepts a target only for an untamed mutant. It excludes the mutant itself, dead targets,
     * other gamma wolves, class_1531 instances, and any target whose method_5655 is true.
     */
    boolean prey(class_1309 target) {
        return !method_6181() && target != this && target.method_5805()
                && !(target instanceof GammaWolf) && !(target instanceof class_1531) && !target.method_5655();
    }

    /**
     * Accepts a target only for a tamed mutant that is not sitting. The target must be a living
     * class_1569 that is not a class_1548 and is closer than 16, so one at 15.9 passes and one at
     * 16 does not.
     */
    boolean threat(class_1309 target) {
        return method_6181() && !method_24345()
                && target instanceof class_1569 && !(target instanceof class_1548) && target.method_5805()
                && target.method_5739(this) < 16f;
    }

    /**
     * Returns false when the first argument is a tamed GammaWolf and the second is that wolf's
     * owner, or when the first argument is a class_1548. Otherwise it returns true if either the
     * parent's check passes or the first argument is any class_1569.
     */
    @Override
    public boolean method_6178(class_1309 attacker, class_1309 candidate) {
        if (attacker instanceof GammaWolf wolf && wolf.method_6181()
                && candidate.method_5667().equals(wolf.method_6139())) return false; // pack loyalty
        if (attacker instanceof class_1548) return false; // creepers are left alone
        return super.method_6178(attacker, candidate) || attacker instanceof class_1569;
    }

    /**
     * Swaps the health base with tamed state and resets damage to DAMAGE. A wild mutant at 70 of
     * 70 that is tamed goes to a maximum of 90 and is refilled to 90. Untaming lowers the maximum
     * but does not refill.
     */
    @Override
    public void method_6173(boolean tamed) {
        super.method_6173(tamed);
        this.method_5996(class_5134.field_23716).method_6192(tamed ? TAME_HEALTH : WILD_HEALTH);
        this.method_5996(class_5134.field_23721).method_6192(DAMAGE); // attack damage stays at its base value
        if (tamed) this.method_6033(this.method_6063());
    }

    /**
     * An untamed mutant handles class_1802.field_8606 itself and never passes it to the parent. On
     * the server it takes the player as its target and snarls. Both sides return method_29236 of
     * the client flag.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (!this.method_6181() && player.method_5998(hand).method_31574(class_1802.field_8606)) {
            if (!this.method_37908().field_9236) {
                this.method_5980(player); // it snarls and remembers
                this.method_5783(SNARL.get(), 1.4F, 1f);
            }
            return class_1269.method_29236(this.method_37908().field_9236);
        }
        return super.method_5992(player, hand);
    }

    /**
     * Example: with a maximum of 70 the cap is 31.5, so a 50-point untagged hit arrives at the
     * parent as 31.5. lastHurt changes only when the parent reports that the hit landed.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!source.method_48789(class_8103.field_42242)) amount = Math.min(amount, this.method_6063() * HIT_CAP);
        boolean hurt = super.method_5643(source, amount);
        if (hurt) this.lastHurt = this.field_6012;
        return hurt;
    }

    /**
     * fresh must be computed before the super call, because that call replaces the current target.
     * A null target, a repeated target, or a client-side call adds nothing beyond the parent.
     */
    @Override
    public void method_5980(class_1309 target) {
        boolean fresh = target != null && target != this.method_5968();
        super.method_5980(target);
        if (!fresh || this.method_37908().field_9236) return;
        // a new target draws a snarl, then rallies nearby gamma wolves of the same pack
        if (this.field_6012 >= this.nextSnarl) {
            // Chooses at random between SNARL and BARK. Snarls and barks from the rally path are
            // then held off for 60 ticks.
            this.method_5783(this.field_5974.method_43056() ? SNARL.get() : BARK.get(), 1.6F, 0.95F + this.field_5974.method_43057() * 0.1F);
            this.nextSnarl = this.field_6012 + 60;
        }
        // Each ally that joins calls method_5980 and repeats this scan, but it has already taken
        // the target by then. Wolves with a target are skipped, so the chain stops once every
        // eligible wolf in range has joined.
        for (GammaWolf wolf : this.method_37908().method_18467(GammaWolf.class, this.method_5829().method_1014(24))) {
            if (wolf == this || wolf.method_5968() != null || wolf.method_6181() != this.method_6181()
                    || (this.method_6181() && !Objects.equals(wolf.method_6139(), this.method_6139()))
                    || wolf.method_24345() || target instanceof GammaWolf) continue;
            // Tamed allies join if the target is a threat to them, or if method_6178 accepts it
            // with their owner as the second argument. Wild allies join if the target is prey.
            if (this.method_6181() ? (wolf.threat(target) || wolf.method_6178(target, wolf.method_35057()))
                    : wolf.prey(target)) wolf.method_5980(target);
        }
    }

    /**
     * Bite effects apply only when the parent reports a hit. biteAt is set here for the server,
     * and EV_BITE sets it on clients through method_5711.
     */
    @Override
    public boolean method_6121(class_1297 entity) {
        boolean hit = super.method_6121(entity);
        if (hit) {
            this.biteAt = this.field_6012;
            this.method_37908().method_8421(this, EV_BITE);
            this.method_5783(BITE.get(), 1.5F, 0.9F + this.field_5974.method_43057() * 0.2F);
            this.method_5783(AbomSounds.TEAR.get(), 0.7F, 1.1F);
            if (entity instanceof class_1309 living) {
                // BLEEDING lasts 80 ticks at amplifier 0 with this mutant as its source. A further
                // 35% chance adds class_1294.field_5909 for 30 ticks at amplifier 1.
                living.method_37222(new class_1293(AbomEffects.BLEEDING.get(), 80, 0, false, true), this);
                if (this.field_5974.method_43057() < 0.35F)
                    living.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false));
            }
        }
        return hit;
    }

    @Override
    public void method_5711(byte id) {
        // Clients record the current tick into the matching timer. The server sets the same timers
        // directly where it broadcasts each event.
        switch (id) {
            case EV_CROUCH -> this.crouchAt = this.field_6012;
            case EV_LEAP   -> this.leapAt   = this.field_6012;
            case EV_BITE   -> this.biteAt   = this.field_6012;
            case EV_HOWL   -> this.howlAt   = this.field_6012;
            default -> super.method_5711(id);
        }
    }

    /**
     * Interpolates from sitO to sit by partialTick, for per-frame sitting poses.
     */
    public float sitAmount(float partialTick) {
        return class_3532.method_16439(partialTick, this.sitO, this.sit);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.sitO = this.sit;
        // Each tick, sit steps toward 1 while method_6172 is true and toward 0 otherwise, using a
        // step of 0.12. sitO is saved first so that sitAmount can blend the two values.
        this.sit = class_3532.method_15348(this.sit, this.method_6172() ? 1f : 0f, 0.12f);
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // Healing, vocal sounds and howls all run on the server only, and only while the mutant is
        // alive.
        if (this.method_37908().field_9236 || !this.method_5805()) return;
        // out of combat it heals slowly
        if (this.field_6012 % 40 == 0 && this.field_6012 - this.lastHurt > 100
                && this.method_6032() < this.method_6063()) this.method_6025(1f);
        class_1309 target = this.method_5968();
        // Calls out to a live target closer than 20, with 30% barks. The next call is then 50 to
        // 99 ticks away, since method_43048(50) adds 0 to 49.
        if (target != null && target.method_5805() && this.field_6012 >= this.nextSnarl
                && this.method_5739(target) < 20f) {
            this.method_5783(this.field_5974.method_43057() < 0.3F ? BARK.get() : SNARL.get(), 1.5F, 0.9F + this.field_5974.method_43057() * 0.15F);
            this.nextSnarl = this.field_6012 + 50 + this.field_5974.method_43048(50);
        }
        // The pending howl is cleared before howl(false) runs. A non-forced howl does not signal
        // other wolves, so answering howls never set off further answers.
        if (this.pendingHowl >= 0 && this.field_6012 >= this.pendingHowl) {
            this.pendingHowl = -1;
            this.howl(false);
        }
        // idle on the ground, it may now and then start a pack howl
        if (target == null && this.method_24828() && this.field_6012 >= this.howlReady
                && this.field_5974.method_43048(1600) == 0) this.howl(true);
    }

    /**
     * Returns early if there is a target, or if the mutant is sitting and the call is not forced.
     * Every howl that goes ahead, whether forced or not, pushes howlReady 2400 to 4799 ticks
     * ahead.
     */
    void howl(boolean force) {
        if (this.method_5968() != null || (this.method_24345() && !force)) return;
        this.howlAt = this.field_6012;
        this.howlReady = this.field_6012 + 2400 + this.field_5974.method_43048(2400);
        this.method_5942().method_6340();
        this.method_37908().method_8421(this, EV_HOWL);
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), HOWL_SOUND.get(), class_3419.field_15251, 3.5F, 0.9F + this.field_5974.method_43057() * 0.15F);
        // Each other gamma wolf within 40 that has no target schedules an answer 12 to 41 ticks
        // ahead on its own tick counter, overwriting any answer it already had scheduled.
        if (force) for (GammaWolf wolf : this.method_37908().method_18467(GammaWolf.class, this.method_5829().method_1014(40))) {
            if (wolf != this && wolf.method_5968() == null) wolf.pendingHowl = wolf.field_6012 + 12 + wolf.field_5974.method_43048(30);
        }
    }

    /**
     * On clients howlAt comes from EV_HOWL, so this is true for the 64 ticks after the howl event
     * arrives.
     */
    public boolean howling() {
        return this.field_6012 - this.howlAt < HOWL;
    }

    @Override
    protected class_3414 method_5994() {
        // Returns silence when method_6510 is true or a target is set. Otherwise a tamed mutant
        // growls on one call in four and a wild one on every call.
        return this.method_6510() || this.method_5968() != null ? null
                : (this.method_6181() ? (this.field_5974.method_43048(4) == 0 ? GROWL.get() : null) : GROWL.get());
    }

    @Override
    protected class_3414 method_6011(class_1282 source) { return HURT.get(); }

    @Override
    protected class_3414 method_6002() { return DEATH.get(); }

    @Override
    public int method_5970() { return 160; }

    /**
     * Ranges from 0.95 up to, but not including, 1.07.
     */
    @Override
    public float method_6017() { return 0.95f + this.field_5974.method_43057() * 0.12f; }

    @Override
    protected float method_6107() { return 1.4f; }

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
        class_2498 soundType = state.method_26231();
        // Plays the block's own step sound at 55% volume and 70% pitch.
        this.method_5783(soundType.method_10594(), soundType.method_10597() * 0.55f, soundType.method_10599() * 0.7f);
        if (this.field_5974.method_43048(3) == 0)
            this.method_5783(class_3417.field_22262, 0.35F, 0.7F); // heavy padded paws — a whisper over the thud
    }

    @Override
    public int method_5945() { return 4; }

    @Override
    public class_1924 method_48926() {
        return super.method_37908();
    }

    /**
     * Forwards to method_6717, so both entry points produce the same offspring.
     */
    public class_1296 method_5613(class_3218 level, class_1296 mate) {
        return this.method_6717(level, mate);
    }

    /**
     * Only this parent's owner is passed on; the mate's owner is not read. If method_5883 returns
     * null, that null is returned.
     */
    @Override
    public class_1493 method_6717(class_3218 level, class_1296 mate) {
        GammaWolf wolf = TYPE.get().method_5883(level);
        if (wolf != null && this.method_6139() != null) {
            wolf.method_6174(this.method_6139());
            wolf.method_6173(true);
        }
        return wolf;
    }

    /* ---------------- creation from a living wolf ---------------- */

    /**
     * Turns a wolf into a gamma wolf. A tamed wolf keeps its owner, its collar colour
     * and its sitting state; any other one comes out wild.
     */
    static GammaWolf mutate(class_1493 source) {
        // All of the source's state is read before method_29243 runs, so it can be copied onto the
        // new entity afterwards.
        boolean wasTamed = source.method_6181();
        UUID owner = source.method_6139();
        class_1767 collar = source.method_6713();
        boolean wasSitting = source.method_24345();
        GammaWolf wolf = source.method_29243(TYPE.get(), true);
        // If conversion fails, no sounds, packets or messages are sent.
        if (wolf == null) return null;
        // A tamed source with a null owner takes the else branch and comes out wild.
        if (wasTamed && owner != null) {
            wolf.method_6174(owner);
            wolf.method_6173(true);
            wolf.method_6708(collar);
            wolf.method_24346(wasSitting);
            wolf.method_6179(wasSitting);
        } else {
            wolf.method_6173(false);
        }
        // method_6173 refills health only when tamed, so this line is what fills a wild mutant.
        wolf.method_6033(wolf.method_6063()); // starts at full health
        class_1937 level = wolf.method_37908();
        class_2338 at = wolf.method_24515();
        level.method_8396(null, at, TalveVik.GAMMA_BOMB.get(), class_3419.field_15254, 0.9F, 1.5F);
        level.method_8396(null, at, HOWL_SOUND.get(), class_3419.field_15254, 2.5F, 0.85F);
        level.method_8396(null, at, SNARL.get(), class_3419.field_15254, 1.8F, 0.8F);
        // Players tracking the new entity receive its id and position, which is handled by mutated
        // on their side.
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> wolf),
                new Mutation(wolf.method_5628(), wolf.method_23317(), wolf.method_23318(), wolf.method_23321()));
        // hulks nearby get the journal entry once
        for (class_3222 player : HulkLife.hulksNear(wolf, 32)) {
            if (HulkJournal.once(player, "Dog")) HulkJournal.dog(player);
        }
        // The message is sent only when the owner is a class_3222 closer than 64.
        if (wolf.method_35057() instanceof class_3222 player && player.method_5739(wolf) < 64)
            player.method_7353(class_2561.method_43470(wolf.method_5477().getString() + " mutated into a Gamma Dog!")
                    .method_27692(class_124.field_1060), true);
        return wolf;
    }

    /** Ticks a wolf must stay by a gamma block before it mutates. */
    static final int SOAK = 1200;

    /**
     * A plain wolf that stays by a gamma block soaks it up, checked every 20 ticks: trackers see
     * the exposure grow, a full one mutates the wolf, and moving away ends it.
     */
    static void soak(LivingEvent.LivingTickEvent event) {
        // The exact type check excludes GammaWolf even though it extends class_1493, so mutants
        // never soak. Work runs only on the server and only on every 20th tick of each wolf.
        if (!(event.getEntity() instanceof class_1493 wolf) || wolf.method_5864() != class_1299.field_6055
                || wolf.method_37908().field_9236 || wolf.field_6012 % 20 != 0) return;
        class_2338 block = nearest(wolf.method_37908(), wolf.method_24515());
        // With no block nearby and no stored count, nothing is sent. Trackers therefore get a
        // single "ended" packet when a wolf leaves, not one every check.
        if (block == null && !wolf.getPersistentData().method_10545("GammaExposure")) return;
        // Leaving drops the count straight back to 0, with no decay. Otherwise 20 is added per
        // check, so the 30th check stores 600 and sends a progress of 0.5.
        int soaked = block == null ? 0 : wolf.getPersistentData().method_10550("GammaExposure") + 20;
        if (block == null) wolf.getPersistentData().method_10551("GammaExposure");
        else wolf.getPersistentData().method_10569("GammaExposure", soaked);
        // A progress of -1 marks the end of exposure. In that case the packet carries the wolf's
        // own position, because there is no block to send.
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> wolf), new Exposure(wolf.method_5628(),
                block == null ? -1f : soaked / (float) SOAK, block == null ? wolf.method_24515() : block));
        if (soaked >= SOAK) mutate(wolf);
    }

    /** the closest gamma block within a few blocks of origin, or null */
    static class_2338 nearest(class_1937 level, class_2338 origin) {
        class_2338 best = null;
        double d = Double.MAX_VALUE;
        for (class_2338 pos : class_2338.method_10097(origin.method_10069(-3, -2, -3), origin.method_10069(3, 2, 3))) {
            if (!level.method_8320(pos).method_27852(GammaBlock.BLOCK.get())) continue;
            double dist = pos.method_10262(origin);
            if (dist < d) {
                d = dist;
                best = pos.method_10062();
            }
        }
        return best;
    }

    public record Exposure(int entity, float progress, class_2338 block) {}

    public record Mutation(int entity, double x, double y, double z) {}

    /* ---------------- behaviour ---------------- */

    /**
     * Crouches for a few ticks, then leaps at the target and bites it on contact.
     */
    static final class Pounce extends class_1352 {

        final GammaWolf dog;
        int age;
        boolean flying;
        boolean done;

        Pounce(GammaWolf dog) {
            this.dog = dog;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18407,
                    class_1352.class_4134.field_18406));
        }

        /**
         * Needs a live target, footing from method_24828, an expired pounceReady and no sitting.
         * The distance must be over 3.5 and under 11 with method_6057 true, and even then only one
         * evaluation in eight succeeds.
         */
        public boolean method_6264() {
            class_1309 target = this.dog.method_5968();
            if (target == null || !target.method_5805() || !this.dog.method_24828()
                    || this.dog.field_6012 < this.dog.pounceReady || this.dog.method_24345()) return false;
            double distance = this.dog.method_5739(target);
            return distance > 3.5D && distance < 11D && this.dog.method_6057(target)
                    && this.dog.field_5974.method_43048(8) == 0;
        }

        public boolean method_6266() {
            return !this.done && this.age < 39 && this.dog.method_5968() != null && this.dog.method_5968().method_5805();
        }

        /**
         * This one Pounce instance is reused for every leap, so all per-leap state is reset here.
         * crouchAt is set directly and EV_CROUCH sends it to clients.
         */
        public void method_6269() {
            this.age = 0;
            this.flying = false;
            this.done = false;
            this.dog.method_5942().method_6340();
            this.dog.crouchAt = this.dog.field_6012;
            this.dog.method_37908().method_8421(this.dog, EV_CROUCH);
            this.dog.method_5783(SNARL.get(), 1.8F, 0.85F);
        }

        public void method_6270() {
            // Runs however the goal ends, whether by hit, landing, timeout or lost target, and
            // puts the next pounce 70 to 119 ticks away.
            this.dog.pounceReady = this.dog.field_6012 + 70 + this.dog.field_5974.method_43048(50);
        }

        public boolean method_38846() {
            return true;
        }

        public void method_6268() {
            class_1309 target = this.dog.method_5968();
            if (target == null) {
                this.done = true;
                return;
            }
            this.age++;
            this.dog.method_5988().method_6226(target, 60f, 60f);
            // age is incremented before this check, so the crouch covers ages 1 to 8. During it,
            // horizontal velocity is multiplied by 0.2 each tick.
            if (this.age < 9) {
                // crouch: nearly stop while gathering for the leap
                this.dog.method_18799(this.dog.method_18798().method_18805(0.2, 1.0, 0.2));
                return;
            }
            if (this.age == 9) {
                class_243 toTarget = target.method_19538().method_1020(this.dog.method_19538());
                class_243 flat = new class_243(toTarget.field_1352, 0D, toTarget.field_1350);
                double flatLen = flat.method_1033();
                // If the target is directly above or below, the flat vector has no length, so
                // method_5720 supplies the direction.
                class_243 dir = flatLen < 1.0E-4 ? this.dog.method_5720() : flat.method_1021(1.0D / flatLen);
                // Horizontal speed grows with distance and is capped at 1.7. At 8 blocks it is
                // 0.45 + 1.04 = 1.49, and lift is 0.42 + 0.16 = 0.58 on level ground. At 11 blocks
                // speed hits the cap and lift is 0.64. Any height difference adds 0.08 per block
                // to lift.
                double min = Math.min(1.7D, 0.45D + flatLen * 0.13D);
                this.dog.method_18800(dir.field_1352 * min, 0.42D + Math.min(0.25D, flatLen * 0.02D) + Math.max(0D, toTarget.field_1351) * 0.08D, dir.field_1350 * min);
                this.dog.field_6007 = true;
                this.dog.method_36456((float) (Math.atan2(-dir.field_1352, dir.field_1350) * 180D / Math.PI));
                this.dog.field_6283 = this.dog.method_36454();
                this.dog.leapAt = this.dog.field_6012;
                this.dog.method_37908().method_8421(this.dog, EV_LEAP);
                this.dog.method_5783(BARK.get(), 2.0F, 0.8F);
                this.flying = true;
                return;
            }
            // The flying flag means contact counts only after the launch. The mutant's box is
            // inflated by 0.7 before testing overlap with the target.
            if (this.flying && this.dog.method_5829().method_1014(0.7D).method_994(target.method_5829())) {
                this.flying = false;
                this.done = true;
                target.field_6008 = 0;
                // This is the damage attribute times 1.4, and it still goes through the target's
                // method_5643, so the target's own hit caps apply.
                float damage = (float) this.dog.method_26825(class_5134.field_23721) * 1.4F;
                if (target.method_5643(this.dog.method_48923().method_48812(this.dog), damage)) {
                    // knock the target back along the leap
                    class_243 push = this.dog.method_18798().method_18805(1.0D, 0D, 1.0D).method_1029().method_1021(1.1D);
                    target.method_5762(push.field_1352, 0.35D, push.field_1350);
                    target.field_6037 = true;
                    target.method_6092(new class_1293(class_1294.field_5909, 50, 2, false, true));
                    target.method_37222(new class_1293(AbomEffects.BLEEDING.get(), 100, 0, false, true), this.dog);
                    this.dog.biteAt = this.dog.field_6012;
                    this.dog.method_37908().method_8421(this.dog, EV_BITE);
                    this.dog.method_5783(BITE.get(), 2.0F, 0.8F);
                    this.dog.method_5783(AbomSounds.BONE.get(), 0.9F, 1.1F);
                    this.dog.method_5783(AbomSounds.SPLASH.get(), 0.8F, 1.0F);
                }
                // Cuts the mutant's velocity to 20% whether or not the hit landed, and done ends
                // the goal.
                this.dog.method_18799(this.dog.method_18798().method_1021(0.2D));
                return;
            }
            // Ages 10 to 12 are not tested for footing, so a mutant still touching the ground just
            // after launch does not end the leap.
            if (this.age > 12 && this.dog.method_24828()) this.done = true;
        }
    }
}
