// Stand-in for Minecraft 1.20.1's class_5599 (intermediary name; the entity model loader): only what
// the mod calls. There are no model resources here: the few vanilla layers the mod asks for are built
// as plain box trees (a humanoid, a head, a four-legged animal).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5599 {
    /** A fresh part tree for a layer. */
    public class_630 method_32072(class_5601 layer) {
        if (layer.equals(class_5602.field_27577)) return humanoid(false, true);
        if (layer.equals(class_5602.field_27581)) return humanoid(true, true);
        if (layer.equals(class_5602.field_27599)) return skeleton();
        if (layer.equals(class_5602.field_27578)) return root(Map.of("head", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8)),
                "hat", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8))));
        if (layer.equals(class_5602.field_27636)) return wolf();
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /**
     * Boxes carry no texture offsets, unlike the game's, which map each box to its own patch of
     * the texture.
     */
    static class_630.Cuboid box(float x, float y, float z, float sx, float sy, float sz) {
        return new class_630.Cuboid(x, y, z, sx, sy, sz);
    }

    static class_630 part(float px, float py, float pz, class_630.Cuboid... boxes) {
        class_630 p = new class_630(List.of(boxes), Map.of());
        p.setDefault(new class_5603(px, py, pz, 0, 0, 0));
        return p;
    }

    static class_630 root(Map<String, class_630> children) {
        return new class_630(List.of(), children);
    }

    /** Head, hat, body, two arms and two legs; the player layers add the outer skin layer. */
    static class_630 humanoid(boolean slim, boolean outer) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        float arm = slim ? 3 : 4;
        parts.put("head", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8)));
        // The hat and the outer skin parts are the same size as the parts they cover; the game
        // inflates them slightly.
        parts.put("hat", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8)));
        parts.put("body", part(0, 0, 0, box(-4, 0, -2, 8, 12, 4)));
        // With slim arms the game also lowers both arm pivots to 2.5 and starts the right arm's
        // box at -2; here only the width changes.
        parts.put("right_arm", part(-5, 2, 0, box(-3, -2, -2, arm, 12, 4)));
        parts.put("left_arm", part(5, 2, 0, box(-1, -2, -2, arm, 12, 4)));
        parts.put("right_leg", part(-1.9f, 12, 0, box(-2, 0, -2, 4, 12, 4)));
        parts.put("left_leg", part(1.9f, 12, 0, box(-2, 0, -2, 4, 12, 4)));
        if (outer) {
            parts.put("jacket", part(0, 0, 0, box(-4, 0, -2, 8, 12, 4)));
            parts.put("right_sleeve", part(-5, 2, 0, box(-3, -2, -2, arm, 12, 4)));
            parts.put("left_sleeve", part(5, 2, 0, box(-1, -2, -2, arm, 12, 4)));
            parts.put("right_pants", part(-1.9f, 12, 0, box(-2, 0, -2, 4, 12, 4)));
            parts.put("left_pants", part(1.9f, 12, 0, box(-2, 0, -2, 4, 12, 4)));
            parts.put("ear", part(0, 0, 0, box(-3, -6, -1, 6, 6, 1)));
            parts.put("cloak", part(0, 0, 0, box(-5, 0, -1, 10, 16, 1)));
        }
        return root(parts);
    }

    /** A humanoid with thin limbs. */
    static class_630 skeleton() {
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8)));
        parts.put("hat", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8)));
        parts.put("body", part(0, 0, 0, box(-4, 0, -2, 8, 12, 4)));
        parts.put("right_arm", part(-5, 2, 0, box(-1, -2, -1, 2, 12, 2)));
        parts.put("left_arm", part(5, 2, 0, box(-1, -2, -1, 2, 12, 2)));
        parts.put("right_leg", part(-2, 12, 0, box(-1, 0, -1, 2, 12, 2)));
        parts.put("left_leg", part(2, 12, 0, box(-1, 0, -1, 2, 12, 2)));
        return root(parts);
    }

    /** Head, body, mane, four legs and a tail. */
    static class_630 wolf() {
        Map<String, class_630> parts = new LinkedHashMap<>();
        // The game's wolf turns the body, mane and tail by fixed angles and gives the head ears
        // and a snout; here no part is turned or has children.
        parts.put("head", part(-1, 13.5f, -7, box(-2, -3, -2, 6, 6, 4)));
        parts.put("body", part(0, 14, 2, box(-3, -2, -3, 6, 9, 6)));
        parts.put("upper_body", part(-1, 14, -3, box(-3, -3, -3, 8, 6, 7)));
        parts.put("right_hind_leg", part(-2.5f, 16, 7, box(0, 0, -1, 2, 8, 2)));
        parts.put("left_hind_leg", part(0.5f, 16, 7, box(0, 0, -1, 2, 8, 2)));
        parts.put("right_front_leg", part(-2.5f, 16, -4, box(0, 0, -1, 2, 8, 2)));
        parts.put("left_front_leg", part(0.5f, 16, -4, box(0, 0, -1, 2, 8, 2)));
        parts.put("tail", part(-1, 12, 8, box(0, 0, -1, 2, 8, 2)));
        return root(parts);
    }
}
