/*
 * Registers three entity types and one harmful status effect under the talvevik namespace, and
 * hooks them and AmadeusSounds onto the mod event bus. register(bus) must run during setup for any
 * of the RegistryObjects to resolve. It also adds a listener that supplies each entity type's
 * attribute set when the attribute creation event fires.
 */
package com.talvevik.amadeus;

import com.zemobaki.forgeport.event.entity.EntityAttributeCreationEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/** The entities and the status effect of Amadeus Cho's kit. */
public final class AmadeusRegistry {

    /**
     * Neither register takes effect until register(bus) hands it the bus.
     */
    static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<class_1291> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "talvevik");

    /** The tactical drone. */
    public static final RegistryObject<class_1299<AmadeusDrone>> DRONE =
            ENTITIES.register("tactical_drone", () -> class_1299.class_1300
                    .<AmadeusDrone>method_5903(AmadeusDrone::new, class_1311.field_17715)
                    .method_17687(0.8f, 0.45f).method_27299(10).method_27300(1)
                    .method_5905("talvevik:tactical_drone"));

    /** Kirby. */
    public static final RegistryObject<class_1299<AmadeusKirby>> KIRBY =
            ENTITIES.register("kirby", () -> class_1299.class_1300
                    .<AmadeusKirby>method_5903(AmadeusKirby::new, class_1311.field_6294)
                    .method_17687(0.47f, 0.66f).method_27299(10)
                    .method_5905("talvevik:kirby"));

    /** The hologram decoy. */
    public static final RegistryObject<class_1299<AmadeusDecoy>> DECOY =
            ENTITIES.register("hologram_decoy", () -> class_1299.class_1300
                    .<AmadeusDecoy>method_5903(AmadeusDecoy::new, class_1311.field_17715)
                    .method_17687(0.6f, 1.8f).method_27299(10).method_27300(2)
                    .method_5905("talvevik:hologram_decoy"));

    /**
     * The effect comes from Dampened's no-argument constructor, which attaches both attribute
     * modifiers.
     */
    public static final RegistryObject<class_1291> DAMPENED =
            EFFECTS.register("dampened", Dampened::new);

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        AmadeusSounds.register(bus);
        EFFECTS.register(bus);
        // Each type's attribute set is built here from its own class's attributes() builder, and
        // the listener covers exactly the three types registered above.
        bus.addListener((EntityAttributeCreationEvent e) -> {
            e.put(DRONE.get(), AmadeusDrone.attributes().method_26866());
            e.put(KIRBY.get(), AmadeusKirby.attributes().method_26866());
            e.put(DECOY.get(), AmadeusDecoy.attributes().method_26866());
        });
    }

    private AmadeusRegistry() {}

    /** A harmful effect that cuts two attributes by a share of their value. */
    public static final class Dampened extends class_1291 {
        public Dampened() {
            super(class_4081.field_18272, 0x5D6FB0);
            // Each modifier has its own fixed UUID string, so the two stay distinct. Both use
            // operation field_6331, with amounts −0.35 and −0.4.
            method_5566(class_5134.field_23719,
                    "3b7c9f1e-61a4-4d2b-9e83-0a6b5d1c2f47", -0.35,
                    class_1322.class_1323.field_6331);
            method_5566(class_5134.field_23721,
                    "7e2a4c90-15b8-4f3d-a6c1-9d8e0b2f5a36", -0.4,
                    class_1322.class_1323.field_6331);
        }
    }
}
