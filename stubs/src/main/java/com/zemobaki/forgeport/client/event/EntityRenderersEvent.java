// Stand-in for the forgeport mod-bus entity renderer events: RegisterRenderers collects renderer
// factories per entity and block entity type; AddLayers hands out the player renderers per skin.
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5599;
import net.minecraft.class_5614;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<class_1299<?>, class_5617<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<class_2591<?>, class_5614<?>> blockEntityRenderers = new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        public <T extends class_1297> void registerEntityRenderer(class_1299<? extends T> type, class_5617<T> factory) {
            entityRenderers.put(type, factory);
        }

        public <T extends class_2586> void registerBlockEntityRenderer(class_2591<? extends T> type, class_5614<T> factory) {
            blockEntityRenderers.put(type, factory);
        }

        public Map<class_1299<?>, class_5617<?>> getEntityRenderers() {
            return Collections.unmodifiableMap(entityRenderers);
        }

        public Map<class_2591<?>, class_5614<?>> getBlockEntityRenderers() {
            return Collections.unmodifiableMap(blockEntityRenderers);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, ?> skins;
        private final Map<?, ?> renderers;
        private final Object entityModels;

        /** skins: player renderer per skin name; renderers: renderer per entity type; entityModels: the model set. */
        public AddLayers(Map<String, ?> skins, Map<?, ?> renderers, Object entityModels) {
            this.skins = skins == null ? Collections.emptyMap() : skins;
            this.renderers = renderers == null ? Collections.emptyMap() : renderers;
            this.entityModels = entityModels;
        }

        public Set<String> getSkins() {
            return Collections.unmodifiableSet(skins.keySet());
        }

        @SuppressWarnings("unchecked")
        public <R extends class_897<?>> R getSkin(String skinName) {
            Object r = skins.get(skinName);
            return r instanceof class_897<?> ? (R) r : null;
        }

        @SuppressWarnings("unchecked")
        public <R extends class_897<?>> R getRenderer(class_1299<?> type) {
            Object r = renderers.get(type);
            return r instanceof class_897<?> ? (R) r : null;
        }

        public class_5599 getEntityModels() {
            return entityModels instanceof class_5599 models ? models : null;
        }
    }
}
