/*
 * Keeps one in-memory Body per absorbing player in a map keyed by player id, loading it lazily
 * from the entity's persistent data and writing it back through save, while sync sends a Form
 * snapshot of it to clients over the NET channel. Server-side mutators such as become, setSlot,
 * clearSlot, setGiant and resize change the Body, then save, sync and play sounds. Clearing
 * body.applied makes the next applyStats rebuild every attribute modifier from a weighted blend of
 * the matters worn on each body region. Read queries (matter, scale, form, energy) branch on the
 * entity world's field_9236 flag: one side reads injected client functions or the power's flag,
 * the other the stored Body or persistent data.
 */
package com.talvevik.absorb;

import com.talvevik.BlockBreaks;
import com.talvevik.MoveClock;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4048;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

/**
 * The absorbing power: body state, persistence, networking and the stats derived from the
 * matter the body is made of.
 */
public final class Absorb {

    /** The power id granted to absorbing players. */
    public static final class_2960 POWER = new class_2960("talvevik", "absorbing_man");
    public static final String ENERGY = "absorbed_energy";

    /**
     * All three checks must pass for the player at pos: the level's method_8505 test is true, the
     * server's method_3785 test is false, and BlockBreaks.check, given the value read from
     * field_13974, does not return -1.
     */
    static boolean permitted(class_3222 player, class_2338 pos) {
        class_3218 level = level(player);
        return level.method_8505(player, pos) && !player.field_13995.method_3785(level, pos, player)
                && BlockBreaks.check(level, player.field_13974.method_14257(), player, pos) != -1;
    }

    /**
     * Never instantiated; every member is static.
     */
    private Absorb() {}

    /** in-memory bodies, keyed by player id */
    static final Map<UUID, Body> BODIES = new HashMap<>();

    /** resolves an entity's body, loading it from the persistent data on first use */
    static Body body(class_1657 entity) {
        // computeIfAbsent calls load only the first time an id is seen, so later calls share the
        // same Body and edits live in memory until save writes them out.
        Body body = BODIES.computeIfAbsent(entity.method_5667(), uuid -> load(entity));
        // Runs on every lookup, not only after a load, so each caller gets a body whose loadout
        // ready and since values have been passed through MoveClock.settle.
        MoveClock.settle(entity, body.loadout.ready, body.loadout.since);
        return body;
    }

    /** an entity's body, or null – a peek that does NOT create one */
    static Body peek(class_1657 entity) {
        // Unlike body, this never calls load, so a player whose body has not been resolved yet
        // reads as null; matter, scale and form turn that into flesh, 1.0 and FORM_NONE.
        return BODIES.get(entity.method_5667());
    }

    /** true for players holding the absorbing power */
    public static boolean has(class_1309 entity) {
        // The pattern match makes any non-player entity false before the power lookup.
        return entity instanceof class_1657 player && ZemoBakiAPI.has(player, POWER);
    }

    /**
     * On the field_9236 side the injected clientMatter answers; otherwise a missing body reports
     * FLESH without loading one.
     */
    public static Matter matter(class_1657 entity) {
        if (entity.method_37908().field_9236) return clientMatter.apply(entity);
        Body body = peek(entity);
        return body == null ? Matter.FLESH : body.matter;
    }

    /** scale for the player's current bulk (1 normal, 2.5 Giant, 4 Titan) */
    public static float scale(class_1657 entity) {
        // Mirrors matter: the field_9236 side asks clientScale, the other side evaluates the
        // stored tween.
        if (entity.method_37908().field_9236) return (float) clientScale.applyAsDouble(entity);
        Body body = peek(entity);
        if (body == null) return 1.0F;
        // Partial is 0 because the stored tween is read at whole ticks of the world's method_8510
        // time.
        return size(body.sizeFrom, body.sizeTo, body.sizeSince, body.sizeTime, entity.method_37908().method_8510(), 0.0F);
    }

    /** where the bulk scale sits at a given moment of a grow/shrink – pure, so the client uses the
     *  same curve the server does */
    public static float size(float from, float to, long since, int time, long now, float partial) {
        // t is elapsed ticks over the duration, and Math.max keeps a zero or negative time from
        // dividing by zero. Example: since 100, time 40, now 120 gives t 0.5, ease 0.5, so a 1.0
        // to 2.5 slide sits at 1.75.
        float t = (now - since + partial) / Math.max(1, time);
        return from + (to - from) * ease(t);
    }

    /** true while a grow/shrink is still in flight */
    public static boolean resizing(long since, int time, long now) {
        // Inclusive and one tick past the end, so with since 100 and time 40 this stays true up to
        // now 141.
        return now - since <= time + 1;
    }

    /** the curve a resize slides on – smoothstep, so it eases in and out instead of linear ramping */
    public static float ease(float t) {
        // Clamping makes any moment before the start return from, and any moment after the end
        // (such as the -1000 default since) return to.
        float x = Math.max(0.0F, Math.min(1.0F, t));
        // Smoothstep 3x² − 2x³; for x 0.25 this gives 0.0625 × 2.5 = 0.15625, slower than linear
        // at the ends.
        return x * x * (3.0F - 2.0F * x);
    }

    /** shape-shift form presented to clients; see the FORM_ constants */
    public static int form(class_1657 entity) {
        // A server-side player without a resolved body reports 0, which is FORM_NONE.
        if (entity.method_37908().field_9236) return clientForm.applyAsInt(entity);
        Body body = peek(entity);
        return body == null ? 0 : body.form;
    }

    /** rebuilds the hitbox for the player's current form and bulk */
    public static class_4048 shape(class_1657 entity, class_4048 standing) {
        int form = form(entity);
        // Puddle and gas use fixed boxes checked before scale, so bulk never enlarges them.
        if (form == FORM_PUDDLE) return class_4048.method_18384(0.9F, 0.38F);
        if (form == FORM_GAS) return class_4048.method_18384(0.72F, 0.72F);
        float scale = scale(entity);
        // At scale exactly 1.0 the given standing object is returned as is; any other scale goes
        // through method_18383.
        return scale == 1.0F ? standing : standing.method_18383(scale);
    }

    /** rebuilds eye height for the player's current form and bulk */
    public static float eyes(class_1657 entity, float standing, class_4048 dims) {
        int form = form(entity);
        // Fixed eye heights for the two fixed-box forms, each below its box's second dimension
        // above (0.38 and 0.72).
        if (form == FORM_PUDDLE) return 0.24F;
        if (form == FORM_GAS) return 0.44F;
        // Example: standing 1.62 at scale 2.5 gives 4.05, used only when it is under
        // dims.field_18068 minus 0.1.
        float scale = scale(entity);
        // eyes stay below the top of the scaled hitbox
        return scale == 1.0F ? standing : Math.min(dims.field_18068 - 0.1F, standing * scale);
    }

    /**
     * Returns true only when this call reverted a transformed body; a plain drain returns false.
     */
    public static boolean drain(class_3222 player, int cost, boolean fatal) {
        // drains the energy pool; when it runs dry, a transformed body reverts
        int energy = energy(player);
        // Subtracts at most what is there, so energy 5 with cost 20 lands on 0 rather than going
        // negative; an empty pool is not touched.
        if (energy > 0) addEnergy(player, -Math.min(energy, cost));
        // Compares the value read before draining, so energy 20 against cost 20 counts as running
        // dry.
        if (fatal && energy <= cost) {
            Body body = peek(player);
            // Reverts only a body that is transformed somewhere, by main matter or any worn slot;
            // a plain flesh body with no slots falls through and returns false even when drained.
            if (body != null && (body.matter != Matter.FLESH || body.arm.on || body.legs.on || body.half.on)) {
                Moves.revert(player, body, level(player).method_8510());
                return true;
            }
        }
        return false;
    }

    static class_2680 readState(class_2487 tag, String key) {
        // the NBT form is preferred; the raw state id is the fallback
        if (tag.method_10573(key + "Nbt", 10)) {
            class_2680 nbt = class_2512.method_10681(class_7923.field_41175.method_46771(), tag.method_10562(key + "Nbt"));
            // An air result is accepted only when the stored Name is literally minecraft:air; any
            // other air result counts as a failed read and drops to the int id below.
            if (!nbt.method_26215() || tag.method_10562(key + "Nbt").method_10558("Name").equals("minecraft:air")) return nbt;
        }
        // Decodes the int written under the bare key by writeState through method_9531.
        return class_2248.method_9531(tag.method_10550(key));
    }

    /**
     * Writes both encodings of the same state so readState can prefer the NBT one and still fall
     * back to the int.
     */
    static void writeState(class_2487 tag, String key, class_2680 state) {
        tag.method_10569(key, class_2248.method_9507(state));
        tag.method_10566(key + "Nbt", class_2512.method_10686(state));
    }

    /**
     * Every server-side helper here gets the player's world through this one method.
     */
    static class_3218 level(class_3222 player) {
        return player.method_51469();
    }

    public static int energy(class_1657 player) {
        // The field_9236 side reads the float flag that setEnergy mirrors and rounds it; the other
        // side reads AbsorbEnergy inside the PlayerPersisted compound.
        if (player.method_37908().field_9236) return Math.round(ZemoBakiAPI.flag(player, POWER, "energy"));
        return player.getPersistentData().method_10562("PlayerPersisted").method_10550("AbsorbEnergy");
    }

    /** the single write for the energy pool (clamped to 0..100), mirrored into the power's flag */
    public static void setEnergy(class_3222 player, int value) {
        // Example: 130 stores 100 and -5 stores 0, so every path through addEnergy stays within
        // 0..100.
        int clamped = Math.max(0, Math.min(100, value));
        class_2487 data = player.getPersistentData();
        class_2487 bag = data.method_10562("PlayerPersisted");
        bag.method_10569("AbsorbEnergy", clamped);
        // Re-stores the bag under PlayerPersisted so the write lands there whether or not
        // method_10562 handed back the stored compound.
        data.method_10566("PlayerPersisted", bag);
        // Only power holders get the flag mirror, and that flag is what energy reads on the
        // field_9236 side.
        if (has(player)) ZemoBakiAPI.setFlag(player, POWER, "energy", clamped);
    }

    static void addEnergy(class_1657 player, int delta) {
        // Only server-player instances change; other entities and a zero delta are ignored. The
        // delta is added to the current value and the sum is then clamped by setEnergy.
        if (player instanceof class_3222 server && delta != 0) setEnergy(server, energy(player) + delta);
    }

    /**
     * Network snapshot of a Body: block states travel as method_9507 ids, matters as ordinals,
     * wall as -1 when absent, shatterSince as -1000 when not shattered, and history as two
     * parallel arrays.
     */
    public record Form(int entity, int state, int matter, long since,
                       int previous, int previousMatter, int mimicColor, int style,
                       boolean weapon, long weaponSince,
                       float sizeFrom, float sizeTo, long sizeSince, int sizeTime,
                       boolean giant, boolean titan, long titanSince,
                       boolean meld, long meldSince, int wall, long shatterSince,
                       boolean ballHidden, long ballSince,
                       SlotData half, SlotData arm, SlotData legs,
                       int form, long formSince, int formPrevious, long touchUntil,
                       int[] history, int[] historyMatters) {}

    /** One body part's transformation state for clients. */
    public record SlotData(boolean on, boolean wasOn, int state, int matter,
                            int previous, int previousMatter, long since, int style) {}


    /**
     * Animation styles stored in Body.style and Slot.style; become defaults to STYLE_TOUCH and
     * uses STYLE_HALF when it pushes the old matter into the half slot.
     */
    public static final int STYLE_TOUCH = 0;
    public static final int STYLE_RECALL = 1;
    public static final int STYLE_RISE = 2;
    public static final int STYLE_LIMB = 3;
    public static final int STYLE_HALF = 4;
    public static final int STYLE_LEGS = 5;

    /**
     * Body.form values: 0 is no form, and shape and eyes give PUDDLE and GAS fixed sizes;
     * Forms.allowed decides which matters each form may keep.
     */
    public static final int FORM_NONE = 0;
    public static final int FORM_PUDDLE = 1;
    public static final int FORM_GAS = 2;
    public static final int FORM_IN = 14;
    public static final int FORM_OUT = 12;

    /** snapshot of the body sent to clients */
    static Form form(class_1657 entity, Body body) {
        // Flattens history into two arrays of the same length, where index i of each describes the
        // same Recall.
        int[] states = new int[body.history.size()];
        int[] matters = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            states[i] = class_2248.method_9507(body.history.get(i).state());
            matters[i] = body.history.get(i).matter().ordinal();
        }
        // Keys the snapshot by the entity's method_5628 value, so a receiver can tell which player
        // it describes.
        return new Form(entity.method_5628(), class_2248.method_9507(body.state), body.matter.ordinal(), body.since,
                class_2248.method_9507(body.previous), body.previousMatter.ordinal(), body.mimicColor, body.style,
                body.weapon, body.weaponSince, body.sizeFrom, body.sizeTo, body.sizeSince, body.sizeTime,
                body.giant, body.titan, body.titanSince,
                body.meld, body.meldSince, body.wall == null ? -1 : body.wall.method_10146(),
                body.shattered ? body.shatterSince : -1000L, body.ballHidden, body.ballSince,
                body.half.data(), body.arm.data(), body.legs.data(),
                body.form, body.formSince, body.formPrevious, body.touchUntil,
                states, matters);
    }

    /** sends the player's body to the player and everyone tracking them */
    static void sync(class_3222 player) {
        // Uses body rather than peek, so syncing a player whose body was never resolved loads it
        // first; the packet reaches the player and all who track them.
        NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), form(player, body(player)));
    }

    /** sends a player's current form to one watcher */
    static void syncTo(class_3222 watcher, class_3222 player) {
        // Same snapshot as sync, sent to the single watcher only.
        NET.send(PacketDistributor.PLAYER.with(() -> watcher), form(player, body(player)));
    }

    /** effect at a position for everyone tracking its chunk; kind+pos lets clients add their own particles */
    static void fx(class_3222 player, int kind, class_243 pos, float radius, float push, class_2680 state) {
        // Addressed to the chunk holding the block position of pos, so only players tracking that
        // chunk receive it; the state travels as its method_9507 id.
        NET.send(PacketDistributor.TRACKING_CHUNK.with(() -> level(player).method_8500(class_2338.method_49638(pos))),
                new Fx(kind, pos.field_1352, pos.field_1351, pos.field_1350, radius, push, class_2248.method_9507(state)));
    }

    /** effect carrying a raw int in its first float and an int in the state slot */
    static void fxTo(class_3222 player, int kind, class_243 origin, int state, int bits) {
        // The int bits are carried in float a by Float.intBitsToFloat, b is 0, and the state slot
        // takes the caller's int directly instead of a block state id.
        NET.send(PacketDistributor.TRACKING_CHUNK.with(() -> level(player).method_8500(class_2338.method_49638(origin))),
                new Fx(kind, origin.field_1352, origin.field_1351, origin.field_1350,
                        Float.intBitsToFloat(bits), 0.0F, state));
    }

    /** sends a move to the player and everyone tracking them */
    static void move(class_3222 player, Move move) {
        // Moves reach the same audience as sync: the player and everyone tracking them.
        NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), move);
    }

    /**
     * Same change as the styled overload, with the STYLE_TOUCH animation.
     */
    static void become(class_3222 player, class_2680 state, Matter matter) {
        become(player, state, matter, STYLE_TOUCH);
    }

    static void become(class_3222 player, class_2680 state, Matter matter, int style) {
        // Loads the body if needed; everything below mutates it, then saves, syncs and plays
        // sounds once at the end.
        Body body = body(player);
        // Stores the state returned by Matter.display, not the raw argument, and later comparisons
        // use that display state.
        class_2680 display = Matter.display(state);
        // The old matter and state are captured before being overwritten because the dual split
        // below needs them.
        Matter fromMatter = body.matter;
        class_2680 fromState = body.state;
        body.previous = body.state;
        body.previousMatter = body.matter;
        body.state = display;
        body.matter = matter;
        // Stamps the change with world time so clients can animate the transition from previous to
        // state.
        body.since = level(player).method_8510();
        body.style = style;
        // Flesh is neither recorded in history nor reported to Skills; only real matters are.
        if (matter != Matter.FLESH) {
            remember(body, display, matter);
            Skills.absorbed(player, matter.name());
        }
        // the whole body takes the new matter now, so the old half lives on in its own slot
        if (body.dual && fromMatter != Matter.FLESH && (fromMatter != matter || fromState != display))
            setSlot(player, body, 1, fromState, fromMatter, STYLE_HALF, false);
        // Example: a dual body of stone going to flesh first pushes stone into the half slot, then
        // this branch clears every slot and ends dual.
        if (matter == Matter.FLESH) {
            // returning to flesh clears every slot
            clearSlots(player, body, false);
            // Cleared after clearSlots so a later become does not split a half off a flesh body.
            body.dual = false;
        } else {
            // a limb already in the new matter melts away into the body
            if (body.arm.on && body.arm.matter == matter && body.arm.state == display) clearSlot(player, body, 2, false);
            if (body.legs.on && body.legs.matter == matter && body.legs.state == display) clearSlot(player, body, 3, false);
            if (body.half.on && body.half.matter == matter && body.half.state == display) clearSlot(player, body, 1, false);
        }
        // weapon state only exists for solid hands
        if (!hand(body).solid() && body.weapon) setWeapon(player, false);
        // Giant only exists while the whole body is solid
        if (!matter.solid() && body.giant) setGiant(player, false);
        // a form the new matter does not allow ends
        if (body.form != FORM_NONE && !Forms.allowed(body.form, matter)) Forms.end(player, body, false);
        body.applied = ""; // force a stat reapply
        // Save and sync follow all slot, weapon, Giant and form adjustments, so storage and
        // clients get the final combined state.
        save(player, body);
        sync(player);
        changeSound(player, display, matter);
    }

    static void changeSound(class_3222 player, class_2680 state, Matter matter) {
        // An air state has no usable group of its own here, so the fixed group field_11543 stands
        // in for it.
        class_2498 sound = state.method_26215() ? class_2498.field_11543 : state.method_26231();
        class_3218 level = level(player);
        // Two sounds from the same group at different volume and pitch form the base thud for
        // every matter.
        level.method_8396(null, player.method_24515(), sound.method_10598(),
                class_3419.field_15248, 1.4F, 0.55F);
        level.method_8396(null, player.method_24515(), sound.method_10595(),
                class_3419.field_15248, 1.1F, 0.7F);
        // per-matter flavor on top of the impact thud, so transforming sounds like what you become
        if (matter == Matter.WATER)
            level.method_8396(null, player.method_24515(), class_3417.field_14834, class_3419.field_15248, 1.0F, 0.8F);
        if (matter == Matter.LAVA)
            level.method_8396(null, player.method_24515(), class_3417.field_15010, class_3419.field_15248, 1.0F, 0.8F);
        if (matter == Matter.METAL || matter == Matter.NETHERITE || matter == Matter.BEDROCK)
            level.method_8396(null, player.method_24515(), class_3417.field_14785, class_3419.field_15248, 0.5F, 0.6F);
        if (matter == Matter.AIR)
            level.method_8396(null, player.method_24515(), class_3417.field_14550, class_3419.field_15248, 1.0F, 1.6F);
        if (matter == Matter.FIRE)
            level.method_8396(null, player.method_24515(), class_3417.field_15013, class_3419.field_15248, 1.0F, 0.7F);
        if (matter == Matter.REDSTONE || matter == Matter.COPPER)
            level.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 0.7F, 1.8F);
        if (matter == Matter.ENDER)
            level.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15248, 1.0F, 0.7F);
        if (matter == Matter.SCULK)
            level.method_8396(null, player.method_24515(), class_3417.field_38060, class_3419.field_15248, 0.6F, 1.2F);
        if (matter == Matter.LIGHT)
            level.method_8396(null, player.method_24515(), class_3417.field_14891, class_3419.field_15248, 0.8F, 1.5F);
        if (matter == Matter.SLIME)
            level.method_8396(null, player.method_24515(), class_3417.field_15095, class_3419.field_15248, 1.2F, 0.6F);
        if (matter == Matter.TNT)
            level.method_8396(null, player.method_24515(), class_3417.field_15079, class_3419.field_15248, 1.0F, 0.8F);
        if (matter == Matter.BELL)
            level.method_8396(null, player.method_24515(), class_3417.field_17265, class_3419.field_15248, 1.0F, 0.8F);
        if (matter == Matter.MUSIC)
            level.method_8396(null, player.method_24515(), class_3417.field_14725.comp_349(), class_3419.field_15248, 1.0F, 1.2F);
        // Gamma layers two sounds, unlike the other single-sound branches.
        if (matter == Matter.GAMMA) {
            level.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.2F, 0.6F);
            level.method_8396(null, player.method_24515(), class_3417.field_38068, class_3419.field_15248, 1.4F, 1.2F);
        }
        if (matter == Matter.PORTAL)
            level.method_8396(null, player.method_24515(), class_3417.field_14669, class_3419.field_15248, 0.25F, 1.4F);
        if (matter == Matter.DRAGON)
            level.method_8396(null, player.method_24515(), class_3417.field_14671, class_3419.field_15248, 0.6F, 1.2F);
        if (matter == Matter.CRYING)
            level.method_8396(null, player.method_24515(), class_3417.field_23116, class_3419.field_15248, 1.0F, 0.8F);
        if (matter == Matter.BOOK)
            level.method_8396(null, player.method_24515(), class_3417.field_15119, class_3419.field_15248, 1.0F, 1.0F);
        if (matter == Matter.SHULKER)
            level.method_8396(null, player.method_24515(), class_3417.field_14825, class_3419.field_15248, 1.0F, 0.8F);
        if (matter == Matter.COAL || matter == Matter.NETHERRACK || matter == Matter.BASALT)
            level.method_8396(null, player.method_24515(), class_3417.field_15013, class_3419.field_15248, 0.5F, 0.6F);
    }

    /** keeps the most recent forms first, at most five, without duplicates */
    static void remember(Body body, class_2680 state, Matter matter) {
        // Removes an equal entry first, matched by state identity and matter, so re-absorbing
        // moves it to the front instead of duplicating it.
        body.history.removeIf(entry -> entry.state() == state && entry.matter() == matter);
        // Captures the body's current mimic values with the entry. Example: [A,B,C,D,E] plus F
        // becomes [F,A,B,C,D,E] and the loop trims E.
        body.history.add(0, new Recall(state, matter, body.mimicColor, body.mimicAttack, body.mimicArmor));
        while (body.history.size() > 5) body.history.remove(body.history.size() - 1);
    }

    /**
     * Generic effect packet: kind picks the effect, a and b are its two float parameters, and
     * state is a block state id or, through fxTo, a raw int.
     */
    public record Fx(int kind, double x, double y, double z, float a, float b, int state) {}

    /**
     * Client-to-server choice of an index; on the wire it is shifted by one so -1 can be sent.
     */
    public record Pick(int index) {}

    /**
     * A move broadcast: which entity, which move, its start tick, facing, position, target and
     * mode.
     */
    public record Move(int entity, int move, long start, float yaw, double x, double y, double z, int target, int mode) {}
    public record Open(int entity) {}

    /** snapshot of how to get back to a past form; matter rides along (mimic forms keep theirs) */
    record Recall(class_2680 state, Matter matter, int mimicColor, int mimicAttack, int mimicArmor) {}

    /**
     * One independently castable body part. {@code style} stores the animation of its last cast.
     */
    static final class Slot {
        /**
         * Whether the slot is worn right now; save keeps only slots with this set.
         */
        boolean on;
        /**
         * Holds on from before the last change, so clients can tell a fresh cast from a removal.
         */
        boolean wasOn;
        class_2680 state = class_2246.field_10124.method_9564();
        class_2680 previous = class_2246.field_10124.method_9564();
        Matter matter = Matter.FLESH;
        Matter previousMatter = Matter.FLESH;
        /**
         * The -1000 default puts the last change far in the past, so a new slot reads as already
         * settled.
         */
        long since = -1000L;
        int style;

        /**
         * Client copy of the slot, using the same id and ordinal encoding as Form.
         */
        SlotData data() {
            return new SlotData(on, wasOn, class_2248.method_9507(state), matter.ordinal(),
                    class_2248.method_9507(previous), previousMatter.ordinal(), since, style);
        }
    }

    /** a block taken from the world: position, state and dimension */
    record Taken(class_2338 pos, class_2680 state, class_5321<class_1937> level) {}

    /**
     * One player's in-memory body, partly saved to and loaded from the player's persistent data.
     */
    static final class Body {
        class_2680 state = class_2246.field_10124.method_9564();
        class_2680 previous = class_2246.field_10124.method_9564();
        Matter matter = Matter.FLESH;
        Matter previousMatter = Matter.FLESH;
        long since = -1000L;
        /**
         * All -1000 timestamps mark events long past, so an untouched body shows no animation in
         * progress.
         */
        long weaponSince = -1000L, meldSince = -1000L, shatterSince = -1000L, shatterReady, sandReady;
        int style;
        int mimicColor, mimicAttack, mimicArmor;
        /**
         * Default colour value; this file only initialises it.
         */
        int energyColor = 0xFFB24A;
        boolean weapon, giant, meld, shattered, ballHidden, titan, dual;
        /**
         * Final so the loadout object is shared for the body's lifetime; body passes its ready and
         * since to MoveClock.settle.
         */
        final Loadout.Data loadout = new Loadout.Data();
        /** scale tween: sizeFrom -> sizeTo, eased from sizeSince across sizeTime ticks */
        float sizeFrom = 1.0F, sizeTo = 1.0F;
        /**
         * With since -1000 and time 1, size returns sizeTo at once, so a new body stands at scale
         * 1.0.
         */
        long sizeSince = -1000L;
        int sizeTime = 1;
        long titanSince = -1000L;
        /**
         * Null when no wall is set; form sends that as -1.
         */
        class_2350 wall;
        int wallLost; long ballSince = -1000L;
        long swingTick = -1000L;
        float swingCharge = 1.0F;
        int gammaHits;
        /**
         * Key of the last stats applyStats pushed; any empty value forces the next applyStats to
         * reapply.
         */
        String applied = "";
        /** the live move of the current body */
        Moves.Active move;
        float shatterHeal;
        final Slot half = new Slot();
        final Slot arm = new Slot();
        final Slot legs = new Slot();
        int form, formPrevious;
        long formSince = -1000L;
        long touchUntil = -1L;
        /**
         * Most recent first; remember and load both keep it at five entries or fewer.
         */
        final List<Recall> history = new ArrayList<>();
        /**
         * Blocks taken from the world with their position and dimension; this file only creates
         * the list.
         */
        final List<Taken> taken = new ArrayList<>();
        long mendAt;

        /**
         * 1 maps to half and 2 to arm; every other value, 3 included, maps to legs.
         */
        Slot slot(int owner) {
            return owner == 1 ? half : owner == 2 ? arm : legs;
        }
    }

    /**
     * Client and server must both report protocol "3" exactly, since each side accepts only "3".
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new class_2960("talvevik", "absorb"), () -> "3", "3"::equals, "3"::equals);

    /**
     * No-op defaults, so packets that arrive before a handler is assigned are simply dropped.
     */
    public static Consumer<Form> formReceived = form -> {};
    public static Consumer<Move> moveReceived = move -> {};
    public static Consumer<Fx> fxReceived = fx -> {};
    public static Consumer<Open> openReceived = open -> {};
    /** client-side matter read, injected to avoid dragging the client package into shared classes */
    public static Function<class_1657, Matter> clientMatter = player -> Matter.FLESH;
    /** client mirror of the synced bulk scale */
    public static ToDoubleFunction<class_1657> clientScale = player -> 1.0;
    /** client mirror of the synced form */
    public static ToIntFunction<class_1657> clientForm = player -> FORM_NONE;

    /** bulk scales, and resize durations in ticks */
    public static final float GIANT = 2.5F;
    /**
     * In applyStats bulk is (scale − 1) / 1.5, so GIANT 2.5 gives bulk 1 and TITAN 4 gives bulk 2.
     */
    public static final float TITAN = 4.0F;
    /**
     * Tick durations for resize: growing takes 40 ticks, shrinking 30.
     */
    public static final int GROW = 40;
    public static final int SHRINK = 30;

    /**
     * Fixed ids let applyStats, modifier and clearStats remove each modifier by id before
     * replacing it, so repeated applies never stack.
     */
    static final UUID ARMOR = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b001");
    static final UUID TOUGH = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b002");
    static final UUID KNOCK = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b003");
    static final UUID ATTACK = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b004");
    static final UUID SPEED = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b005");
    static final UUID REACH = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b006");
    static final UUID BLOCK_REACH = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b007");
    static final UUID STEP = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b008");
    static final UUID HEALTH = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b009");
    static final UUID TEMPO = UUID.fromString("5d1e1c0a-6b51-4b53-9a2e-2a1c00a1b00a");
    /**
     * Base of the health formula in applyStats, added before matter and bulk bonuses.
     */
    static final double CREEL_HEALTH = 20.0;

    /**
     * Registers message ids 0 to 4; in each message the encoder writes fields in exactly the order
     * its decoder reads them.
     */
    public static void register() {
        // Full body snapshot, server to client.
        NET.messageBuilder(Form.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> {
                    buf.method_10804(message.entity());
                    buf.method_10804(message.state());
                    buf.method_10804(message.matter());
                    buf.writeLong(message.since());
                    buf.method_10804(message.previous());
                    buf.method_10804(message.previousMatter());
                    buf.writeInt(message.mimicColor());
                    buf.method_10804(message.style());
                    buf.writeBoolean(message.weapon());
                    buf.writeLong(message.weaponSince());
                    buf.writeFloat(message.sizeFrom());
                    buf.writeFloat(message.sizeTo());
                    buf.writeLong(message.sizeSince());
                    buf.method_10804(message.sizeTime());
                    buf.writeBoolean(message.giant());
                    buf.writeBoolean(message.titan());
                    buf.writeLong(message.titanSince());
                    buf.writeBoolean(message.meld());
                    buf.writeLong(message.meldSince());
                    // Shifted by one so the -1 'no wall' value is written as 0; the decoder
                    // subtracts one again.
                    buf.method_10804(message.wall() + 1);
                    buf.writeLong(message.shatterSince());
                    buf.writeBoolean(message.ballHidden());
                    buf.writeLong(message.ballSince());
                    writeSlot(buf, message.half());
                    writeSlot(buf, message.arm());
                    writeSlot(buf, message.legs());
                    buf.method_10804(message.form());
                    buf.writeLong(message.formSince());
                    buf.method_10804(message.formPrevious());
                    buf.writeLong(message.touchUntil());
                    buf.method_10806(message.history());
                    buf.method_10806(message.historyMatters());
                })
                .decoder(buf -> new Form(buf.method_10816(), buf.method_10816(), buf.method_10816(),
                        buf.readLong(), buf.method_10816(), buf.method_10816(), buf.readInt(), buf.method_10816(),
                        buf.readBoolean(), buf.readLong(), buf.readFloat(), buf.readFloat(), buf.readLong(),
                        buf.method_10816(), buf.readBoolean(), buf.readBoolean(), buf.readLong(),
                        buf.readBoolean(), buf.readLong(), buf.method_10816() - 1, buf.readLong(), buf.readBoolean(), buf.readLong(),
                        readSlot(buf), readSlot(buf), readSlot(buf),
                        buf.method_10816(), buf.readLong(), buf.method_10816(), buf.readLong(), buf.method_10799(5), buf.method_10799(5)))
                .consumerMainThread((message, context) -> {
                    // Runs on the main thread and hands the snapshot to whatever handler
                    // formReceived currently holds.
                    formReceived.accept(message);
                    // Marks the packet handled after dispatching.
                    context.get().setPacketHandled(true);
                })
                .add();
        // Move broadcast, id 1; the nine fields are written and read in record order.
        NET.messageBuilder(Move.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> {
                    buf.method_10804(message.entity());
                    buf.method_10804(message.move());
                    buf.writeLong(message.start());
                    buf.writeFloat(message.yaw());
                    buf.writeDouble(message.x());
                    buf.writeDouble(message.y());
                    buf.writeDouble(message.z());
                    buf.method_10804(message.target());
                    buf.method_10804(message.mode());
                })
                .decoder(buf -> new Move(buf.method_10816(), buf.method_10816(), buf.readLong(), buf.readFloat(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.method_10816(), buf.method_10816()))
                .consumerMainThread((message, context) -> {
                    moveReceived.accept(message);
                    context.get().setPacketHandled(true);
                })
                .add();
        // Effect packet, id 2; the state slot is written like an id, so fxTo's raw int travels the
        // same way.
        NET.messageBuilder(Fx.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> {
                    buf.method_10804(message.kind());
                    buf.writeDouble(message.x());
                    buf.writeDouble(message.y());
                    buf.writeDouble(message.z());
                    buf.writeFloat(message.a());
                    buf.writeFloat(message.b());
                    buf.method_10804(message.state());
                })
                .decoder(buf -> new Fx(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(), buf.readFloat(), buf.method_10816()))
                .consumerMainThread((message, context) -> {
                    fxReceived.accept(message);
                    context.get().setPacketHandled(true);
                })
                .add();
        // Id 3 carries only an entity id, passed to openReceived.
        NET.messageBuilder(Open.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> buf.method_10804(message.entity()))
                .decoder(buf -> new Open(buf.method_10816()))
                .consumerMainThread((message, context) -> {
                    openReceived.accept(message);
                    context.get().setPacketHandled(true);
                })
                .add();
        // The only client-to-server message; index is shifted by one on the wire so -1 survives
        // the trip.
        NET.messageBuilder(Pick.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buf) -> buf.method_10804(message.index() + 1))
                .decoder(buf -> new Pick(buf.method_10816() - 1))
                .consumerMainThread((message, context) -> {
                    // A null sender means no player to act for, so the pick is ignored but still
                    // marked handled.
                    class_3222 player = context.get().getSender();
                    if (player != null) Limbs.pick(player, message.index());
                    context.get().setPacketHandled(true);
                })
                .add();
        // Registers Loadout's own messages after the five here.
        Loadout.register();

        // Hooks AbsorbEvents into the event bus, as part of this one registration call.
        MinecraftForge.EVENT_BUS.register(AbsorbEvents.class);
    }

    /**
     * Field order must match readSlot exactly; both follow SlotData's parameter order.
     */
    static void writeSlot(class_2540 buf, SlotData slot) {
        buf.writeBoolean(slot.on());
        buf.writeBoolean(slot.wasOn());
        buf.method_10804(slot.state());
        buf.method_10804(slot.matter());
        buf.method_10804(slot.previous());
        buf.method_10804(slot.previousMatter());
        buf.writeLong(slot.since());
        buf.method_10804(slot.style());
    }

    /**
     * Argument evaluation is left to right, so reads happen in SlotData order.
     */
    static SlotData readSlot(class_2540 buf) {
        return new SlotData(buf.readBoolean(), buf.readBoolean(), buf.method_10816(), buf.method_10816(),
                buf.method_10816(), buf.method_10816(), buf.readLong(), buf.method_10816());
    }

    /**
     * Builds a fresh Body; anything not present in the persistent data keeps its defaults, such as
     * flesh and air.
     */
    static Body load(class_1657 entity) {
        Body body = new Body();
        class_2487 data = entity.getPersistentData();
        // Without AbsorbState the main body stays flesh and the mimic values stay 0.
        if (data.method_10545("AbsorbState")) {
            body.state = readState(data, "AbsorbState");
            // Stored ordinals past the end of Matter.values() clamp to the last constant instead
            // of indexing out of range.
            body.matter = Matter.values()[Math.min(Matter.values().length - 1, data.method_10550("AbsorbMatter"))];
            body.mimicColor = data.method_10550("AbsorbMimicColor");
            body.mimicAttack = data.method_10550("AbsorbMimicAttack");
            body.mimicArmor = data.method_10550("AbsorbMimicArmor");
            // previous equals current, so no transition replays after loading.
            body.previous = body.state;
            body.previousMatter = body.matter;
        }
        body.ballHidden = data.method_10577("AbsorbBallHidden");
        body.shatterReady = data.method_10537("AbsorbShatterReady");
        // save removes the key of any slot that is off, so a present key means the slot was worn.
        for (String key : new String[]{"AbsorbArm", "AbsorbLegs", "AbsorbHalf"}) {
            if (!data.method_10545(key)) continue;
            class_2487 tag = data.method_10562(key);
            Slot slot = key.equals("AbsorbArm") ? body.arm : key.equals("AbsorbLegs") ? body.legs : body.half;
            slot.on = true;
            slot.wasOn = true; // already worn when saved – no transition to replay
            slot.state = readState(tag, "State");
            slot.matter = Matter.values()[Math.min(Matter.values().length - 1, tag.method_10550("Matter"))];
            slot.previous = slot.state;
            slot.previousMatter = slot.matter;
        }
        // Dual mode is rebuilt from whether a half slot was saved.
        body.dual = body.half.on;
        // Reads only compound entries and at most five of them, matching remember's cap.
        class_2499 list = data.method_10554("AbsorbHistory", 10);
        for (int i = 0; i < list.size() && i < 5; i++) {
            class_2487 entry = list.method_10602(i);
            int matter = Math.min(Matter.values().length - 1, entry.method_10550("Matter"));
            body.history.add(new Recall(readState(entry, "State"), Matter.values()[matter],
                    entry.method_10550("Color"), entry.method_10550("Attack"), entry.method_10550("Armor")));
        }
        // Loadout reads its own part after the body fields are set.
        Loadout.load(entity, body);
        return body;
    }

    /**
     * Writes the main body even when it is flesh, so a loaded body always finds AbsorbState after
     * its first save.
     */
    static void save(class_1657 entity, Body body) {
        class_2487 data = entity.getPersistentData();
        writeState(data, "AbsorbState", body.state);
        data.method_10569("AbsorbMatter", body.matter.ordinal());
        data.method_10556("AbsorbBallHidden", body.ballHidden);
        data.method_10544("AbsorbShatterReady", body.shatterReady);
        data.method_10569("AbsorbMimicColor", body.mimicColor);
        data.method_10569("AbsorbMimicAttack", body.mimicAttack);
        data.method_10569("AbsorbMimicArmor", body.mimicArmor);
        for (String key : new String[]{"AbsorbArm", "AbsorbLegs", "AbsorbHalf"}) {
            Slot slot = key.equals("AbsorbArm") ? body.arm : key.equals("AbsorbLegs") ? body.legs : body.half;
            // Off slots delete their key, which load reads as not worn.
            if (!slot.on) { data.method_10551(key); continue; }
            class_2487 tag = new class_2487();
            writeState(tag, "State", slot.state);
            tag.method_10569("Matter", slot.matter.ordinal());
            data.method_10566(key, tag);
        }
        // Rebuilds the history list from scratch each save, in the same most-recent-first order
        // that load reads back.
        class_2499 list = new class_2499();
        for (Recall recall : body.history) {
            class_2487 entry = new class_2487();
            writeState(entry, "State", recall.state());
            entry.method_10569("Matter", recall.matter().ordinal());
            entry.method_10569("Color", recall.mimicColor());
            entry.method_10569("Attack", recall.mimicAttack());
            entry.method_10569("Armor", recall.mimicArmor());
            list.add(entry);
        }
        data.method_10566("AbsorbHistory", list);
        // Loadout saves its own part last, mirroring load.
        Loadout.save(entity, body);
    }

    /**
     * Region is 1 half, 2 arm, 3 legs; existing false means the caller saves and syncs itself, as
     * become does.
     */
    static void setSlot(class_3222 player, Body body, int region, class_2680 armState,
                        Matter matter, int style, boolean existing) {
        Slot slot = body.slot(region);
        class_2680 display = Matter.display(armState);
        // Remembers whether the slot was already worn before this cast, and the old state and
        // matter below, so clients can show the change.
        slot.wasOn = slot.on;
        slot.previous = slot.state;
        slot.previousMatter = slot.matter;
        slot.on = true;
        slot.state = display;
        slot.matter = matter;
        slot.since = level(player).method_8510();
        slot.style = style;
        // Forces applyStats to recompute, since the region blend changed.
        body.applied = "";
        // an arm that is no longer solid drops the weapon
        if (region == 2 && !hand(body).solid() && body.weapon) setWeapon(player, false);
        // Without existing, no save, sync or sound happens here.
        if (!existing) return;
        save(player, body);
        sync(player);
        changeSound(player, display, matter);
    }

    /**
     * No-op on a slot that is already off; stats false skips save and sync, leaving them to the
     * caller.
     */
    static void clearSlot(class_3222 player, Body body, int region, boolean stats) {
        Slot slot = body.slot(region);
        if (!slot.on) return;
        // State and matter are kept and copied into previous, so the removal animation still knows
        // what was worn.
        slot.wasOn = true;
        slot.previous = slot.state;
        slot.previousMatter = slot.matter;
        slot.on = false;
        slot.since = level(player).method_8510();
        body.applied = "";
        if (region == 2 && !hand(body).solid() && body.weapon) setWeapon(player, false);
        if (!stats) return;
        save(player, body);
        sync(player);
    }

    static void clearSlots(class_3222 player, Body body, boolean stats) {
        // Clears half, arm and legs without saving each, then saves and syncs once when stats is
        // set.
        for (int slot = 1; slot < 4; slot++) clearSlot(player, body, slot, false);
        if (stats) { save(player, body); sync(player); }
    }

    /**
     * Regions.owner returns 0 when the main body covers the region, otherwise the slot number that
     * overrides it.
     */
    static Matter region(Body body, int region, boolean third) {
        int owner = Regions.owner(region, third, body.half.on, body.arm.on, body.legs.on);
        return owner == 0 ? body.matter : body.slot(owner).matter;
    }

    static class_2680 regionState(Body body, int region, boolean third) {
        int owner = Regions.owner(region, third, body.half.on, body.arm.on, body.legs.on);
        return owner == 0 ? body.state : body.slot(owner).state;
    }

    /**
     * Region 2 is the arm region whose matter counts as the hand.
     */
    static Matter hand(Body body) {
        return region(body, 2, false);
    }

    static class_2680 handState(Body body) {
        return regionState(body, 2, false);
    }

    /**
     * True if the main body or a worn half slot has this matter; arm and legs are not counted.
     */
    static boolean is(Body body, Matter matter) {
        return body.matter == matter || body.half.on && body.half.matter == matter;
    }

    /**
     * Worn legs decide alone; without them this falls back to is.
     */
    static boolean feet(Body body, Matter matter) {
        return body.legs.on ? body.legs.matter == matter : is(body, matter);
    }

    static boolean any(Body body, Matter matter) {
        return is(body, matter) || body.legs.on && body.legs.matter == matter
                || body.arm.on && body.arm.matter == matter;
    }

    /** the distinct matters the body wears: body, then half, then legs */
    static List<Worn> worn(Body body) {
        // Half is compared only with the main matter, legs with everything collected. Example:
        // stone body, water half, stone legs gives [stone, water].
        List<Worn> out = new ArrayList<>();
        out.add(new Worn(body.matter, body.state));
        if (body.half.on && body.half.matter != body.matter) out.add(new Worn(body.half.matter, body.half.state));
        if (body.legs.on && out.stream().noneMatch(part -> part.matter() == body.legs.matter))
            out.add(new Worn(body.legs.matter, body.legs.state));
        return out;
    }

    /** a matter the body wears and its block */
    record Worn(Matter matter, class_2680 state) {}

    /**
     * Sums six region terms weighted by Regions.WEIGHT. With the half on, split regions average
     * their own and mirrored matters: weight 0.2, terms 10 and 4 give 0.2 × 0.5 × 14 = 1.4.
     */
    static double blend(Body body, ToDoubleFunction<Matter> term) {
        double out = 0.0;
        for (int i = 0; i < 6; i++) {
            if (Regions.split(i) && body.half.on) {
                double own = term.applyAsDouble(region(body, i, false));
                double mirror = term.applyAsDouble(region(body, i, true));
                out += Regions.WEIGHT[i] * 0.5 * (own + mirror);
            } else {
                out += Regions.WEIGHT[i] * term.applyAsDouble(region(body, i, false));
            }
        }
        return out;
    }

    /**
     * Enabling is refused unless the hand matter is solid; an unchanged value returns before any
     * sync or sound.
     */
    static void setWeapon(class_3222 player, boolean enabled) {
        Body body = body(player);
        if (enabled && !hand(body).solid()) enabled = false;
        if (body.weapon == enabled) return;
        body.weapon = enabled;
        body.weaponSince = level(player).method_8510();
        sync(player);
        class_2680 display = handState(body);
        // An air hand borrows the fixed group field_11544 for its sound.
        class_2498 sound = display.method_26215() ? class_2498.field_11544 : display.method_26231();
        level(player).method_8396(null, player.method_24515(), sound.method_10598(),
                class_3419.field_15248, 1.3F, enabled ? 0.5F : 0.8F);
    }

    /**
     * Only an actual change proceeds; unlike setWeapon, this state is saved.
     */
    static void setBall(class_3222 player, boolean hidden) {
        Body body = body(player);
        if (body.ballHidden == hidden) return;
        body.ballHidden = hidden;
        body.ballSince = level(player).method_8510();
        save(player, body);
        sync(player);
        // Effect 29 gets the current scale as radius and 1 for push when showing; a body whose
        // matter is not solid sends the fixed block state field_10085 instead.
        fx(player, 29, player.method_19538(), scale(player), hidden ? 0.0F : 1.0F,
                body.matter.solid() ? body.state : class_2246.field_10085.method_9564());
        level(player).method_8396(null, player.method_24515(), hidden ? class_3417.field_24063 : class_3417.field_24065,
                class_3419.field_15248, 1.3F, hidden ? 0.7F : 0.9F);
        level(player).method_8396(null, player.method_24515(), class_3417.field_15191,
                class_3419.field_15248, 1.0F, hidden ? 0.6F : 0.8F);
    }

    /**
     * Starts the eased slide to {@code target} across {@code ticks}, from wherever the scale
     * currently stands. Re-issuing toward the same target is a no-op.
     */
    static void resize(class_3222 player, Body body, float target, int ticks) {
        // Starts from the eased current scale, so interrupting a grow works smoothly. Example: 1
        // to 2.5 over 40 ticks, 20 ticks in, sits at 1.75; a shrink to 1 then starts from 1.75.
        class_3218 level = level(player);
        long now = level.method_8510();
        float current = size(body.sizeFrom, body.sizeTo, body.sizeSince, body.sizeTime, now, 0.0F);
        // no-op only when both the outcome AND the journey already agree
        if (Math.abs(current - target) < 0.001 && Math.abs(body.sizeTo - target) < 0.001) return;
        // Restarting from current rather than from sizeTo avoids a jump in scale.
        body.sizeFrom = current;
        body.sizeTo = target;
        body.sizeSince = now;
        // Durations under one tick are raised to 1, matching the guard in size.
        body.sizeTime = Math.max(1, ticks);
        // Scale feeds bulk in applyStats, so stats must be rebuilt.
        body.applied = "";
    }

    /**
     * Growing requires a solid main matter, no meld and no form; failing any of these turns the
     * request into 'not Giant'.
     */
    static void setGiant(class_3222 player, boolean giant) {
        Body body = body(player);
        if (giant && (!body.matter.solid() || body.meld || body.form != FORM_NONE)) giant = false;
        // The room check runs only for a non-Titan grow; a lack of room sends the player a status
        // message and refuses.
        if (giant && !body.titan && !roomFor(player, GIANT)) {
            player.method_7353(class_2561.method_43470("Not enough room to grow"), true);
            giant = false;
        }
        // A refused or repeated request stops here, with no sync or sound.
        if (body.giant == giant) return;
        body.giant = giant;
        // a Titan keeps its own size
        if (!body.titan) resize(player, body, giant ? GIANT : 1.0F, giant ? GROW : SHRINK);
        sync(player);
        // The sound plays only when the size actually changes, which a Titan's does not.
        if (!body.titan)
            level(player).method_8396(null, player.method_24515(), class_3417.field_14733,
                    class_3419.field_15248, 1.2F, giant ? 0.45F : 0.7F);
    }

    /** true only if a body scaled by {@code scale} standing here would fit */
    static boolean roomFor(class_1657 player, float scale) {
        // Scales a 0.6 by 1.8 box: at 2.5 it is 1.5 wide and 4.5 tall, starting 0.05 above the
        // feet, and the world's method_8587 judges it.
        double half = 0.6 * scale / 2.0;
        double height = 1.8 * scale;
        class_243 pos = player.method_19538();
        return player.method_37908().method_8587(player, new class_238(pos.field_1352 - half, pos.field_1351 + 0.05, pos.field_1350 - half,
                pos.field_1352 + half, pos.field_1351 + height, pos.field_1350 + half));
    }

    static int armor(Matter m) {
        // Matters with 0 armor stay 0; otherwise 1.25× plus 4, capped at 30. Example: 8 gives 14,
        // 24 gives 34 capped to 30.
        return m.armor == 0 ? 0 : (int) Math.min(30, Math.round(m.armor * 1.25 + 4));
    }

    static int toughness(Matter m) {
        // Solid matters get 4 extra; the sum is capped at 20.
        return Math.min(20, m.toughness + (m.solid() ? 4 : 0));
    }

    static int heft(Body body) {
        // Mimic uses half its stored attack capped at 10, so mimicAttack 15 gives 7; every other
        // matter uses its attack.
        return body.matter == Matter.MIMIC ? Math.min(10, body.mimicAttack / 2) : body.matter.attack;
    }

    /**
     * Same rule as heft, applied to the hand region's matter.
     */
    static int handHeft(Body body) {
        Matter h = hand(body);
        return h == Matter.MIMIC ? Math.min(10, body.mimicAttack / 2) : h.attack;
    }

    static void applyStats(class_3222 player, Body body) {
        // Mid-resize scales give fractional bulk, so stats follow the tween as it runs.
        float bulk = (scale(player) - 1.0F) / 1.5F; // 0 normal, 1 Giant, 2 Titan
        Matter hand = hand(body);

        // Mimic regions use mimicArmor directly, flesh counts 4, and others go through armor.
        double armor = blend(body, region -> {
            if (region == Matter.MIMIC) return body.mimicArmor;
            if (region == Matter.FLESH) return 4.0;
            return armor(region);
        });
        double toughness = blend(body, region -> region == Matter.MIMIC || region == Matter.FLESH ? 2.0 : toughness(region));
        // Capped at 0.9 plus 0.05 per bulk, so a Titan tops out at 1.0.
        double weight = Math.min(0.9 + 0.05 * bulk, blend(body, matter -> matter.knockback) + 0.5 * bulk);

        // Example: a hand with attack 5 gives 10.5; a weapon adds 2 + 4 = 6 and Giant bulk adds 8,
        // so power reaches 24.5.
        double heft = hand == Matter.MIMIC ? body.mimicAttack : hand == Matter.FLESH ? 3.0
                : 4.0 + hand.attack * 1.3;
        double power = heft + (body.weapon ? 2.0 + hand.attack * 0.8 : 0.0) + 8.0F * bulk;
        // a plain flesh body swings at the normal rate; heavier hands swing slower
        double tempo = body.matter == Matter.FLESH && !body.half.on && !body.arm.on && !body.legs.on ? 0.0
                : Math.max(1.0, 2.4 - 0.1 * handHeft(body) - (body.weapon ? 0.2 : 0.0) - 0.3 * bulk) / 4.0 - 1.0;

        // 55% from the feet (legs slot, or the mean of regions 4 and 5) and 45% from the
        // whole-body blend; meld and puddle add, bulk subtracts.
        double speed = 0.55 * (body.legs.on ? body.legs.matter.speed : 0.5 * (region(body, 4, false).speed + region(body, 5, false).speed))
                + 0.45 * blend(body, matter -> matter.speed)
                + (body.meld ? 0.6 : 0.0) - 0.1 * bulk + (body.form == FORM_PUDDLE ? 0.35 : 0.0);
        double reachBonus = (body.weapon ? 1.5 : 0.0) + 2.5 * bulk;
        double step = 1.2 * bulk;
        // Flesh adds 0, solid matters 10 plus their armor, other matters 5; each bulk adds 30 on
        // top of the base 20, and the total is rounded.
        double hp = Math.round(CREEL_HEALTH + blend(body, matter -> {
            if (matter == Matter.FLESH) return 0.0;
            return matter.solid() ? 10 + (matter == Matter.MIMIC ? body.mimicArmor : armor(matter)) : 5.0;
        }) + 30.0F * bulk);

        // skip the reapply when nothing changed
        String key = Math.round(armor * 10.0) + "/" + Math.round(toughness * 10.0) + "/" + weight + "/" + power
                + "/" + tempo + "/" + speed + "/" + reachBonus + "/" + step + "/" + hp;
        if (key.equals(body.applied)) return;
        body.applied = key;

        // keep the health fraction when max health changes
        float max = player.method_6063(), cur = player.method_6032();
        modifier(player, class_5134.field_23724, ARMOR, "Absorbed armor", Math.round(armor), class_1322.class_1323.field_6328);
        modifier(player, class_5134.field_23725, TOUGH, "Absorbed toughness", Math.round(toughness), class_1322.class_1323.field_6328);
        modifier(player, class_5134.field_23718, KNOCK, "Absorbed weight", weight, class_1322.class_1323.field_6328);
        modifier(player, class_5134.field_23721, ATTACK, "Absorbed strength", power, class_1322.class_1323.field_6328);
        // Tempo and speed use field_6331; the other bonuses use field_6328.
        modifier(player, class_5134.field_23723, TEMPO, "Absorbed heft", tempo, class_1322.class_1323.field_6331);
        modifier(player, class_5134.field_23719, SPEED, "Absorbed weight", speed, class_1322.class_1323.field_6331);
        modifier(player, ForgeMod.ENTITY_REACH.get(), REACH, "Absorbed reach", reachBonus, class_1322.class_1323.field_6328);
        modifier(player, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH, "Absorbed reach", reachBonus, class_1322.class_1323.field_6328);
        modifier(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "Colossus stride", step, class_1322.class_1323.field_6328);
        // Health is replaced here rather than through modifier, using method_26837, and the
        // modifier is re-added whatever hp is.
        class_1324 health = player.method_5996(class_5134.field_23716);
        if (health != null) {
            health.method_6200(HEALTH);
            health.method_26837(new class_1322(HEALTH, "Absorbed mass", hp, class_1322.class_1323.field_6328));
        }
        // Example: max 20, current 10, new max 50 gives 25, keeping half health; a zero current or
        // old max is left as is.
        if (cur > 0.0F && max > 0.0F && player.method_6063() != max)
            player.method_6033(Math.min(player.method_6063(), cur * player.method_6063() / max));
        // Clamps current health when the maximum dropped below it.
        if (player.method_6032() > player.method_6063()) player.method_6033(player.method_6063());
    }

    /**
     * The old modifier is always removed by id first; a new one is added only when the value is
     * non-zero, so 0 leaves the attribute bare.
     */
    static void modifier(class_1309 player, class_1320 attribute, UUID id, String name, double value, class_1322.class_1323 op) {
        class_1324 instance = player.method_5996(attribute);
        if (instance == null) return;
        instance.method_6200(id);
        if (Math.abs(value) > 0.0001) instance.method_26835(new class_1322(id, name, value, op));
    }

    /**
     * Pairs each attribute with the UUID applyStats uses for it, so hasStats and clearStats cover
     * the same ten modifiers.
     */
    static Object[][] stats() {
        return new Object[][]{
                {class_5134.field_23724, ARMOR}, {class_5134.field_23725, TOUGH},
                {class_5134.field_23718, KNOCK}, {class_5134.field_23721, ATTACK},
                {class_5134.field_23723, TEMPO}, {class_5134.field_23719, SPEED},
                {(class_1320) ForgeMod.ENTITY_REACH.get(), REACH},
                {(class_1320) ForgeMod.BLOCK_REACH.get(), BLOCK_REACH},
                {(class_1320) ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP},
                {class_5134.field_23716, HEALTH}};
    }

    /**
     * True as soon as any paired attribute carries its modifier; attributes the player lacks are
     * skipped.
     */
    static boolean hasStats(class_1309 player) {
        for (Object[] group : stats()) {
            class_1324 instance = player.method_5996((class_1320) group[0]);
            if (instance != null && instance.method_6199((UUID) group[1]) != null) return true;
        }
        return false;
    }

    /**
     * Removes every paired modifier, then clamps current health to the restored maximum.
     */
    static void clearStats(class_3222 player) {
        for (Object[] group : stats()) {
            class_1324 instance = player.method_5996((class_1320) group[0]);
            if (instance != null) instance.method_6200((UUID) group[1]);
        }
        if (player.method_6032() > player.method_6063()) player.method_6033(player.method_6063());
    }
}
