/*
 * Declares the sound events for the talvevik namespace through one deferred register. Each public
 * constant comes from made, which adds an amadeus_ prefix and queues a lazy supplier. The register
 * method hands the queue to an event bus, and the entries are only filled in once that bus fires
 * registration.
 */
package com.talvevik.amadeus;

import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

/**
 * Amadeus' sound events, each registered as {@code talvevik:amadeus_<name>}.
 */
public final class AmadeusSounds {

        /**
         * The single queue shared by every constant below. It must stay declared above them,
         * because static fields initialize in text order and made would otherwise see a null
         * SOUNDS.
         */
        static final DeferredRegister<
                class_3414> SOUNDS =
                DeferredRegister
                        .create(ForgeRegistries.SOUND_EVENTS, "talvevik");

        /**
         * Registry name and sound location are both talvevik:amadeus_<id>, so ids must be unique.
         */
        static RegistryObject<class_3414>
                made(String id) {
        // The sound event is built inside the supplier, so nothing is created when the class
        // loads; the register calls this when its registry event fires.
        return SOUNDS.register("amadeus_" + id, () -> class_3414.method_47908(
                        new class_2960(
                                "talvevik", "amadeus_" + id)));
    }

    /**
     * For example, made("glitch") registers and points at talvevik:amadeus_glitch; calling get on
     * it before registration has run is not expected to work.
     */
    public static final RegistryObject<
            class_3414> GLITCH = made("glitch");
    public static final RegistryObject<
            class_3414> SHIELD = made("shield");
    public static final RegistryObject<
            class_3414> TASER = made("taser");
    public static final RegistryObject<
            class_3414> TELEPORT = made("teleport");
    public static final RegistryObject<
            class_3414> SCAN = made("scan");
    public static final RegistryObject<
            class_3414> DRONE = made("drone");
    public static final RegistryObject<
            class_3414> POWER_DOWN = made("power_down");
    public static final RegistryObject<
            class_3414> CHARGE = made("charge");
    public static final RegistryObject<
            class_3414> SIPHON = made("siphon");
    public static final RegistryObject<
            class_3414> ENERGY_BURST = made("energy_burst");
    public static final RegistryObject<
            class_3414> EMP = made("emp");
    public static final RegistryObject<
            class_3414> DATA = made("data");
    public static final RegistryObject<
            class_3414> SPRAY = made("spray");
    public static final RegistryObject<
            class_3414> HOLOGRAM = made("hologram");
    public static final RegistryObject<
            class_3414> INTERFACE = made("interface");

    public static final RegistryObject<class_3414>
            RICOCHET = made("ricochet");
    public static final RegistryObject<class_3414>
            COLLAPSE = made("collapse");
    public static final RegistryObject<class_3414>
            WHISTLE = made("whistle");
    public static final RegistryObject<class_3414> BEAM =
            made("beam");
    public static final RegistryObject<class_3414> PUNCH =
            made("punch");
    public static final RegistryObject<class_3414> SLAM =
            made("slam");
    public static final RegistryObject<class_3414>
            IMPACT = made("impact");
    public static final RegistryObject<class_3414> CLANG =
            made("clang");
    public static final RegistryObject<class_3414>
            STEAM = made("steam");
    public static final RegistryObject<class_3414> POWER =
            made("power");

    /** Attaches the sound register to the given event bus. */
    public static void register(IEventBus bus) {
        // Should run once, before the bus fires registration; entries queued afterwards are not
        // part of that pass.
        SOUNDS.register(bus);
    }

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private AmadeusSounds() {
    }
}
