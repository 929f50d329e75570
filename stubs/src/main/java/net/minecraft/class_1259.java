// Stand-in for Minecraft 1.20.1's class_1259 (intermediary name; a boss bar: name, colour, style, fill): only what the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_1259 {
    private final UUID uuid;
    protected class_2561 field_5777;
    protected float field_5774 = 1.0F;
    protected class_1260 field_5778;
    protected class_1261 field_5779;
    protected boolean field_5776, field_5775, field_5772;

    public class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.uuid = uuid;
        this.field_5777 = name;
        this.field_5778 = color;
        this.field_5779 = style;
    }

    public UUID method_5407() { return uuid; }
    public class_2561 method_5414() { return field_5777; }
    public void method_5413(class_2561 name) { this.field_5777 = name; }
    public float method_5412() { return field_5774; }
    /**
     * Clamps the fill to 0..1, so 1.5 is stored as 1 and -0.2 as 0. Minecraft's boss bar stores
     * the value as given.
     */
    public void method_5408(float percent) { this.field_5774 = Math.max(0.0F, Math.min(1.0F, percent)); }
    public class_1260 method_5420() { return field_5778; }
    public void method_5416(class_1260 color) { this.field_5778 = color; }
    public class_1261 method_5415() { return field_5779; }
    public void method_5409(class_1261 style) { this.field_5779 = style; }
    public boolean method_5417() { return field_5776; }
    public class_1259 method_5406(boolean darken) { this.field_5776 = darken; return this; }

    public enum class_1260 {
        field_5788, field_5785, field_5784, field_5780, field_5782, field_5783, field_5786
    }

    public enum class_1261 {
        field_5795, field_5796, field_5793, field_5790, field_5791
    }
}
