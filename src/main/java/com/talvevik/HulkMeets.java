/*
 * Picks a nearby player or creature for Hulk to greet and voices a stance-based line, and between
 * meetings lets him muse about someone already met. tick runs scan on a staggered schedule. scan
 * resolves who is near through the two key methods and OTHERS-based tag matching, then says a
 * first or again line from WHO. It records the count and cooldown in the ego compound's Meets
 * entry, and then react and remember apply the effects. When nobody qualifies, scan hands off to
 * muse. All timing and memory live in the ego compound, in the MeetVoice, QuietUntil, SpeechReady,
 * MuseReady, LastMet and Meets entries.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomination.Abomination;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;
import com.talvevik.compat.PalladiumLink;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.redhulk.LifeModelDecoy;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoBeast;
import com.zemobaki.core.api.Power;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * What Hulk says and feels when he meets known characters nearby, and
 * what he thinks about them later.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkMeets {

	/**
	 * Holds only static members and the event handler, so the class is never instantiated.
	 */
	private HulkMeets() {}


	/**
	 * Stance values compared in react and muse: LIKE adds Trust and lowers Fatigue, HATE can feed
	 * rage, and all three choose a muse pool.
	 */
	static final int LIKE = 1, MIXED = 0, HATE = -1;

	/**
	 * first is used when the Meets count for key is 0 and again for every later meeting. anger is
	 * scaled by react and can be negative, so that friends calm Hulk.
	 */
	record Who(String key, int stance, float anger,
		String[] first, String[] again) {}

	/**
	 * Filled once by the static block below and only read afterwards, by scan and muse. Its keys
	 * must match the strings returned by both key methods and the keys of NAMES.
	 */
	static final Map<String, Who> WHO = new HashMap<>();

	/**
	 * Returns its varargs array so that a set of first lines can be passed as one argument ahead
	 * of the again varargs in who.
	 */
	static String[] f(String... lines) { return lines; }

	static void who(String key, int stance, float anger,
			String[] first, String... again) {
		// A repeated key replaces the earlier entry, because HashMap.put keeps the last value.
		WHO.put(key, new Who(key, stance, anger, first, again));
	}

	static {
		// Each entry gives the key, stance and base anger, then the first-meeting lines and the
		// repeat lines. Every HATE entry has positive anger and every LIKE entry has negative
		// anger, so meeting a friend lowers Anger.
		who("redhulk", HATE, 4f,
			f("ROSS! Red Ross! Hulk feels the heat from here!",
				"Red one is here. Ross always comes back. Hulk always wins.",
				"Red Hulk! Copycat! Hulk was green FIRST!"),
			"Red Hulk again. Hot head. Hulk is ready.",
			"Ross. Red and loud. Hulk sees you.",
			"Red one close. Hulk's fists are hot too.",
			"Hrrr. Red skin, same Ross. Hulk does not trust you.");
		who("ross", HATE, 2f,
			f("Hulk smells Ross on you. General Ross. Hulk is watching.",
				"Ross... Hulk knows that face. Where are your tanks?"),
			"Ross is near. Hulk keeps one eye open.",
			"General. Still chasing Hulk?",
			"Hrrm. Ross. Do not turn red near Hulk.");
		who("abomination", HATE, 6f,
			f("BLONSKY! Ugly copy! Hulk SMASHES you!",
				"Abomination! Scales and fins and LIES! Come here!",
				"Hulk knows you, Blonsky. Hulk never forgets Betty."),
			"Scaly one again. Hulk's fists remember you.",
			"Abomination. Still ugly. Still losing.",
			"HRRAAA! Blonsky! Stay away from Hulk's friends!",
			"Ugly copy is back. Hulk is not impressed.");
		who("blonsky", HATE, 3f,
			f("Blonsky. Hulk smells the scales under your skin.",
				"Soldier man. Hulk knows what you turn into."),
			"Blonsky is near. Hulk does not like it.",
			"Hrrm. Blonsky. Keep your hands where Hulk can see.",
			"Soldier who wanted to be Hulk. Still here.");
		who("juggernaut", HATE, 4f,
			f("JUGGERNAUT! Unstoppable? Hulk STOPS you!",
				"Red helmet man! Hulk has waited for this!",
				"Cain! Gem man! Ground shakes when we fight. Good."),
			"Helmet man again. Take it off and fight fair!",
			"Juggernaut walks. Hulk smashes. Simple.",
			"Unstoppable one is back. Hulk is unbeatable one.",
			"Hrrr. Big helmet. Bigger fall.");
		who("cain", HATE, 2f,
			f("Cain Marko. Hulk smells the gem on you.",
				"No helmet? Hulk sees a puny brother of the bald man."),
			"Cain is near. Do not put on the helmet.",
			"Hrrm. Juggernaut without helmet. Hulk watches.");
		who("absorbing", HATE, 3f,
			f("Creel! Rock man copy! Hulk smashes rocks all day!",
				"Absorbing Man! Turn to stone, Hulk turns you to gravel!"),
			"Creel again. What are you made of today?",
			"Hah! Copy man changes skin. Hulk changes nothing. Hulk is HULK.",
			"Ball and chain man. Hulk grabs the chain.");
		who("creel", HATE, 2f,
			f("Crusher Creel. Hulk knows that ball and chain.",
				"Creel. Loki's little helper."),
			"Creel is near. Touch nothing, Creel.",
			"Hrrm. Creel. Hulk keeps hands off you. You copy everything.");
		who("abomb", LIKE, -5f,
			f("RICK! Rick is here! Little blue buddy!",
				"A-Bomb! Rick! Hulk is HAPPY! Rick rolls like a ball!",
				"Rick! Hulk missed Rick! Spiky Rick!"),
			"Rick! Hulk's friend! Stay close!",
			"A-Bomb rolls by. Hulk smiles. Do not tell anyone.",
			"Rick is here. Good. Hulk feels better.",
			"Blue buddy! Smash together!");
		who("rick", LIKE, -4f,
			f("Rick! Is that Rick? Hulk knows that face. Best friend!",
				"Rick Jones! Hulk saved you once. Hulk saves you again. Always."),
			"Rick is near. Good. Rick is family.",
			"Rick! Hulk is glad. Rick talks, Hulk listens.",
			"Little friend Rick. Hulk is calm when Rick is here.");
		who("wendigo", HATE, 4f,
			f("WENDIGO! Snow monster! Hulk is not FOOD!",
				"Wendigo! Hulk remembers the cold. And the claws."),
			"Wendigo again. Hungry thing. Go eat snow.",
			"Hrrr. Cold breath. Wendigo is close.",
			"White fur monster. Hulk's fists are warm.");
		who("cursed", HATE, 2f,
			f("Hulk smells the Wendigo curse on you. Cold. Hungry.",
				"Cursed one. Hulk knows what lives inside you. Like Hulk lives inside Banner."),
			"Cursed one is near. Do not get hungry near Hulk.",
			"Hrrm. The cold one. Hulk watches.");
		who("hulk", MIXED, 3f,
			f("Another HULK?! There is only ONE Hulk!",
				"Two Hulks? No. Hulk is Hulk. You are... copy?"),
			"Other green one again. Hulk is the real one.",
			"Two green ones. Ground is scared.",
			"Hrrm. Other Hulk. Stay on your side.");
		who("wolverine", MIXED, 1f,
			f("Claw man! Hulk remembers Canada. You jumped on Hulk's face!",
				"Logan! Little claw man! Hulk throws you far again!"),
			"Claw man again. Annoying. Brave. Annoying.",
			"Logan. Do not cut Hulk. Hulk is not a tree.",
			"Hah! Claw man. Heal fast, Hulk smashes faster.");
		who("deadpool", MIXED, 1f,
			f("Red talking man! Hulk smashed you once. You kept talking!",
				"Deadpool. Hulk hides the food. And the ears."),
			"Red man again. Hulk wants QUIET.",
			"Deadpool is near. Talking starts soon.",
			"Red one. Do not touch Hulk's pants.");
		who("kidpool", LIKE, -3f,
			f("Tiny red one! Small Deadpool! Cute. Hulk will not smash.",
				"Little Deadpool! Hulk is careful with small ones."),
			"Tiny red one again. Little sword. Big mouth.",
			"Kidpool! Do not stab Hulk's toes.",
			"Small trouble is here. Hulk smiles.");
		who("superman", MIXED, 2f,
			f("Cape man! Flying man! Hulk wants to know who is stronger!",
				"Superman. Red cape. Laser eyes. Hulk is not scared."),
			"Cape man again. Stay on the ground and fight.",
			"Superman. Hulk sees you flying. Show-off.",
			"Flying man. Hulk jumps higher.");
		who("ghostrider", LIKE, -1f,
			f("Fire skull! Hulk smells smoke! We were a team once!",
				"Ghost Rider! Bike on fire! Hulk likes fire!"),
			"Fire head again. Do not look in Hulk's eyes.",
			"Ghost Rider. Same job. You burn bad ones, Hulk smashes them.",
			"Smoke and chains. Fire skull is near.");
		who("strange", MIXED, 1f,
			f("Strange! Magic man! Defenders friend... who put Hulk in a rocket.",
				"Doctor Strange. Keep the spells away from Hulk's head."),
			"Magic man again. No spells on Hulk.",
			"Strange. Hulk trusts you... a little.",
			"Cape that flies by itself. Strange is near.");
		who("batman", MIXED, 0f,
			f("Bat man. No powers. Many toys. Hulk does not fight puny men.",
				"Bat suit man. Hulk sees you in the dark. Hulk sees everything in the dark."),
			"Bat man again. Lurking.",
			"Batman. Hulk knows you have a plan. Hulk breaks plans.");
		who("beetle", LIKE, -1f,
			f("Blue Beetle! Shiny bug armor! Hulk wants to poke it!",
				"Bug boy with alien on his back. Like Hulk with Banner."),
			"Beetle boy again. Shiny.",
			"Blue armor boy. Brave. Hulk likes brave.");
		who("profx", MIXED, 2f,
			f("Bald man in a chair! Stay OUT of Hulk's head!",
				"Xavier. Hulk remembers. You said yes to the rocket."),
			"Bald man again. Hulk feels a tickle in his head. STOP.",
			"Xavier. Think your own thoughts. Not Hulk's.",
			"Mind man is near. Hulk thinks loud. HULK SMASH. Hear that?");
		who("flash", LIKE, -1f,
			f("Fast red man! Hulk claps! You fall down!",
				"Speedster! Hulk cannot catch you. Hulk tries anyway!"),
			"Fast one again. Already gone.",
			"Too fast. Hulk's eyes hurt.",
			"Red blur. Hulk waves.");
		who("genos", LIKE, -1f,
			f("Metal boy with fire hands! Strong for metal!",
				"Genos! Beeping boy! Hulk likes your fire!"),
			"Metal boy again. Do not explode near Hulk.",
			"Genos. Hulk hears beeping.");
		who("deku", LIKE, -3f,
			f("Green boy! Green is GOOD color! Little hero yells SMASH too!",
				"Deku! One For All! Do not break your arms, little one!"),
			"Green boy again! SMASH!",
			"Deku. Brave boy. Hulk is proud.",
			"Little green hero. Hulk smiles.");
		who("lobo", HATE, 3f,
			f("Space biker! Loud mouth! Hulk is LOUDER!",
				"Lobo! Big chains! Hulk smashes the bike first!"),
			"Lobo again. Too loud. Hulk will fix.",
			"Main man? Hulk is the main man.",
			"Biker man. Hulk's fists are ready.");
		who("ares", HATE, 3f,
			f("War god! Hulk smashed gods before! Hulk smashes you!",
				"Ares. You love war. Hulk loves protecting. We fight."),
			"War god again. Put the axe down.",
			"Ares is near. Hulk does not let you start wars.");
		who("sentry", MIXED, 2f,
			f("Golden man! Sentry! Hulk remembers the sky breaking!",
				"Sentry. Million suns. Hulk is not afraid of the sun."),
			"Golden man again. Hulk watches the dark in you.",
			"Sentry. Shiny. Dangerous.");
		who("spawn", MIXED, 1f,
			f("Hell soldier! Moving chains! Hulk breaks chains!",
				"Spawn. You came back from hell. Hulk came back from space."),
			"Chain man again.",
			"Hell man is near. Smells like smoke.");
		who("thor", LIKE, -3f,
			f("THOR! Hammer man! Hulk's friend! Rematch?",
				"Thunder god! Hulk still stronger!"),
			"Thor again! Hulk wins this time.",
			"Hammer man is here. Good friend.");
		who("spidey", LIKE, -2f,
			f("Bug boy! Talking spider! Hulk catches you!",
				"Spider-Man! Webs in Hulk's hair again?"),
			"Bug boy again. Stop the jokes. ...One more joke.",
			"Spider boy. Hulk likes the jokes.");
		who("ironman", LIKE, -1f,
			f("Tin man! Tony! No big suit today?",
				"Iron Man! Hulk remembers the Hulkbuster. Hulk broke it."),
			"Tin man again. Science friend.",
			"Tony. Do not send Hulk to space.");
		who("doom", HATE, 3f,
			f("Metal mask man! Doom! Hulk dents your mask!",
				"Doctor Doom. Hulk hates tyrants. Hulk hates YOU."),
			"Doom again. Talks about himself. Only Hulk does that.",
			"Mask man is near. Hulk is ready.");
		who("magneto", HATE, 2f,
			f("Magneto! Metal man! Hulk has no metal. You are useless!",
				"Master of magnetism. Hulk is master of SMASH."),
			"Metal man again. Do not throw cars at Hulk.",
			"Magneto is near. Hulk keeps fists ready.");
		who("lantern", LIKE, -2f,
			f("Green ring man! Green is GOOD color!",
				"Lantern! Green light! Hulk likes green."),
			"Ring man again. Green friend.",
			"Green glow. Hulk approves.");
		who("thanos", HATE, 5f,
			f("THANOS! Purple power! Hulk wants REMATCH!",
				"Hulk smells the stones on you. Purple power. Hulk hates it."),
			"Purple one again! Hulk is ready now!",
			"Stone power. Hulk does not lose twice.");
		who("viltrumite", HATE, 3f,
			f("Flying mustache man! Strong. Mean. Hulk is meaner.",
				"Viltrumite! You think you are strongest. Hulk disagrees."),
			"Mustache flyer again.",
			"Viltrumite near. Hulk watches the sky.");
		who("soldierboy", HATE, 2f,
			f("Loud soldier with a shield. Hulk does not like you.",
				"Soldier boy. Bad hero. Hulk smells it."),
			"Loud soldier again.",
			"Shield man who is not Cap. Hulk is not fooled.");
		who("monarch", MIXED, 1f,
			f("Shadow king! Dark soldiers everywhere! Hulk smashes shadows!",
				"Shadow Monarch. Your army is quiet. Hulk is loud."),
			"Shadow man again.",
			"Dark army near. Hulk is not scared of shadows.");
		who("tenrings", MIXED, 1f,
			f("Ten rings man! Glowing bracelets! Hulk wants to try them on.",
				"Rings of power. Hulk smashes the rings."),
			"Ring man again.",
			"Glowing rings near. Hulk watches.");
		who("powered", MIXED, 0f,
			f("Puny one has powers? Hulk smells power on you.",
				"Hrrm. Strong one. Not Hulk strong. But strong."),
			"Powered one is near. Hulk watches.",
			"Hulk feels power close. Careful.",
			"Another one with powers. The world is getting crowded.");
		who("abomination_boss", HATE, 6f,
			f("ABOMINATION! Hulk smashes ugly copy!",
				"BLONSKY! You hurt people! Hulk ends this!"),
			"Abomination again! HRRAAA!",
			"Ugly copy came back. Hulk sends it away again.");
		who("wendigo_beast", HATE, 5f,
			f("WENDIGO! Cold monster! Hulk is not food!",
				"Snow monster! Claws! Hulk has bigger claws. Fists!"),
			"Wendigo again! Hungry thing!",
			"Cold breath. Wendigo is near. Hulk is ready.");
		who("gammadogs", MIXED, 2f,
			f("Gamma dogs! Gamma like Hulk. Bad dogs though.",
				"Green glow dogs! Hulk feels sorry. Hulk still smashes if they bite."),
			"Gamma dogs again. Hulk hears howling.",
			"Bad dogs. Sad dogs. Gamma dogs.");
		who("lmd", HATE, 2f,
			f("Fake Ross! Robot! Hulk smells the metal!",
				"Life Model Decoy. Fake person. Hulk is not fooled."),
			"Fake one again. Smash it.",
			"Robot copy. Hulk checks if it bleeds.");
	}

	/// Line key -> id tags of powers from other mods.
	static final Object[][] OTHERS = {
		{ "kidpool",        "kidpool|kid_deadpool" },
		{ "deadpool",       "deadpool|wade" },
		{ "wolverine",      "wolverine|logan|weapon_x" },
		{ "superman",       "kryptonian|superman|krypton" },
		{ "ghostrider",     "ghost_?rider|ghostrider|spirit_of_vengeance" },
		{ "strange",        "doctor_?strange|strange|sorcerer|sorcerer_supreme" },
		{ "batman",         "batman|nightwing|bat" },
		{ "beetle",         "blue_?beetle|bluebeetle|beetle|scarab" },
		{ "profx",          "profx|professor_?x|xavier|professor" },
		{ "flash",          "the_?flash|flash|speedster|theflash" },
		{ "genos",          "genos|cyborg" },
		{ "deku",           "ofa|one_?for_?all|deku" },
		{ "lobo",           "lobo" },
		{ "ares",           "ares" },
		{ "sentry",         "sentry" },
		{ "spawn",          "spawn|hellspawn" },
		{ "thor",           "thor|mjolnir" },
		{ "spidey",         "spider_?man|spiderman|spidey" },
		{ "ironman",        "iron_?man|ironman|stark" },
		{ "doom",           "doom|doctor_?doom|victor_?von_?doom" },
		{ "magneto",        "magneto" },
		{ "lantern",        "green_?lantern|lantern|greenlanternboost|lantern_suits" },
		{ "thanos",         "thanos|infinity|gauntlet" },
		{ "viltrumite",     "viltrumite|omni_?man|invincible" },
		{ "soldierboy",     "soldier_?boy|soldierboy" },
		{ "monarch",        "shadow_?monarch|monarch|jinwoo" },
		{ "tenrings",       "ten_?rings|tenrings|shang_?chi|wenwu" },
	};

	/**
	 * Order matches OTHERS, and other returns the first hit, so an earlier row wins. For
	 * "mod:kid_deadpool", both the kidpool and deadpool patterns match, because "_deadpool" sits
	 * at a boundary. kidpool is listed first, so the result is "kidpool".
	 */
	static final List<Map.Entry<String, java.util.regex.Pattern>> MATCH =
		new ArrayList<>();

	static {
		/// Tags only match between ':', '_' or '/' boundaries.
		for (Object[] other : OTHERS)
			MATCH.add(Map.entry((String) other[0], Pattern.compile(
				"(?:^|[:_/])(?:" + other[1] + ")(?:$|[:_/])")));
	}

	/**
	 * Returns the key of the first MATCH pattern found in text, or null if none matches. For
	 * example, "mod:doctor_strange" gives "strange". "mod:deadpoolish" gives nothing for deadpool,
	 * because the 'i' after it is not a boundary.
	 */
	static String other(String text) {
		for (Map.Entry<String, java.util.regex.Pattern> e : MATCH)
			if (e.getValue().matcher(text).find()) return e.getKey();
		return null;
	}

	/// Mods that are never 'other powered people'.
	static final Set<String> SKIP = Set.of(
		"talvevik", "palladium", "minecraft",
		"zemobakicore", "palladiumcore");

	/// Rivals that are not greeted while Hulk is transformed.
	static final Set<String> TRASH_TALK = Set.of("juggernaut", "hulk", "absorbing");

	/// Line key for a player's current form or power.
	static String key(class_3222 player) {
		// Players for whom method_7325 is true or method_5805 is false have no key, so they are
		// never met.
		if (player.method_7325() || !player.method_5805()) return null;
		// Transformed forms are checked before power ids. A player holding the RedHulk power
		// counts as "redhulk" while in form and falls through to "ross" otherwise.
		if (RedHulk.form(player)) return "redhulk";
		if (Abom.form(player)) return "abomination";
		if (Juggernaut.form(player)) return "juggernaut";
		if (Abomb.form(player)) return "abomb";
		if (Wendigo.form(player)) return "wendigo";
		/// Absorbing Man only counts while turned to some matter.
		if (Absorb.has(player) && HulkPowers.active(player, Absorb.POWER)
				&& Absorb.matter(player) != Matter.FLESH) return "absorbing";
		/// Another Hulk only counts while transformed.
		if (HulkLife.owns(player) && HulkPowers.active(player, TalveVik.POWER)
				&& TalveVik.active(player)) return "hulk";
		// A null power sends the lookup to the PalladiumLink ids instead of this mod's power ids.
		Power power = ZemoBakiAPI.power(player);
		if (power == null) {
			/// No power of ours: look at Palladium powers from other mods.
			boolean any = false;
			String power2 = null;
			// Ids whose method_12836 value is in SKIP are ignored. The first remaining id that
			// carries a known tag decides the key.
			for (class_2960 id : PalladiumLink.powers(player)) {
				if (SKIP.contains(id.method_12836())) continue;
				any = true;
				String tag = other(id.toString().toLowerCase(Locale.ROOT));
				if (tag != null) { power2 = tag; break; }
			}
			// A tagged id yields its tag. Untagged non-skipped ids yield "powered", and no ids or
			// only skipped ids yield null.
			return power2 != null ? power2 : any ? "powered" : null;
		}
		// Holding one of these powers without being in its form maps to the human-side key, for
		// example "ross" or "rick".
		if (power.id.equals(RedHulk.POWER)) return "ross";
		if (power.id.equals(Abom.POWER)) return "blonsky";
		if (power.id.equals(Juggernaut.POWER)) return "cain";
		if (power.id.equals(Abomb.POWER)) return "rick";
		if (power.id.equals(Wendigo.POWER)) return "cursed";
		if (power.id.equals(Absorb.POWER)) return "creel";
		/// Other powers of this mod get no line.
		if (power.id.method_12836().equals("talvevik")) return null;
		// A foreign power id with no known tag still counts as "powered", which has its own WHO
		// entry.
		String tag = other(power.id.toString().toLowerCase(Locale.ROOT));
		return tag != null ? tag : "powered";
	}

	/**
	 * Creature counterpart of key for players, used by scan only when no player qualifies. Each
	 * creature class maps to its own key.
	 */
	static String key(class_1297 entity) {
		if (entity instanceof Abomination) return "abomination_boss";
		if (entity instanceof WendigoBeast) return "wendigo_beast";
		if (entity instanceof GammaWolf) return "gammadogs";
		if (entity instanceof LifeModelDecoy) return "lmd";
		return null;
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		// Runs once per player tick, only in the END phase and only for class_3222 players.
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player instanceof class_3222 player)) return;
		// Spreads scans out: a player is scanned only when field_6012 plus method_5628 is a
		// multiple of 40. Players with different method_5628 values therefore tend to land on
		// different ticks.
		if ((player.field_6012 + player.method_5628()) % 40 != 0) return;
		// The return value of scan is ignored here.
		scan(player);
	}

	/**
	 * Returns true only when something was actually said, either a meeting line or a muse. Every
	 * early return leaves the ego compound unchanged.
	 */
	static boolean scan(class_3222 player) {
		if (!HulkLife.hasPower(player) || !player.method_5805()) return false;
		/// An inhibited Hulk stays quiet.
		if (GammaInhibitor.active(player)) return false;
		/// Not inside the inner world or containment.
		if (player.method_37908().method_27983() == InnerWorld.DIM
				|| Containment.DIM.equals(player.method_37908().method_27983()))
			return false;
		// ego holds all meeting state. clock is the time that every cooldown value below is
		// compared against.
		class_2487 ego = HulkEgo.data(player);
		long clock = HulkLife.clock(player);
		/// Voice cooldown, withdrawal and quiet time gate every meeting.
		if (clock < ego.method_10537("MeetVoice")
				|| ego.method_10550("Withdrawal") != 0
				|| clock < ego.method_10537("QuietUntil")) return false;

		/// While transformed, rivals in TRASH_TALK are skipped.
		boolean active = TalveVik.active(player);
		// Meets stores two entries per met key: key holds the meeting count and key+"@" holds the
		// clock value before which that key may not be met again.
		class_2487 meets = ego.method_10562("Meets");

		// who and target are always set together, so a non-null who guarantees a non-null target.
		Who who = null;
		class_1297 target = null;
		double best = Double.MAX_VALUE;
		// Picks, among other players, the one with the lowest method_5858 value that is within
		// 484, has a key, is off cooldown and passes method_6057. While Hulk is transformed,
		// TRASH_TALK keys are skipped. For example, a Juggernaut-form player is ignored by a
		// transformed Hulk but greeted by an untransformed one.
		for (class_3222 other : player.method_51469().method_18456()) {
			if (other == player || other.method_5858(player) > 484) continue;
			String key = key(other);
			if (key == null || (active && TRASH_TALK.contains(key))) continue;
			Who candidate = WHO.get(key);
			if (candidate == null || clock < meets.method_10537(key + "@")) continue;
			if (!player.method_6057(other)) continue;
			double dist = other.method_5858(player);
			if (dist < best) { best = dist; who = candidate; target = other; }
		}
		/// No player to meet: look at nearby known entities.
		if (who == null) {
			// Runs only when no player qualified, so best is still Double.MAX_VALUE. The predicate
			// keeps only entities that have a key, but key is recomputed for each one below.
			for (class_1297 other : player.method_37908().method_8333(player,
					player.method_5829().method_1014(20),
					e -> key(e) != null)) {
				String key = key(other);
				Who candidate = WHO.get(key);
				if (candidate == null || clock < meets.method_10537(key + "@")) continue;
				if (!player.method_6057(other)) continue;
				double dist = other.method_5858(player);
				if (dist < best) { best = dist; who = candidate; target = other; }
			}
		}
		// Falls back to musing only when nobody at all qualified.
		if (who == null) return muse(player, ego, meets, clock);

		// A count of 0 selects the first-meeting lines. HulkVariety.pick receives ego and may
		// track variety there.
		int count = meets.method_10550(who.key());
		/// The meeting is only recorded once the line was actually said.
		String line = HulkVariety.pick(ego, player.method_6051(),
			count == 0 ? who.first() : who.again());
		// Transformed against a player, the line goes to both players as commentary behind its own
		// 400-unit SpeechReady gate. SpeechReady is set before saying, and the meeting is recorded
		// whatever the outcome.
		if (active && target instanceof class_3222 rival) {
			/// Transformed against a player: said as commentary to both.
			if (clock < ego.method_10537("SpeechReady")) return false;
			ego.method_10544("SpeechReady", clock + 400L);
			HulkCommentary.say(List.of(player, rival), clock, "Hulk", line);
		} else if (!HulkCharacter.line(player, line)) return false;
		// Records the meeting after the line. The next allowed time is clock plus 4800 the first
		// time, or 6000 later, plus a method_43048(6000) draw. With clock 1000 and count 0, that
		// gives 5800 plus the draw.
		meets.method_10569(who.key(), count + 1);
		meets.method_10544(who.key() + "@", clock + (count == 0 ? 4800 : 6000)
			+ player.method_6051().method_43048(6000));
		// Stores the updated Meets compound back into ego. MeetVoice then holds off every meeting
		// for 600 clock units.
		ego.method_10566("Meets", meets);
		ego.method_10544("MeetVoice", clock + 600);

		// Effects use the count read before the increment, so a first meeting means the count was
		// 0 here.
		react(player, ego, who, count == 0);
		if (count == 0) remember(player, who, target);
		return true;
	}

	/**
	 * Applies the emotional effect of a meeting to ego and, for enemies while transformed, to the
	 * live rage state.
	 */
	static void react(class_3222 player, class_2487 ego, Who who,
			boolean first) {
		/// A first meeting weighs more.
		float amount = first ? 1.4f : 1.0f;
		// A first meeting scales anger by 1.4. Abomination (6) gives +8.4 the first time and +6
		// afterwards, and A-Bomb (-5) gives -7 the first time.
		HulkEgo.change(ego, "Anger", who.anger() * amount);

		// LIKE meetings raise Trust by 2 the first time and 0.5 afterwards, and every LIKE meeting
		// lowers Fatigue by 2.
		if (who.stance() == LIKE) HulkEgo.change(ego, "Trust",
			first ? 2 : 0.5f);
		if (who.stance() == LIKE) HulkEgo.change(ego, "Fatigue", -2);

		/// Enemies feed rage while transformed.
		if (who.stance() == HATE && TalveVik.active(player)) {
			HulkLife.State s = HulkLife.obtain(player);
			s.rage = Math.min(100, s.rage + who.anger() * 2 * amount);
		}

		// Read back by lastMet, and overwritten on every meeting.
		ego.method_10582("LastMet", who.key());
	}

	/**
	 * Called only on a first meeting, and adds a milestone only for the keys listed. The default
	 * branch does nothing for every other key.
	 */
	static void remember(class_3222 player, Who who, class_1297 target) {
		// name is used only in the "hulk" milestone. It is the target's method_5477 text for
		// class_1309 targets and falls back to the key otherwise.
		String name = target instanceof class_1309 l
			? l.method_5477().getString() : who.key();
		switch (who.key()) {
			case "redhulk" -> HulkMilestones.add(player,
				"Hulk met Red Hulk. Ross. Red copy of Hulk.");
			case "abomination", "abomination_boss" ->
				HulkMilestones.add(player,
					"Hulk faced the Abomination. Ugly copy.");
			case "wendigo", "wendigo_beast" -> HulkMilestones.add(player,
				"Hulk met a Wendigo in the cold.");
			case "hulk" -> HulkMilestones.add(player,
				"Hulk met another Hulk. " + name + ". Only one is real.");
			case "abomb", "rick" -> HulkMilestones.add(player,
				"Hulk found Rick again. Best friend. Rick is A-Bomb now.");
			case "juggernaut" -> HulkMilestones.add(player,
				"Hulk met the Juggernaut. Unstoppable meets unbeatable.");
			default -> {}
		}
	}

	/// Idle thoughts about someone already met, by stance.
	static final String[] MUSE_LIKE = {
		"Hulk thinks about {N}. Hulk hopes {N} is okay.",
		"{N}... Hulk misses {N} a little. Only a little.",
		"Hulk wonders where {N} is now.",
		"Hrrm. {N} was good to see.",
	};

	/**
	 * Same {N} placeholder scheme as MUSE_LIKE, used for HATE keys.
	 */
	static final String[] MUSE_HATE = {
		"Hulk still thinks about {N}. Next time Hulk wins faster.",
		"{N}. Hrrr. Hulk is not done with {N}.",
		"Hulk dreams about smashing {N}. Good dream.",
		"Where is {N} hiding? Hulk remembers.",
	};

	/**
	 * Used for MIXED keys.
	 */
	static final String[] MUSE_MIXED = {
		"{N}... Hulk does not know what to think about {N}.",
		"Hulk thinks about {N}. Friend? Enemy? Both?",
		"Hrrm. {N}. Strange one.",
	};

	/**
	 * Display names for muse. "powered" has a WHO entry but no name here, so muse never picks it.
	 * "lantern" and "tenrings" share "ring man". Map.ofEntries rejects duplicate keys at class
	 * load.
	 */
	static final Map<String, String> NAMES = Map.ofEntries(
		Map.entry("redhulk", "Red Hulk"),
		Map.entry("ross", "Ross"),
		Map.entry("abomination", "Blonsky"),
		Map.entry("blonsky", "Blonsky"),
		Map.entry("juggernaut", "the Juggernaut"),
		Map.entry("cain", "Cain"),
		Map.entry("absorbing", "Creel"),
		Map.entry("creel", "Creel"),
		Map.entry("abomb", "Rick"),
		Map.entry("rick", "Rick"),
		Map.entry("wendigo", "the Wendigo"),
		Map.entry("cursed", "the cursed one"),
		Map.entry("hulk", "the other green one"),
		Map.entry("wolverine", "claw man"),
		Map.entry("deadpool", "red talking man"),
		Map.entry("kidpool", "tiny red one"),
		Map.entry("superman", "cape man"),
		Map.entry("ghostrider", "fire skull"),
		Map.entry("strange", "magic man"),
		Map.entry("batman", "bat man"),
		Map.entry("beetle", "beetle boy"),
		Map.entry("profx", "bald man"),
		Map.entry("flash", "fast man"),
		Map.entry("genos", "metal boy"),
		Map.entry("deku", "green boy"),
		Map.entry("lobo", "the space biker"),
		Map.entry("ares", "the war god"),
		Map.entry("sentry", "golden man"),
		Map.entry("spawn", "chain man"),
		Map.entry("thor", "hammer man"),
		Map.entry("spidey", "bug boy"),
		Map.entry("ironman", "tin man"),
		Map.entry("doom", "mask man"),
		Map.entry("magneto", "metal man"),
		Map.entry("lantern", "ring man"),
		Map.entry("thanos", "the purple one"),
		Map.entry("viltrumite", "mustache man"),
		Map.entry("soldierboy", "loud soldier"),
		Map.entry("monarch", "shadow man"),
		Map.entry("tenrings", "ring man"),
		Map.entry("abomination_boss", "Abomination"),
		Map.entry("wendigo_beast", "the Wendigo"),
		Map.entry("gammadogs", "the gamma dogs"),
		Map.entry("lmd", "the fake Ross"));

	/**
	 * Idle thought about a known key when scan found no one. Its gates are a non-empty Meets, the
	 * MuseReady time, a method_43048(40) draw of 0 and HulkCharacter.safe.
	 */
	static boolean muse(class_3222 player, class_2487 ego, class_2487 meets,
			long clock) {
		if (meets.method_33133() || clock < ego.method_10537("MuseReady")
				|| player.method_6051().method_43048(40) != 0
				|| !HulkCharacter.safe(player)) return false;
		// Skips the "@" cooldown entries and keys missing from WHO or NAMES. A Meets holding
		// "rick" = 2 and "rick@" = 9000 yields just ["rick"].
		List<String> known = new ArrayList<>();
		for (String k : meets.method_10541())
			if (!k.endsWith("@") && WHO.containsKey(k) && NAMES.containsKey(k))
				known.add(k);
		if (known.isEmpty()) return false;
		// One known key is chosen by a method_43048 draw over the list size, and its stance then
		// selects the pool.
		Who who = WHO.get(known.get(
			player.method_6051().method_43048(known.size())));
		String name = NAMES.get(who.key());
		String[] pool = who.stance() == LIKE ? MUSE_LIKE
			: who.stance() == HATE ? MUSE_HATE : MUSE_MIXED;
		/// Fill in the name, then capitalize the first letter.
		String[] lines = new String[pool.length];
		// Capitalizing after substitution matters for names starting in lowercase. "{N}. Hrrr.
		// Hulk is not done with {N}." with "the Wendigo" becomes "The Wendigo. Hrrr. Hulk is not
		// done with the Wendigo." charAt(0) relies on every pool string being non-empty.
		for (int i = 0; i < lines.length; i++) {
			String s = pool[i].replace("{N}", name);
			lines[i] = Character.toUpperCase(s.charAt(0)) + s.substring(1);
		}
		// A refused line leaves MuseReady untouched, so muse may try again on a later scan.
		if (!HulkCharacter.line(player, HulkVariety.pick(ego, player.method_6051(), lines)))
			return false;
		// The next muse waits 24000 clock units plus a method_43048(24000) draw. Only LIKE stances
		// lower Anger, by 1.
		ego.method_10544("MuseReady",
			clock + 24000 + player.method_6051().method_43048(24000));
		/// Thinking about a friend cools anger a little.
		if (who.stance() == LIKE)
			HulkEgo.change(ego, "Anger", -1);
		return true;
	}

	/// Key of the last one Hulk met.
	static String lastMet(class_3222 player) {
		// Returns the key that react last wrote under LastMet, whatever the method_10558 call
		// yields for a player who has met no one.
		return HulkEgo.data(player).method_10558("LastMet");
	}
}
