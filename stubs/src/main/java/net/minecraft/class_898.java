// Stand-in for Minecraft 1.20.1's class_898 (intermediary name; the entity render dispatcher): only what
// the mod calls. Holds the renderers registered per entity type (and the two player renderers), finds
// the one for an entity, and renders through it at a position.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

public class class_898 {
    public class_4184 field_4686; // camera
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final Map<String, class_1007> playerRenderers = new HashMap<>();
    private final class_5599 models;
    private final class_327 font;
    private final class_918 itemRenderer;
    private boolean renderShadows = true;
    private int rendered;

    public class_898(class_5599 models, class_327 font, class_918 itemRenderer) {
        this.models = models;
        this.font = font;
        this.itemRenderer = itemRenderer;
        playerRenderers.put("default", new class_1007(context(), false));
        playerRenderers.put("slim", new class_1007(context(), true));
    }

    /** The player renderers by skin name ("default", "slim"): the ones entities of players render through. */
    public Map<String, class_1007> playerRenderers() { return playerRenderers; }

    public class_5617.class_5618 context() { return new class_5617.class_5618(this, models, font, itemRenderer); }

    /** Builds and keeps the renderer for an entity type. */
    public <E extends class_1297> class_897<E> register(class_1299<? extends E> type, class_5617<E> factory) {
        class_897<E> renderer = factory.create(context());
        renderers.put(type, renderer);
        return renderer;
    }

    /** Points the dispatcher at the camera. */
    public void setCamera(class_4184 camera) { this.field_4686 = camera; }

    /** The renderer for an entity, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        if (entity instanceof class_742 player) {
            String model = player.method_3121();
            class_1007 r = playerRenderers.get("slim".equals(model) ? "slim" : "default");
            return (class_897<? super T>) (class_897<?>) r;
        }
        return (class_897<? super T>) renderers.get(entity.method_5864());
    }

    public void method_3948(boolean renderShadows) { this.renderShadows = renderShadows; }

    public boolean renderShadows() { return renderShadows; }

    /** Renders an entity through its renderer, offset by x, y, z. */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) return;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        // Only the renderer's own pass runs here; the game's dispatcher also adds the renderer's
        // position offset and draws the shadow, fire and hitbox.
        renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
        rendered++;
    }

    /** The camera's rotation. */
    public Quaternionf method_24197() {
        return field_4686 == null ? new Quaternionf() : field_4686.method_23767();
    }

    public int rendered() { return rendered; }
}
