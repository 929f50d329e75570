/*
 * Serves as the mod's entry point: it owns three deferred registers, for sounds, mob effects and
 * entity types, all under the "talvevik" namespace, and exposes their entries as static
 * RegistryObject handles. The entries are given as suppliers, so nothing is built when the fields
 * initialize; the constructor later attaches each register to the mod event bus, alongside many
 * subsystem registrations. The active method combines a power check, a numeric mode from HulkLife
 * and a flag stored through ZemoBakiAPI under POWER to decide whether a living entity counts as
 * transformed. The static registers are the only state shared between fields and constructor.
 */
package com.talvevik;

import com.talvevik.abom.AbomBirth;
import com.talvevik.abom.AbomEffects;
import com.talvevik.abom.AbomNet;
import com.talvevik.abom.AbomOrigin;
import com.talvevik.abom.AbomSounds;
import com.talvevik.abomb.AbombNet;
import com.talvevik.abomb.AbombOrigin;
import com.talvevik.abomination.Abomination;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.LokiBrew;
import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.amadeus.AmadeusOrigin;
import com.talvevik.amadeus.AmadeusRegistry;
import com.talvevik.compat.LegacySave;
import com.talvevik.juggernaut.JuggernautCombat;
import com.talvevik.juggernaut.JuggernautRegistry;
import com.talvevik.origin.GammaOrigin;
import com.talvevik.redhulk.RedHulkCore;
import com.talvevik.redhulk.RedMorph;
import com.talvevik.redhulk.RedOrigin;
import com.talvevik.redhulk.RossCall;
import com.talvevik.skill.Skills;
import com.talvevik.wendigo.WendigoNet;
import com.talvevik.wendigo.WendigoOrigin;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.fml.ModLoadingContext;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.fml.config.ModConfig;
import com.zemobaki.forgeport.fml.javafmlmod.FMLJavaModLoadingContext;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3414;

/**
 * The mod id given here is the same string used as the namespace for every register and resource
 * location in this class, so changing one means changing all of them.
 */
@Mod("talvevik")
public final class TalveVik {

    /**
     * Used only by active as the power key for the "form" flag lookup; its path is "hulk", not the
     * mod id, so it names the power rather than the mod.
     */
    public static final class_2960 POWER = new class_2960("talvevik", "hulk");

    /**
     * Every sound entry uses the same string for its registry name and for the path of the
     * resource location it builds; for example "gamma_shield_on" yields talvevik:gamma_shield_on.
     * Static initializers run before the constructor body, so all of these register calls have
     * queued their suppliers before SOUNDS is attached to the bus.
     */
    private static final DeferredRegister<class_3414> SOUNDS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");
    public static final RegistryObject<class_3414> SHIELD_ON =
        SOUNDS.register("gamma_shield_on", () -> class_3414.method_47908(new class_2960("talvevik", "gamma_shield_on")));
    public static final RegistryObject<class_3414> SHIELD_HUM =
        SOUNDS.register("gamma_shield_hum", () -> class_3414.method_47908(new class_2960("talvevik", "gamma_shield_hum")));
    public static final RegistryObject<class_3414> SHIELD_HIT =
        SOUNDS.register("gamma_shield_hit", () -> class_3414.method_47908(new class_2960("talvevik", "gamma_shield_hit")));
    public static final RegistryObject<class_3414> INNER_GLASS_BREAK =
        SOUNDS.register("inner_glass_break", () -> class_3414.method_47908(new class_2960("talvevik", "inner_glass_break")));
    public static final RegistryObject<class_3414> INNER_GLASS_DEBRIS =
        SOUNDS.register("inner_glass_debris", () -> class_3414.method_47908(new class_2960("talvevik", "inner_glass_debris")));
    public static final RegistryObject<class_3414> INNER_MIRROR_HIT =
        SOUNDS.register("inner_mirror_hit", () -> class_3414.method_47908(new class_2960("talvevik", "inner_mirror_hit")));
    public static final RegistryObject<class_3414> INNER_ARM_SWEEP =
        SOUNDS.register("inner_arm_sweep", () -> class_3414.method_47908(new class_2960("talvevik", "inner_arm_sweep")));
    /**
     * The field name and the registry name differ here: PUNCH_IMPACT maps to "super_punch_impact".
     * ROAR ("transformation_roar") and SYRINGE ("syringe_inject") follow the same pattern, so look
     * up sounds by the string, not the field.
     */
    public static final RegistryObject<class_3414> PUNCH_IMPACT =
        SOUNDS.register("super_punch_impact", () -> class_3414.method_47908(new class_2960("talvevik", "super_punch_impact")));
    public static final RegistryObject<class_3414> ROAR =
        SOUNDS.register("transformation_roar", () -> class_3414.method_47908(new class_2960("talvevik", "transformation_roar")));
    public static final RegistryObject<class_3414> SEISMIC_IMPACT =
        SOUNDS.register("seismic_impact", () -> class_3414.method_47908(new class_2960("talvevik", "seismic_impact")));
    public static final RegistryObject<class_3414> SEISMIC_RUMBLE =
        SOUNDS.register("seismic_rumble", () -> class_3414.method_47908(new class_2960("talvevik", "seismic_rumble")));
    public static final RegistryObject<class_3414> THUNDERCLAP =
        SOUNDS.register("thunderclap", () -> class_3414.method_47908(new class_2960("talvevik", "thunderclap")));
    public static final RegistryObject<class_3414> GAMMA_ROAR =
        SOUNDS.register("gamma_roar", () -> class_3414.method_47908(new class_2960("talvevik", "gamma_roar")));
    public static final RegistryObject<class_3414> GAMMA_BOMB =
        SOUNDS.register("gamma_bomb", () -> class_3414.method_47908(new class_2960("talvevik", "gamma_bomb")));
    public static final RegistryObject<class_3414> SYRINGE =
        SOUNDS.register("syringe_inject", () -> class_3414.method_47908(new class_2960("talvevik", "syringe_inject")));
    public static final RegistryObject<class_3414> GAMMA_CHARGE =
        SOUNDS.register("gamma_charge", () -> class_3414.method_47908(new class_2960("talvevik", "gamma_charge")));
    public static final RegistryObject<class_3414> RADIATION_TICK =
        SOUNDS.register("radiation_tick", () -> class_3414.method_47908(new class_2960("talvevik", "radiation_tick")));
    public static final RegistryObject<class_3414> GAUNTLET_BREAK =
        SOUNDS.register("gauntlet_break", () -> class_3414.method_47908(new class_2960("talvevik", "gauntlet_break")));
    public static final RegistryObject<class_3414> GAUNTLET_HIT =
        SOUNDS.register("gauntlet_hit", () -> class_3414.method_47908(new class_2960("talvevik", "gauntlet_hit")));
    /**
     * Static fields initialize in textual order, so EFFECTS must be declared before SEISMIC_STUN
     * and RADIATION use it. The sound fields that follow it still go to SOUNDS, not to this
     * register.
     */
    private static final DeferredRegister<class_1291> EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "talvevik");
    public static final RegistryObject<class_3414> STOMP_WINDUP =
        SOUNDS.register("stomp_windup", () -> class_3414.method_47908(new class_2960("talvevik", "stomp_windup")));
    public static final RegistryObject<class_3414> STOMP_IMPACT =
        SOUNDS.register("stomp_impact", () -> class_3414.method_47908(new class_2960("talvevik", "stomp_impact")));
    public static final RegistryObject<class_3414> STOMP_CRUMBLE =
        SOUNDS.register("stomp_crumble", () -> class_3414.method_47908(new class_2960("talvevik", "stomp_crumble")));
    public static final RegistryObject<class_3414> GROUND_RIP_GRIP =
        SOUNDS.register("ground_rip_grip", () -> class_3414.method_47908(new class_2960("talvevik", "ground_rip_grip")));
    public static final RegistryObject<class_3414> GROUND_RIP_TEAR =
        SOUNDS.register("ground_rip_tear", () -> class_3414.method_47908(new class_2960("talvevik", "ground_rip_tear")));
    public static final RegistryObject<class_3414> GROUND_RIP_IMPACT =
        SOUNDS.register("ground_rip_impact", () -> class_3414.method_47908(new class_2960("talvevik", "ground_rip_impact")));
    public static final RegistryObject<class_3414> POWER_CLASH =
        SOUNDS.register("power_clash", () -> class_3414.method_47908(new class_2960("talvevik", "power_clash")));
    /**
     * The supplier is a constructor reference to the nested Stun class of SeismicSlam; RADIATION
     * likewise uses the nested class of GammaField. Each effect instance is created when the
     * register runs, not at class load.
     */
    public static final RegistryObject<class_1291> SEISMIC_STUN =
        EFFECTS.register("seismic_stun", SeismicSlam.Stun::new);
    public static final RegistryObject<class_1291> RADIATION =
        EFFECTS.register("radiation", GammaField.Radiation::new);
    /**
     * Entity entries build their type through a builder chain. Each chain ends in method_5905 with
     * the full "namespace:name" id, and those strings must match the name passed to register.
     */
    private static final DeferredRegister<class_1299<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    /**
     * The string given to method_5905 repeats the registry id with the "talvevik" namespace. Keep
     * it in step with the name passed to register.
     */
    public static final RegistryObject<class_1299<TerrainPlate>> TERRAIN_PLATE =
        ENTITIES.register("terrain_plate", () -> class_1299.class_1300.method_5903(TerrainPlate::new, class_1311.field_17715).method_17687(1.0f, 1.0f).method_27299(12).method_27300(1)
            .method_19947().method_5905("talvevik:terrain_plate"));
    /**
     * The builder chains differ per entity. BOULDER and STRENGTH_GRIP chain method_5904 and not
     * method_19947, while TERRAIN_PLATE and GAMMA_FIELD chain method_19947 and not method_5904.
     * The float pairs and integer arguments also vary, for example 1.8f, 1.8f and 8 here against
     * 1.0f, 1.0f and 12 for TERRAIN_PLATE.
     */
    public static final RegistryObject<class_1299<BoulderEntity>> BOULDER =
        ENTITIES.register("boulder", () -> class_1299.class_1300.method_5903(BoulderEntity::new, class_1311.field_17715).method_17687(1.8f, 1.8f).method_27299(8).method_27300(1).method_5904()
            .method_5905("talvevik:boulder"));
    public static final RegistryObject<class_1299<StrengthGrip>> STRENGTH_GRIP =
        ENTITIES.register("strength_grip", () -> class_1299.class_1300.method_5903(StrengthGrip::new, class_1311.field_17715).method_17687(0.1f, 0.1f).method_27299(8).method_27300(1).method_5904().method_5905("talvevik:strength_grip"));
    public static final RegistryObject<class_1299<GammaField>> GAMMA_FIELD =
        ENTITIES.register("gamma_field", () -> class_1299.class_1300.method_5903(GammaField::new, class_1311.field_17715).method_17687(0.1f, 0.1f).method_27299(12).method_27300(20).method_19947()
            .method_5905("talvevik:gamma_field"));
    /**
     * This is the only entry whose chain includes both method_5904 and method_19947. It also has
     * the largest float pair, 3.4f and 4.1f, and shares the integer 20 in method_27300 with
     * GAMMA_FIELD.
     */
    public static final RegistryObject<class_1299<InnerMirror>> INNER_MIRROR =
        ENTITIES.register("inner_mirror", () -> class_1299.class_1300.method_5903(InnerMirror::new, class_1311.field_17715).method_17687(3.4f, 4.1f).method_27299(4).method_27300(20).method_5904()
            .method_19947().method_5905("talvevik:inner_mirror"));

    /**
     * Runs once when the mod is loaded. HulkStats.raiseArmorCap comes first, before any
     * registration. The bus is fetched afresh for each call that needs it. Calls without a bus
     * argument hook in by means the constructor does not pass in, so their relative order is kept
     * as written.
     */
    public TalveVik() {
        HulkStats.raiseArmorCap();
        GammaBlock.register(FMLJavaModLoadingContext.get().getModEventBus());
        HulkTab.register(FMLJavaModLoadingContext.get().getModEventBus());
        GammaOrigin.register(FMLJavaModLoadingContext.get().getModEventBus());
        GammaWolf.register(FMLJavaModLoadingContext.get().getModEventBus());
        Army.register(FMLJavaModLoadingContext.get().getModEventBus());
        Containment.register(FMLJavaModLoadingContext.get().getModEventBus());
        HulkJournal.register(FMLJavaModLoadingContext.get().getModEventBus());
        HulkLair.register(FMLJavaModLoadingContext.get().getModEventBus());
        // The RegistryObject fields of this class are filled only through their registers. Without
        // this line and the EFFECTS and SOUNDS lines below, the suppliers declared above are never
        // run.
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Registers a CLIENT-type config backed by HulkClientSettings.SPEC. It sits between the
        // entity and effect registers but does not depend on either.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, HulkClientSettings.SPEC);
        EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        SOUNDS.register(FMLJavaModLoadingContext.get().getModEventBus());
        // From here the list mixes bus-taking registrations with argument-less ones. Keep the bus
        // variants for classes that own deferred content, and the plain register for the rest.
        HulkPowers.register();
        LegacySave.register();
        Absorb.register();
        LokiBrew.register(FMLJavaModLoadingContext.get().getModEventBus());
        RedOrigin.register(FMLJavaModLoadingContext.get().getModEventBus());
        GammaInhibitor.register(FMLJavaModLoadingContext.get().getModEventBus());
        PowerNullifier.register(FMLJavaModLoadingContext.get().getModEventBus());
        AbombOrigin.register(FMLJavaModLoadingContext.get().getModEventBus());
        RedHulkCore.register();
        Abomination.register(FMLJavaModLoadingContext.get().getModEventBus());
        AbomSounds.register(FMLJavaModLoadingContext.get().getModEventBus());
        AbomEffects.register(FMLJavaModLoadingContext.get().getModEventBus());
        AbomNet.register();
        AbombNet.register();
        WendigoNet.register();
        AmadeusNet.register();
        RedMorph.register();
        GoreRule.register();
        AmadeusRegistry.register(FMLJavaModLoadingContext.get().getModEventBus());
        AmadeusOrigin.register(FMLJavaModLoadingContext.get().getModEventBus());
        WendigoOrigin.register(FMLJavaModLoadingContext.get().getModEventBus());
        RossCall.register(FMLJavaModLoadingContext.get().getModEventBus());
        AbomOrigin.register(FMLJavaModLoadingContext.get().getModEventBus());
        AbomBirth.register();
        Skills.register();
        PowerClash.register();
        JuggernautRegistry.register(FMLJavaModLoadingContext.get().getModEventBus());
        Combat.register();
        RageRoom.register();
        Capture.register();
        // HulkJournal appears a second time. Its bus registration is in the first group, and this
        // separate registerPackets call comes after the combat-related registrations.
        HulkJournal.registerPackets();
        JuggernautCombat.register();
        GroundRip.register();
        GammaStomp.register();
        StoneGauntlets.register();
        HulkLife.register();
        SeismicSlam.register();
        WallParkour.register();
        Thunderclap.register();
        SuperPunch.register();
        MoveLoadout.register();
        BoulderThrow.register();
        HulkLeap.register();
        HeavyMoves.register();
        GammaRoar.register();
        GammaBomb.register();
        StrengthMoves.register();
        ShoulderBash.register();
        GammaShield.register();
        HulkGestures.register();
        InnerWorld.register();
        WorldBreaker.register();
    }

    /**
     * Returns false at once for anything that is not a player, and for players that HulkLife says
     * lack the power. For those with it, the mode decides first: mode 1 gives false, and modes 2
     * or 3 give true. Only any other mode falls through to the stored "form" flag. Example: a
     * player with the power and mode 0 gets whatever ZemoBakiAPI.flagged returns for POWER and
     * "form".
     */
    public static boolean active(class_1309 entity) {
        if (!(entity instanceof class_1657 player) || !HulkLife.hasPower(player)) {
            return false;
        }
        // Mode 1 overrides the flag even when the flag is set, so this check must stay before the
        // lookup below.
        if (HulkLife.mode(entity) == 1) {
            return false;
        }
        // Modes 2 and 3 count as active without consulting the flag. HulkLife.mode is called again
        // for each comparison rather than cached.
        if (HulkLife.mode(entity) == 2 || HulkLife.mode(entity) == 3) {
            return true;
        }
        if (entity instanceof class_1657) {
            class_1657 playerEntity = (class_1657) entity;
            class_2960 powerId = POWER;
            // Reads the "form" flag that ZemoBakiAPI keeps for this player under the POWER id.
            // This is the fallback for any mode other than 1, 2 or 3.
            return ZemoBakiAPI.flagged(playerEntity, powerId, "form");
        }
        return false;
    }
}
