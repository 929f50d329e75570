// Stand-in for the playerAnimator mod's AnimationStack: a player's animation layers ordered by priority.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AnimationStack {
    private record Layer(int priority, IAnimation animation) {}

    private final List<Layer> layers = new ArrayList<>();

    /** Adds a layer; higher priorities apply later (on top). */
    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }

    /** Removes every occurrence of the layer; true if one was there. */
    public boolean removeLayer(IAnimation layer) {
        return layers.removeIf(l -> l.animation() == layer);
    }

    public boolean isActive() {
        for (Layer l : layers) if (l.animation().isActive()) return true;
        return false;
    }

    public void setupAnim(float tickDelta) {
        for (Layer l : layers) if (l.animation().isActive()) l.animation().setupAnim(tickDelta);
    }

    /** Runs the value through every active layer from lowest to highest priority. */
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value) {
        for (Layer l : layers)
            if (l.animation().isActive()) value = l.animation().get3DTransform(modelName, type, tickDelta, value);
        return value;
    }

    public int size() { return layers.size(); }
}
