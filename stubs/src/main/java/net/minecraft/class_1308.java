// Stand-in for Minecraft 1.20.1's class_1308 (intermediary name; a mob: goals and target selection, navigation, move and look
// controls, a target, persistence, AI on/off): only what the mod calls.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    public final class_1355 field_6201 = new class_1355();
    public final class_1355 field_6185 = new class_1355();
    protected class_1335 field_6207;
    protected class_1333 field_6206;
    protected class_1408 field_6189;
    protected int field_6194;
    private class_1309 target;
    private boolean persistent, aiDisabled, attacking;
    private final class_5819 mobRandom = field_5974;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6207 = new class_1335(this);
        this.field_6206 = new class_1333(this);
        this.field_6189 = method_5965(world);
        if (world != null && !world.field_9236) method_5959();
    }

    /** The attributes every mob has. */
    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827().method_26868(class_5134.field_23717, 16.0).method_26867(class_5134.field_23722);
    }

    protected class_1408 method_5965(class_1937 world) { return new class_1408(this, world); }

    /** Adds the goals (subclasses add theirs). */
    protected void method_5959() {}

    public class_1408 method_5942() { return field_6189; }
    public class_1335 method_5962() { return field_6207; }
    public class_1333 method_5988() { return field_6206; }

    public class_1309 method_5968() { return target; }

    /**
     * The game's mob just stores the new target, but here a change first posts
     * LivingChangeTargetEvent. A cancelled event keeps the old target, and a listener may
     * substitute another one. Setting the same target again posts nothing.
     */
    public void method_5980(class_1309 target) {
        if (target != this.target) {
            var event = new com.zemobaki.forgeport.event.entity.living.LivingChangeTargetEvent(this, target,
                    com.zemobaki.forgeport.event.entity.living.LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
            if (com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(event)) return;
            target = event.getNewTarget();
        }
        this.target = target;
    }

    public boolean method_6510() { return attacking; }
    public void method_19540(boolean attacking) { this.attacking = attacking; }

    public void method_5971() { persistent = true; }
    public boolean method_5947() { return persistent; }
    public boolean method_5974(double distanceSquared) { return true; }

    public void method_5977(boolean disabled) { aiDisabled = disabled; }
    public boolean method_5987() { return aiDisabled; }

    public int method_5945() { return 4; }
    /** Plays the ambient sound, if the mob has one. */
    public void method_5966() {
        class_3414 s = method_5994();
        if (s != null) method_5783(s, method_6107(), method_6017());
    }

    public int method_5970() { return 80; }
    protected class_3414 method_5994() { return null; }
    protected void method_5712(class_2338 pos, class_2680 state) {}
    protected boolean method_27071() { return false; }
    public boolean method_6094() { return false; }

    /** Finishes setting up a freshly spawned mob. */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data, class_2487 nbt) {
        return data;
    }

    public class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (!method_5805()) return class_1269.field_5811;
        return method_5992(player, hand);
    }

    /** Hits the target with the attack-damage attribute. */
    @Override
    public boolean method_6121(class_1297 target) {
        // Only the attribute values count here, while the game's mob also adds enchantment damage
        // and knockback, sets fire from fire aspect and slows itself after knocking back.
        float damage = (float) method_26825(class_5134.field_23721);
        float knock = (float) method_26825(class_5134.field_23722);
        boolean hit = target.method_5643(method_48923().method_48812(this), damage);
        if (hit) {
            if (knock > 0.0F && target instanceof class_1309 l) {
                double r = method_36454() * Math.PI / 180.0;
                l.method_6005(knock * 0.5F, Math.sin(r), -Math.cos(r));
            }
            method_6114(target);
        }
        return hit;
    }

    /** Server AI for one tick: sensing, goals, navigation, controls. */
    @Override
    protected void method_6023() {
        if (aiDisabled) {
            field_6250 = 0.0F;
            field_6212 = 0.0F;
            return;
        }
        if (target != null && !target.method_5805()) target = null;
        field_6185.method_6275();
        field_6201.method_6275();
        field_6189.method_6360();
        method_5958();
        field_6207.method_6240();
        field_6206.method_6231();
    }

    /** Converts this mob into one of another type, keeping position, rotation and name; this one is removed. */
    public <T extends class_1308> T method_29243(class_1299<T> type, boolean keepEquipment) {
        if (method_31481()) return null;
        T made = type.method_5883(method_37908());
        if (made == null) return null;
        // The game's conversion also carries over baby state, disabled AI, silence and
        // invulnerability, which are not copied here.
        made.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        made.method_5665(method_5797());
        if (persistent) made.method_5971();
        if (keepEquipment) for (class_1304 slot : class_1304.values()) made.method_5673(slot, method_6118(slot));
        method_37908().method_8649(made);
        method_31472();
        return made;
    }

    /** Mob-specific server tick. */
    protected void method_5958() {}

    @Override
    public void method_5773() {
        super.method_5773();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
        if (aiDisabled) nbt.method_10556("NoAI", true);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
        aiDisabled = nbt.method_10577("NoAI");
    }
}
