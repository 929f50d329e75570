// Stand-in for the forgeport @Mod annotation (the mod's main class) and its @EventBusSubscriber.
package com.zemobaki.forgeport.fml.common;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.fml.javafmlmod.FMLJavaModLoadingContext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Supplier;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /** A class whose static @SubscribeEvent methods ModLoading registers on the bus named by {@link #bus()}. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        /** Sides on which the class is registered. */
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            /** The game bus, {@link MinecraftForge#EVENT_BUS}. */
            FORGE(() -> MinecraftForge.EVENT_BUS),
            /** The mod's own lifecycle bus. */
            MOD(() -> FMLJavaModLoadingContext.get().getModEventBus());

            private final Supplier<IEventBus> supplier;

            Bus(Supplier<IEventBus> supplier) {
                this.supplier = supplier;
            }

            public Supplier<IEventBus> bus() {
                return supplier;
            }
        }
    }
}
