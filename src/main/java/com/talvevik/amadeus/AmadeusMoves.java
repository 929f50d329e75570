/*
 * Runs Amadeus Cho's wheel of moves on the server, one Body of state per player in BODIES. A key
 * index becomes a wheel slot through internal(). press() and releaseKey() check form, skill,
 * cooldown and dampening, then call start(), which sets an action or a timed flag and charges the
 * cooldown. Each end-of-tick, tick() advances the current action by its age and expires timed
 * effects. It also hands move ranges and passives to AmadeusGenius and AmadeusBrute, then calls
 * broadcast(), which syncs clients only when something changed. Bodies load lazily from the
 * player's persisted data, are saved when cooldowns, wheel or form change, and are dropped on
 * logout, power loss or server stop.
 */
package com.talvevik.amadeus;

import com.talvevik.BlockBreaks;
import com.talvevik.Containment;
import com.talvevik.HulkGestures;
import com.talvevik.HulkLeap;
import com.talvevik.TalveVik;
import com.talvevik.MoveClock;
import com.talvevik.Thunderclap;
import com.talvevik.abom.AbomCombat;
import com.talvevik.juggernaut.JuggernautSounds;
import com.talvevik.redhulk.RedMorph;
import com.talvevik.redhulk.RossCall;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.Power;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.common.Tags;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.level.ExplosionEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1439;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2315;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2401;
import net.minecraft.class_243;
import net.minecraft.class_2453;
import net.minecraft.class_2487;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2743;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3709;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5819;
import net.minecraft.class_8103;

/**
 * Amadeus Cho's moves. The human and Hulk forms each map their keys onto wheel slots, and each
 * slot fires the move equipped in it. All move state is server side, kept per player in a Body.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusMoves {
	// Wheel slots
	public static final int BRAWN = 0, TECH = 1, GADGETS = 2, GENIUS = 3, COMMAND = 4,
			LEAP = 5, HULK = 6, SMASH = 7, GAMMA = 8, SLOTS = 9;

	/**
	 * press() and fire() turn kind into the cooldown: a TIMED move is ready again after cooldown
	 * plus limit. For example, Personal Forcefield (400, 240) is locked for 640 ticks after
	 * starting, while an ACTION move such as Thunderclap waits only its 240.
	 */
	public static final int ACTION = 0, TIMED = 1; // timed moves also wait out their limit before the cooldown

	/**
	 * Each constant is the index of its Entry in MOVES, so the two must stay in the same order.
	 * The order is also load-bearing: humanOnly() tests the range M_XHACK..M_SATELLITE, and
	 * start() sends everything from M_PHYSICS up to AmadeusBrute and everything from M_XHACK up to
	 * AmadeusGenius.
	 */
	public static final int
			M_HACK = 0, M_FIELD = 1, M_TELEPORT = 2, M_TASER = 3, M_SCAN = 4, M_DRONE = 5,
			M_DAMPEN = 6, M_CAPACITOR = 7, M_CLAP = 8, M_SMASH = 9, M_AWESOME = 10, M_BRAWN = 11, M_XHACK = 12,
			M_EMP = 13, M_NANITE = 14, M_DECOY = 15,
			M_RICOCHET = 16, M_EXCELLO = 17, M_COLLAPSE = 18, M_TAUNT = 19,
			M_KIRBY = 20, M_PLAN = 21, M_SIPHON = 22, M_SATELLITE = 23,
			M_PHYSICS = 24, M_PINBALL = 25, M_SUPLEX = 26, M_TOSS = 27, M_SWING = 28,
			M_UPPERCUT = 29, M_DIVE = 30,
			M_OVERDRIVE = 31, M_UNLEASHED = 32, M_PURGE = 33, M_DEFLECT = 34,
			M_WRIST = 35, M_GRAPPLE = 36, M_STEP = 37, M_ROCKET = 38;

	/**
	 * cooldown and limit are in ticks; limit only matters for TIMED moves and is how long the
	 * effect runs. slot is the wheel slot the move may be equipped in. hulk marks moves that
	 * press() refuses outside Hulk form. id is the key Skills.locked checks in the Amadeus skill
	 * tree.
	 */
	public record Entry(String id, String title, int kind, int cooldown, int limit, int slot,
						boolean hulk, String hint) {
	}

	// A slot of -1 means the move cannot be equipped on the wheel
	public static final Entry[] MOVES = {
			new Entry("technology_manipulation", "Technology Manipulation", ACTION, 200, 0, TECH, false,
					"Hack what you look at: doors and redstone flip, heroes' tech shorts out, and machines like golems and robots switch to your side"),
			new Entry("personal_forcefield", "Personal Forcefield", TIMED, 400, 240, TECH, false,
					"A barrier that stops three attacks and stores their energy. Block right as it rises for a perfect parry. Press again to detonate it"),
			new Entry("bannertech_teleporter", "Bannertech Teleporter", ACTION, 300, 0, TECH, false,
					"Hold to see where you land, release to teleport there with the people next to you"),
			new Entry("force_blast_taser", "Force Blast Taser", ACTION, 220, 0, TECH, false,
					"Hold to charge up to four electric blasts that stun and jump to a second enemy"),
			new Entry("scanner", "Scanner", TIMED, 300, 200, GADGETS, false,
					"Detect every enemy, power and item around you, even through walls"),
			new Entry("tactical_drone", "Tactical Drone", TIMED, 600, 1200, GADGETS, false,
					"A drone that fights, heals and picks up items. Look at an ally to send it to them"),
			new Entry("handheld_dampener", "Handheld Dampener", TIMED, 600, 160, -1, false,
					"Dampen everything around you: powers short out, shots and blasts die"),
			new Entry("godly_capacitor", "Godly Capacitor", TIMED, 900, 120, -1, false,
					"Soak up every hit with godly energy, then release it as an explosion"),
			new Entry("thunderclap", "Thunderclap", ACTION, 240, 0, HULK, true,
					"Clap your hands: a shockwave blasts everything in front of you"),
			new Entry("ground_smash", "Ground Smash", ACTION, 260, 0, HULK, true,
					"Slam the ground: shockwaves throw everything around and crack the floor"),
			new Entry("totally_awesome_hulk", "The Totally Awesome Hulk", ACTION, 2400, 0, HULK, true,
					"Analyze an enemy, then a barrage of calculated strikes on its weak points ends in a knockout"),
			new Entry("brawn", "Brawn", ACTION, 0, 0, BRAWN, false,
					"Become the Totally Awesome Hulk. Sneak + Leap turns you back whenever you want"),
			new Entry("excello_hack", "Excello Hack", ACTION, 500, 0, -1, false,
					"Hijack every machine around: golems and robots fight for you, enemy metal gear shorts out and flies off"),
			new Entry("emp_pulse", "EMP Pulse", ACTION, 700, 0, TECH, false,
					"Punch the ground with an electromagnetic pulse: machines die, creatures seize up, powered gear fails"),
			new Entry("nanite_shot", "Nanite Shot", ACTION, 400, 0, GADGETS, false,
					"Banner-tech nanites heal and cleanse. Aim at an ally to shoot them, or inject yourself"),
			new Entry("hologram_decoy", "Hologram Decoy", TIMED, 500, 200, GADGETS, false,
					"Toss an emitter: a hologram of you draws every enemy while you vanish"),
			new Entry("ricochet_shot", "Ricochet Shot", ACTION, 240, 0, GENIUS, false,
					"Hold to plot an impossible bank shot, release to fire: a steel ball bounces off the world into your target, then the next"),
			new Entry("mastermind_excello", "Mastermind Excello", TIMED, 600, 120, GENIUS, false,
					"Spend your Calculation (40% or more): read and dodge every attack, and at 100% every hit lands on a weak point"),
			new Entry("calculated_collapse", "Calculated Collapse", ACTION, 600, 0, GENIUS, false,
					"Hold to find the weak point, release: the structure above your target comes down on it, or the ground caves in"),
			new Entry("trash_talk", "Trash Talk", ACTION, 400, 0, GENIUS, false,
					"Mouth off: every enemy around comes for you, rattled, and takes more damage"),
			new Entry("kirby", "Kirby", TIMED, 600, 2400, COMMAND, false,
					"Whistle for Kirby, your coyote. He fights at your side. Press again to send him home"),
			new Entry("battle_plan", "Battle Plan", ACTION, 900, 0, COMMAND, false,
					"A tactical hologram marks your enemies: they take more damage, your allies hit harder and move faster"),
			new Entry("gamma_siphon", "Gamma Siphon", ACTION, 500, 0, COMMAND, false,
					"Nanites pull the gamma and life out of a target into you. Cleanses allies' radiation"),
			new Entry("satellite_uplink", "Satellite Uplink", ACTION, 1600, 0, COMMAND, false,
					"Hijack a satellite: lock on where you look and call down an orbital laser"),
			new Entry("physics_smash", "Physics Smash", ACTION, 200, 0, HULK, true,
					"A calculated haymaker: your target flies on the exact line that bowls through the next enemies"),
			new Entry("pinball_combo", "Pinball Combo", ACTION, 360, 0, HULK, true,
					"Punch, outrun, punch back: the enemy bounces between your fists, then gets smashed into the ground"),
			new Entry("kaiju_suplex", "Kaiju Suplex", ACTION, 400, 0, SMASH, true,
					"Lift anything, even a monster, and bridge back to drive it head first into the ground"),
			new Entry("monster_toss", "Monster Toss", ACTION, 300, 0, SMASH, true,
					"Hoist an enemy over your head and throw it exactly where you look"),
			new Entry("giant_swing", "Giant Swing", ACTION, 360, 0, SMASH, true,
					"Grab an enemy by the legs and spin: it bats away everything around you, then flies"),
			new Entry("uppercut_launch", "Uppercut Launch", ACTION, 320, 0, SMASH, true,
					"Uppercut an enemy into the sky, jump after it and hammer it back into the ground"),
			new Entry("calculated_dive", "Calculated Dive", ACTION, 300, 0, SMASH, true,
					"Compute the arc: a leap that lands fist first exactly where you aim"),
			new Entry("nanite_overdrive", "Nanite Overdrive", TIMED, 900, 300, GAMMA, true,
					"Your nanites redline: bigger, stronger and faster for fifteen seconds"),
			new Entry("brawn_unleashed", "Brawn Unleashed", TIMED, 1000, 240, GAMMA, true,
					"Spend your Brawn bar (30% or more): the savage side comes out, every blow quakes the ground and feeds you, then you crash. A fuller bar lasts longer"),
			new Entry("gamma_purge", "Gamma Purge", ACTION, 600, 0, GAMMA, true,
					"Vent your excess gamma in a toxic wave: enemies are irradiated, you are cleansed"),
			new Entry("debris_deflect", "Debris Deflect", TIMED, 500, 120, GAMMA, true,
					"Calculated guard: shots are swatted back at their shooters, attackers get countered"),
			new Entry("wristcomp", "Bannertech Wristcomp", ACTION, 20, 0, GADGETS, false,
					"Open your holographic wrist computer: target database, decrypted files, drone and Kirby orders, and a live map to aim the satellite"),
			new Entry("bannertech_grapple", "Bannertech Grapple", ACTION, 90, 0, TECH, false,
					"Fire a hard-light line: it zips you to any surface, or yanks an enemy to you"),
			new Entry("probability_step", "Probability Step", ACTION, 70, 0, GENIUS, false,
					"Step out of the most likely outcome: a quick dash that dodges everything for a moment. A perfect dodge feeds your Calculation"),
			new Entry("rocket_punch", "Gauntlet Rocket Punch", ACTION, 160, 0, HULK, true,
					"The Bannertech gauntlet fires its thrusters: you rocket forward fist first and smash the first thing in your way")
	};

	// Moves that only work in human form
	public static boolean humanOnly(int move) {
		// Inclusive range check on move indices: M_XHACK (12) through M_SATELLITE (23) are human
		// only, so M_EMP (13) counts and M_PHYSICS (24) does not. Inserting a move inside this
		// index range silently makes it human only.
		return move >= M_XHACK && move <= M_SATELLITE;
	}

	// The wheel slot each key index reaches in human and in Hulk form
	public static final int[] HUMAN_KEYS = {BRAWN, TECH, GADGETS, GENIUS, COMMAND};
	/**
	 * In Hulk form the fifth key reaches the Tech slot, so a human-only Tech move equipped there,
	 * such as EMP Pulse, is refused by press() with the "turn back first" message.
	 */
	public static final int[] HULK_KEYS = {LEAP, HULK, SMASH, GAMMA, TECH};

	/** The wheel slot a key index lands on for the player's current form, or -1. */
	public static int internal(class_1657 player, int index) {
		// The form is read at each call, so the same key index reaches a different slot right
		// after a transformation; an index outside 0..4 gives -1.
		int[] keys = Amadeus.hulk(player) ? HULK_KEYS : HUMAN_KEYS;
		return index >= 0 && index < keys.length ? keys[index] : -1;
	}

	/**
	 * Finds the lowest move index whose Entry names this slot. The Body constructor uses it to
	 * fill a fresh wheel. Returning 0 is the fallback when no entry has the slot; no entry in
	 * MOVES names LEAP, so the Leap slot starts with move 0.
	 */
	static int first(int slot) {
		for (int m = 0; m < MOVES.length; m++)
			if (MOVES[m].slot() == slot) return m;
		return 0;
	}

	/**
	 * Indexed by the slot constants BRAWN..GAMMA, so the order here must match them; there are
	 * exactly SLOTS (9) names.
	 */
	public static final String[] SLOT_NAMES = {
			"Brawn", "Tech", "Gadgets", "Genius", "Command", "Leap", "Hulk", "Smash", "Gamma"
	};

	// Actions: what the player is currently doing
	public static final int A_NONE = 0, A_HACK = 1, A_FIELD = 2, A_TP = 3, A_TASER = 4,
			A_SCAN = 5, A_DRONE = 6, A_DAMPEN = 7, A_CAP = 8, A_CAP_RELEASE = 9,
			A_BRAWN = 10, A_REVERT = 11, A_CLAP = 12, A_SMASH = 13, A_ANALYZE = 14,
			A_BARRAGE = 15, A_KO = 16;

	/**
	 * A_XHACK is the lower bound of the action range that tick() hands to AmadeusGenius.tick, and
	 * A_PHYSICS (30) is the lower bound of the range handed to AmadeusBrute.tick. Actions numbered
	 * between them belong to the Genius side; actions numbered from A_PHYSICS up belong to the
	 * Brute side unless tick() handles them first, as it does for A_GRAPPLE and A_STEP.
	 */
	public static final int A_XHACK = 17;

	public static final int A_EMP = 18, A_NANITE = 19, A_NANITE_SELF = 20,
			A_DECOY = 21, A_RICO = 22, A_EXCELLO = 23, A_COLLAPSE = 24, A_TAUNT = 25,
			A_KIRBY = 26, A_PLAN = 27, A_SIPHON = 28, A_SAT = 29,
			A_PHYSICS = 30, A_PINBALL = 31, A_SUPLEX = 32, A_TOSS = 33, A_SWING = 34,
			A_UPPER = 35, A_DIVE_AIM = 36, A_DIVE = 37, A_DIVE_LAND = 38,
			A_OVERDRIVE = 39, A_UNLEASH = 40, A_PURGE = 41, A_DEFLECT = 42,
			A_WRIST = 43, A_GRAPPLE = 44, A_STEP = 45, A_ROCKET = 46;
	/** Length of each action in ticks, indexed by action. */
	public static final int[] LENGTH = {0, 16, 14, 18, 26, 18, 16, 16, 16, 14, 20, 24,
			40, 24, 28, 32, 18, 30, 36, 22, 22, 18, 34, 14, 40, 40, 30, 46, 62, 84,
			30, 62, 46, 36, 64, 50, 14, 60, 22, 30, 34, 40, 12, 2400, 26, 8, 18};

	// --- State flags, synced to the client ---
	public static final int F_FIELD = 1, F_SCAN = 2, F_DAMPEN = 4, F_CAP = 8, F_DRONE = 16, F_EXCELLO = 32, F_OVERDRIVE = 64, F_UNLEASHED = 128, F_DEFLECT = 256, F_KIRBY = 512, F_DECOY = 1024, F_TIRED = 2048, F_SAVAGE = 4096;
	/**
	 * Gesture ids passed as the move argument of HulkGestures.play, directly or through gesture().
	 * Ids sent through gesture() only play in Hulk form.
	 */
	public static final int G_SMASH = 55, G_ANALYZE = 56, G_BARRAGE = 57, G_UPPER = 58, G_TECH = 59, G_MOVE = 60, G_GUARD = 61;
	/** Action ages at which the teleport fires, the clap lands and the analysis ends. */
	static final int TP_AT = 12, CLAP_AT = 18, ANALYZE = 28;
	/**
	 * Age within A_KO at which the knockout blow is tried; it is tested with ==, so it fires on
	 * exactly one tick.
	 */
	static final int KO_HIT = 4;
	/**
	 * Barrage ages, five ticks apart. All are below LENGTH[A_BARRAGE] - 2 (30), where awesome()
	 * switches to the knockout, so all six can land. Index i also picks weak zone i and raises the
	 * punch pitch by 0.05 per strike.
	 */
	static final int[] STRIKES = {2, 7, 12, 17, 22, 27};

	/**
	 * Both ranges are used as radii: callers first take the player's box grown by the range, then
	 * keep only what lies within the squared range, making the area round rather than a cube.
	 */
	static final double DAMPEN_RANGE = 10.0, SCAN_RANGE = 32.0;
	/**
	 * tech() lowercases each power id of a player and returns true if any of these substrings
	 * appears anywhere in it.
	 */
	static final String[] TECH_WORDS = {
			"batman", "beetle", "genos", "iron", "stark", "tech", "cyborg", "robot",
			"mech", "titan", "ultron", "nano", "armor", "suit", "amadeus", "gadget",
			"cyber", "android", "machine", "drone", "bt"
	};

	/** Per-player move state, keyed by player id. */
	static final Map<UUID, Body> BODIES = new HashMap<>();

	/**
	 * Mutable per-player state, only touched on the server thread through BODIES. Times are
	 * world-time ticks compared against the level's time.
	 */
	static final class Body {
		final int[] equipped = new int[SLOTS]; // the move equipped in each wheel slot
		/**
		 * World time at which each move, indexed like MOVES, may fire again; press() and fire()
		 * refuse while now is below it. It is persisted by save() and restored by load().
		 */
		final long[] ready = new long[MOVES.length];
		final long[] since = new long[MOVES.length]; // when each move last started
		/**
		 * The sent* fields cache what broadcast() last sent. They start at values the live fields
		 * never take (flags is a non-negative bit set and a target is -1 or an entity id, hence
		 * -2), which forces the first broadcast.
		 */
		int flags, action, seq, charges, step, sentFlags = -1, sentAction = -1,
				sentSeq = -1, sentTarget = -2, sentData = -1;
		/**
		 * actionStart starts far in the past so age() is large before the first action. The *Until
		 * fields are world times at which timed effects end. revertAt and roarAt are scheduled
		 * times where 0 means nothing is pending.
		 */
		long actionStart = -1000, fieldUntil, scanUntil, dampenUntil, capUntil,
				hulkUntil, lastScan, excelloUntil, overdriveUntil, unleashedUntil, deflectUntil, tiredUntil, decoyUntil, lastDodge, lastSwat, roarAt, revertAt;
		/**
		 * stored is the damage energy absorbed by the forcefield or the capacitor, spent by
		 * release(); it is reset to 0 when either starts and after each detonation.
		 */
		float stored, spin;
		/**
		 * droneCmd is copied into each new drone's command when drone() spawns it.
		 */
		int droneCmd, kirbyOrder;
		/**
		 * aiming is the move index being aimed, or -1 for none. charge is set by fire() to the
		 * number of ticks the key was held.
		 */
		int aiming = -1, charge, bolts = 4; // bolts: how many taser shots the current action fires
		long aimStart, stepUntil, grappleUntil, lastCmd = -100;
		float brawn;
		int unleashLen, dodges, hits, bounce;
		/**
		 * The enemy locked by Totally Awesome Hulk; awesome() clears it when the target dies or
		 * leaves the world, and tick() clears it when the knockout ends.
		 */
		class_1309 target;
		class_1309 held;
		class_1309 fly;
		int flyMode;
		long flyStart;
		final Set<Integer> swatted = new HashSet<>();
		/**
		 * aim holds the grapple anchor while A_GRAPPLE runs; null means an enemy was yanked rather
		 * than a surface hooked.
		 */
		class_243 aim, dir, from;
		double[] arc;
		final List<double[]> plan = new ArrayList<>();
		final Set<Integer> struck = new HashSet<>();
		UUID drone, kirby, decoy;
		/**
		 * Cleared each time the dampener starts, so each projectile's slow-down effect is sent
		 * once per activation.
		 */
		final Set<Integer> damped = new HashSet<>(); // projectiles already slowed by the dampener

		/**
		 * A fresh wheel gets, in every slot, the first move declared for that slot; load() then
		 * replaces slots with valid saved choices.
		 */
		Body() {
			for (int i = 0; i < SLOTS; i++) equipped[i] = first(i);
		}

		/**
		 * flags is a bit set of the F_* powers of two, so several lasting effects can be on at
		 * once.
		 */
		boolean on(int flag) {
			return (flags & flag) != 0;
		}

		void set(int flag, boolean v) {
			flags = v ? flags | flag : flags & ~flag;
		}

		/**
		 * Ticks since the current action began; tick() keys each action's steps off this value,
		 * usually with ==, so each step runs on one tick only.
		 */
		int age(long now) {
			return (int) (now - actionStart);
		}

		/**
		 * An action counts as running until its age reaches LENGTH[action]; for example a clap
		 * (A_CLAP, 40 ticks) blocks other moves for two seconds. tick() also resets action to
		 * A_NONE, but this check works without waiting for that.
		 */
		boolean acting(long now) {
			return action != A_NONE && now - actionStart < LENGTH[action];
		}
	}

	/**
	 * Creates the Body from persisted data on first use for this player id. Every lookup also
	 * hands the ready and since arrays to MoveClock.settle, so callers always see them after that
	 * step.
	 */
	static Body body(class_1657 player) {
		Body b = BODIES.computeIfAbsent(player.method_5667(), id -> load(player));
		MoveClock.settle(player, b.ready, b.since);
		return b;
	}

	/** Reads the equipped moves, cooldowns and Hulk timer from the player's persisted data. */
	static Body load(class_1657 player) {
		Body b = new Body();
		class_2487 persisted = player.getPersistentData().method_10562("PlayerPersisted");
		int[] wheel = persisted.method_10561("AmadeusEquipped");
		for (int i = 0; i < Math.min(SLOTS, wheel.length); i++) {
			if (wheel[i] >= 0 && wheel[i] < MOVES.length && MOVES[wheel[i]].slot() == i) b.equipped[i] = wheel[i];
		}
		long[] ready = persisted.method_10565("AmadeusReady");
		for (int i = 0; i < Math.min(ready.length, MOVES.length); i++) b.ready[i] = ready[i];
		b.hulkUntil = persisted.method_10537("AmadeusHulkUntil");
		return b;
	}

	/**
	 * The PlayerPersisted compound is put back into the entity data before writing, so the three
	 * values end up stored in the player's data. Only the wheel, cooldowns and hulkUntil persist;
	 * timed flags and actions live only in memory.
	 */
	static void save(class_1657 player, Body body) {
		class_2487 entityData = player.getPersistentData();
		class_2487 persisted = entityData.method_10562("PlayerPersisted");
		entityData.method_10566("PlayerPersisted", persisted);
		persisted.method_10539("AmadeusEquipped", body.equipped);
		persisted.method_10564("AmadeusReady", body.ready);
		persisted.method_10544("AmadeusHulkUntil", body.hulkUntil);
	}

	/** Whether the player is in the middle of an action. */
	public static boolean busy(class_1657 player) {
		// Uses get rather than body(), so a player with no state is never given one here and
		// simply counts as not busy.
		Body b = BODIES.get(player.method_5667());
		return b != null && b.acting(player.method_37908().method_8510());
	}

	/** Equips a move into a wheel slot. Slot 0 and the Leap slot cannot be changed. */
	static void pick(class_3222 player, int slot, int move) {
		// slot <= 0 excludes BRAWN, and the slot check refuses moves declared for another slot.
		// For example, Physics Smash can go into HULK, but Kaiju Suplex, declared for SMASH,
		// cannot.
		if (slot <= 0 || slot == LEAP || slot >= SLOTS || MOVES[move].slot() != slot) return;
		Body b = body(player);
		b.equipped[slot] = move;
		save(player, b);
	}

	/**
	 * The true flag shows the text above the hotbar rather than in chat.
	 */
	static void tell(class_3222 player, String text) {
		player.method_7353(class_2561.method_43470(text).method_27692(class_124.field_1080), true);
	}

	/**
	 * Passing null as the player means everyone nearby hears the sound, including the player it is
	 * played for.
	 */
	static void sound(class_1297 at, class_3414 snd, float vol, float pitch) {
		at.method_37908().method_43128(null, at.method_23317(), at.method_23318(),
				at.method_23321(), snd, class_3419.field_15248, vol, pitch);
	}

	/** Whether a lasting move is still running. */
	static boolean running(Body b, int move) {
		// Only TIMED moves have a flag; every ACTION move reads as not running.
		return switch (move) {
			case M_FIELD -> b.on(F_FIELD);
			case M_SCAN -> b.on(F_SCAN);
			case M_DRONE -> b.on(F_DRONE);
			case M_DAMPEN -> b.on(F_DAMPEN);
			case M_CAPACITOR -> b.on(F_CAP);
			case M_EXCELLO -> b.on(F_EXCELLO);
			case M_OVERDRIVE -> b.on(F_OVERDRIVE);
			case M_UNLEASHED -> b.on(F_UNLEASHED);
			case M_DEFLECT -> b.on(F_DEFLECT);
			case M_KIRBY -> b.on(F_KIRBY);
			case M_DECOY -> b.on(F_DECOY);
			default -> false;
		};
	}

	/** A key press: fires the move equipped in the slot, or starts aiming it. */
	static void press(class_3222 player, int slot) {
		Body b = body(player);
		long now = player.method_37908().method_8510();
		int move = b.equipped[slot];
		Entry e = MOVES[move];
		// The form checks come first and report why the move is refused. The skill lock below
		// refuses silently.
		if (e.hulk() && !Amadeus.hulk(player)) {
			tell(player, e.title() + " needs Brawn: become the Hulk first");
			return;
		}
		if (humanOnly(move) && Amadeus.hulk(player)) {
			tell(player, e.title() + " is a human trick: turn back first (sneak + Leap)");
			return;
		}

		if (Skills.locked(player, SkillTrees.AMADEUS, e.id())) return;

		// These three toggles come before the busy and cooldown checks on purpose: while the
		// drone, field or Kirby is out, the move's ready time lies in the future, so a second
		// press could never get through those checks.
		if (move == M_DRONE && b.on(F_DRONE)) { // a second press calls the drone home
			recall(player, b); return;
		}
		if (move == M_FIELD && b.on(F_FIELD)) { // press again to detonate the field
			detonate(player, b); return;
		}
		if (move == M_KIRBY && b.on(F_KIRBY)) { // press again to send the coyote home
			AmadeusGenius.recallKirby(player, b); return;
		}
		// F_TIRED blocks only Hulk moves; human moves still work.
		if (b.on(F_TIRED) && e.hulk()) {
			tell(player, "Brawn is spent: catch your breath"); return;
		}

		// One move at a time, and none while a leap is charging
		if (b.acting(now) || HulkLeap.charging(player)) return;
		// A running timed move cannot be restarted, even if its cooldown has passed.
		if (running(b, move)) return;
		if (now < b.ready[move]) return;
		// The DAMPENED effect is what dampen() and disrupt() put on others, so a player caught by
		// another Amadeus's dampener cannot start moves.
		if (player.method_6059(AmadeusRegistry.DAMPENED.get())) {
			tell(player, "Your gadgets are dampened");
			return;
		}

		// Aimed moves start aiming on press and fire on release
		if (aimed(move)) {
			// Holding the key repeats presses; this keeps the original aimStart so the charge
			// keeps growing.
			if (b.aiming == move) return;
			b.aiming = move;
			b.aimStart = now;
			// Tells clients which move is being aimed so they can preview it; fire() sends the
			// same effect with -1 to end the preview.
			AmadeusNet.fx(player, 84, player.method_5628(), player.method_19538(),
					class_243.field_1353, move);
			sound(player, Containment.BEEP.get(), 0.4f, 1.9f);
			return;
		}
		// A false return means nothing happened, so no cooldown is charged and nothing is saved.
		if (!start(player, b, move, now)) return;
		// For example, Scanner started at time 1000 is ready again at 1000 + 300 + 200 = 1500.
		b.ready[move] = now + e.cooldown() + (e.kind() == TIMED ? e.limit() : 0);
		b.since[move] = now;
		save(player, b);
	}

	/** Moves that are held to aim and fire on release. */
	static boolean aimed(int move) {
		// These four are the only moves press() puts into aiming; fire() starts them when the key
		// is released.
		return move == M_TELEPORT || move == M_RICOCHET || move == M_COLLAPSE || move == M_TASER;
	}

	static void releaseKey(class_3222 player, int slot) {
		Body b = body(player);
		// Ignores releases of other keys and releases when nothing is being aimed.
		if (b.aiming < 0 || MOVES[b.aiming].slot() != slot) return;
		fire(player, b);
	}

	/** Ends aiming and fires the aimed move if it is still allowed. */
	static void fire(class_3222 player, Body b) {
		// Aiming is cleared and the preview ended before any check, so a refused release still
		// ends the aim. Only the action and cooldown are checked again here; form, skill and
		// dampening were checked at press.
		int move = b.aiming;
		long now = player.method_37908().method_8510();
		b.aiming = -1;
		AmadeusNet.fx(player, 84, player.method_5628(), player.method_19538(),
				class_243.field_1353, -1);
		if (move < 0 || b.acting(now) || now < b.ready[move]) return;
		// The hold time in ticks becomes charge; for example, holding the taser for 15 ticks gives
		// 1 + min(3, 15 / 7) = 3 bolts.
		b.charge = (int) (now - b.aimStart);
		if (!start(player, b, move, now)) return;
		Entry e = MOVES[move];
		b.ready[move] = now + e.cooldown() + (e.kind() == TIMED ? e.limit() : 0);
		b.since[move] = now;
		save(player, b);
	}

	/** Starts an action and bumps the sequence so clients replay it. */
	static void act(class_3222 player, Body b, int move, long now) {
		// Bumping seq makes broadcast() send even when the same action restarts with the same
		// flags. Resetting step lets actions that use it as a once-only latch, such as the smash
		// landing, fire again.
		b.action = move;
		b.actionStart = now;
		b.seq++;
		b.step = 0;
	}

	/** Plays a Hulk gesture, only in Hulk form. */
	static void gesture(class_3222 player, int move, float weight, int look) {
		// Human-form moves call this with G_TECH, so their gesture only plays when Amadeus happens
		// to be the Hulk.
		if (Amadeus.hulk(player)) HulkGestures.play(player, move, weight, look);
	}

	/** Starts a move. Returns false when it could not start and is not consumed. */
	static boolean start(class_3222 player, Body b, int move, long now) {
		// Each case only starts the action and sets up its state. The real effect is usually
		// applied later by tick() at a set age, for example hack() at age 6 and teleport() at
		// TP_AT.
		switch (move) {
			case M_HACK -> {
				// Aimed at a machine: take it over. Anything else gets the normal hack.
				class_1309 target = aim(player, 24);
				// Looking at a machine within 24 blocks turns the plain hack into the Excello
				// takeover action, which AmadeusGenius.tick handles since A_XHACK is in its range.
				if (target != null && AmadeusWrist.machine(target)) {
					act(player, b, A_XHACK, now);
					sound(player, AmadeusSounds.DATA.get(), 1f, 1f);
					AmadeusNet.fx(player, 30, player.method_19538(), class_243.field_1353, 18);
					AmadeusWrist.unlock(player, 9);
				} else {
					act(player, b, A_HACK, now);
					gesture(player, G_TECH, 1f, 18);
					sound(player, AmadeusSounds.GLITCH.get(), 0.9f, 1f);
				}
			}
			case M_FIELD -> {
				act(player, b, A_FIELD, now);
				b.set(F_FIELD, true);
				// Three charges: guard() spends one per ordinary hit and detonates the field when
				// they reach zero.
				b.charges = 3;
				// tick() detonates the field once now reaches fieldUntil, 240 ticks later.
				b.fieldUntil = now + MOVES[M_FIELD].limit();
				b.stored = 0f;
				gesture(player, G_TECH, 5f, 16);
				sound(player, AmadeusSounds.SHIELD.get(), 1.1f, 1f);
				AmadeusNet.fx(player, 4, player.method_19538(), class_243.field_1353, 3);
			}
			case M_TELEPORT -> {
				act(player, b, A_TP, now);
				gesture(player, G_TECH, 4f, 20);
				sound(player, AmadeusSounds.CHARGE.get(), 0.7f, 1.4f);
				AmadeusNet.fx(player, 7, player.method_19538(), class_243.field_1353, 12);
			}
			case M_TASER -> {
				// One bolt, plus one for every 7 ticks held, up to four
				b.bolts = 1 + Math.min(3, b.charge / 7);
				act(player, b, A_TASER, now);
				gesture(player, G_TECH, 2f, 28);
			}
			case M_SCAN -> {
				act(player, b, A_SCAN, now);
				b.set(F_SCAN, true);
				b.scanUntil = now + MOVES[M_SCAN].limit();
				// Backdating lastScan by 100 ticks passes scan()'s 40-tick gate, so the first
				// marks go out on the next tick.
				b.lastScan = now - 100;
				gesture(player, G_TECH, 3f, 20);
				sound(player, AmadeusSounds.SCAN.get(), 1f, 1f);
				AmadeusNet.fx(player, 12, player.method_19538(), class_243.field_1353, 32);
			}
			case M_DRONE -> {
				act(player, b, A_DRONE, now);
				gesture(player, G_TECH, 6f, 18);
			}
			case M_DAMPEN -> {
				act(player, b, A_DAMPEN, now);
				b.set(F_DAMPEN, true);
				b.dampenUntil = now + MOVES[M_DAMPEN].limit();
				// The damped set is reset here so the new activation reports each slowed
				// projectile again.
				b.damped.clear();
				gesture(player, G_TECH, 7f, 18);
				sound(player, JuggernautSounds.HUM.get(), 1.2f, 0.5f);
				sound(player, AmadeusSounds.POWER_DOWN.get(), 1.2f, 1f);
				AmadeusNet.fx(player, 16, player.method_19538(), class_243.field_1353, 10);
			}
			case M_CAPACITOR -> {
				act(player, b, A_CAP, now);
				b.set(F_CAP, true);
				b.capUntil = now + MOVES[M_CAPACITOR].limit();
				b.stored = 0f;
				gesture(player, G_TECH, 8f, 20);
				sound(player, AmadeusSounds.CHARGE.get(), 1f, 1f);
			}
			case M_CLAP -> {
				act(player, b, A_CLAP, now);
				Thunderclap.echo(player);
			}
			case M_SMASH -> {
				if (!player.method_24828()) return false; // needs ground under him
				act(player, b, A_SMASH, now);
				HulkGestures.play(player, G_SMASH, 1f, 26);
				// Horizontal speed is cut to a fifth and 0.62 is added upward: the hop before
				// tick() drives him down at age 7. The flag below makes the new velocity reach the
				// client.
				player.method_18799(player.method_18798().method_18805(0.2, 0.0, 0.2)
						.method_1031(0.0, 0.62, 0.0));
				player.field_6037 = true;
				sound(player, TalveVik.STOMP_WINDUP.get(), 1f, 0.8f);
			}
			case M_AWESOME -> {
				// Unlike most moves, a missing target returns false, so the cooldown of 2400 ticks
				// is not spent.
				class_1309 t = aim(player, 20);
				if (t == null) {
					tell(player, "No enemy to analyze");
					return false;
				}
				b.target = t;
				act(player, b, A_ANALYZE, now);
				HulkGestures.play(player, G_ANALYZE, 1f, 30);
				// The target is kept slow and is the one awesome() will follow through the barrage
				// and knockout.
				t.method_6092(new class_1293(class_1294.field_5909, 68, 5, false, false)); // slowed while the analysis runs
				sound(player, Containment.BEEP.get(), 1f, 1.2f);
				AmadeusNet.fx(player, 22, t.method_5628(), t.method_19538(), class_243.field_1353, ANALYZE);
			}
			case M_WRIST -> {
				act(player, b, A_WRIST, now);
				sound(player, AmadeusSounds.INTERFACE.get(), 0.9f, 1.1f);
				sound(player, AmadeusSounds.HOLOGRAM.get(), 0.6f, 1.2f);
				AmadeusNet.fx(player, 82, player.method_19538(), class_243.field_1353, 1);
				AmadeusWrist.open(player, b);
			}
			case M_GRAPPLE -> {
				// A grapple that hooks nothing returns false, so the cooldown is not spent.
				if (!grapple(player, b, now)) return false;
			}
			// step() and AmadeusBrute.rocket() are always counted as started.
			case M_STEP -> step(player, b, now);
			case M_ROCKET -> AmadeusBrute.rocket(player, b, now);
			default -> {
				// Any move without its own case is routed by index range: from M_PHYSICS up to
				// AmadeusBrute, from M_XHACK up to AmadeusGenius. M_BRAWN (11) falls through to
				// false, since transforming goes through brawn() instead.
				if (move >= M_PHYSICS) return AmadeusBrute.start(player, b, move, now);
				if (move >= M_XHACK) return AmadeusGenius.start(player, b, move, now);
				return false;
			}
		}
		return true;
	}

	/** The Brawn key: turns Amadeus into the Hulk when he is free to. */
	static void brawn(class_3222 player) {
		// Refuses when already the Hulk, busy, mid-morph, skill-locked or dampened; only then does
		// hulkOut() run.
		Body b = body(player);
		long now = player.method_37908().method_8510();
		if (Amadeus.hulk(player) || b.acting(now) || RedMorph.morphing(player)) return;
		if (Skills.locked(player, SkillTrees.AMADEUS, MOVES[M_BRAWN].id())) return;
		if (player.method_6059(AmadeusRegistry.DAMPENED.get())) {
			tell(player, "The dampener holds the Hulk down");
			return;
		}
		hulkOut(player, b, now);
	}

	/** Forces the Hulk transformation, cancelling any current action; no skill or dampener check. */
	static void origin(class_3222 p) {
		// Clears the current action outright so the transformation cannot be blocked by a running
		// move.
		Body b = body(p);
		long now = p.method_37908().method_8510();
		if (Amadeus.hulk(p) || RedMorph.morphing(p)) return;
		b.action = A_NONE;
		hulkOut(p, b, now);
	}

	/** Shared Hulk-out: ends Mastermind Excello, switches to the Hulk and starts the morph. */
	static void hulkOut(class_3222 player, Body b, long now) {
		// Clearing the Brawn cooldown and ending Mastermind Excello happen before setHulk, because
		// Excello is a human-only move.
		b.ready[M_BRAWN] = 0;
		if (b.on(F_EXCELLO)) {
			b.set(F_EXCELLO, false);
			b.excelloUntil = now;
			AmadeusNet.fx(player, 41, player.method_19538(), class_243.field_1353, 0);
		}
		Amadeus.setHulk(player, true);
		AmadeusWrist.unlock(player, 1);
		// revertAt = 0 cancels any revert still pending from back(); roarAt schedules the roar
		// that tick() handles 86 ticks later.
		b.hulkUntil = 1;
		b.revertAt = 0;
		b.roarAt = now + 86; // the roar once the morph is done
		save(player, b);
		RedMorph.start(player, false);
		AmadeusNet.fx(player, 18, player.method_19538(), class_243.field_1353, 0);
	}

	// --- Targeting ---

	/**
	 * The eligible entity he is looking at: first along the line of sight, otherwise the
	 * nearest one within 12 blocks roughly in front of him.
	 */
	static class_1309 aim(class_3222 player, double range) {
		// First tries a true line of sight: the block ray shortens the entity ray to the first
		// solid hit, and the entity search box is grown by 1.5 to catch entities near the line.
		// The fallback accepts anything in the box grown by 12 whose mid-height lies within about
		// 57 degrees of the look direction (dot product 0.55), and it keeps the nearest. The
		// fallback ignores range and walls.
		class_243 eye = player.method_33571();
		class_243 end = eye.method_1019(player.method_5720().method_1021(range));
		class_3965 trace = player.method_37908().method_17742(new class_3959(eye, end,
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
		if (trace.method_17783() != class_239.class_240.field_1333) end = trace.method_17784();
		class_3966 rayed = class_1675.method_18077(player.method_37908(), player, eye, end,
				new class_238(eye, end).method_1014(1.5),
				e -> e instanceof class_1309 l && AbomCombat.eligible(player, l) && !(e instanceof AmadeusDrone));
		if (rayed != null && rayed.method_17782() instanceof class_1309 l) return l;
		class_1309 best = null;
		double bd = 1.0e9;
		class_243 look = player.method_5720();
		for (class_1309 l : player.method_37908().method_8390(class_1309.class,
				player.method_5829().method_1014(12), e -> AbomCombat.eligible(player, e) && !(e instanceof AmadeusDrone))) {
			class_243 toward = l.method_19538().method_1031(0, l.method_17682() * 0.5, 0).method_1020(eye);
			double d = toward.method_1033();
			if (toward.method_1029().method_1026(look) < 0.55 || d >= bd) continue;
			bd = d;
			best = l;
		}
		return best;
	}

	/** Where beams leave his hand, further out and lower in Hulk form. */
	static class_243 hand(class_3222 player) {
		// side is the look vector crossed with up, which is nearly zero when looking straight up
		// or down, so the x axis stands in then. The hand sits 0.55 forward, 0.32 to the side and
		// 0.3 down from the eyes, or 1.1, 0.8 and 0.85 for the Hulk.
		class_243 look = player.method_5720();
		class_243 side = look.method_1036(new class_243(0, 1, 0));
		if (side.method_1027() < 1.0e-4) side = new class_243(1, 0, 0);
		else side = side.method_1029();
		boolean hulk = Amadeus.hulk(player);
		return player.method_33571().method_1019(look.method_1021(hulk ? 1.1 : 0.55))
				.method_1019(side.method_1021(hulk ? -0.8 : -0.32))
				.method_1031(0, hulk ? -0.85 : -0.3, 0);
	}

	// --- Combat helpers ---

	/** Damages an eligible target, ignoring hit cooldown. The Hulk hits 1.5 times as hard. */
	static boolean hurt(class_3222 player, class_1309 target, float amount) {
		// Zeroing the victim's hurt timer lets hits from the same tick or back-to-back ticks all
		// count. The return value is whether damage was dealt, which callers use to decide on
		// knockback and stuns. For example, 5 damage becomes 7.5 in Hulk form.
		if (!AbomCombat.eligible(player, target)) return false;
		target.field_6008 = 0;
		return target.method_5643(player.method_48923().method_48802(player),
				Amadeus.hulk(player) ? amount * 1.5f : amount);
	}

	/**
	 * The impulse replaces the current velocity instead of adding to it. Players also get a
	 * velocity packet because their own client drives their movement.
	 */
	static void push(class_1309 target, class_243 impulse) {
		target.method_18799(impulse);
		target.field_6037 = true;
		if (target instanceof class_3222 p) p.field_13987.method_14364(new class_2743(p));
	}

	/** Applies the seismic stun for the given ticks. */
	static void stun(class_1309 target, int ticks) {
		// The effect carries the stun; the fx tells clients the length so they can show it.
		target.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), ticks, 0, false, false, true));
		AmadeusNet.fx(target, 11, target.method_5628(), target.method_19538(),
				class_243.field_1353, ticks);
	}

	/** Drones, iron golems, machine-like entity types, and players with tech-sounding powers. */
	static boolean tech(class_1309 target) {
		// Any AmadeusDrone counts as tech. For other mobs, the entity type id is tested for five
		// substrings; players are tested through their powers and TECH_WORDS.
		if (target instanceof AmadeusDrone || target instanceof class_1439) return true;
		String id = ForgeRegistries.ENTITY_TYPES.getKey(target.method_5864()).toString();
		if (id.contains("army") || id.contains("tank") || id.contains("drone")
				|| id.contains("robot") || id.contains("sentinel")) return true;
		if (target instanceof class_3222 p) {
			for (class_2960 pid : ZemoBakiAPI.powers(p)) {
				String s = pid.toString().toLowerCase(Locale.ROOT);
				for (String w : TECH_WORDS) if (s.contains(w)) return true;
			}
		}
		return false;
	}

	// --- Hack ---

	/** Shorts out a tech target: drones are disabled, anything else is dampened, slowed and hurt. */
	static boolean disrupt(class_3222 player, class_1309 t) {
		// Returns true for every tech target, even if the damage is blocked, so hack() counts it
		// as hacked. An AmadeusDrone, of any owner, is disabled for 160 ticks instead of hurt.
		// Others get 140 ticks of DAMPENED and slowness plus 3 damage, or 4.5 when Amadeus is the
		// Hulk.
		if (t == player || !tech(t)) return false;
		if (t instanceof AmadeusDrone ally) ally.disable(160);
		else {
			t.method_6092(new class_1293(AmadeusRegistry.DAMPENED.get(), 140, 0, false, false, true));
			t.method_6092(new class_1293(class_1294.field_5909, 140, 2, false, false));
			if (t instanceof class_3222 p) {
				p.method_7353(class_2561.method_43470("Your tech has been hacked by Amadeus Cho")
						.method_27692(class_124.field_1075), true);
			}
			hurt(player, t, 3f);
		}
		AmadeusNet.fx(t, 3, t.method_5628(), t.method_19538(), class_243.field_1353, 140);
		return true;
	}

	/** Flips doors, gates, levers, lamps, bells and the like around a block; at most 12. */
	static int hackBlocks(class_3222 player, class_2338 pos) {
		// Scans a 7x5x7 box but keeps positions within squared distance 11 (about 3.3 blocks) that
		// the player may modify. It stops after 12 blocks have changed. The iterator's position is
		// copied before use because it is reused between steps.
		class_3218 world = (class_3218) player.method_37908();
		int hacked = 0;
		for (class_2338 p : class_2338.method_10097(pos.method_10069(-3, -2, -3), pos.method_10069(3, 2, 3))) {
			if (hacked >= 12) break;
			if (p.method_10262(pos) > 11.0 || !world.method_8505(player, p)) continue;
			class_2338 at = p.method_10062();
			class_2680 s = world.method_8320(at);
			class_2248 state = s.method_26204();
			boolean flip = true;
			if (state instanceof class_2323 door) {
				// Doors are two blocks; only the half that passes this check is toggled, so a door
				// is counted once.
				if (s.method_11654(class_2323.field_10946) != class_2756.field_12607) continue; // one half per door
				door.method_10033(player, world, s, at, !s.method_11654(class_2323.field_10945));
			} else if (state instanceof class_2533) {
				world.method_8652(at, s.method_28493(class_2533.field_11631), 10);
				world.method_8396(null, at, s.method_11654(class_2533.field_11631)
						? class_3417.field_15131 : class_3417.field_15082, class_3419.field_15245, 1f, 1f);
			} else if (state instanceof class_2349) {
				world.method_8652(at, s.method_28493(class_2349.field_11026), 10);
				world.method_8396(null, at, s.method_11654(class_2349.field_11026)
						? class_3417.field_14861 : class_3417.field_14766, class_3419.field_15245, 1f, 1f);
			} else if (state instanceof class_2401 trapdoor) {
				trapdoor.method_21846(s, world, at);
				world.method_8396(null, at, class_3417.field_14962, class_3419.field_15245, 0.5f, 0.7f);
			} else if (state instanceof class_2269 gate) {
				if (s.method_11654(class_2741.field_12484)) continue; // already powered
				gate.method_21845(s, world, at);
			} else if (state instanceof class_2453) {
				world.method_8652(at, s.method_28493(class_2453.field_11413), 2);
			} else if (state instanceof class_3709 bell) {
				bell.method_33600(world, at, null);
			} else if (state instanceof class_2315) {
				s.method_26192(world, at, world.method_8409());
			} else flip = false;
			// Only block kinds matched above count and get an fx; anything else leaves flip false.
			if (flip) {
				hacked++;
				AmadeusNet.fx(player, 2, class_243.method_24953(at), class_243.field_1353, class_2248.method_9507(s));
			}
		}
		return hacked;
	}

	/**
	 * Traces 28 blocks to the first block, then looks for a living entity along that shortened
	 * line with a 1.0 margin. The entity hit moves the beam's end to the entity. Blocks around the
	 * traced block are still hacked even when an entity stood in front of it.
	 */
	static void hack(class_3222 player) {
		class_243 eye = player.method_33571();
		class_243 end = eye.method_1019(player.method_5720().method_1021(28));
		class_3965 block = player.method_37908().method_17742(new class_3959(eye, end,
				class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
		// A block stops the beam
		if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();
		class_3966 ray = class_1675.method_18077(player.method_37908(), player, eye, end,
				new class_238(eye, end).method_1014(1.0),
				e -> e instanceof class_1309 && e != player);
		int hacked = 0;
		if (ray != null) {
			end = ray.method_17784();
			if (ray.method_17782() instanceof class_1309 t && disrupt(player, t)) hacked++;
		}
		// The beam from his hand to where it stopped
		AmadeusNet.fx(player, 1, hand(player), end, 0);
		if (block.method_17783() == class_239.class_240.field_1332)
			hacked += hackBlocks(player, block.method_17777());
		// Anything within 4 blocks of the impact is disrupted too
		for (class_1309 t : player.method_37908().method_8390(class_1309.class,
				new class_238(end, end).method_1014(4), e -> e != player && e != (ray == null ? null : ray.method_17782()))) {
			if (disrupt(player, t)) hacked++;
		}
		sound(player, RossCall.STATIC.get(), 0.7f, 1.4f);
		// Only when no entity and no block changed does the player get the failure message.
		if (hacked == 0) tell(player, "Nothing to hack there");
	}

	// --- Teleport ---

	static boolean fits(class_1657 p, class_243 foot) {
		// Tests the box of the player's current pose moved to the foot position; true means no
		// collision there.
		return p.method_37908().method_8587(p, p.method_18377(p.method_18376()).method_30757(foot));
	}

	/** Where the teleporter would drop this player, or null when there is no room. */
	public static class_243 landing(class_1657 p) {
		// Where he is looking, raised up to 4 blocks until he fits, then lowered onto the ground
		class_243 eye = p.method_33571();
		class_243 look = p.method_5720();
		class_3965 seen = p.method_37908().method_17742(new class_3959(eye,
				eye.method_1019(look.method_1021(64)), class_3959.class_3960.field_17558,
				class_3959.class_242.field_1348, p));
		// A miss lands 48 blocks along the look, in mid-air. A hit backs off 0.7 along the look so
		// the spot starts outside the surface.
		class_243 spot = seen.method_17783() == class_239.class_240.field_1333
				? eye.method_1019(look.method_1021(48))
				: seen.method_17784().method_1020(look.method_1021(0.7));
		// Tries the spot's block floor and up to 4 blocks higher. The first height that fits is
		// then lowered a block at a time, at most 24 times, while the next block down still fits.
		// For example, a spot at y 70.4 first tries y 70; if that fits and there are three clear
		// blocks below, it returns y 67. If none of the five heights fits, it returns null.
		for (int rise = 0; rise <= 4; rise++) {
			class_243 lift = new class_243(spot.field_1352, Math.floor(spot.field_1351) + rise, spot.field_1350);
			if (!fits(p, lift)) continue;
			for (int drop = 0; drop < 24 && fits(p, lift.method_1031(0, -1, 0)); drop++) lift = lift.method_1031(0, -1, 0);
			return lift;
		}
		return null;
	}

	static void teleport(class_3222 player) {
		class_243 dest = landing(player);
		if (dest == null) {
			tell(player, "No room to land there");
			sound(player, Containment.ZAP.get(), 0.6f, 0.6f);
			return;
		}
		class_243 from = player.method_19538();
		// Nearby non-hostile creatures come along
		List<class_1297> retinue = new ArrayList<>();
		// The retinue is collected before he moves, so offsets are taken from his old position. It
		// leaves out dead mobs, spectators, hostile monster types, mobs targeting him and anything
		// riding.
		for (class_1309 l : player.method_37908().method_8390(class_1309.class,
				player.method_5829().method_1014(3.5), e -> e != player && e.method_5805()
						&& !e.method_7325() && !(e instanceof class_1569)
						&& !(e instanceof class_1308 m && m.method_5968() == player)
						&& !e.method_5765())) retinue.add(l);
		AmadeusNet.fx(player, 8, player.method_5628(), from, class_243.field_1353, 0);
		sound(player, AmadeusSounds.TELEPORT.get(), 1.1f, 1f);
		// Fall state is reset after each move so the drop onto the landing spot does no fall
		// damage.
		player.method_5859(dest.field_1352, dest.field_1351, dest.field_1350);
		player.method_38785();
		AmadeusNet.fx(player, 9, player.method_5628(), dest, class_243.field_1353, 0);
		sound(player, AmadeusSounds.TELEPORT.get(), 1.1f, 1.12f);
		for (class_1297 e : retinue) {
			// Only the horizontal offset is kept; everyone lands at his destination height.
			class_243 offset = e.method_19538().method_1020(from);
			class_243 land = dest.method_1031(offset.field_1352, 0, offset.field_1350);
			// Keep the same horizontal offset; if that spot is blocked, land on his spot
			if (!player.method_37908().method_8587(e, e.method_5829().method_997(
					land.method_1020(e.method_19538())))) land = dest;
			AmadeusNet.fx(e, 8, e.method_5628(), e.method_19538(), class_243.field_1353, 0);
			e.method_5859(land.field_1352, land.field_1351, land.field_1350);
			e.method_38785();
			AmadeusNet.fx(e, 9, e.method_5628(), land, class_243.field_1353, 0);
		}
	}

	// --- Taser ---

	static void taser(class_3222 player, int shot) {
		class_243 eye = player.method_33571();
		class_243 look = player.method_5720();
		// Each bolt gets a slight random spread
		class_5819 r = player.method_6051();
		// Each axis is nudged by up to 0.025 before normalising, so the bolts of one charge spread
		// slightly.
		look = look.method_1031((r.method_43057() - 0.5) * 0.05,
				(r.method_43057() - 0.5) * 0.05, (r.method_43057() - 0.5) * 0.05).method_1029();
		class_243 end = eye.method_1019(look.method_1021(28));
		class_3965 block = player.method_37908().method_17742(new class_3959(eye, end,
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
		if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();
		class_3966 ray = class_1675.method_18077(player.method_37908(), player, eye, end,
				new class_238(eye, end).method_1014(1.0),
				e -> e instanceof class_1309 l && AbomCombat.eligible(player, l));
		class_243 startP = hand(player);
		boolean hulk = Amadeus.hulk(player);
		sound(player, AmadeusSounds.TASER.get(), 1.1f, 1f + shot * 0.06f); // pitch rises with each bolt
		if (ray != null && ray.method_17782() instanceof class_1309 t) {
			class_243 a = t.method_19538().method_1031(0, t.method_17682() * 0.55, 0);
			AmadeusNet.fx(player, 10, startP, a, t.method_5628());
			// Hulk damage here is 8 and hurt() scales it again to 12; in human form it is 5. The
			// stun follows only if the damage landed.
			if (hurt(player, t, hulk ? 8f : 5f)) stun(t, 40);
			// Chain to the nearest other eligible target within 4.5 blocks of the first
			class_1309 second = null;
			// Starting the best distance at 4.5 squared means only entities within 4.5 blocks of
			// the first victim can be chained, even though the search box corners reach further.
			double sd = 4.5 * 4.5;
			for (class_1309 l : player.method_37908().method_8390(class_1309.class,
					t.method_5829().method_1014(4.5), e -> e != t && AbomCombat.eligible(player, e))) {
				double d = l.method_5858(t);
				if (d < sd) {
					sd = d;
					second = l;
				}
			}
			if (second != null) {
				class_243 b = second.method_19538().method_1031(0, second.method_17682() * 0.55, 0);
				AmadeusNet.fx(player, 10, a, b, second.method_5628());
				if (hurt(player, second, hulk ? 4f : 2.5f)) stun(second, 20);
			}
		} else AmadeusNet.fx(player, 10, startP, end, -1);
	}

	// --- Scanner: the server collects marks, the client draws them ---

	static void scan(class_3222 player, Body b, long now) {
		// Refreshes the marks every 40 ticks; start() backdates lastScan so the first refresh
		// comes at once.
		if (now - b.lastScan < 40) return; // refresh every 40 ticks
		b.lastScan = now;
		List<AmadeusNet.Mark> marks = new ArrayList<>();
		class_238 box = player.method_5829().method_1014(SCAN_RANGE);
		for (class_1297 e : player.method_37908().method_8335(player, box)) {
			// At most 160 marks go out per refresh, in whatever order the entity query returns
			// them.
			if (marks.size() >= 160) break;
			if (e.method_5858(player) > SCAN_RANGE * SCAN_RANGE) continue;
			if (e instanceof class_1542 item) {
				class_1799 s = item.method_6983();
				// Items are kind 3; a stack of more than one gets a count prefix such as "3x ".
				marks.add(new AmadeusNet.Mark(e.method_5628(), 3,
						(s.method_7947() > 1 ? s.method_7947() + "x " : "") + s.method_7964().getString()));
			} else if (e instanceof class_3222 p) {
				Power power = ZemoBakiAPI.power(p);
				String tag = p.method_7334().getName() + (power != null ? "  " + power.name.getString() : "");
				// Players with a power are kind 1, shown with the power's name; players without
				// one are kind 2.
				marks.add(new AmadeusNet.Mark(e.method_5628(), power != null ? 1 : 2, tag));
			} else if (e instanceof class_1309 l && !(e instanceof class_1531)) {
				// kind is 1 for monsters and for mobs currently targeting him; those become mark
				// type 0, and every other creature becomes type 2. Armor stands are skipped.
				int kind = e instanceof class_1569 || e instanceof class_1308 m && m.method_5968() == player ? 1 : 0;
				// his own drone is not marked
				if (e instanceof AmadeusDrone drone && player.method_5667().equals(drone.owner())) continue;
				marks.add(new AmadeusNet.Mark(e.method_5628(), kind != 0 ? 0 : 2,
						l.method_5476().getString() + "  " + Math.round(l.method_6032()) + "/" + Math.round(l.method_6063())));
			}
		}
		// The remaining scan time is sent with the marks and clamped at 0.
		AmadeusNet.scan(player, new AmadeusNet.Scan(player.method_5628(),
				(int) Math.max(0, b.scanUntil - now), marks));
	}

	// --- Drone ---

	static void drone(class_3222 player, Body b) {
		class_3218 world = (class_3218) player.method_37908();
		// If the entity cannot be created, the method returns without setting F_DRONE; the
		// cooldown press() already charged stays.
		AmadeusDrone d = AmadeusRegistry.DRONE.get().method_5883(world);
		if (d == null) return;
		class_243 at = player.method_33571().method_1019(player.method_5720().method_1021(0.6))
				.method_1031(0, 0.4, 0);
		// The drone appears 0.6 ahead of his eyes and 0.4 above them, facing his yaw.
		d.method_5808(at.field_1352, at.field_1351, at.field_1350, player.method_36454(), 0);
		// Look at another player to send the drone to assist them
		class_1309 helping = null;
		class_243 eye = player.method_33571();
		class_243 end = eye.method_1019(player.method_5720().method_1021(24));
		// Only another player on the 24-block line becomes the drone's ally; null means it stays
		// with him.
		class_3966 ray = class_1675.method_18077(world, player, eye, end,
				new class_238(eye, end).method_1014(1.0), e -> e instanceof class_1657 && e != player);
		if (ray != null && ray.method_17782() instanceof class_1657 ally) helping = ally;
		// The drone is given the move's limit (1200 ticks) and inherits his current drone command.
		d.setup(player, helping, MOVES[M_DRONE].limit());
		d.command = b.droneCmd;
		world.method_8649(d);
		b.drone = d.method_5667();
		b.set(F_DRONE, true);
		sound(player, AmadeusSounds.DRONE.get(), 0.9f, 1f);
		AmadeusNet.fx(d, 13, d.method_5628(), at, class_243.field_1353,
				helping == null ? -1 : helping.method_5628());
		if (helping instanceof class_3222 ally) {
			tell(player, "Drone sent to assist " + ally.method_7334().getName());
			ally.method_7353(class_2561.method_43470(player.method_7334().getName() + "'s drone is assisting you")
					.method_27692(class_124.field_1075), true);
		}
	}

	/**
	 * Resolves the stored id in his current server world. Returns null when no entity has that id,
	 * it is not a drone, or it is dead.
	 */
	static AmadeusDrone droneOf(class_3222 player, Body b) {
		if (b.drone == null) return null;
		if (!(((class_3218) player.method_37908()).method_14190(b.drone) instanceof AmadeusDrone d) || !d.method_5805()) return null;
		return d;
	}

	/** Removes the drone and caps the remaining cooldown at the move's base cooldown. */
	static void recall(class_3222 player, Body b) {
		AmadeusDrone drone = droneOf(player, b);
		if (drone != null) {
			AmadeusNet.fx(drone, 8, drone.method_5628(), drone.method_19538(), class_243.field_1353, 1);
			drone.method_31472();
		}
		b.drone = null;
		b.set(F_DRONE, false);
		long now = player.method_37908().method_8510();
		// Recalling shortens the lock. For example, a drone launched at 0 is ready at 1800 (600 +
		// 1200); recalled at 300, it is ready at min(1800, 900) = 900.
		b.ready[M_DRONE] = Math.min(b.ready[M_DRONE], now + MOVES[M_DRONE].cooldown());
		save(player, b);
	}

	// --- Dampener ---

	static void dampen(class_3222 player, Body b, long now) {
		// Runs every 5th tick of world time; the 30-tick effects overlap those refreshes, so they
		// never lapse while the dampener runs.
		if (now % 5 != 0) return;
		class_238 box = player.method_5829().method_1014(DAMPEN_RANGE);
		for (class_1309 l : player.method_37908().method_8390(class_1309.class, box,
				e -> e != player && e.method_5805() && e.method_5858(player) < DAMPEN_RANGE * DAMPEN_RANGE)) {
			// Only his own drone is spared; other players' drones are dampened like anything else.
			if (l instanceof AmadeusDrone drone && player.method_5667().equals(drone.owner())) continue;
			l.method_6092(new class_1293(AmadeusRegistry.DAMPENED.get(), 30, 0, false, false, true));
			// Non-players are also weakened
			if (!(l instanceof class_1657)) l.method_6092(new class_1293(class_1294.field_5911, 30, 1, false, false));
		}
		for (class_1676 p : player.method_37908().method_8390(class_1676.class, box,
				e -> e.method_24921() != player && e.method_5858(player) < DAMPEN_RANGE * DAMPEN_RANGE)) {
			// Projectiles already below speed² 0.02 are left alone, so the ones slowed earlier are
			// not scaled down again.
			if (p.method_18798().method_1027() < 0.02) continue;
			p.method_18799(p.method_18798().method_1021(0.06)); // nearly stops foreign projectiles
			p.field_6037 = true;
			if (b.damped.add(p.method_5628()))
				AmadeusNet.fx(player, 25, p.method_19538(), class_243.field_1353, 0);
		}
	}

	/** Explosions within range of an active dampener are cancelled. */
	@SubscribeEvent
	public static void blast(ExplosionEvent.Start event) {
		// Only server levels are checked. The loop cancels the explosion on the first player found
		// with an active dampener within DAMPEN_RANGE of its centre.
		if (event.getLevel().field_9236) return;
		class_243 center = event.getExplosion().getPosition();
		for (class_1657 other : event.getLevel().method_18456()) {
			if (!(other instanceof class_3222 p)) continue;
			// Reads BODIES directly so the check never creates state for other players.
			Body ob = BODIES.get(p.method_5667());
			if (ob == null || !ob.on(F_DAMPEN)) continue;
			if (p.method_19538().method_1025(center) <= DAMPEN_RANGE * DAMPEN_RANGE) {
				event.setCanceled(true);
				AmadeusNet.fx(p, 26, center, class_243.field_1353, 0);
				break;
			}
		}
	}

	// --- Forcefield ---

	/** Ends the field; enough stored energy is released as a blast. */
	static void detonate(class_3222 player, Body b) {
		// Called on a second press, on expiry and when the last charge breaks. Below 3 stored
		// energy there is no blast, only the fx.
		b.set(F_FIELD, false);
		AmadeusNet.fx(player, 6, player.method_19538().method_1031(0, player.method_17682() * 0.5, 0),
				class_243.field_1353, 1);
		if (b.stored >= 3f) release(player, b);
		b.stored = 0f;
	}

	// --- Grapple ---

	/**
	 * Fires the grapple line up to 36 blocks: a small enough enemy is yanked to him, otherwise
	 * he is pulled toward the hit point. Returns false when nothing is in reach.
	 */
	static boolean grapple(class_3222 p, Body b, long now) {
		// The block trace limits the search for entities to the line up to the first block within
		// 36 blocks.
		class_3218 world = p.method_51469();
		class_243 eye = p.method_33571();
		class_243 look = p.method_5720();
		class_243 end = eye.method_1019(look.method_1021(36.0));
		class_3965 block = world.method_17742(new class_3959(eye, end,
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
		if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();
		class_3966 ray = class_1675.method_18077(world, p, eye, end,
				new class_238(eye, end).method_1014(1.0),
				e -> e instanceof class_1309 l && AbomCombat.eligible(p, l));
		class_243 from = hand(p);
		if (ray != null && ray.method_17782() instanceof class_1309 l) {
			// Small enough targets are pulled in; bigger ones become the anchor point instead
			if (l.method_17682() < 2.6F && l.method_17681() < 2.0F) {
				class_243 toward = p.method_19538().method_1020(l.method_19538());
				double reach = toward.method_1033();
				// Pull speed grows with distance and is capped at 2.4. For example, at 10 blocks
				// it is 0.35 + 1.2 = 1.55 toward him plus 0.5 upward; the cap is reached from
				// about 17.1 blocks.
				push(l, toward.method_1029().method_1021(Math.min(2.4, 0.35 + reach * 0.12))
						.method_1031(0, 0.35 + reach * 0.015, 0));
				stun(l, 20);
				act(p, b, A_GRAPPLE, now);
				// A null aim tells tick() to end the grapple action at age 2, since there is no
				// anchor to reach.
				b.aim = null;
				AmadeusNet.fx(p, 85, p.method_5628(), from,
						l.method_19538().method_1031(0, l.method_17682() * 0.5, 0),
						l.method_5628() + 1);
				sound(p, JuggernautSounds.WHOOSH.get(), 1f, 1.5f);
				sound(p, AmadeusSounds.TASER.get(), 0.6f, 1.6f);
				return true;
			}
			end = ray.method_17784();
		} else if (block.method_17783() == class_239.class_240.field_1333) {
			tell(p, "Nothing to hook within 36 blocks");
			return false;
		}
		// tick() ends the action once he is within 1.6 blocks of this anchor, and grappleUntil
		// cancels fall damage for the next 60 ticks.
		b.aim = end.method_1020(look.method_1021(0.6)); // stop short of the surface
		b.grappleUntil = now + 60;
		act(p, b, A_GRAPPLE, now);
		AmadeusNet.fx(p, 85, p.method_5628(), from, b.aim, 0);
		sound(p, JuggernautSounds.WHOOSH.get(), 1f, 1.2f);
		sound(p, AmadeusSounds.TASER.get(), 0.5f, 1.9f);
		return true;
	}

	// --- Probability Step ---

	static void step(class_3222 p, Body b, long now) {
		// The dash direction is his horizontal movement when he is moving (speed² above 0.002),
		// otherwise straight back from where he looks.
		class_243 v = p.method_18798().method_18805(1, 0, 1);
		class_243 dir = v.method_1027() > 0.002 ? v.method_1029()
				: p.method_5720().method_18805(-1, 0, -1).method_1029();
		act(p, b, A_STEP, now);
		// guard() spends this window on the first attack inside it.
		b.stepUntil = now + 10; // attacks in this window are dodged
		AmadeusNet.fx(p, 86, p.method_5628(), p.method_19538(), dir, 0);
		// The second effect is given the direction turned sideways, a perpendicular to the dash in
		// the horizontal plane.
		AmadeusNet.fx(p, 42, p.method_5628(), p.method_19538(), new class_243(-dir.field_1350, 0, dir.field_1352), 1);
		sound(p, JuggernautSounds.WHOOSH.get(), 0.8f, 1.9f);
		sound(p, AmadeusSounds.GLITCH.get(), 0.4f, 1.4f);
	}

	// --- Stored energy blast, shared by the forcefield and the capacitor ---

	static void release(class_3222 player, Body b) {
		// Stored energy counts up to 80. The radius grows until 60 (max 3.5 + 5.4 = 8.9) and the
		// damage until 55 (max 6 + 66 = 72). For example, 20 stored gives radius 5.3 and 30
		// damage; a target 2.65 blocks away gets falloff 0.75, so 22.5 before Hulk scaling.
		float stored = Math.min(b.stored, 80f);
		double radius = 3.5 + Math.min(stored, 60f) * 0.09;
		float damage = 6f + Math.min(stored * 1.2f, 66f);
		class_243 source = player.method_19538().method_1031(0, player.method_17682() * 0.5, 0);
		for (class_1309 l : player.method_37908().method_8390(class_1309.class,
				player.method_5829().method_1014(radius), e -> AbomCombat.eligible(player, e))) {
			double d = l.method_19538().method_1022(player.method_19538());
			if (d > radius) continue;
			// Falloff only halves the damage at the edge: 1 at the centre, 0.5 at the full radius.
			float falloff = (float) (1 - 0.5 * d / radius);
			float amount = damage * falloff;
			if (hurt(player, l, amount)) {
				class_243 away = l.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1);
				// A victim standing exactly on him is pushed along his flattened look instead. The
				// upward part of the push grows with stored energy but ignores falloff.
				push(l, (away.method_1027() < 1.0e-4 ? player.method_5720().method_18805(1, 0, 1) : away.method_1029())
						.method_1021((1.2 + stored * 0.02) * falloff).method_1031(0, 0.5 + stored * 0.006, 0));
			}
		}
		// Starting the release action overrides whatever action was running.
		act(player, b, A_CAP_RELEASE, player.method_37908().method_8510());
		gesture(player, G_TECH, 9f, 16);
		sound(player, AmadeusSounds.ENERGY_BURST.get(), 1.8f, 1f);
		sound(player, JuggernautSounds.EXPLOSION.get(), 1.1f, 1.15f);
		sound(player, class_3417.field_15152, 0.8f + stored * 0.01f, 1.2f);
		AmadeusNet.fx(player, 17, source, class_243.field_1353, Math.round(stored));
	}

	// --- Defence ---

	/** Handles an incoming attack. Returns true when the attack is absorbed or dodged. */
	static boolean guard(class_3222 player, LivingAttackEvent event) {
		// Reads BODIES directly, so players with no state are never defended. A true return means
		// the attack was absorbed or dodged.
		Body b = BODIES.get(player.method_5667());
		if (b == null) return false;
		class_1282 source = event.getSource();
		// Damage sources with this tag skip every defence below.
		if (source.method_48789(class_8103.field_42242)) return false;
		// Order matters: Genius dodges and Brute deflects get the first chance, then the
		// capacitor, then the step window, and the forcefield last.
		if (AmadeusGenius.dodge(player, b, event)) return true;
		if (AmadeusBrute.deflect(player, b, event)) return true;
		// The capacitor soaks everything and stores it
		if (b.on(F_CAP)) {
			// While the capacitor runs, every hit is absorbed with no cap; release() later counts
			// at most 80.
			b.stored += event.getAmount();
			sound(player, JuggernautSounds.IMPACT.get(), 0.8f, 1.6f);
			AmadeusNet.fx(player, 28, source.method_5510() != null ? source.method_5510() : player.method_33571().method_1019(player.method_5720()),
					class_243.field_1353, Math.round(b.stored));
			return true;
		}
		// Probability Step window: the attack misses
		if (player.method_37908().method_8510() < b.stepUntil) {
			// Zeroing the window means one step dodges a single attack; the dodge also adds 15
			// Calculation.
			b.stepUntil = 0;
			AmadeusMind.gain(player, 15f);
			AmadeusMind.dodged(player);
			if (source.method_5526() instanceof class_1676 p) p.method_31472();
			AmadeusNet.fx(player, 83, player.method_5628(), player.method_19538().method_1031(0, player.method_17682() * 0.7, 0), class_243.field_1353, 1);
			sound(player, AmadeusSounds.DATA.get(), 0.8f, 1.6f);
			return true;
		}
		if (!b.on(F_FIELD)) return false;
		// A hit within 10 ticks of raising the field is a perfect parry: double energy, no charge lost
		boolean perfect = player.method_37908().method_8510() - b.since[M_FIELD] <= 10;
		b.stored += event.getAmount() * (perfect ? 2 : 1);
		if (perfect) {
			AmadeusNet.fx(player, 83, player.method_5628(), player.method_19538().method_1031(0, player.method_17682() * 0.7, 0), class_243.field_1353, 0);
			sound(player, AmadeusSounds.CLANG.get(), 0.9f, 1.8f);
			if (source.method_5526() instanceof class_1676 p) p.method_31472();
			return true;
		}
		// Each ordinary hit costs one of the three charges. For example, three 4-damage hits store
		// 12, and the third breaks the field, releasing a blast because 12 is at least 3.
		b.charges--;
		class_243 at = source.method_5510() != null ? source.method_5510() :
				(source.method_5529() != null ? source.method_5529().method_33571() : player.method_33571().method_1019(player.method_5720()));
		class_243 center = player.method_19538().method_1031(0, player.method_17682() * 0.5, 0);
		class_243 toward = at.method_1020(center);
		class_243 from = toward.method_1027() < 1.0e-4 ? player.method_5720() : toward.method_1029();
		sound(player, TalveVik.SHIELD_HIT.get(), 1f, 1.4f);
		AmadeusNet.fx(player, 5, center, from, b.charges);
		// Projectiles that hit the field are destroyed
		if (source.method_5526() instanceof class_1676 proj) proj.method_31472();
		if (b.charges <= 0) {
			sound(player, TalveVik.INNER_GLASS_BREAK.get(), 1f, 1.5f);
			detonate(player, b);
		}
		return true;
	}

	// --- Hulk melee ---

	/** Thunderclap: a shockwave in a cone in front of him, with line of sight past close range. */
	static void clap(class_3222 player) {
		// forward is the flattened look; looking straight up or down falls back to +z.
		class_243 look = player.method_5720();
		class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
		class_243 forward = flat.method_1027() < 1.0e-4 ? new class_243(0, 0, 1) : flat.method_1029();
		// Scale the clap point to his height
		float big = player.method_17682() / 3.2f;
		// Positions scale with his height. For example, at height 3.2 the palms are 2.1 up and
		// 1.28 ahead; at 1.8 tall they are about 1.18 up and 0.72 ahead.
		class_243 palms = player.method_19538().method_1031(0, 2.1 * big, 0).method_1019(forward.method_1021(1.28 * big));
		double reach = 24.0;
		for (class_1309 l : player.method_37908().method_8390(class_1309.class,
				player.method_5829().method_1009(reach + 2, 8, reach + 2), e -> AbomCombat.eligible(player, e))) {
			class_243 rel = l.method_5829().method_1005().method_1020(palms);
			class_243 ahead = new class_243(rel.field_1352, 0, rel.field_1350);
			double d = ahead.method_1033();
			// Distances are horizontal from the palms; reach and the 6-block vertical band grow by
			// half the victim's size.
			if (d > reach + l.method_17681() * 0.5 || Math.abs(rel.field_1351) > 6.0 + l.method_17682() * 0.5) continue;
			// The cone test only applies beyond 2.5 blocks, so anything that close is hit from any
			// side.
			if (d > 2.5 && ahead.method_1029().method_1026(forward) < 0.62) continue; // outside the cone
			if (d > 2.5 && (player.method_37908().method_17742(new class_3959(palms, l.method_5829().method_1005(),
					class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783()
					!= class_239.class_240.field_1333
					&& player.method_37908().method_17742(new class_3959(palms, l.method_33571(),
					class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783()
					!= class_239.class_240.field_1333)) continue; // neither center nor eyes visible
			// Damage falls off linearly to 40% at 24 blocks. For example, at 12 blocks falloff is
			// 0.7, giving 9.8 before Hulk scaling, and a push of 1.82 horizontally and 0.38
			// upward.
			float falloff = (float) (1 - Math.min(d, reach) / reach * 0.6);
			float amount = 14f * falloff;
			class_243 dir = d < 1.0e-3 ? forward : ahead.method_1029();
			if (hurt(player, l, amount))
				push(l, dir.method_1021(2.6 * falloff).method_1031(0, 0.4 * falloff + 0.1, 0));
		}
		// Along the look line: clear cobwebs-like blocks and, with mob griefing on, shatter glass
		class_3218 world = (class_3218) player.method_37908();
		// The game rule is read once. Glass only breaks within 8 steps and only where
		// BlockBreaks.check does not return -1.
		boolean glassy = world.method_8450().method_8355(class_1928.field_19388);
		// Ten one-block steps along the full look, not the flattened one, each clearing a 3x3x3
		// cube around the point.
		for (float f = 1; f <= 10; f++) {
			class_243 at = palms.method_1019(look.method_1021(f));
			for (class_2338 p : class_2338.method_10097(class_2338.method_49638(at).method_10069(-1, -1, -1),
					class_2338.method_49638(at).method_10069(1, 1, 1))) {
				class_2680 s = world.method_8320(p);
				if (s.method_26164(class_3481.field_21952)) world.method_8650(p, false);
				else if (glassy && f <= 8 && (s.method_26164(Tags.Blocks.GLASS)
						|| s.method_26164(Tags.Blocks.GLASS_PANES))
						&& BlockBreaks.check(world, class_1934.field_9215, player, p.method_10062()) != -1)
					world.method_8651(p.method_10062(), false, player);
			}
		}
	}

	/**
	 * Ground Smash landing: damages and throws everything within 7 blocks and, with mob
	 * griefing on, breaks and cracks the floor around him.
	 */
	static void smash(class_3222 player) {
		class_243 at = player.method_19538();
		class_3218 world = (class_3218) player.method_37908();
		double reach = 7.0;
		// The box is 7 wide and only 3 up and down; the loop then keeps what is within 7 blocks in
		// a straight line from his feet.
		for (class_1309 l : world.method_8390(class_1309.class,
				player.method_5829().method_1009(reach, 3, reach), e -> AbomCombat.eligible(player, e))) {
			double d = l.method_19538().method_1022(at);
			if (d > reach) continue;
			// Example: a victim 3.5 blocks away gets falloff 0.7, taking 12.6 damage before Hulk
			// scaling, and is thrown 0.56 outward and 0.665 up.
			float falloff = (float) (1 - 0.6 * d / reach);
			float amount = 18f * falloff;
			if (hurt(player, l, amount)) {
				class_243 away = l.method_19538().method_1020(at).method_18805(1, 0, 1);
				push(l, (away.method_1027() < 1.0e-4 ? class_243.field_1353 : away.method_1029())
						.method_1021(0.8 * falloff).method_1031(0, 0.95 * falloff, 0));
			}
		}
		// The block half a block under his feet; if that is air, the block below it is used, so
		// the fx can pick its particles.
		class_2338 center = class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350);
		class_2680 seen = world.method_8320(center);
		if (seen.method_26215()) seen = world.method_8320(center.method_10074());
		boolean griefing = world.method_8450().method_8355(class_1928.field_19388);
		if (griefing) {
			// Covers a 7x7 area at his level and one block below, limited to a 3.3 block radius.
			for (class_2338 p : class_2338.method_10097(center.method_10069(-3, -1, -3), center.method_10069(3, 0, 3))) {
				double r = Math.sqrt(p.method_10262(center));
				if (r > 3.3) continue;
				class_2338 below = p.method_10062();
				class_2680 ground = world.method_8320(below);
				// Skips air, blocks with block entities, unbreakable blocks and, in the next
				// check, anything harder than 3.
				if (ground.method_26215() || ground.method_31709()
						|| ground.method_26214(world, below) < 0) continue;
				// Only soft blocks
				if (ground.method_26214(world, below) > 3) continue;
				// Covered blocks on his own level are left alone
				if (!world.method_8320(below.method_10084()).method_26220(world, below.method_10084()).method_1110()
						&& below.method_10264() == center.method_10264()) continue;
				// -1 from BlockBreaks.check means the player may not break this block.
				if (BlockBreaks.check(world, class_1934.field_9215, player, below) == -1) continue;
				// The middle breaks, the ring around it cracks
				if (r < 1.6 && below.method_10264() == center.method_10264()) world.method_8650(below, false);
				else if (below.method_10264() == center.method_10264()) {
					class_2680 cracked = cracked(ground);
					if (cracked != null) world.method_8652(below, cracked, 3);
				}
			}
		}
		sound(player, TalveVik.SEISMIC_IMPACT.get(), 2f, 0.9f);
		sound(player, TalveVik.STOMP_IMPACT.get(), 1.6f, 0.7f);
		AmadeusNet.fx(player, 21, at, class_243.field_1353, class_2248.method_9507(seen));
	}

	/** The cracked form of a ground block, or null when it has none. */
	static class_2680 cracked(class_2680 s) {
		// Several ground blocks share the first result; each later check maps one block to its own
		// result. Blocks without a mapping return null and smash() leaves them as they are.
		if (s.method_27852(class_2246.field_10219) || s.method_27852(class_2246.field_10566)
				|| s.method_27852(class_2246.field_10520) || s.method_27852(class_2246.field_10402))
			return class_2246.field_10253.method_9564();
		if (s.method_27852(class_2246.field_10340)) return class_2246.field_10445.method_9564();
		if (s.method_27852(class_2246.field_10056)) return class_2246.field_10416.method_9564();
		if (s.method_27852(class_2246.field_28888)) return class_2246.field_29031.method_9564();
		if (s.method_27852(class_2246.field_28900)) return class_2246.field_29222.method_9564();
		if (s.method_27852(class_2246.field_10102)) return class_2246.field_9979.method_9564();
		return null;
	}

	/** A weak point on the target's body, relative to its size and facing. */
	static class_243 weak(class_1309 t, int spot) {
		// Each zone holds sideways, height and depth fractions of the target's width and height.
		// Zones 0..5 are the barrage strikes and zone 6 the knockout; indices wrap with %.
		double h = t.method_17682(), w = t.method_17681();
		double[][] zones = {
				{0.00, 0.82, -0.50},
				{-0.42, 0.60, -0.50}, {0.42, 0.60, -0.50},
				{0.00, 0.50, -0.55},
				{-0.30, 0.30, -0.50}, {0.30, 0.30, -0.50},
				{0.00, 0.90, -0.40}
		};
		double[] z = zones[spot % zones.length];
		float yaw = t.method_36454() * (float) (Math.PI / 180.0);
		// fwd is the target's facing on the ground plane from its yaw, and right is fwd turned 90
		// degrees. The negative depth fractions therefore put points in front of the body.
		class_243 fwd = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
		class_243 right = new class_243(-fwd.field_1350, 0, fwd.field_1352);
		return t.method_19538().method_1019(right.method_1021(z[0] * w)).method_1031(0, z[1] * h, 0)
				.method_1019(fwd.method_1021(-z[2] * w));
	}

	/** Totally Awesome Hulk: analysis, then a six-strike barrage, then the knockout. */
	static void awesome(class_3222 player, Body b, long now) {
		class_1309 t = b.target;
		int age = b.age(now);
		// Target gone: the move ends
		if (t == null || !t.method_5805() || t.method_37908() != player.method_37908()) {
			b.action = A_NONE;
			b.target = null;
			return;
		}
		if (b.action == A_ANALYZE && age >= ANALYZE) {
			// Move in front of the target on his side, or stay put if there is no room
			class_243 toward = player.method_19538().method_1020(t.method_19538()).method_18805(1, 0, 1);
			class_243 out = toward.method_1027() < 1.0e-4 ? new class_243(0, 0, 1) : toward.method_1029();
			class_243 plot = t.method_19538().method_1019(out.method_1021(t.method_17681() * 0.5 + 1.5));
			if (!fits(player, plot)) plot = player.method_19538();
			AmadeusNet.fx(player, 29, player.method_19538(), plot, 0);
			// The yaw turns him toward the target: when out is +z (he stands to the south),
			// atan2(0, 1) is 0 and the yaw is 180.
			float facing = (float) (class_3532.method_15349(-out.field_1352, out.field_1350)
					* (float) (180.0 / Math.PI)) + 180f;
			player.method_14251((class_3218) player.method_37908(), plot.field_1352, plot.field_1351, plot.field_1350, facing, 0);
			act(player, b, A_BARRAGE, now);
			HulkGestures.play(player, G_BARRAGE, 1f, LENGTH[A_BARRAGE] + 2);
			sound(player, TalveVik.STOMP_IMPACT.get(), 1f, 1.4f);
			return;
		}
		if (b.action == A_BARRAGE) {
			// Both held in place during the barrage
			t.method_18799(class_243.field_1353);
			t.field_6037 = true;
			player.method_18799(class_243.field_1353);
			for (int i = 0; i < STRIKES.length; i++) {
				if (age != STRIKES[i]) continue;
				// A strike is skipped, not delayed, if the target is 7 or more blocks away or the
				// damage fails; missed strikes are simply lost.
				if (t.method_5739(player) >= 7.0F) continue; // too far to connect
				if (!hurt(player, t, 7f)) continue;
				AmadeusNet.fx(player, 23, t.method_5628(), weak(t, i), class_243.field_1353, i);
				sound(player, AmadeusSounds.PUNCH.get(), 1.2f, 0.95f + i * 0.05f);
			}
			// At age 30, two ticks before LENGTH[A_BARRAGE], the knockout takes over, so tick()'s
			// length check never ends the barrage.
			if (age >= LENGTH[A_BARRAGE] - 2) {
				act(player, b, A_KO, now);
				HulkGestures.play(player, G_UPPER, 1f, LENGTH[A_KO] + 2);
			}
			return;
		}
		if (b.action == A_KO && age == KO_HIT) {
			// 26 damage, 39 in Hulk form, a throw of 1.6 away and 1.25 up, and a 100-tick stun,
			// but only if still within 7 blocks.
			if (t.method_5739(player) < 7.0F && hurt(player, t, 26f)) {
				class_243 away = t.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1);
				push(t, (away.method_1027() < 1.0e-4 ? player.method_5720().method_18805(1, 0, 1)
						: away.method_1029()).method_1021(1.6).method_1031(0, 1.25, 0));
				stun(t, 100);
			}
			AmadeusNet.fx(player, 24, t.method_5628(), weak(t, 6), class_243.field_1353, 0);
			sound(player, TalveVik.PUNCH_IMPACT.get(), 2f, 0.7f);
			sound(player, class_3417.field_15152, 0.7f, 1.4f);
		}
	}

	/** Starts turning back to human; the morph plays out and the revert happens 90 ticks later. */
	static void back(class_3222 player) {
		Body b = body(player);
		long now = player.method_37908().method_8510();
		// A revert already pending (revertAt > 0) or a running action blocks a second request.
		if (!Amadeus.hulk(player) || b.acting(now) || HulkLeap.charging(player) || b.revertAt > 0
				|| RedMorph.morphing(player)) return;
		AmadeusBrute.shutdown(player, b, now);
		// Clearing roarAt cancels a roar still pending from a recent hulk-out.
		b.roarAt = 0;
		// The actual switch back happens in tick() at revertAt, with animate false, 90 ticks after
		// the morph starts.
		b.revertAt = now + 90;
		RedMorph.start(player, true);
		AmadeusNet.fx(player, 19, player.method_19538(), class_243.field_1353, 0);
	}

	static void revert(class_3222 player, Body b, long now) {
		// The immediate, animated revert used when the power stops being active.
		revert(player, b, now, true);
	}

	/** Back to human at once; with animate, also plays the revert action and its effect. */
	static void revert(class_3222 player, Body b, long now, boolean animate) {
		// Clears every Hulk timer and the Brawn cooldown, then saves, so a relog keeps the human
		// form.
		AmadeusBrute.shutdown(player, b, now);
		Amadeus.setHulk(player, false);
		b.hulkUntil = 0;
		b.roarAt = 0;
		b.revertAt = 0;
		RedMorph.clear(player);
		if (animate) act(player, b, A_REVERT, now);
		b.ready[M_BRAWN] = 0;
		save(player, b);
		if (animate) AmadeusNet.fx(player, 19, player.method_19538(), class_243.field_1353, 0);
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		// Runs once per tick, at END, and only for server players.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
		if (!Amadeus.has(player)) {
			// Players without the power lose their state without a save.
			BODIES.remove(player.method_5667());
			return;
		}
		Body b = body(player);
		long now = player.method_37908().method_8510();
		int age = b.age(now);
		// people is Amadeus.active; when it is false, timed effects end and aiming fires.
		boolean people = Amadeus.active(player);

		// Losing the power turns the Hulk back at once
		if (Amadeus.hulk(player) && !people) {
			// This revert is immediate and animated, unlike the scheduled one below.
			revert(player, b, now);
		}
		if (b.revertAt > 0 && now >= b.revertAt) {
			revert(player, b, now, false);
		}
		if (b.roarAt > 0 && now >= b.roarAt) {
			b.roarAt = 0;
			if (Amadeus.hulk(player)) {
				// The roar only happens if he is still the Hulk; the blast also needs the
				// hulk_out_blast skill.
				if (Skills.has(player, SkillTrees.AMADEUS, "hulk_out_blast")) AmadeusBrute.hulkOut(player);
				AmadeusNet.fx(player, 18, player.method_19538(), class_243.field_1353, 1);
			}
		}

		// The first switch runs the fixed-age steps of core actions; each uses == on age, so it
		// fires once.
		switch (b.action) {
			case A_HACK -> {
				if (age == 6) hack(player);
			}
			case A_TP -> {
				if (age == TP_AT) teleport(player);
			}
			case A_TASER -> {
				// Bolts fire at ages 4, 9, 14 and 19; with bolts 2, only the first two.
				for (int i = 0; i < b.bolts; i++) if (age == 4 + i * 5) taser(player, i);
			}
			case A_DRONE -> {
				if (age == 8) drone(player, b);
			}
			case A_BRAWN -> {
				if (age == 0) b.action = A_NONE;
			}
			case A_CLAP -> {
				if (age == CLAP_AT) clap(player);
			}
			case A_SMASH -> {
				// Slam down after the jump, and land the smash on touchdown (or after 18 ticks)
				if (age == 7) {
					// At age 7 the horizontal speed is dropped and 1.6 downward is added to the
					// vertical speed for the slam.
					player.method_18799(player.method_18798().method_18805(0, 1, 0).method_1031(0, -1.6, 0));
					player.field_6037 = true;
				}
				// step latches the landing so smash() runs once: on the first grounded tick from
				// age 9, or at 18 regardless.
				if (b.step == 0 && age >= 9 && (player.method_24828() || age >= 18)) {
					b.step = 1;
					smash(player);
				}
			}
		}
		switch (b.action) {
			// The Totally Awesome Hulk stages run every tick, since awesome() handles its own
			// timing and transitions.
			case A_ANALYZE, A_BARRAGE, A_KO -> awesome(player, b, now);
			case A_GRAPPLE -> {
				// The line ends once he reaches the anchor
				player.method_38785();
				// age >= 2 gives the line a moment before ending; an enemy yank (null aim) ends
				// then.
				if (age >= 2 && (b.aim == null || player.method_19538().method_1022(b.aim) < 1.6)) {
					b.action = A_NONE;
					b.seq++;
				}
			}
			case A_STEP -> player.method_38785();
			default -> {
				// Ranges route the rest: from A_PHYSICS up to AmadeusBrute (including A_WRIST and
				// A_ROCKET), from A_XHACK up to AmadeusGenius.
				if (b.action >= A_PHYSICS) AmadeusBrute.tick(player, b, now, age);
				else if (b.action >= A_XHACK) AmadeusGenius.tick(player, b, now, age);
			}
		}
		// Analysis and barrage are excluded because awesome() moves them on itself, and
		// AmadeusBrute.holds can keep a Brute action past its length.
		if (b.action != A_NONE && b.age(now) >= LENGTH[b.action]
				&& b.action != A_ANALYZE && b.action != A_BARRAGE && !AmadeusBrute.holds(b)) {
			if (b.action == A_KO) b.target = null;
			b.action = A_NONE;
		}

		if (b.on(F_FIELD) && now >= b.fieldUntil) detonate(player, b); // field expired
		// Aiming fires on its own after 120 ticks held or when the power is inactive.
		if (b.aiming >= 0 && (now - b.aimStart > 120 || !people)) fire(player, b);
		if (now < b.grappleUntil) player.method_38785(); // no fall damage while the line is out
		if (b.on(F_SCAN)) {
			if (now < b.scanUntil && people) scan(player, b, now);
			else b.set(F_SCAN, false);
		}
		if (b.on(F_DAMPEN)) {
			if (now < b.dampenUntil && people) dampen(player, b, now);
			else b.set(F_DAMPEN, false);
		}
		// The flag is cleared before release() so guard() stops absorbing hits during the blast.
		if (b.on(F_CAP) && (now >= b.capUntil || !people)) {
			b.set(F_CAP, false);
			release(player, b);
		}
		if (b.on(F_DRONE) && droneOf(player, b) == null) {
			// The drone is gone
			b.set(F_DRONE, false);
			b.drone = null;
		}
		AmadeusGenius.passive(player, b, now, people);
		AmadeusBrute.passive(player, b, now, people);
		// Runs last so clients get everything this tick changed.
		broadcast(player, b, now);
	}

	/** Syncs the state to clients only when something changed. */
	static void broadcast(class_3222 player, Body b, long now) {
		// data is the stored energy while the capacitor runs, otherwise the field charges left.
		int target = b.target == null ? -1 : b.target.method_5628();
		int data = b.on(F_CAP) ? Math.round(b.stored) : b.charges;
		// Nothing is sent unless one of the five fields differs from the last send; age and Hulk
		// time alone never trigger a sync.
		if (b.flags == b.sentFlags && b.action == b.sentAction && b.seq == b.sentSeq
				&& target == b.sentTarget && data == b.sentData) return;
		b.sentFlags = b.flags;
		b.sentAction = b.action;
		b.sentSeq = b.seq;
		b.sentTarget = target;
		b.sentData = data;
		AmadeusNet.sync(player, new AmadeusNet.Sync(player.method_5628(), b.action,
				b.age(now), b.seq, b.flags, target, data, (int) Math.max(0, b.hulkUntil - now)));
	}

	/** Forces a full state sync after login. */
	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		// Setting sentFlags to -1 makes the next broadcast() send, because flags is never
		// negative.
		if (!(event.getEntity() instanceof class_3222 player) || !Amadeus.has(player)) return;
		Body b = body(player);
		b.sentFlags = -1;
	}

	/** Despawns his drone, cleans up and saves his state. */
	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof class_3222 player)) return;
		// Removing first means a later body() call reloads from the data saved here.
		Body b = BODIES.remove(player.method_5667());
		if (b == null) return;
		AmadeusDrone d = droneOf(player, b);
		if (d != null) d.method_31472();
		AmadeusGenius.cleanup(player, b);
		// Saving after cleanup keeps the latest wheel and cooldowns across the relog.
		save(player, b);
		Amadeus.DODGED.remove(player.method_5667());
	}

	/** Clears all state when the server stops. */
	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// Clears state without saving, so anything changed since each player's last save is
		// dropped.
		BODIES.clear();
		Amadeus.DODGED.clear();
	}

	/** Drops a player's state, despawning the drone. */
	static void removed(class_3222 p) {
		// Unlike logout(), nothing is saved; the drone is despawned and Amadeus.clear runs even
		// when no state existed.
		Body b = BODIES.remove(p.method_5667());
		if (b != null) {
			AmadeusDrone d = droneOf(p, b);
			if (d != null) d.method_31472();
			AmadeusGenius.cleanup(p, b);
		}
		Amadeus.clear(p);
	}

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private AmadeusMoves() {
	}
}
