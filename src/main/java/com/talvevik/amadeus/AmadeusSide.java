package com.talvevik.amadeus;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * The hulk's half of Amadeus: the trust meter, the savage takeover,
 * and every spoken event.
 *
 * <p>Trust is persisted in the player's data; everything else is a plain
 * field on a per-UUID {@link Side} and is cleared when the server stops.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusSide {

    public static final int HULK = 0;

    // ── trust ──────────────────────────────────────────────────────────

    /** Trust threshold that fires EV_UNEASY when crossed. */
    public static final float UNEASY = 35F;
    /** Trust threshold that fires EV_CALM when crossed. */
    public static final float CALM = 75F;
    /** Full trust. */
    public static final float TAMED = 100F;
    /** Ticks after a savage outburst before another may start by itself. */
    static final int SAVAGE_COOLDOWN = 1200;

    // ── per-session state ──────────────────────────────────────────────

    static final class Side {
        /** Tick of the last spoken line. */
        long lastLine = -10000L;
        boolean hulk;
        boolean init;
        /** Rage stage last seen (0..3). */
        int stage;
        /** Tick at which brawn first topped out, or -1. */
        long overSince = -1;
        /** Tick until which the body is driven by the hulk. */
        long savageUntil;
        long lastSavage = -10000;
        /** Last fight tick seen, to notice the quiet after it. */
        long wasFight = -1;
        /** Where the hulk last stood, to detect standing still. */
        net.minecraft.class_2338 stand;
        long still = -1;
        /** Tick of the last ambient notice. */
        long lastAmbient = -10000;
        boolean night, rain, water, high, boss, kirby, excello;
        /** How hard the player struggled during the current takeover. */
        int struggled;
        /** Who the body is hunting during a takeover. */
        net.minecraft.class_1309 prey;
        /** Driver while a takeover runs (server side). */
        com.talvevik.HulkDrive drive;
        /** The takeover was asked for, not forced. */
        boolean invited;
    }

    static final Map<UUID, Side> SIDES = new HashMap<>();

    static Side side(class_1657 player) {
        return SIDES.computeIfAbsent(player.method_5667(), u -> new Side());
    }

    // ── trust ──────────────────────────────────────────────────────────

    /** The hulk's persisted data compound under PlayerPersisted/AmadeusSide. */
    static net.minecraft.class_2487 data(class_1657 player) {
        net.minecraft.class_2487 root = player.getPersistentData()
                .method_10562("PlayerPersisted");
        player.getPersistentData().method_10566("PlayerPersisted", root);
        net.minecraft.class_2487 amadeus = root.method_10562("AmadeusSide");
        root.method_10566("AmadeusSide", amadeus);
        return amadeus;
    }

    /**
     * Read capped at TAMED. tame caps what it writes, so this only bounds values stored some other
     * way.
     */
    public static float tamed(class_1657 player) {
        return Math.min(TAMED, data(player).method_10583("Tamed"));
    }

    /** The hulk's lines are not muted. */
    static boolean voiceOn(class_1657 player) {
        return !data(player).method_10577("Mute");
    }

    /** The hulk may take the body on its own. */
    static boolean takeoversOn(class_1657 player) {
        return !data(player).method_10577("NoTakeover");
    }

    /** A savage takeover is using the body right now. */
    public static boolean savage(class_1657 player) {
        // Uses get rather than side(), so asking never creates a Side.
        Side side = SIDES.get(player.method_5667());
        return side != null
                && side.savageUntil > player.method_37908().method_8510();
    }

    /** Offline threshold for the current trust; unbounded at full trust. */
    public static float offline(net.minecraft.class_1657 player) {
        float tamed = tamed(player);
        if (tamed >= TAMED) return Float.MAX_VALUE;
        return tamed >= CALM ? 95F : 80F;
    }

    /** Grow trust, voicing each threshold crossed. */
    static void tame(class_3222 player, float amount) {
        net.minecraft.class_2487 data = data(player);
        float before = data.method_10583("Tamed");
        float after = Math.min(TAMED, before + amount);
        // At full trust, or with a zero amount, this returns before anything fires or is marked
        // dirty.
        if (after == before) return;
        data.method_10548("Tamed", after);
        // Only upward crossings are voiced. One large amount can cross several thresholds at once,
        // and each is then voiced in order.
        if (before < UNEASY && after >= UNEASY)
            event(player, "EV_UNEASY", true);
        if (before < CALM && after >= CALM) {
            event(player, "EV_CALM", true);
            AmadeusWrist.unlock(player, 14);
        }
        if (before < TAMED && after >= TAMED) {
            event(player, "EV_ONE", true);
            AmadeusWrist.unlock(player, 15);
            player.method_37908().method_43128(null, player.method_23317(),
                    player.method_23318(), player.method_23321(),
                    AmadeusSounds.INTERFACE.get(),
                    net.minecraft.class_3419.field_15248, 0.8F, 0.7F);
        }
        // Set only when the stored trust actually changed.
        AmadeusMind.mind(player).dirty = true;
    }

    // ── speaking ───────────────────────────────────────────────────────

    /** Send a line to the player. */
    static void speak(class_3222 player, String text) {
        // AmadeusInner.line may give null; callers pass its result straight in.
        if (text == null) return;
        // During a takeover the hulk is heard even when muted.
        if (!voiceOn(player) && !savage(player)) return;
        // lastLine moves only when a line is really sent. The gap in event counts from here.
        side(player).lastLine = player.method_37908().method_8510();
        AmadeusNet.voice(player,
                new AmadeusNet.Voice(0, text, tamed(player)));
    }

    /**
     * Voice an inner line for the given event, unless rate-limited.
     * Urgent events ignore the quiet state and the random skip.
     */
    static void event(class_3222 player, String id, boolean urgent) {
        // Stay silent for a while after the origin.
        long now0 = player.method_37908().method_8510();
        // The first 240 ticks after the origin are silent, even for urgent events.
        if (now0 - data(player).method_10537("OriginAt") < 240) return;

        if (!com.talvevik.amadeus.Amadeus.active(player)) return;
        if (AmadeusInner.quiet(player) && !urgent) return;
        Side side = side(player);
        long now = player.method_37908().method_8510();
        float tamed = tamed(player);
        // Tamer hulks speak less often.
        long gap = urgent ? 80 : Math.round(240F * (1F + tamed / 70F));
        if (now - side.lastLine < gap) return;
        // A non-urgent line is dropped when the roll falls below tamed/240. That bar rises from 0
        // at zero trust to about 0.42 at full trust.
        if (!urgent && player.method_6051().method_43057() < tamed / 240F) return;
        String line = AmadeusInner.line(player, id, null);
        if (line == null) return;
        // Recorded even if speak then drops the line because of mute.
        data(player).method_10544("LastInner", now);
        speak(player, line);
    }

    // ── the rising hulk ────────────────────────────────────────────────

    static int stage(float brawn) {
        // Brawn 0 to under 30 is stage 0, 30 is stage 1, 60 is stage 2 and 80 or more is stage 3.
        if (brawn >= 80F) return 3;
        if (brawn >= 60F) return 2;
        if (brawn >= 30F) return 1;
        return 0;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, so the handler runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof class_3222 player)) return;
        if (!com.talvevik.amadeus.Amadeus.has(player)
                || !com.talvevik.amadeus.Amadeus.active(player)) {
            // Losing Amadeus or going inactive drops the state. A takeover that never ended has
            // its 4096 flag cleared and its driver stopped here.
            Side finished = SIDES.remove(player.method_5667());
            if (finished != null && finished.savageUntil > 0) {
                AmadeusMoves.body(player).set(4096,
                        false);
                stopDrive(player, finished);
            }
            return;
        }
        Side side = side(player);
        AmadeusMoves.Body body = AmadeusMoves.body(player);
        long now = player.method_37908().method_8510();
        boolean hulk = com.talvevik.amadeus.Amadeus.hulk(player);

        // Note the current form at login/respawn without speaking.
        if (!side.init) { side.init = true; side.hulk = hulk; }

        // Form shifts.
        if (hulk != side.hulk) {
            side.hulk = hulk;
            if (hulk) {
                // Skip the transform line right after the origin.
                if (now - data(player).method_10537("OriginAt") > 400L)
                    event(player, "EV_TRANSFORM", false);
            } else {
                // This runs before the brawn check, and end caps brawn at 55. A revert during a
                // takeover is therefore never the angry kind.
                if (side.savageUntil > now) end(player, side, body, now, false);
                if (body.brawn >= 60F) {
                    tame(player, 3F);
                    event(player, "EV_REVERT_ANGRY", true);
                } else {
                    event(player, "EV_REVERT", false);
                }
                // Clearing the stage means the next rise is voiced from stage 1 again.
                side.stage = 0;
                side.overSince = -1;
            }
        }

        // Fighting means a fight within the last 100 ticks.
        long lastFight = com.talvevik.amadeus.AmadeusMind
                .mind(player).lastFight;
        // The 100-tick window counts from the last fight recorded by AmadeusMind.
        boolean fighting = now - lastFight < 100;

        if (hulk) {
            // Voice each new rage stage; the top one is urgent.
            int stage = stage(body.brawn);
            // Only rises are voiced. Stage still follows brawn down, so falling and rising again
            // voices the stage once more.
            if (stage > side.stage) {
                event(player, stage == 3 ? "EV_RISE3" : stage == 2 ? "EV_RISE2" : "EV_RISE1",
                        stage == 3);
            }
            side.stage = stage;

            // Fighting at mid brawn slowly grows trust.
            if (fighting && now % 20 == 0 && body.brawn >= 40F && body.brawn < 90F)
                tame(player, 0.03F);

            if (side.savageUntil > now) {
                savageTick(player, side, body, now);
            } else {
                // savageUntil above 0 but already passed means the takeover ran out. It ends here
                // with the return line.
                if (side.savageUntil > 0) end(player, side, body, now, false);

                float tamed = tamed(player);
                if (body.brawn >= 97F && fighting && takeoversOn(player)
                        && tamed < TAMED) {
                    // overSince marks the start of topped-out brawn and is cleared as soon as any
                    // condition lapses.
                    if (side.overSince < 0) side.overSince = now;
                    // The wait before a takeover grows with trust: 80 ticks at trust 0, 180 at 50,
                    // 278 at 99.
                    boolean tame = now - side.overSince >= 80 + tamed * 2
                            && now - side.lastSavage >= SAVAGE_COOLDOWN
                            && !body.acting(now) && !body.on(128)
                            && !com.talvevik.redhulk.RedMorph.morphing(player);
                    if (tame) begin(player, side, body, now, false);
                } else {
                    side.overSince = -1;
                }
            }
        } else if (player.method_6032()
                <= player.method_6063() * 0.35F && fighting) {
            // Low health in a fight, outside hulk form.
            event(player, "EV_DYING", true);
        } else if (side.wasFight > 0 && !fighting && now - lastFight > 600
                && now - lastFight < 640) {
            event(player, "EV_QUIET", false);
        }
        side.wasFight = lastFight;

        // Nature notices are checked every 20 ticks.
        if (now % 20 == 0) ambient(player, side, body, now, fighting);
    }

    // ── nature notices ─────────────────────────────────────────────────

    static void ambient(class_3222 player, Side side, AmadeusMoves.Body body,
            long now, boolean fighting) {
        long dayTime = player.method_37908().method_8532() % 24000L;
        // Night is day time 13001 to 22999 of the 24000-tick cycle, and also needs the comp_642
        // check.
        boolean night = dayTime > 13000 && dayTime < 23000
                && player.method_37908().method_8597().comp_642();
        boolean rain = player.method_37908().method_8520(player.method_24515());
        boolean water = player.method_5799();
        boolean high = player.method_23318() > 140 && player.method_24828();
        boolean boss = player.method_37908().method_8390(class_1308.class,
                player.method_5829().method_1014(24), e -> e.method_5805()
                        && e instanceof class_1569
                        && e.method_6063() >= 100F).isEmpty()
                ? false : true;
        boolean kirby = body.on(512);
        boolean excello = body.on(32);

        String notice = null;
        // One notice per check, in this priority. Every flag is still updated below, so a
        // condition that began alongside a higher one is never voiced.
        if (boss && !side.boss) notice = "EV_BOSS";
        else if (kirby && !side.kirby) notice = "EV_KIRBY";
        else if (excello && !side.excello) notice = "EV_EXCELLO";
        else if (night && !side.night) notice = "EV_NIGHT";
        else if (rain && !side.rain) notice = "EV_RAIN";
        else if (water && !side.water) notice = "EV_WATER";
        else if (high && !side.high) notice = "EV_HIGH";
        side.boss = boss;
        side.kirby = kirby;
        side.excello = excello;
        side.night = night;
        side.rain = rain;
        side.water = water;
        side.high = high;

        // Standing still too long is noticed.
        net.minecraft.class_2338 here = player.method_24515();
        // Moving beyond the 2.5 test from stand restarts the still timer.
        if (side.stand == null || !side.stand.method_19771(here, 2.5D)) {
            side.stand = here;
            side.still = now;
        }
        // EV_IDLE needs over 3600 ticks in one spot, no fighting and no other notice.
        if (notice == null && !fighting && side.still > 0
                && now - side.still > 3600) {
            notice = "EV_IDLE";
            side.still = now;     // speak again only after another stretch standing still
        }

        // Notices are at least 1200 ticks apart. A notice refused here is lost, because its flag
        // is already set.
        if (notice != null && now - side.lastAmbient > 1200) {
            side.lastAmbient = now;
            event(player, notice, false);
        }
    }

    // ── savage takeover ───────────────────────────────────────────────

    /** The target to hunt, or null. */
    static net.minecraft.class_1309 prey(class_3222 player, Side side) {
        // The current prey is kept while alive, eligible and within 24 blocks. Squared distances
        // are compared.
        if (side.prey != null && side.prey.method_5805()
                && side.prey.method_5858(player) < 24 * 24
                && com.talvevik.abom.AbomCombat.eligible(player, side.prey)) {
            return side.prey;
        }
        // Revenge first — your attacker before anyone merely near you.
        net.minecraft.class_1309 avenger = player.method_6065();
        // The attacker wins over nearer mobs if within 20 blocks, eligible and passing
        // method_6057.
        if (avenger != null && avenger.method_5805()
                && avenger.method_5858(player) < 20 * 20
                && com.talvevik.abom.AbomCombat.eligible(player, avenger)
                && player.method_6057(avenger)) return avenger;
        List<net.minecraft.class_1308> found = player.method_37908().method_8390(
                net.minecraft.class_1308.class,
                player.method_5829().method_1014(16),
                e -> e.method_5805()
                        && (e instanceof class_1569
                            || e.method_5968() == player)
                        && com.talvevik.abom.AbomCombat.eligible(player, e)
                        && player.method_6057(e));
        // Nearest candidate within the box grown by 16, or null when none qualify.
        net.minecraft.class_1309 best = null;
        double d = Double.MAX_VALUE;
        for (net.minecraft.class_1308 e : found) {
            double dd = e.method_5858(player);
            if (dd < d) {
                d = dd;
                best = e;
            }
        }
        return best;
    }

    /** One strike for the hulk's hand, with its reach. */
    static void strike(class_3222 player, net.minecraft.class_1309 target) {
        // Targets that are dead or beyond 6 are ignored.
        if (!target.method_5805() || player.method_5739(target) > 6) return;
        player.method_7324(target);
        player.method_23667(net.minecraft.class_1268.field_5808, true);
    }

    static void begin(class_3222 player, Side side, AmadeusMoves.Body body,
            long now, boolean invited) {
        float tamed = tamed(player);
        // The more it trusts you, the sooner it hands the body back;
        // an invited takeover lasts a fixed time.
        side.savageUntil = now + (invited ? 160 : Math.max(30, Math.round(130 - tamed)));
        // lastSavage starts the SAVAGE_COOLDOWN. Its -10000 default lets the first takeover start
        // at once.
        side.lastSavage = now;
        side.overSince = -1;
        side.struggled = 0;
        side.invited = invited;
        stopDrive(player, side);   // a fresh driver each time
        side.drive = new com.talvevik.HulkDrive(player,
                target -> strike(player, target));
        side.prey = prey(player, side);
        body.aiming = -1;
        body.set(4096, true);
        if (!invited)
            speak(player, AmadeusInner.line(player, "EV_TAKE", null));
        // Effect 88 carries the remaining ticks in x. The last argument marks an invited takeover.
        AmadeusNet.fxSelf(player, 88,
                side.prey == null ? -1 : side.prey.method_5628(),
                player.method_19538(),
                new net.minecraft.class_243(side.savageUntil - now, 0, 0),
                invited ? 1 : 0);
        player.method_37908().method_43128(null, player.method_23317(),
                player.method_23318(), player.method_23321(),
                com.talvevik.TalveVik.ROAR.get(),
                net.minecraft.class_3419.field_15248, 1.6F, 0.85F);
        AmadeusWrist.unlock(player, 13);
        net.minecraft.class_2487 data = data(player);
        // An invited takeover grows trust; a forced one is counted.
        if (invited) {
            tame(player, 1F);
        } else data.method_10569("Takeovers",
                data.method_10550("Takeovers") + 1);
    }

    /** The player asked the hulk to take the body. */
    static void invite(class_3222 player) {
        Side side = side(player);
        long now = player.method_37908().method_8510();
        // Refused only while a takeover runs or a RedMorph morph is under way.
        if (side.savageUntil > now
                || com.talvevik.redhulk.RedMorph.morphing(player)) return;
        begin(player, side, AmadeusMoves.body(player), now, true);
    }

    static void savageTick(class_3222 player, Side side,
            AmadeusMoves.Body body, long now) {
        // Brawn never drops below 90 while the hulk drives.
        body.brawn = Math.max(body.brawn, 90F);
        net.minecraft.class_1309 old = side.prey;

        // The hulk's driver steers the body.
        if (side.drive == null)
            side.drive = new com.talvevik.HulkDrive(player,
                    target -> strike(player, target));
        side.drive.tick(player);
        side.prey = side.drive.target();
        // Effect 88 is re-sent only when the driver switches target. Effect 89 goes out every
        // tick.
        if (side.prey != old)
            AmadeusNet.fxSelf(player, 88,
                    side.prey == null ? -1 : side.prey.method_5628(),
                    player.method_19538(),
                    new net.minecraft.class_243(side.savageUntil - now, 0, 0), 0);

        // Send the driver's look and intent.
        com.talvevik.HulkDrive drive = side.drive;
        AmadeusNet.fxSelf(player, 89,
                side.prey == null ? -1 : side.prey.method_5628(),
                new net.minecraft.class_243(drive.yaw(), drive.pitch(), 0),
                new net.minecraft.class_243(drive.forward(), drive.strafe(),
                        drive.jump() ? 1 : 0), 0);

        // Nothing left to hunt: an uninvited takeover drains away.
        if (side.prey == null && !side.invited && now % 20 == 0)
            side.savageUntil = Math.max(now + 1, side.savageUntil - 20);
    }

    /** Struggling against the hulk's grip: every attempt cuts the takeover short. */
    static void struggle(class_3222 player) {
        Side side = side(player);
        long now = player.method_37908().method_8510();
        if (side.savageUntil <= now) return;
        // Each attempt cuts 9 ticks. It stops at now + 1 so the takeover still ends through tick
        // and not here.
        side.savageUntil = Math.max(now + 1,
                side.savageUntil - 9);
        side.struggled++;
        // y = 1 in effect 88 marks a shortened takeover.
        AmadeusNet.fxSelf(player, 88,
                side.prey == null ? -1 : side.prey.method_5628(),
                player.method_19538(),
                new net.minecraft.class_243(side.savageUntil - now, 1, 0), 0);
    }

    /** The player talked the hulk down: the takeover ends sooner. */
    static void talkedDown(class_3222 player, int ticks) {
        Side side = side(player);
        long now = player.method_37908().method_8510();
        if (side.savageUntil <= now) return;
        // Clamped like struggle, so ending still goes through tick.
        side.savageUntil = Math.max(now + 1, side.savageUntil - ticks);
        // Counts as two struggles.
        side.struggled += 2;
        AmadeusNet.fxSelf(player, 88,
                side.prey == null ? -1 : side.prey.method_5628(),
                player.method_19538(),
                new net.minecraft.class_243(side.savageUntil - now, 1, 0), 0);
    }

    static void end(class_3222 player, Side side,
            AmadeusMoves.Body body, long now, boolean silent) {
        // savageUntil 0 means no takeover; tick and reset test for above 0.
        side.savageUntil = 0;
        side.prey = null;
        stopDrive(player, side);
        body.set(4096, false);
        // Coming back down caps brawn.
        body.brawn = Math.min(body.brawn, 55F);
        AmadeusNet.fxSelf(player, 88, -1,
                player.method_19538(), new net.minecraft.class_243(-1, 0, 0), 0);
        if (silent) return;

        // Struggling hard earns more trust back.
        tame(player, side.struggled >= 4 ? 2F : 1F);
        speak(player, AmadeusInner.line(player, "EV_BACK", null));
    }

    static void stopDrive(class_3222 player, Side side) {
        if (side.drive == null) return;
        side.drive.stop(player);
        side.drive = null;
    }

    /** End a running takeover silently. */
    static void reset(class_3222 player) {
        Side side = SIDES.get(player.method_5667());
        // Uses get, so a player without state is left alone.
        if (side != null && side.savageUntil > 0)
            end(player, side, AmadeusMoves.body(player),
                    player.method_37908().method_8510(), true);
    }

    // ── combat reactions ───────────────────────────────────────────────

    /** The hulk took a real hit. */
    static void hurt(class_3222 player, float amount) {
        if (com.talvevik.amadeus.Amadeus.hulk(player) && amount >= 6)
            event(player, "EV_HURT", false);
    }

    /** The hulk landed something that mattered. */
    static void crit(class_3222 player) {
        if (com.talvevik.amadeus.Amadeus.hulk(player))
            event(player, "EV_CRIT", false);
    }

    /** Trust boost when the hulk is unleashed. */
    static void unleashed(class_3222 player) {
        tame(player, 1.5F);
        event(player, "EV_UNLEASH", true);
    }

    // ── toggles ────────────────────────────────────────────────────────

    /** 0 = mute/unmute, 1 = allow/forbid takeovers. */
    static void toggle(class_3222 player, int which) {
        net.minecraft.class_2487 data = data(player);
        // Any value other than 0 toggles NoTakeover.
        String key = which == 0 ? "Mute" : "NoTakeover";
        data.method_10556(key, !data.method_10577(key));
        // Forbidding takeovers ends a running one silently.
        if (which == 1 && data.method_10577(key)) reset(player);
    }

    // ── housekeeping ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        if (!(event.getSource().method_5529() instanceof class_3222 player)) return;
        // Self-kills are ignored. Only class_1569 or class_1657 victims count.
        if (event.getEntity() == player) return;
        if (com.talvevik.amadeus.Amadeus.hulk(player)
                && (event.getEntity() instanceof class_1569
                        || event.getEntity() instanceof class_1657))
            event(player, "EV_KILL", false);
    }

    @SubscribeEvent
    public static void logout(
            PlayerEvent.PlayerLoggedOutEvent event) {
        Side side = SIDES.remove(event.getEntity().method_5667());
        if (side == null) return;
        // The driver is stopped even though the state is already removed.
        if (event.getEntity() instanceof class_3222 player) stopDrive(player, side);
    }

    @SubscribeEvent
    public static void stopped(
            ServerStoppedEvent event) {
        SIDES.clear();
        com.talvevik.HulkDrive.clear();
    }

    private AmadeusSide() {
    }
}
