// Stand-in for Minecraft 1.20.1's class_1927 (intermediary name; an explosion: where, how strong, who caused it, what it
// hurts and breaks): only what the mod and the level's explode (class_1937.method_8437) call.
package net.minecraft;

import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.level.ExplosionEvent;

import java.util.ArrayList;
import java.util.List;

public class class_1927 {
    private final class_1937 world;
    private final class_1297 entity;
    private final double x, y, z;
    private final float power;
    private final boolean breaksBlocks;
    private final List<class_2338> toBlow = new ArrayList<>();

    /** An explosion that breaks the blocks it reaches when breaksBlocks is true. */
    public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power, boolean breaksBlocks) {
        this.world = world;
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        this.breaksBlocks = breaksBlocks;
    }

    public class_1297 entity() { return entity; }

    /** Forge extension: the centre of the blast. */
    public class_243 getPosition() { return new class_243(x, y, z); }

    /** The living entity to blame: the exploding entity itself, or the owner of a projectile or primed TNT. */
    public class_1309 method_8347() {
        if (entity instanceof class_1309 living) return living;
        if (entity instanceof class_1541 tnt) return tnt.method_6970();
        if (entity instanceof class_1676 projectile && projectile.method_24921() instanceof class_1309 owner) return owner;
        return null;
    }

    /**
     * The blast: gathers the blocks it reaches (when it breaks blocks) and the entities within twice its power,
     * posts Forge's Detonate event with both lists, then hurts and pushes each entity left in the list. The
     * damage is the game's: with impact = (1 - distance / (2 power)) times the share of the entity's box in
     * sight of the centre, (impact² + impact) / 2 · 7 · 2 power + 1, whole points.
     */
    public void method_8348() {
        class_243 centre = getPosition();
        if (breaksBlocks) gatherBlocks();
        double reach = power * 2.0;
        List<class_1297> hit = world.method_8335(entity, new class_238(x - reach - 1, y - reach - 1, z - reach - 1,
                x + reach + 1, y + reach + 1, z + reach + 1));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(world, this, hit, toBlow));
        for (class_1297 e : hit) {
            double w = Math.sqrt(e.method_5707(centre)) / reach;
            if (w > 1.0) continue;
            double dx = e.method_23317() - x, dy = (e instanceof class_1541 ? e.method_23318() : e.method_23320()) - y,
                    dz = e.method_23321() - z;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len == 0.0) continue;
            double impact = (1.0 - w) * seen(centre, e);
            e.method_5643(world.method_48963().method_48807(this), (int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            // Knockback is the raw impact for every entity; the game first lowers it for living
            // entities by their blast protection.
            e.method_18799(e.method_18798().method_1031(dx / len * impact, dy / len * impact, dz / len * impact));
            e.field_6037 = true;
        }
    }

    /** Breaks the gathered blocks (dropping them) and logs the blast's sound. */
    public void method_8350(boolean particles) {
        world.log("sound", "entity.generic.explode", x, y, z);
        if (particles) world.log("particle", "explosion", x, y, z);
        for (class_2338 pos : toBlow) {
            if (!world.method_8320(pos).method_26215()) world.method_8651(pos, true, entity);
        }
    }

    /**
     * A block breaks when the blast still has strength at it: from the power at the centre, each 0.3 step
     * toward the block's centre costs 0.225, and each step inside a block (the target's own included) also
     * costs (its blast resistance + 0.3) · 0.3.
     */
    private void gatherBlocks() {
        // One straight line is walked to each block centre in a cube, with no randomness; the game
        // casts rays from the edge of a 16 by 16 by 16 grid, each starting at power times a random
        // 0.7 to 1.3, so the broken blocks differ.
        int r = (int) Math.ceil(power);
        class_2338 c = class_2338.method_49638(getPosition());
        for (int bx = -r; bx <= r; bx++)
            for (int by = -r; by <= r; by++)
                for (int bz = -r; bz <= r; bz++) {
                    class_2338 pos = c.method_10069(bx, by, bz);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_26215() || !state.method_26227().method_15769()) continue;
                    if (strengthAt(pos) > 0.0F) toBlow.add(pos);
                }
    }

    private float strengthAt(class_2338 target) {
        class_243 to = class_243.method_24953(target);
        class_243 d = to.method_1020(getPosition());
        double len = d.method_1033();
        int steps = Math.max(1, (int) Math.ceil(len / 0.3));
        float left = power;
        for (int i = 1; i <= steps; i++) {
            class_243 at = getPosition().method_1019(d.method_1021((double) i / steps));
            class_2338 cell = class_2338.method_49638(at);
            class_2680 s = world.method_8320(cell);
            // Only the block's resistance counts; the game takes the larger of the block's and its
            // fluid's resistance.
            if (!s.method_26215()) left -= (s.method_26204().method_9520() + 0.3F) * 0.3F;
            left -= 0.225F;
            if (left <= 0.0F) return left;
        }
        return left;
    }

    /** The share of 27 points spread over the entity's box whose line to the centre no block stops. */
    private float seen(class_243 centre, class_1297 e) {
        // Always 27 sample points; the game spaces its samples by the box's size, so other boxes
        // get other counts.
        class_238 b = e.method_5829();
        int clear = 0;
        for (int i = 0; i <= 2; i++)
            for (int j = 0; j <= 2; j++)
                for (int k = 0; k <= 2; k++) {
                    class_243 p = new class_243(b.field_1323 + (b.field_1320 - b.field_1323) * i / 2.0,
                            b.field_1322 + (b.field_1325 - b.field_1322) * j / 2.0, b.field_1321 + (b.field_1324 - b.field_1321) * k / 2.0);
                    class_3965 ray = world.method_17742(new class_3959(p, centre, class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348, e));
                    // A ray that only touches a block's face at the centre itself (a blast on the floor) is clear.
                    if (ray.method_17783() == class_239.class_240.field_1333 || ray.method_17784().method_1025(centre) < 1.0E-6) clear++;
                }
        return clear / 27.0F;
    }
}
