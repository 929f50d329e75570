package com.talvevik.abom;

import com.zemobaki.forgeport.event.entity.living.LivingHealEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/**
 * Abom's debilitation effects: bleeding and radiation sickness. While the
 * sickness lasts, healing is blocked.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbomEffects {

    /**
     * register(bus) must run during mod setup, or calling get() on these objects fails.
     */
    static final DeferredRegister<class_1291> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "talvevik");

    public static final RegistryObject<class_1291> BLEEDING = EFFECTS.register("bleeding", Bleeding::new);
    /**
     * Heal events are cancelled for any entity carrying this effect, whatever its source.
     */
    public static final RegistryObject<class_1291> SICKNESS = EFFECTS.register("radiation_sickness", Sickness::new);

    private AbomEffects() {}

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    /** Blood loss once a second, scaled by the amplifier; stops at one health point. */
    public static final class Bleeding extends class_1291 {
        Bleeding() {
            super(class_4081.field_18272, 0x8A0A0A);
        }

        @Override
        public boolean method_5552(int ticks, int amplifier) {
            // Once a second. Damage is 1.5 + amplifier, so amplifier 2 deals 3.5.
            return ticks % 20 == 0;
        }

        @Override
        public void method_5572(class_1309 entity, int amplifier) {
            // Server only. No damage is dealt at 1 health or less, and a tick that would kill leaves 1.
            if (entity.method_37908().field_9236 || entity.method_6032() <= 1.0F) return;
            float damage = 1.5F + amplifier;
            entity.method_5643(entity.method_48923().method_48830(), damage < entity.method_6032() ? damage : entity.method_6032() - 1.0F);
            AbomSkills.drip(entity);
        }
    }

    /** Lowers two attributes and every two seconds applies status effects and light damage. */
    public static final class Sickness extends class_1291 {
        Sickness() {
            super(class_4081.field_18272, 0x9BD23A);
            // The modifier UUIDs must stay fixed and distinct, so the modifiers added are the ones
            // removed when the effect ends.
            method_5566(class_5134.field_23716, "3b1f6c2e-9a4d-4e8b-b7a1-5c0d2e9f7a31", -0.2,
                    class_1322.class_1323.field_6331);
            method_5566(class_5134.field_23721, "3b1f6c2e-9a4d-4e8b-b7a1-5c0d2e9f7a32", -0.25,
                    class_1322.class_1323.field_6331);
        }

        @Override
        public boolean method_5552(int ticks, int amplifier) {
            // Every 40 ticks. The 120- and 60-tick effects below both outlast that interval, so
            // they never lapse while sickness runs.
            return ticks % 40 == 0;
        }

        @Override
        public void method_5572(class_1309 entity, int amplifier) {
            if (entity.method_37908().field_9236) return;
            // The effects are added with ambient, particles and icon all off.
            entity.method_6092(new class_1293(class_1294.field_5916, 120, 0, false, false, false));
            entity.method_6092(new class_1293(class_1294.field_5911, 60, 0, false, false, false));
            // Light damage that never drops the entity below two health points.
            if (entity.method_6032() > 2.0F) entity.method_5643(entity.method_48923().method_48831(), 1.0F);
            AbomSkills.sick(entity);
        }
    }

    /** The healing block: sickness cancels every heal event. */
    @SubscribeEvent
    public static void heal(LivingHealEvent event) {
        // Cancels every heal, whatever its cause.
        if (event.getEntity().method_6059(SICKNESS.get())) event.setCanceled(true);
    }
}
