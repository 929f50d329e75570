/*
 * Declares the body's sound events as RegistryObject handles in the talvevik namespace. Handles
 * from made are queued on the SOUNDS deferred register, which registers them only after register
 * is called with an event bus. Handles from boss are lookups of ids in the sound event registry
 * and add nothing themselves.
 */
package com.talvevik.abom;

import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

/**
 * Sound events of the Abomination body. The boss cues are only looked up in
 * the sound registry; the rest are registered here.
 */
public final class AbomSounds {

    /**
     * Must stay declared above the made fields: static initialisers run top to bottom, and made
     * would otherwise call register on null.
     */
    static final DeferredRegister<class_3414> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");

    // Looked up in the registry, not registered here
    public static final RegistryObject<class_3414> PUNCH = boss("abomination_punch");
    public static final RegistryObject<class_3414> HEAVY = boss("abomination_heavy_hit");
    public static final RegistryObject<class_3414> KICK = boss("abomination_kick");
    public static final RegistryObject<class_3414> SLAM = boss("abomination_slam");
    public static final RegistryObject<class_3414> LAND = boss("abomination_land");
    public static final RegistryObject<class_3414> WHOOSH = boss("abomination_whoosh");
    public static final RegistryObject<class_3414> STEP = boss("abomination_step");
    public static final RegistryObject<class_3414> GROUND = boss("abomination_pound");
    public static final RegistryObject<class_3414> QUAKE = boss("abomination_quake");
    public static final RegistryObject<class_3414> RAGE = boss("abomination_rage");
    public static final RegistryObject<class_3414> DEBRIS = boss("abomination_debris");
    public static final RegistryObject<class_3414> GROWL = boss("abomination_growl");
    public static final RegistryObject<class_3414> HURT = boss("abomination_hurt");

    // Registered by this class
    public static final RegistryObject<class_3414> BONE = made("abom_bone_crack");
    public static final RegistryObject<class_3414> TEAR = made("abom_flesh_tear");
    public static final RegistryObject<class_3414> SPLASH = made("abom_blood_splash");
    public static final RegistryObject<class_3414> HISS = made("abom_gas_hiss");
    public static final RegistryObject<class_3414> SCALES = made("abom_scales");
    public static final RegistryObject<class_3414> BITE = made("abom_bite");
    public static final RegistryObject<class_3414> STASIS = made("abom_stasis");
    public static final RegistryObject<class_3414> SPLAT = made("abom_wall_splat");
    public static final RegistryObject<class_3414> SNIFF = made("abom_sniff");
    public static final RegistryObject<class_3414> PAIN = made("abom_pain");
    public static final RegistryObject<class_3414> SIZZLE = made("abom_sizzle");
    public static final RegistryObject<class_3414> HEART = made("abom_heartbeat");

    /**
     * The id is "talvevik" plus the given name. Two calls with the same name would register the
     * same id twice.
     */
    static RegistryObject<class_3414> made(String name) {
        // The supplier runs at registration time and creates the sound event for the same id used
        // as the entry name.
        return SOUNDS.register(name, () -> class_3414.method_47908(
                new class_2960("talvevik", name)));
    }

    /**
     * Builds a handle only; nothing is added to SOUNDS, so the id resolves only if some other
     * registration supplies it.
     */
    static RegistryObject<class_3414> boss(String name) {
        return RegistryObject.create(
                new class_2960("talvevik", name), ForgeRegistries.SOUND_EVENTS);
    }

    /**
     * Must be called with an event bus for any made entry to be registered.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    private AbomSounds() {}
}
