// Stand-in for the playerAnimator mod's IAnimation: one animation layer that can move a player's body parts.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    /** Whether the layer currently changes anything. */
    boolean isActive();

    /** Called once per frame before the transforms are asked for. */
    void setupAnim(float tickDelta);

    /** The part's transform of this type, given the value from the layers below. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);
}
