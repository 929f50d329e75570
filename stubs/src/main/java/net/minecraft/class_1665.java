// Stand-in for Minecraft 1.20.1's class_1665 (intermediary name; an arrow-like projectile: damage, stuck in the ground, pickup): only what the mod calls.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    private double damage = 2.0;
    protected boolean field_7588;
    public class_1666 field_7572 = class_1666.field_7593;
    private boolean critical;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    public double method_7448() { return damage; }
    public void method_7438(double damage) { this.damage = damage; }
    public boolean method_7443() { return critical; }
    public void method_7439(boolean critical) { this.critical = critical; }
    public boolean method_7441() { return field_5960; } // no clip: passes through blocks
    public void method_7433(boolean noClip) { this.field_5960 = noClip; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_7588) return;
        class_243 v = method_18798();
        method_5784(class_1313.field_6308, v);
        if (method_24828() || field_5976) {
            field_7588 = true;
            method_18799(class_243.field_1353);
            return;
        }
        class_1297 owner = method_24921();
        for (class_1297 e : method_37908().method_8333(this, method_5829().method_1012(v.field_1352, v.field_1351, v.field_1350).method_1014(0.3),
                x -> x != owner && x.method_5863())) {
            // Forge asks before the hit; a cancelled impact lets the arrow pass this entity.
            boolean skip = com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(
                    new com.zemobaki.forgeport.event.entity.ProjectileImpactEvent(this, new class_3966(e)));
            if (method_31481() || !method_18798().equals(v)) return; // a listener took or turned the arrow
            if (skip) continue;
            // Critical is never read in this stub; the game adds a random bonus to a critical
            // arrow's damage.
            float dmg = (float) Math.ceil(Math.max(v.method_1033() * damage, 0.0));
            if (e.method_5643(method_48923().method_48811(this, owner == null ? this : owner), dmg)) method_31472();
            return;
        }
        // With no gravity this stub keeps the velocity unchanged, drag included; the game still
        // applies drag and skips only the 0.05 fall.
        if (!method_5740()) method_18800(v.field_1352 * 0.99, v.field_1351 * 0.99 - 0.05, v.field_1350 * 0.99);
    }

    public enum class_1666 {
        field_7593, field_7592, field_7591
    }
}
