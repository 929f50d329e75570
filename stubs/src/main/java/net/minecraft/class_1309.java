// Stand-in for Minecraft 1.20.1's class_1309 (intermediary name; a living entity: health and max health through attributes and
// modifiers, status effects ticking down, armour, the damage path with invulnerability and death, hands and equipment, simple
// walking physics): only what the mod calls.
// The living tick, attack/hurt/damage/death/heal/fall/knockback events are posted on the forgeport bus where Forge posts them.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHealEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes = new HashMap<>();
    private final class_5132 defaults;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final EnumMap<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private float absorption;
    private class_1309 attacker;
    private int lastAttackedTime;
    private class_1309 attacking;
    private int lastAttackTime;
    private float lastDamageTaken;
    private boolean dead;
    private class_1268 activeHand = class_1268.field_5808;
    private class_1799 activeItem;
    private int itemUseTimeLeft;
    private boolean fallFlying;
    private class_1282 lastDamageSource;
    protected class_1657 field_6258;
    protected int field_6238;

    public int field_6213;
    public int field_6235;
    public int field_6254;
    public float field_6283, field_6220, field_6241, field_6259;
    public boolean field_6252;
    public int field_6279;
    public float field_6251, field_6229;
    public float field_6212, field_6227, field_6250;
    public final class_8080 field_42108 = new class_8080();
    protected boolean field_6282;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 registered = class_5132.forType(type);
        this.defaults = registered != null ? registered : method_26827().method_26866();
        this.health = method_6063();
        this.field_6283 = method_36454();
        this.field_6241 = method_36454();
    }

    /** The attributes every living entity has. */
    public static class_5132.class_5133 method_26827() {
        return class_5132.method_26861().method_26867(class_5134.field_23716).method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23719).method_26867(class_5134.field_23724).method_26867(class_5134.field_23725);
    }

    // --- attributes -----------------------------------------------------------------------------

    public class_1324 method_5996(class_1320 attribute) {
        // Any attribute gets an instance here; in Minecraft, an attribute the entity type lacks
        // gives a null instance, and reading its value throws.
        return attributes.computeIfAbsent(attribute, a -> {
            // As in 1.20.1, a lower max health does not cut the health by itself (only setting or healing clamps it): no change hook.
            class_1324 inst = new class_1324(a);
            if (defaults.method_27310(a)) inst.method_6192(defaults.method_26864(a));
            return inst;
        });
    }

    public double method_26825(class_1320 attribute) { return method_5996(attribute).method_6194(); }
    public double method_26826(class_1320 attribute) { return method_5996(attribute).method_6201(); }

    // --- health ---------------------------------------------------------------------------------

    public float method_6032() { return health; }
    public float method_6063() { return (float) method_26825(class_5134.field_23716); }

    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); }

    public void method_6025(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (health > 0.0F && amount > 0.0F) method_6033(health + amount);
    }

    public float method_6067() { return absorption; }
    public void method_6073(float amount) { this.absorption = Math.max(0.0F, amount); }
    public boolean method_29504() { return health <= 0.0F; }
    @Override public boolean method_5805() { return !method_31481() && health > 0.0F; }
    public boolean method_6109() { return false; }
    public class_1310 method_6046() { return class_1310.field_6290; }
    public class_5819 method_6051() { return field_5974; }
    public int method_6096() { return (int) Math.floor(method_26825(class_5134.field_23724)); }

    // --- status effects -------------------------------------------------------------------------

    public Collection<class_1293> method_6026() { return effects.values(); }
    public Map<class_1291, class_1293> method_6088() { return effects; }
    public boolean method_6059(class_1291 effect) { return effects.containsKey(effect); }
    public class_1293 method_6112(class_1291 effect) { return effects.get(effect); }

    public boolean method_6092(class_1293 effect) { return method_37222(effect, null); }

    public boolean method_37222(class_1293 effect, class_1297 source) {
        if (!method_6049(effect)) return false;
        class_1293 old = effects.get(effect.method_5579());
        // An instant effect is applied at once and never stored here, while Minecraft stores it
        // and applies it on the next tick; Forge's effect-added event is not posted.
        if (effect.method_5579().method_5561()) {
            effect.method_5579().method_5564(source, source, this, effect.method_5578(), 1.0);
            return true;
        }
        if (old == null) {
            effects.put(effect.method_5579(), new class_1293(effect));
            effect.method_5579().method_5555(this, effect.method_5578());
            if (effect.method_5579() == class_1294.field_5905) method_5648(true); // invisibility hides the entity
            return true;
        }
        if (old.method_5590(effect)) {
            old.method_5579().method_5562(this, old.method_5578());
            old.method_5579().method_5555(this, old.method_5578());
            return true;
        }
        return false;
    }

    /** Whether the effect may be applied: Forge asks first (DENY / ALLOW), then undead ignore regeneration and poison. */
    public boolean method_6049(class_1293 effect) {
        var asked = new com.zemobaki.forgeport.event.entity.living.MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(asked);
        if (asked.getResult() != com.zemobaki.forgeport.eventbus.api.Event.Result.DEFAULT)
            return asked.getResult() == com.zemobaki.forgeport.eventbus.api.Event.Result.ALLOW;
        return !(method_6046() == class_1310.field_6289 && (effect.method_5579() == class_1294.field_5924 || effect.method_5579() == class_1294.field_5899));
    }

    public boolean method_6016(class_1291 effect) {
        // Unlike Forge, no cancellable effect-remove event is posted here.
        class_1293 removed = effects.remove(effect);
        if (removed == null) return false;
        effect.method_5562(this, removed.method_5578());
        if (effect == class_1294.field_5905) method_5648(false);
        return true;
    }

    public boolean method_6012() {
        // Minecraft returns false on the client without removing anything; this stub clears
        // effects on either side.
        if (effects.isEmpty()) return false;
        for (class_1291 e : new ArrayList<>(effects.keySet())) method_6016(e);
        return true;
    }

    protected void method_6050() {
        for (class_1293 e : new ArrayList<>(effects.values())) {
            // The empty callback means an effect hidden under one that ran out is not re-applied,
            // which Minecraft does; Forge's expiry event is not posted either.
            if (!e.method_5585(this, () -> {})) method_6016(e.method_5579());
        }
    }

    /** The game's sprint speed modifier: +30% movement speed (multiplied in last) while sprinting. */
    private static final java.util.UUID SPRINT = java.util.UUID.fromString("662A6B8D-DA3E-4C1C-8813-96EA6097278D");

    @Override
    public void method_5728(boolean sprinting) {
        super.method_5728(sprinting);
        class_1324 speed = method_5996(class_5134.field_23719);
        speed.method_6200(SPRINT);
        if (sprinting) speed.method_26835(new class_1322(SPRINT, "Sprinting speed boost", 0.3, class_1322.class_1323.field_6331));
    }

    // --- equipment and hands --------------------------------------------------------------------

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack == null ? class_1799.field_8037 : stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6118(class_1304.field_6173) : method_6118(class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public Iterable<class_1799> method_5661() {
        return java.util.List.of(method_6118(class_1304.field_6166), method_6118(class_1304.field_6172),
                method_6118(class_1304.field_6174), method_6118(class_1304.field_6169));
    }

    public class_1306 method_6068() { return class_1306.field_6183; }
    public class_1268 method_6058() { return activeHand; }
    public boolean method_6115() { return activeItem != null && !activeItem.method_7960(); }
    public class_1799 method_6030() { return activeItem == null ? class_1799.field_8037 : activeItem; }
    public int method_6014() { return itemUseTimeLeft; }

    /** Ticks the current item has been in use. */
    public int method_6048() { return method_6115() ? (activeItem.method_7935() > 0 ? activeItem.method_7935() : 72000) - itemUseTimeLeft : 0; }

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        // Forge's use-start event, which can cancel the use or change its duration, is not posted
        // here.
        if (stack.method_7960() || method_6115()) return;
        activeItem = stack;
        activeHand = hand;
        itemUseTimeLeft = stack.method_7935() > 0 ? stack.method_7935() : 72000;
    }

    public void method_6021() {
        activeItem = null;
        itemUseTimeLeft = 0;
    }

    /**
     * Minecraft first calls the item's stop-using hook with the ticks left (a bow shoots from
     * there); this stub does not.
     */
    public void method_6075() { method_6021(); }

    /** Tells watchers that the item in the slot broke. */
    public void method_20235(class_1304 slot) { method_37908().method_8421(this, (byte) (47 + slot.ordinal())); }

    /** Tries to teleport to a standable spot at (x, ~y, z); goes back and returns false if none. */
    public boolean method_6082(double x, double y, double z, boolean particles) {
        // The particles flag is ignored; Minecraft also requires a solid block below and no fluid
        // in the box.
        double ox = method_23317(), oy = method_23318(), oz = method_23321();
        class_2338 p = class_2338.method_49637(x, y, z);
        class_1937 w = method_37908();
        while (p.method_10264() > w.method_31607() && w.method_8320(p.method_10074()).method_26215()) p = p.method_10074();
        method_20620(x, p.method_10264(), z);
        if (!w.method_18026(method_5829())) {
            method_20620(ox, oy, oz);
            return false;
        }
        return true;
    }
    /**
     * Always false, so shields never block here, unlike Minecraft.
     */
    public boolean method_6039() { return false; }
    /**
     * This field is never set, so the result is always false; Minecraft reads the elytra-gliding
     * flag.
     */
    public boolean method_6128() { return fallFlying; }

    public void method_6104(class_1268 hand) { method_23667(hand, false); }

    public void method_23667(class_1268 hand, boolean fromServer) {
        // Every call restarts the swing and sets the hand that method_6058 returns. Minecraft
        // keeps those two apart, restarts a swing only once it is past half its length, and sends
        // the swing to watchers.
        field_6279 = 0;
        field_6252 = true;
        activeHand = hand;
    }

    public float method_6055(float tickDelta) { return 0.0F; }

    public float method_6024(float tickDelta) {
        float d = field_6251 - field_6229;
        if (d < 0.0F) d += 1.0F;
        return field_6229 + d * tickDelta;
    }

    // --- combat memory --------------------------------------------------------------------------

    public class_1309 method_6065() { return attacker; }
    public int method_6117() { return lastAttackedTime; }

    public void method_6015(class_1309 attacker) {
        this.attacker = attacker;
        this.lastAttackedTime = field_6012;
    }

    public class_1309 method_6052() { return attacking; }
    public int method_6083() { return lastAttackTime; }

    public void method_6114(class_1297 target) {
        attacking = target instanceof class_1309 l ? l : null;
        lastAttackTime = field_6012;
    }

    public class_1282 method_6081() { return lastDamageSource; }

    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != method_37908()) return false;
        class_243 from = method_33571(), to = other.method_33571();
        if (from.method_1025(to) > 128.0 * 128.0) return false;
        class_239 hit = method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    public boolean method_18395(class_1309 target) { return method_18391(target); }
    public boolean method_18391(class_1309 target) { return target != null && target.method_5805() && !target.method_7325(); }

    // --- damage ---------------------------------------------------------------------------------

    @Override public boolean method_5863() { return !method_31481(); }
    @Override public boolean method_5810() { return method_5805() && !method_7325(); }

    /**
     * Hurts the entity: refused when invulnerable, dead, or still in the invulnerability window for a hit no stronger than the
     * last. Armour, resistance and absorption reduce it; at zero health the entity dies.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source) || method_37908() == null || method_37908().field_9236) return false;
        if (method_29504()) return false;
        if (source.method_48789(class_8103.field_42246) && method_6059(class_1294.field_5918)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        boolean full = true;
        // Minecraft lets sources tagged to bypass the cooldown skip this check; here every source
        // is held to it.
        if (field_6008 > 10.0F) {
            if (amount <= lastDamageTaken) return false;
            method_6074(source, amount - lastDamageTaken);
            lastDamageTaken = amount;
            full = false;
        } else {
            lastDamageTaken = amount;
            field_6008 = 20;
            method_6074(source, amount);
            field_6254 = 10;
            field_6235 = field_6254;
        }
        lastDamageSource = source;
        class_1297 by = source.method_5529();
        if (by instanceof class_1309 l) method_6015(l);
        if (by instanceof class_1657 p) {
            field_6258 = p;
            field_6238 = 100;
        }
        if (full) {
            method_37908().method_8421(this, (byte) 2);
            class_1297 direct = source.method_5526();
            if (direct != null && !source.method_48789(class_8103.field_42248)) {
                double dx = direct.method_23317() - method_23317(), dz = direct.method_23321() - method_23321();
                method_6005(0.4, dx, dz);
            }
        }
        // Unlike Minecraft, no totem of undying is tried before death.
        if (method_29504()) {
            method_6078(source);
        } else if (full) {
            class_3414 hurt = method_6011(source);
            if (hurt != null) method_5783(hurt, method_6107(), method_6017());
        }
        return true;
    }

    /** Applies damage after armour, resistance and absorption. */
    protected void method_6074(class_1282 source, float amount) {
        if (method_5679(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        // Armour loses no durability and Protection enchantments reduce nothing here; Minecraft
        // applies both in these steps.
        amount = method_6132(source, amount);
        amount = method_6036(source, amount);
        float afterAbsorb = Math.max(amount - absorption, 0.0F);
        method_6073(absorption - (amount - afterAbsorb));
        if (afterAbsorb == 0.0F) return;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        afterAbsorb = damage.getAmount();
        if (afterAbsorb <= 0.0F) return;
        method_6033(health - afterAbsorb);
    }

    /** Armour reduction. */
    protected float method_6132(class_1282 source, float amount) {
        if (source.method_48789(class_8103.field_42241)) return amount;
        return class_1280.method_5496(amount, method_6096(), (float) method_26825(class_5134.field_23725));
    }

    /** Resistance-effect reduction. */
    protected float method_6036(class_1282 source, float amount) {
        class_1293 res = method_6112(class_1294.field_5907);
        if (res != null && !source.method_48789(class_8103.field_42242)) {
            amount = amount * Math.max(0, 25 - (res.method_5578() + 1) * 5) / 25.0F;
        }
        return Math.max(amount, 0.0F);
    }

    /** Death: marks the entity dead and drops the hook for loot. */
    public void method_6078(class_1282 source) {
        if (method_31481() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        class_3414 death = method_6002();
        if (death != null) method_5783(death, method_6107(), method_6017());
        if (source.method_5529() instanceof class_1309 killer) killer.method_5874(this);
        method_16080(source);
        method_37908().method_8421(this, (byte) 3);
        method_18380(class_4050.field_18081);
    }

    /** Called on the killer. */
    public void method_5874(class_1309 killed) {}

    protected void method_16080(class_1282 source) {
        // Looting is always 0, and method_6099 is empty here; Minecraft also drops loot-table
        // items, the inventory and experience.
        method_6099(source, 0, field_6238 > 0);
    }

    /** Drops loot on death. */
    protected void method_6099(class_1282 source, int looting, boolean recentlyHit) {}

    /** Ticks after death: removed after 20. */
    protected void method_6108() {
        ++field_6213;
        if (field_6213 >= 20 && !method_37908().field_9236 && !method_31481()) method_5650(class_1297.class_5529.field_26998);
    }

    /** Pushed away from (x, z) with the strength, less knockback resistance. */
    public void method_6005(double strength, double x, double z) {
        LivingKnockBackEvent knock = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(knock)) return;
        strength = knock.getStrength();
        x = knock.getRatioX();
        z = knock.getRatioZ();
        strength *= 1.0 - method_26825(class_5134.field_23718);
        if (strength <= 0.0) return;
        field_6007 = true;
        double len = Math.sqrt(x * x + z * z);
        // Here a near-zero direction leaves the velocity alone; Minecraft still halves the
        // horizontal velocity and, on the ground, adds the upward push.
        if (len < 1.0E-4) return;
        class_243 v = method_18798();
        double nx = x / len * strength, nz = z / len * strength;
        method_18800(v.field_1352 / 2.0 - nx, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351, v.field_1350 / 2.0 - nz);
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        LivingFallEvent fall = new LivingFallEvent(this, fallDistance, damageMultiplier);
        if (MinecraftForge.EVENT_BUS.post(fall)) return false;
        fallDistance = fall.getDistance();
        damageMultiplier = fall.getDamageMultiplier();
        int damage = method_23329(fallDistance, damageMultiplier);
        if (damage > 0) {
            method_5643(source, damage);
            return true;
        }
        return false;
    }

    protected int method_23329(float fallDistance, float damageMultiplier) {
        class_1293 jump = method_6112(class_1294.field_5913);
        float reduce = jump == null ? 0.0F : jump.method_5578() + 1;
        return (int) Math.ceil((fallDistance - 3.0F - reduce) * damageMultiplier);
    }

    protected class_3414 method_6011(class_1282 source) { return null; }
    protected class_3414 method_6002() { return null; }
    protected float method_6107() { return 1.0F; }
    public float method_6017() { return (field_5974.method_43057() - field_5974.method_43057()) * 0.2F + 1.0F; }
    public int method_5970() { return 80; }

    public boolean method_6121(class_1297 target) {
        method_6114(target);
        return false;
    }

    /** Pushes an overlapping entity away. */
    protected void method_6087(class_1297 entity) { entity.method_5697(this); }

    /** Pushes away every pushable entity the box overlaps. */
    protected void method_6070() {
        if (method_37908() == null) return;
        for (class_1297 e : method_37908().method_8333(this, method_5829(), x -> x.method_5810())) method_6087(e);
    }

    // --- rotation -------------------------------------------------------------------------------

    @Override public float method_5791() { return field_6241; }
    @Override public void method_5847(float headYaw) { field_6241 = headYaw; }
    @Override public float method_43078() { return field_6283; }
    @Override public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }

    // --- ticking --------------------------------------------------------------------------------

    @Override
    public void method_5773() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.method_5773();
        field_6220 = field_6283;
        field_6259 = field_6241;
        field_6229 = field_6251;
        if (field_6252) {
            // A swing always lasts 6 ticks here; Minecraft lengthens it under mining fatigue and
            // shortens it under haste.
            if (++field_6279 >= 6) {
                field_6279 = 0;
                field_6252 = false;
            }
        } else field_6279 = 0;
        field_6251 = field_6279 / 6.0F;
        if (!method_37908().field_9236) method_6050();
        if (field_6235 > 0) field_6235--;
        if (field_6008 > 0) field_6008--;
        if (field_6238 > 0) field_6238--;
        else field_6258 = null;
        // Unlike Minecraft, the hand is not re-checked for the item, and finishing also runs on
        // the client and for items used on release. Forge's use-tick and finish events are not
        // posted.
        if (method_6115()) {
            class_1799 using = activeItem;
            using.method_7909().method_7852(method_37908(), this, using, itemUseTimeLeft);
            if (--itemUseTimeLeft <= 0 && activeItem == using) {
                class_1799 result = using.method_7909().method_7861(using, method_37908(), this);
                method_6021();
                if (result != using) method_6122(activeHand, result);
            }
        }
        if (method_29504()) method_6108();
        else method_6007();
        if (!method_29504() && !method_37908().field_9236) method_6070();
        float moved = (float) Math.sqrt(Math.pow(method_23317() - field_6014, 2) + Math.pow(method_23321() - field_5969, 2));
        field_42108.method_48568(Math.min(moved * 4.0F, 1.0F), 0.4F);
    }

    /** Movement for one tick: AI input, gravity, drag and collisions. */
    public void method_6007() {
        class_243 v = method_18798();
        if (Math.abs(v.field_1352) < 0.003) v = new class_243(0, v.field_1351, v.field_1350);
        if (Math.abs(v.field_1351) < 0.003) v = new class_243(v.field_1352, 0, v.field_1350);
        if (Math.abs(v.field_1350) < 0.003) v = new class_243(v.field_1352, v.field_1351, 0);
        method_18799(v);
        if (!method_37908().field_9236) method_6023();
        // Holding jump jumps off the ground, then waits 10 ticks before the next jump.
        if (jumpDelay > 0) jumpDelay--;
        if (!field_6282) jumpDelay = 0;
        else if (method_24828() && jumpDelay == 0) {
            method_6043();
            jumpDelay = 10;
        }
        // Minecraft also scales the movement input by 0.98 each tick and swims up through fluids
        // while jumping; neither happens here.
        method_6091(new class_243(field_6212, field_6227, field_6250));
    }

    private int jumpDelay;

    /** Whether the entity tries to jump (a player: the jump input). */
    public void method_6100(boolean jumping) { field_6282 = jumping; }

    /** Server-side decision making; mobs run their goals here. */
    protected void method_6023() {}

    /** Eats the food: its effects are given by their chances (on the server), one of the stack is used up (not by a creative player). */
    public class_1799 method_18866(class_1937 level, class_1799 stack) {
        class_4174 food = stack.method_7909().method_19264();
        if (food != null && !level.field_9236)
            for (var e : food.method_19235()) if (level.field_9229.method_43057() < e.getValue()) method_6092(new class_1293(e.getKey()));
        if (stack.method_19267() && !(this instanceof class_1657 p && p.method_31549().field_7477)) stack.method_7934(1);
        return stack;
    }

    /** Whether the entity is on a ladder or vine. */
    public boolean method_6101() {
        if (method_7325() || method_37908() == null) return false;
        class_2248 block = method_37908().method_8320(method_24515()).method_26204();
        // Minecraft uses the climbable block tag, which covers scaffolding, weeping vines and
        // more, and also counts an open trapdoor over a ladder.
        return block == class_2246.field_9983 || block == class_2246.field_10597;
    }

    /** Applies the movement input, gravity and drag, and moves. */
    public void method_6091(class_243 input) {
        double gravity = method_5740() ? 0.0 : (method_6059(class_1294.field_5906) && method_18798().field_1351 <= 0 ? 0.01 : 0.08);
        // On the ground, 0.216 over 0.546 cubed gives a factor of about 1.33. Minecraft cubes the
        // slipperiness of the block below, so a 0.6 block gives 1.0; this stub never reads the
        // block, so ice acts like any other block.
        float slip = method_24828() ? 0.6F * 0.91F : 0.91F;
        float speed = method_24828() ? method_6029() * (0.21600002F / (slip * slip * slip)) : offGroundSpeed();
        method_5724(speed, input);
        // Fluid and elytra movement are not handled here, and Minecraft also clamps horizontal
        // climbing speed to 0.15.
        if (method_6101()) { // climbing: slow falling, and up a wall walked into
            class_243 c = method_18798();
            method_18800(c.field_1352, Math.max(c.field_1351, method_5715() ? 0.0 : -0.15), c.field_1350);
        }
        method_5784(class_1313.field_6308, method_18798());
        if (field_5976 && method_6101()) method_18800(method_18798().field_1352, 0.2, method_18798().field_1350);
        class_243 v = method_18798();
        double vy = v.field_1351;
        class_1293 lev = method_6112(class_1294.field_5902);
        if (lev != null) vy += (0.05 * (lev.method_5578() + 1) - vy) * 0.2;
        else vy -= gravity;
        method_18800(v.field_1352 * slip, vy * 0.98, v.field_1350 * slip);
    }

    /** How much the movement input moves the entity off the ground (a flying player: its flying speed). */
    protected float offGroundSpeed() { return 0.02F; }

    /** Adds the movement input, turned by the yaw, to the velocity. */
    public void method_5724(float speed, class_243 input) {
        double len2 = input.method_1027();
        if (len2 < 1.0E-7) return;
        class_243 in = (len2 > 1.0 ? input.method_1029() : input).method_1021(speed);
        double s = Math.sin(method_36454() * Math.PI / 180.0), c = Math.cos(method_36454() * Math.PI / 180.0);
        method_18799(method_18798().method_1031(in.field_1352 * c - in.field_1350 * s, in.field_1351, in.field_1350 * c + in.field_1352 * s));
    }

    /**
     * Minecraft's method_6029 returns this field alone, which is 0 until set; the attribute
     * fallback exists only in this stub.
     */
    private float movementSpeed;

    /** The walking speed: what the AI last set, else the movement-speed attribute (with the sprint modifier of method_5728). */
    public float method_6029() { return movementSpeed > 0.0F ? movementSpeed : (float) method_26825(class_5134.field_23719); }

    public void method_6125(float speed) { this.movementSpeed = speed; }

    /** Jumps off the ground. */
    public void method_6043() {
        class_1293 jump = method_6112(class_1294.field_5913);
        double boost = jump == null ? 0.0 : 0.1 * (jump.method_5578() + 1);
        class_243 v = method_18798();
        method_18800(v.field_1352, 0.42 + boost, v.field_1350);
        if (method_5624()) {
            double r = method_36454() * Math.PI / 180.0;
            method_18799(method_18798().method_1031(-Math.sin(r) * 0.2, 0, Math.cos(r) * 0.2));
        }
        field_6007 = true;
        com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(new com.zemobaki.forgeport.event.entity.living.LivingEvent.LivingJumpEvent(this));
    }

    // --- saving ---------------------------------------------------------------------------------

    @Override
    protected void method_5652(class_2487 nbt) {
        // Unlike Minecraft, effects and attributes are neither saved nor loaded here.
        nbt.method_10548("Health", health);
        nbt.method_10548("AbsorptionAmount", absorption);
        nbt.method_10569("HurtTime", field_6235);
        nbt.method_10569("DeathTime", field_6213);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) method_6033(nbt.method_10583("Health"));
        method_6073(nbt.method_10583("AbsorptionAmount"));
        field_6235 = nbt.method_10550("HurtTime");
        field_6213 = nbt.method_10550("DeathTime");
    }
}
