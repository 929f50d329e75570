/*
 * Declares the wendigo's sound events in a deferred register under the "talvevik" namespace. Each
 * public constant is created through made() during class initialization. register(bus) then
 * attaches the register to the mod event bus, which is when the entries actually get registered.
 */
package com.talvevik.wendigo;

import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

/** Every sound the wendigo makes. */
public final class WendigoSounds {
    /**
     * Must stay above the constants, because static fields initialize in textual order and made()
     * reads SOUNDS; moved below, it would still be null and made() would throw a
     * NullPointerException.
     */
    static final DeferredRegister<class_3414> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");

    public static final RegistryObject<class_3414> HOWL = made("wendigo_howl");
    public static final RegistryObject<class_3414> ROAR = made("wendigo_roar");
    public static final RegistryObject<class_3414> GROWL = made("wendigo_growl");
    public static final RegistryObject<class_3414> SNARL = made("wendigo_snarl");
    public static final RegistryObject<class_3414> HURT = made("wendigo_hurt");
    public static final RegistryObject<class_3414> DEATH = made("wendigo_death");
    public static final RegistryObject<class_3414> CLAW = made("wendigo_claw");
    public static final RegistryObject<class_3414> CHEW = made("wendigo_chew");
    public static final RegistryObject<class_3414> CRACK = made("wendigo_tree_crack");
    public static final RegistryObject<class_3414> FALL = made("wendigo_tree_fall");
    public static final RegistryObject<class_3414> STEP = made("wendigo_step");
    public static final RegistryObject<class_3414> BREATH = made("wendigo_breath");
    public static final RegistryObject<class_3414> THEME = made("wendigo_theme");

    /**
     * Each name becomes the path of a "talvevik" id, so renaming one changes the sound's id.
     * Names must stay unique within the register.
     */
    static RegistryObject<class_3414> made(String name) {
        // The lambda is only a supplier; the sound event itself is built when the register creates
        // the entry, not when made() runs.
        return SOUNDS.register(name, () -> class_3414.method_47908(new class_2960("talvevik", name)));
    }

    public static void register(IEventBus bus) {
        // Call once with the mod event bus before registration happens, or none of these sounds
        // exist and get() on the constants fails.
        SOUNDS.register(bus);
    }

    private WendigoSounds() {
    }
}
