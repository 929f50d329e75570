/*
 * Registers the form's sound events through one deferred register. Each constant goes through
 * sound(name), which queues a supplier building an event whose identifier is talvevik plus that
 * same name, so the registry key and sound id always match. Nothing is created until register(bus)
 * attaches the register to the event bus; JuggernautRegistry.register makes that call along with
 * its own registers.
 */
package com.talvevik.juggernaut;

import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

/** The form's own sound events. */
public final class JuggernautSounds {
    private JuggernautSounds() {}

    /**
     * All sounds are keyed under the "talvevik" namespace.
     */
    static final DeferredRegister<class_3414> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");

    /**
     * Returns a handle rather than the sound itself; the sound is built by the supplier only when
     * the attached register fires, so callers read it later through get().
     */
    static RegistryObject<class_3414> sound(String name) {
        return SOUNDS.register(name, () -> class_3414.method_47908(new class_2960("talvevik", name)));
    }

    /**
     * These calls run during static initialization in text order, so SOUNDS must stay declared
     * above them; moved below, it would still be null here and the first call would throw.
     */
    public static final RegistryObject<class_3414> STEP = sound("juggernaut_step");
    public static final RegistryObject<class_3414> CHARGE = sound("juggernaut_charge");
    public static final RegistryObject<class_3414> CRASH = sound("juggernaut_crash");
    public static final RegistryObject<class_3414> SLAM = sound("juggernaut_slam");
    public static final RegistryObject<class_3414> QUAKE = sound("juggernaut_quake");
    public static final RegistryObject<class_3414> LAND = sound("juggernaut_land");
    public static final RegistryObject<class_3414> WHOOSH = sound("juggernaut_whoosh");
    public static final RegistryObject<class_3414> DEBRIS = sound("juggernaut_debris");
    public static final RegistryObject<class_3414> TEAR = sound("juggernaut_tear");
    public static final RegistryObject<class_3414> CLAP = sound("juggernaut_clap");
    public static final RegistryObject<class_3414> ROAR = sound("juggernaut_roar");
    public static final RegistryObject<class_3414> SURGE = sound("crimson_surge");
    public static final RegistryObject<class_3414> HUM = sound("crimson_hum");
    public static final RegistryObject<class_3414> BANDS = sound("crimson_bands");
    public static final RegistryObject<class_3414> IMPACT = sound("crimson_impact");
    public static final RegistryObject<class_3414> SHIELD = sound("crimson_shield");
    public static final RegistryObject<class_3414> EXPLOSION = sound("crimson_explosion");
    public static final RegistryObject<class_3414> BIND = sound("crimson_bind");
    public static final RegistryObject<class_3414> WALL_BREAK = sound("juggernaut_wall_break");
    public static final RegistryObject<class_3414> BODY_FALL = sound("juggernaut_body_fall");
    public static final RegistryObject<class_3414> HEAVY_STEP = sound("juggernaut_heavy_step");

    /**
     * Calling this first loads the class, so every constant above has been queued before the
     * register is attached.
     */
    static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
