/*
 * Recolours player model vertices on the client according to the player's HulkSkins variant. The
 * variant is found from a player object or from an entity id looked up in the client world,
 * falling back to GREEN. wrap puts a Tinted consumer around the real one only for recolouring
 * variants, so other skins pay no extra cost. Tinted passes every call through unchanged except
 * colour, which it runs through HulkTint.map.
 */
package com.talvevik;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4588;

/**
 * Client-side helpers that apply the player's skin variant recolour (HulkTint) to rendered vertices.
 */
public final class HulkTintClient {

    /**
     * Variant of the player with this entity id; anything else renders green.
     */
    public static HulkSkins.Variant variant(int entityId) {
        class_310 client = class_310.method_1551();
        // GREEN when no client world is loaded or the id does not resolve to a player.
        return client.field_1687 != null && client.field_1687.method_8469(entityId) instanceof class_1657 player
                ? HulkSkins.variant(player) : HulkSkins.Variant.GREEN;
    }

    public static HulkSkins.Variant variant(class_1657 player) {
        return player == null ? HulkSkins.Variant.GREEN : HulkSkins.variant(player);
    }

    /**
     * Wraps a layer's vertex consumer with the variant recolour when the player chose a recolouring variant;
     * returns the consumer untouched otherwise.
     */
    public static class_4588 wrap(class_4588 out, class_1657 player) {
        return wrap(out, variant(player));
    }

    public static class_4588 wrap(class_4588 out, int entityId) {
        return wrap(out, variant(entityId));
    }

    public static class_4588 wrap(class_4588 out, HulkSkins.Variant variant) {
        // A variant whose recolors flag is false would leave every colour unchanged, so the
        // original consumer is returned.
        return !variant.recolors ? out : new Tinted(out, variant);
    }

    /**
     * Delegating consumer: every call passes through, with vertex colours recoloured by the variant.
     */
    static final class Tinted implements class_4588 {
        final class_4588 out;
        final HulkSkins.Variant variant;

        Tinted(class_4588 out, HulkSkins.Variant variant) {
            this.out = out;
            this.variant = variant;
        }

        @Override
        public class_4588 method_22912(double x, double y, double z) {
            out.method_22912(x, y, z);
            // Returns the wrapper rather than out so that chained calls keep passing through the
            // tint.
            return this;
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) {
            // Integer colour goes to 0..1, is recoloured, and is rounded back: with RED, (0, 200,
            // 0) becomes (200, 0, 0). Alpha passes through as is.
            float[] t = HulkTint.map(variant, r / 255F, g / 255F, b / 255F);
            out.method_1336(Math.round(t[0] * 255F), Math.round(t[1] * 255F), Math.round(t[2] * 255F), a);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            out.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_22917(int u, int v) {
            out.method_22917(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            out.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float nx, float ny, float nz) {
            out.method_22914(nx, ny, nz);
            return this;
        }

        @Override
        public void method_1344() {
            out.method_1344();
        }

        @Override
        public void method_23919(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                int overlay, int light, float normalX, float normalY, float normalZ) {
            // Float colours in 0..1.
            float[] t = HulkTint.map(variant, r, g, b);
            out.method_23919(x, y, z, t[0], t[1], t[2], a, u, v, overlay, light, normalX, normalY, normalZ);
        }

        @Override
        public void method_22901(int r, int g, int b, int a) {
            // Fixed 0..255 colour.
            float[] t = HulkTint.map(variant, r / 255F, g / 255F, b / 255F);
            out.method_22901(Math.round(t[0] * 255F), Math.round(t[1] * 255F), Math.round(t[2] * 255F), a);
        }

        @Override
        public void method_35666() {
            out.method_35666();
        }

    }
}
