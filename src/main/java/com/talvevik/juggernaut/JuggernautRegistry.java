package com.talvevik.juggernaut;

import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/**
 * The form's extra registry holdings: its two entities plus the bound effect.
 */
public final class JuggernautRegistry {
    private JuggernautRegistry() {}

    /**
     * Both registers use the "talvevik" namespace; nothing in them exists until register(bus)
     * attaches them to the bus.
     */
    static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<class_1291> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "talvevik");

    /** The slab the Juggernaut throws. */
    public static final RegistryObject<class_1299<JuggernautSlab>> SLAB =
            ENTITIES.register("juggernaut_slab", () -> class_1299.class_1300
                    .<JuggernautSlab>method_5903(JuggernautSlab::new, class_1311.field_17715)
                    .method_17687(1.6f, 1.2f).method_27299(8).method_27300(1)
                    .method_5904().method_19947().method_5905("talvevik:juggernaut_slab"));

    /** The gem ritual entity. */
    public static final RegistryObject<class_1299<GemRitual>> RITUAL =
            ENTITIES.register("gem_ritual", () -> class_1299.class_1300
                    .<GemRitual>method_5903(GemRitual::new, class_1311.field_17715)
                    .method_17687(0.5f, 0.5f).method_27299(10).method_27300(1)
                    .method_5904().method_19947().method_5905("talvevik:gem_ritual"));

    /** Bound by the crimson: you don't go up, and you don't move. */
    public static final RegistryObject<class_1291> BOUND =
            EFFECTS.register("crimson_bound", Bound::new);

    /**
     * Attaches every deferred register of the form, including the sounds and the gem's, so one
     * call from the mod covers them all.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        EFFECTS.register(bus);
        JuggernautSounds.register(bus);
        CyttorakGem.register(bus);
    }

    /** No walking, no flying, no rising — only falling is left. */
    public static final class Bound extends class_1291 {
        Bound() {
            super(class_4081.field_18272, 0xC0141C);
            // The same modifier goes on two attributes under fixed UUIDs that differ only in the
            // last digit, so each keeps its own slot.
            method_5566(class_5134.field_23719,
                    "a3c7d1e2-55f4-4b3a-9d8e-6f1c2b3a4d51", -1.0, class_1322.class_1323.field_6331);
            method_5566(class_5134.field_23720,
                    "a3c7d1e2-55f4-4b3a-9d8e-6f1c2b3a4d52", -1.0, class_1322.class_1323.field_6331);
        }

        /**
         * The motion change also stops a mob's path, so its navigation does not keep steering it.
         */
        @Override
        public void method_5572(class_1309 entity, int amplifier) {
            // Horizontal and upward motion are cancelled every tick; a fall keeps its speed.
            entity.method_18800(0.0, Math.min(0.0, entity.method_18798().field_1351), 0.0);
            if (entity instanceof class_1308 mob) {
                mob.method_5942().method_6340();
            }
        }

        /**
         * Returning true runs method_5572 on every tick, whatever the duration or amplifier.
         */
        @Override
        public boolean method_5552(int duration, int amplifier) {
            return true;
        }
    }
}
