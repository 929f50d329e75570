package com.talvevik.abom.client;

import com.talvevik.abom.Abom;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

/** Client check for the entity marked by the local player. */
public final class AbomMark {

    public static final int COLOR = 0xD0181E;

    /** True when this entity is the mark held by the local player in Abomination form. */
    public static boolean marked(class_1297 e) {
        class_746 p = class_310.method_1551().field_1724;
        // The local player is never its own mark, and null inputs give false.
        if (p == null || e == null || e == p) return false;
        AbomMovesClient.Vis v = AbomMovesClient.vis(p);
        // Requires bit 512, a matching entity id and Abomination form.
        return v != null && v.on(512) && v.mark == e.method_5628() && Abom.form(p);
    }

    private AbomMark() {}
}
