/*
 * Runs the gem ritual as a short-lived server entity that follows a player until its tick counter
 * reaches END (76). start() spawns it with the owner's entity id and yaw in tracked data, marks
 * the player's persistent data with PENDING and applies BOUND. Each server tick then moves it onto
 * the owner and plays phase cues, and at STRIKE grants the Juggernaut power. The client side only
 * calls clientTick, which can use point() to place the gem. If the owner vanishes before STRIKE
 * the gem is dropped back, and a PENDING flag left on an offline player is repaid by refund() at
 * their next login.
 */
package com.talvevik.juggernaut;

import com.talvevik.PowerClaims;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_3532;

/** The carrier entity of the gem ritual: the gem is raised beside its owner and driven into them. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class GemRitual extends class_1297 {

    /**
     * Owner's entity id, -1 until start() sets it; owner() resolves it through the level on every
     * call instead of holding a reference.
     */
    static final class_2940<Integer> OWNER = class_2945.method_12791(GemRitual.class, class_2943.field_13327);
    /**
     * Owner's yaw, captured once in start() and never updated in tick, so the ritual keeps the
     * facing it began with.
     */
    static final class_2940<Float> YAW = class_2945.method_12791(GemRitual.class, class_2943.field_13320);

    /** Client-side tick hook, installed by the client. */
    public static Consumer<GemRitual> clientTick = ritual -> {};

    public GemRitual(class_1299<? extends GemRitual> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
    }

    @Override protected void method_5693() {
        // -1 is the no-owner default that owner() cannot resolve to a player.
        this.field_6011.method_12784(OWNER, -1);
        this.field_6011.method_12784(YAW, 0f);
    }

    public class_1657 owner() {
        // Looks the entity up by id each call and returns null when it is missing or not a player,
        // which tick treats as the abort case.
        var e = this.method_37908().method_8469(this.field_6011.method_12789(OWNER));
        return e instanceof class_1657 p ? p : null;
    }

    public float yaw() { return this.field_6011.method_12789(YAW); }

    // phases（刻）
    public static final int HAND = 14, HOVER = 38, RISE = 58, CHARGE = 66, STRIKE = 70, END = 76;

    /**
     * Persistent-data flag meaning a gem is owed: set by start(), cleared by strike(), by an early
     * abort that drops the gem, or by refund().
     */
    static final String PENDING = "HulkGemPending";
    /**
     * UUID kept server-side so an aborted ritual can still find the player in the server's player
     * list; the save hooks below neither write nor read it.
     */
    UUID ownerId;

    static boolean busy(class_3222 sp) {
        // True while any ritual that is not removed and is owned by this player lies within the
        // player's box grown by 4; refund() uses it to leave the gem to that ritual.
        return !sp.method_37908().method_8390(GemRitual.class, sp.method_5829().method_1014(4),
                r -> r.owner() == sp && !r.method_31481()).isEmpty();
    }

    static void start(class_3222 sp) {
        // The tracked entries and ownerId are filled in before the entity is added to the level,
        // and PENDING is set before spawning, so a gem is owed from the first tick.
        var e = new GemRitual(JuggernautRegistry.RITUAL.get(), sp.method_37908());
        e.field_6011.method_12778(OWNER, sp.method_5628());
        e.field_6011.method_12778(YAW, sp.method_36454());
        e.ownerId = sp.method_5667();
        sp.getPersistentData().method_10556(PENDING, true);
        e.method_5808(sp.method_23317(), sp.method_23318(), sp.method_23321(), 0, 0);
        sp.method_37908().method_8649(e);
        // BOUND lasts END + 2 = 78 ticks, two past the tick at which the ritual removes itself.
        sp.method_6092(new class_1293(JuggernautRegistry.BOUND.get(), END + 2, 0, false, false, false));
        e.play(JuggernautSounds.HUM.get(), 1.2f, 0.7f);
        e.play(class_3417.field_43154, 1.1f, 0.6f);
    }

    /** smooth step の補間係数。 */
    public static float smooth(float t) {
        // Clamps t to 0..1 and returns 3t² − 2t³, easing in and out: t = 0.25 gives 0.15625, t =
        // 0.5 gives 0.5.
        t = class_3532.method_15363(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** 演出中の宙の一点。 */
    public static class_243 point(class_1657 player, float yaw, float t, float pt) {
        // Position for ritual tick t around the player's position interpolated by pt: hand eases
        // to hover over 0..14, hover is held until 38 with a small bob, hover eases to top over
        // 38..58, a tremor around top grows until 66, a cubic plunge reaches place over 66..70,
        // then place.
        class_243 base = player.method_30950(pt);
        // Degrees to radians.
        float rad = yaw * 0.017453292f;
        // right and front are perpendicular horizontal unit vectors from the yaw: (−sin)(−cos) +
        // cos(−sin) is zero.
        class_243 right = new class_243(-class_3532.method_15374(rad), 0, class_3532.method_15362(rad));
        class_243 front = new class_243(-class_3532.method_15362(rad), 0, -class_3532.method_15374(rad));
        // Vertical offsets scale with player height, e.g. for height 1.8 the hover point sits 0.78
        // × 1.8 = 1.404 above the feet.
        double h = player.method_17682();
        class_243 hand = base.method_1019(right.method_1021(0.50)).method_1019(front.method_1021(0.36)).method_1031(0, h * 0.48, 0); // ポケット（低く・横より）
        class_243 hover = base.method_1019(right.method_1021(1.55)).method_1031(0, h * 0.78 + class_3532.method_15374(t * 0.19f) * 0.07, 0); // 体のサイドに浮遊
        class_243 top = base.method_1019(right.method_1021(1.20)).method_1031(0, h + 1.35, 0); // 高く掲げる
        class_243 place = base.method_1019(right.method_1021(0.10)).method_1031(0, h * 0.68, 0);
        if (t < HAND) return hand.method_35590(hover, smooth(t / HAND));
        if (t < HOVER) return hover;
        if (t < RISE) return hover.method_35590(top, smooth((t - HOVER) / (float) (RISE - HOVER)));
        if (t < CHARGE) {
            // Tremor amplitude grows linearly: at t = 62, k = 4 / 8 = 0.5, so the x swing is at
            // most 0.035 × 0.5 = 0.0175.
            float k = (t - RISE) / (float) (CHARGE - RISE);
            return top.method_1031(class_3532.method_15374(t * 5.3f) * 0.035f * k, class_3532.method_15374(t * 6.1f + 1) * 0.03f * k,
                           class_3532.method_15362(t * 4.7f) * 0.035f * k);
        }
        if (t < STRIKE) {
            float k = (t - CHARGE) / (float) (STRIKE - CHARGE);
            // k³ keeps the gem near top and then snaps it down: at t = 68, k = 0.5 and only 12.5%
            // of the way is covered.
            return top.method_35590(place, k * k * k);
        }
        return place;
    }

    void play(class_3414 s, float vol, float pitch) {
        // Plays at the entity position raised by 1.2, with no player passed, so no listener is
        // excluded.
        this.method_37908().method_43128(null, method_23317(), method_23318() + 1.2, method_23321(), s, class_3419.field_15248, vol, pitch);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        var player = owner();
        // The client only runs the installed hook and stops here; phase cues, the strike and the
        // refund path run on the server.
        if (this.method_37908().field_9236) {
            clientTick.accept(this);
            return;
        }
        // Aborts when the owner is not a server player, is not alive, is in another level, or the
        // method_14239 check holds.
        if (!(player instanceof class_3222 sp) || !player.method_5805()
                || player.method_37908() != this.method_37908() || sp.method_14239()) {
            // 儀式途中で carrier が消えた：渡しきっていなければ gem を弁償する（永久喪失防止）
            var owner = this.ownerId == null ? null : this.method_37908().method_8503().method_3760().method_14602(this.ownerId);
            // Before STRIKE the gem was not consumed, so it is dropped at the ritual's position
            // and PENDING cleared; if the UUID is not in the player list (offline, or ownerId
            // null), PENDING stays set for the login refund.
            if (this.field_6012 < STRIKE && owner != null) {
                owner.getPersistentData().method_10551(PENDING);
                this.method_5775(new class_1799(CyttorakGem.GEM.get()));
            }
            this.method_31472();
            return;
        }
        // Keeps the carrier on the owner, so the cues below sound at the player.
        this.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
        // Cues fire only on these exact tick values; STRIKE at 70 is the tick at which point()
        // reaches place.
        int t = this.field_6012;
        if (t == HOVER) { play(JuggernautSounds.SURGE.get(), 0.8f, 0.6f); play(class_3417.field_14891, 0.9f, 0.55f); }
        if (t == RISE) { play(JuggernautSounds.CHARGE.get(), 1.1f, 0.8f); play(class_3417.field_43154, 1.2f, 0.45f); }
        if (t == CHARGE) play(JuggernautSounds.WHOOSH.get(), 1.4f, 0.7f);
        if (t == STRIKE) strike(sp);
        // Removed at END, six ticks after the strike.
        if (t >= END) this.method_31472();
    }

    /**
     * On each login of a server player, repays a gem owed by an interrupted ritual.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof class_3222 sp) refund(sp);
    }

    /** 渡しきれなかった gem を、その carrier が次にログインした時に戻す。 */
    static void refund(class_3222 sp) {
        // PENDING is removed before the gem is given, so repeated logins or calls cannot pay
        // twice.
        if (!sp.getPersistentData().method_10577(PENDING)) return;
        sp.getPersistentData().method_10551(PENDING);
        if (busy(sp)) return; // 同じ carrier の新しい儀式が生きている：そちらが消化する
        class_1799 give = new class_1799(CyttorakGem.GEM.get());
        // Tries the inventory first and drops the stack at the player if it does not fit.
        if (!sp.method_31548().method_7394(give)) sp.method_7328(give, false);
    }

    void strike(class_3222 sp) {
        // Clearing PENDING first means neither a later abort nor a login refund pays out for this
        // ritual, whichever branch follows.
        sp.getPersistentData().method_10551(PENDING);
        // 既に所持しているか、他者が Juggernaut なら gem は渡さず戻す
        var blocked = PowerClaims.blocker(sp, Juggernaut.POWER);
        // Refused when the player already has the power or PowerClaims names another holder; the
        // gem is dropped back and the reason shown as an overlay message.
        if (Juggernaut.has(sp) || blocked != null) {
            this.method_5775(new class_1799(CyttorakGem.GEM.get()));
            sp.method_7353(class_2561.method_43470(blocked != null
                    ? "The gem recoils. " + blocked.name() + " is already the Juggernaut: there can only be one."
                    : "The power of Cyttorak already flows through you.")
                    .method_27692(class_124.field_1079), true);
            return;
        }
        // Order: give the power, claim it in PowerClaims, then select it.
        ZemoBakiAPI.give(sp, Juggernaut.POWER);
        PowerClaims.claim(sp, Juggernaut.POWER); // 独占の正本（以後この者以外の Juggernaut は成立しない）
        ZemoBakiAPI.select(sp, Juggernaut.POWER);
        // The first effect uses the ground id sampled at the player's position; the second is
        // centred on the player's box.
        class_243 at = sp.method_19538(); var ground = JuggernautSkills.groundId(sp, at);
        JuggernautMoves.fx(sp, 2, at, 4.5f, 0, 0, ground);
        JuggernautMoves.fx(sp, 26, sp.method_5829().method_1005(), 0, 0, 0, 0);
        play(JuggernautSounds.IMPACT.get(), 1.6f, 0.8f);
        play(JuggernautSounds.SURGE.get(), 1.6f, 0.8f);
        play(class_3417.field_14703, 1.0f, 0.5f);
        sp.method_43496(class_2561.method_43470(
                "The Crimson Bands of Cyttorak close around you... " +
                "from now on, nothing can stop you.")
                .method_27695(class_124.field_1079, class_124.field_1056));
        // Increments the statistic keyed by the gem item.
        sp.method_7259(class_3468.field_15372.method_14956(CyttorakGem.GEM.get()));
    }

    @Override public boolean method_5863() { return false; }
    @Override public boolean method_31746() { return false; }
    /**
     * Neither save hook reads or writes anything, so OWNER, YAW and ownerId are not persisted; a
     * reloaded ritual would have no owner, abort on its next tick without a refund, and leave
     * PENDING to the login refund.
     */
    @Override protected void method_5749(class_2487 t) {}
    @Override protected void method_5652(class_2487 t) {}
}
