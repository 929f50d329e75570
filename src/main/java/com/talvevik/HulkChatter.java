/*
 * Answers a player's chat in a fixed Hulk voice: it spots follow-ups such as "again", maps topic
 * labels to sample messages, answers fear questions and runs a long ordered chain of small-talk
 * patterns. Each entry point cleans or normalizes the message, tests patterns in a fixed order and
 * stops at the first hit, so an earlier pattern shadows any later one that would also match. A hit
 * calls say, which hands the candidate lines to HulkConversation.reply and returns true, so the
 * callers can simply return its result. Per-player values such as Trust, Anger, LastReply and
 * LastAction are read from HulkEgo.data, and names from HulkTopics.facts; none of these are
 * written here.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

/**
 * Static-only holder for the chat tables and reply logic; every member is package-private and
 * static.
 */
final class HulkChatter
{
	/**
	 * Private so the class is never instantiated; every entry point is static.
	 */
	private HulkChatter()
	{
	}

	/**
	 * Each row holds a keyword alternation at index 0 followed by one or more reply lines. reply
	 * scans the rows in order and uses the first one whose keywords and an intent word both hit,
	 * so where keywords overlap the earlier row wins: a message matching both "thor" and "loki"
	 * gets the Thor row, and one matching "bruce wayne" gets the batman row before the banner row
	 * is reached.
	 */
	static final String[][] OPINIONS = {
		{"thor|god of thunder", "Thor is Hulk's friend. Still... Hulk stronger.",
			"Hammer man hits hard. Hulk hits harder."},
		{"loki", "Puny god!", "Loki talks too much. Hulk shakes him like a rag."},
		{"thanos|purple guy|mad titan", "Purple man got lucky once. Not again.",
			"Hulk remembers Thanos. Hulk wants rematch."},
		{"iron man|ironman|tony|tony stark|hulkbuster", "Tin man brings big suit. Hulk breaks big suit.",
			"Tony is friend. Tony's suit is not."},
		{"captain america|steve rogers|cap", "Cap good man. Hulk does not smash Cap.",
			"Cap has shield. Shield good for frisbee."},
		{"black widow|natasha|widow", "Little spy sings to Hulk. Hulk likes the song."},
		{"hawkeye|clint", "Arrow man. Stays far away. Smart."},
		{"spider man|spiderman|spidey|peter parker", "Bug boy talks a lot. Fast. Hulk catches him anyway."},
		{"superman|clark kent", "Flying man in cape? Hulk wants to try him.",
			"Cape man strong. Hulk stronger when angry. Hulk always angry."},
		{"batman|bruce wayne", "Bat man has no powers. Hulk does not fight puny men."},
		{"wolverine|logan", "Little claw man. Annoying. Hulk throws him far.",
			"Claw man heals fast. Hulk smashes faster."},
		{"juggernaut|cain|cain marko", "Unstoppable? Hulk stops him!",
			"Red helmet man thinks nobody stops him. Hulk is nobody."},
		{"abomination|blonsky|emil", "Abomination ugly copy of Hulk. Hulk wins.",
			"Blonsky wanted to be Hulk. Nobody is Hulk."},
		{"absorbing man|crusher creel|creel", "Man who turns into rocks. Hulk smashes rocks all day."},
		{"red hulk|ross|thunderbolt ross|general ross",
			"Ross always chasing Hulk. Red one too. Both lose."},
		{"she hulk|jennifer walters|jen walters|jen", "Cousin! Green family is strong family."},
		{"leader|samuel sterns", "Big head man thinks too much. Hulk just smashes."},
		{"doomsday", "Bone monster? Hulk breaks bones."},
		{"goku", "Spiky hair yells a lot. Hulk yells louder."},
		{"saitama|one punch man|one punch", "Bald man punches once. Hulk punches forever."},
		{"godzilla", "Big lizard. Hulk climbs it and smashes head."},
		{"kong|king kong", "Big monkey. Hulk respects big monkey."},
		{"warden", "Big blind thing. Loud. Hulk louder.", "Warden cannot see Hulk. Warden feels Hulk."},
		{"wither", "Three heads, zero brains. Hulk smashes all three."},
		{"ender dragon|dragon", "Big flying lizard. Hulk jumps high enough."},
		{"creeper|creepers", "Green thing explodes. Hulk is green and does not explode. Hulk better.",
			"Creepers hiss. Hulk hates hissing."},
		{"zombie|zombies", "Slow green-gray men. Too easy.", "Zombies walk like Hulk after nap."},
		{"skeleton|skeletons", "Bone men shoot arrows. Hulk catches arrows.", "Bones crunch good."},
		{"spider|spiders", "Many legs. Hulk does not care. Smash."},
		{"enderman|endermen", "Tall one stares. Hulk stares back. Harder."},
		{"iron golem|golem|golems", "Iron man protects village. Hulk respects that. A little."},
		{"villager|villagers", "Little noses. They scream at Hulk. Hulk only wanted to say hi."},
		{"piglin|piglins|pigman", "Pig men like gold. Hulk likes smashing."},
		{"ghast|ghasts", "Floating crybaby throws fire. Hulk throws it back."},
		{"blaze|blazes", "Fire sticks. Hot. Hulk does not mind."},
		{"herobrine", "White eyes man? Hulk not scared of stories."},
		{"steve|alex", "Blocky ones punch trees. Hulk punches mountains."},
		{"notch", "Hulk does not know Notch. Is Notch strong?"},
		{"cow|cows", "Big quiet animal. Hulk likes cows.", "Cow says moo. Hulk says hi."},
		{"cat|cats|kitten", "Small cat not scared of Hulk. Hulk likes brave cat."},
		{"dog|dogs|wolf|wolves|puppy", "Little wolf has pack. Hulk has pack too. Puny one is pack."},
		{"rabbit|bunny|bunnies", "Tiny jumper! Hulk jumps higher."},
		{"chicken|chickens", "Chickens are loud. Hulk is louder."},
		{"bee|bees", "Tiny flying things make sweet food. Hulk likes sweet food."},
		{"rain", "Rain feels good on hot green skin."},
		{"water|ocean|sea|river|lake", "Water quiet. Hulk likes quiet water."},
		{"night|dark", "Night quiet. Hulk sees in dark."},
		{"sun|day|sunshine", "Warm sun. Good for smashing outside."},
		{"flower|flowers", "Tiny flowers. Hulk is careful with tiny things."},
		{"fight|fighting|smash|smashing|battle", "Hulk likes smashing. Hulk not ashamed."},
		{"music|songs|singing", "Hulk likes loud music. Thunder is music."},
		{"banner|bruce|bruce banner",
			"Banner is puny one. Hulk protects Banner. Even when Banner does not want it."},
		{"gamma|radiation", "Gamma made Hulk. Gamma is Hulk's blood."},
		{"diamond|diamonds", "Shiny blue rocks. Hulk can crush them."},
		{"minecraft|blocks", "Whole world made of blocks. Perfect world for smashing."},
		{"pineapple", "Pineapple on pizza? Hulk eats it. Hulk eats everything."},
		{"pizza", "Pizza! Hulk eats whole pizza. Box too."},
		{"school|homework", "School is a cage with desks. Hulk would smash it."},
	};

	/**
	 * Candidate lines for joke requests; the whole array is passed to say as its varargs.
	 */
	static final String[] JOKES = {
		"Why Hulk never loses at hide and seek? Nobody wants to find Hulk. HAH!",
		"What is Hulk's favorite game? Smash and seek.",
		"Hulk tried yoga once. Floor broke. Yoga teacher cried.",
		"Knock knock. Who is there? HULK. Hulk who? Hulk already broke the door.",
		"Why Hulk is green? Purple pants needed a friend.",
		"Puny one asks why Hulk's pants never rip. Hulk asks why puny one asks.",
		"Hulk went to the gym. Gym went to the hospital.",
		"What do you call a Hulk who never gets angry? Bruce. HAH!",
		"Hulk counted to ten once. Then smashed the ten.",
	};

	// "Does Hulk fear things?"
	static final Pattern FEARLESS = Pattern.compile(
		"(?:^| )(?:are you|r you|r u|are u|you|u|is hulk|does hulk|do you|did you|were you)(?: (?:ever|even|really|getting|get|feel|feeling|so|a|little|bit|kinda|still))* "
			+ "(?:scared|afraid|frightened|terrified|fear anything|scared of anything)"
			+ "|what (?:scares you|are you scared of|are you afraid of|scares hulk|is hulk afraid of|is hulk scared of|frightens you|do you fear)"
			+ "|anything scare you|you ever scared|do you fear");

	// ── Small helpers ───────────────────────────────────────────────────────────

	static boolean has(String m, String re)
	{
		// Every keyword test in this class goes through this one call, so how alternations match
		// words is decided by HulkConversation.words, not by this class.
		return HulkConversation.words(m, re);
	}

	/**
	 * Returns "somewhere" when the lookup yields an empty Optional. Otherwise it takes the key's
	 * path and turns underscores into spaces, so a path like snowy_plains becomes "snowy plains"
	 * and place can test it with plain contains checks.
	 */
	static String biome(class_3222 player)
	{
		// The chain goes from the player's world to the entry at the player's block position and
		// then to that entry's key.
		return player.method_37908().method_23753(player.method_24515()).method_40230()
			.map(b -> b.method_29177().method_12832().replace('_', ' ')).orElse("somewhere");
	}

	/** Coarse time-of-day label from the world clock. */
	static String timeOfDay(class_3222 player)
	{
		// Reducing modulo 24000 folds the clock into a single day, so the labels repeat every day;
		// for example 24500 becomes 500, which gives "morning".
		long time = player.method_37908().method_8532() % 24000L;
		// The thresholds are checked from low to high, so each label covers a half-open range:
		// 0–999 morning, 1000–5999 day, 6000–11999 afternoon, 12000–12999 sunset, 13000–22999
		// night and 23000–23999 dawn. For example 12500 gives "sunset" and 23500 gives "dawn".
		return time < 1000 ? "morning" : time < 6000 ? "day" : time < 12000 ? "afternoon"
			: time < 13000 ? "sunset" : time < 23000 ? "night" : "dawn";
	}

	/** A Hulk-voice sentence for the current place: dimension first, then biome. */
	static String place(class_3222 player)
	{
		// The two dimension checks come before everything else, so in those dimensions the biome
		// is never read.
		class_5321<class_1937> dim = player.method_37908().method_27983();
		if (dim == class_1937.field_25180)
			return "Hot red place. Fire everywhere. Hulk likes it a little.";
		if (dim == class_1937.field_25181)
			return "Dark place. Floating rocks. Tall ones staring everywhere.";
		// InnerWorld.active is checked before the biome, so while it holds, the inner-place line
		// wins over any biome name.
		if (InnerWorld.active(player)) return "Hulk's place. Inside. Quiet here.";
		// From here on, the first contains hit decides the line. "snowy plains" hits the snow test
		// before the plains test and gets the cold line, and "frozen river" gets the cold line,
		// not the water one.
		String b = biome(player);
		if (b.contains("desert")) return "Hot sand everywhere. Hulk thirsty.";
		if (b.contains("snow") || b.contains("ice") || b.contains("frozen")) return "Cold white place. Hulk does not feel cold.";
		if (b.contains("ocean") || b.contains("beach") || b.contains("river")) return "Near big water. Hulk likes water sounds.";
		if (b.contains("jungle")) return "Green jungle. Green like Hulk.";
		if (b.contains("forest") || b.contains("taiga") || b.contains("grove"))
			return "Many trees. Hulk could smash all of them. Hulk will not.";
		if (b.contains("mountain") || b.contains("peak") || b.contains("hill") || b.contains("slope"))
			return "Mountains! Hulk can jump from top.";
		if (b.contains("swamp")) return "Wet smelly place. Hulk does not like swamp.";
		if (b.contains("plains") || b.contains("meadow") || b.contains("savanna"))
			return "Big open grass. Room for Hulk to run.";
		// This test comes after all the named biomes, so being below height 40 only matters when
		// none of the earlier substrings matched.
		if (b.contains("cave") || b.contains("deep dark") || player.method_23318() < 40)
			return "Under the ground. Dark. Hulk smashes way out if needed.";
		// The fallback repeats the cleaned biome text, or "somewhere" when biome found no key.
		return "Place called " + b + ". Hulk does not care about names. Big world.";
	}

	// ── Follow-ups ("again", "him too") ─────────────────────────────────────────

	/** A command phrase for "again"/"him too", or null when there is nothing to repeat or no match. */
	static String followUp(class_2487 ego, String msg)
	{
		// Cleaning first lets the exact matches() patterns below work on normalized text rather
		// than raw chat.
		msg = HulkLanguage.clean(msg);
		// An empty LastAction means nothing is remembered yet, so no message counts as a repeat
		// and the method returns null.
		String last = ego.method_10558("LastAction");
		if (last.isEmpty()) return null;
		// matches() needs the whole cleaned message to fit the pattern, so polite prefixes and
		// "please"/"hulk" suffixes are allowed but other words are not. For example "okay again
		// please" yields phrase(last), while "again and again" falls through. An action with no
		// case in phrase also ends in null.
		if (msg.matches("(?:okay |please |hulk |and |now )*(?:again|do it again|do that again|one more time|once more"
			+ "|another one|another|again please|more|keep doing it|repeat that move)(?: please| hulk)*")) return phrase(last);
		// The pronoun form only applies right after a protect action, and it returns the fixed
		// phrase for that action. For example "him too" after PROTECT_FRIEND gives "protect my
		// friend", while "him too" after ATTACK gives null.
		if (last.equals("PROTECT_FRIEND") && msg.matches("(?:and |also |protect )*(?:him|her|them|this one|that one|this person|that person)(?: too| also| as well)?"))
			return "protect my friend";
		return null;
	}

	/** Command phrase for a remembered action. */
	static String phrase(String action)
	{
		// Turns a stored action name back into a command phrase that can be sent again; any name
		// not listed gives null, which followUp passes on as "nothing to repeat".
		return switch (action)
		{
			case "PROTECT_FRIEND" -> "protect my friend";
			case "ATTACK" -> "attack";
			case "AIM" -> "help me aim";
			case "STAY_NEAR" -> "stay near here";
			case "LEAVE_THEM" -> "leave them alone";
			case "MY_TURN" -> "my turn";
			case "FREE_TURN" -> "your turn";
			case "STOP" -> "stop";
			case "HOME" -> "go home";
			case "EXPLORE" -> "go explore";
			case "UNSTUCK" -> "find another way";
			case "FOCUS" -> "focus";
			case "RETARGET" -> "switch target";
			case "TRANSFORM" -> "transform";
			case "REST" -> "rest";
			case "ROAR" -> "roar";
			case "SCOUT" -> "scout";
			default -> null;
		};
	}

	// ── Canonical messages for topic labels ─────────────────────────────────────

	/** Maps a topic label to one of this file's canonical messages. */
	static String canonical(String label)
	{
		// Both a null label and an unknown label give null, so callers must handle null in either
		// case.
		if (label == null) return null;
		// Many of these strings are ones the patterns in reply already catch. For example "how old
		// are you" hits the age branch, "what" hits the exact repeat check, "haha" hits the laugh
		// branch and "okay" and "unsure" hit the one-word matches at the end of reply.
		return switch (label)
		{
			case "T_IDENTITY" -> "who are you";
			case "T_AGE" -> "how old are you";
			case "T_ORIGIN" -> "why are you green";
			case "T_STRONG" -> "how strong";
			case "T_FAVORITE" -> "favorite";
			case "T_LIKES" -> "what do you like";
			case "T_HATES" -> "what do you hate";
			case "T_JOKE" -> "tell me a joke";
			case "T_LAUGH" -> "haha";
			case "T_SING" -> "sing";
			case "T_DANCE" -> "dance";
			case "T_REAL" -> "are you real";
			case "T_DOING" -> "what are you doing";
			case "T_TIME" -> "what time";
			case "T_PLACE" -> "where are we";
			case "T_WEATHER" -> "weather";
			case "T_HEALTH" -> "are you hurt";
			case "T_FRIENDS" -> "who are your friends";
			case "T_BYE" -> "bye";
			case "T_MORNING" -> "good morning";
			case "T_ACK" -> "okay";
			case "T_WOW" -> "wow";
			case "T_NEVERMIND" -> "nevermind";
			case "T_UNSURE" -> "unsure";
			case "T_SAD" -> "i feel bad";
			case "T_HAPPY" -> "i am happy";
			case "T_TIRED" -> "i am tired";
			case "T_HUNGRY" -> "i am hungry";
			case "T_BORED" -> "bored";
			case "T_MAD" -> "i am angry";
			case "T_REPEAT" -> "what";
			case "T_DREAM" -> "do you dream";
			case "T_WANT" -> "what do you want";
			case "T_THERE" -> "are you there";
			case "T_LOOKS" -> "you look";
			case "T_ASK" -> "can i ask";
			case "T_INNER" -> "inner";
			case "T_SIZE" -> "how tall are you";
			case "T_MISS" -> "missed you";
			case "T_TRICK" -> "do a trick";
			case "T_CARE" -> "who cares";
			case "T_TALK" -> "talk to me";
			case "T_BACK" -> "i am back";
			default -> null;
		};
	}

	// ── "Are you scared?" ───────────────────────────────────────────────────────

	/** Answers questions about fear; one line depends on how much Hulk trusts the player. */
	static boolean fearless(class_3222 player, String msg)
	{
		// find() searches the normalized text, so a fear question can sit anywhere in a longer
		// message; a null message returns false before any player data is read. For example "are
		// you even scared" matches through "are you", the filler " even" and then " scared".
		if (msg == null || !FEARLESS.matcher(HulkConversation.normalize(msg)).find()) return false;
		// Read only to pick the fourth line, where a Trust of 60 or more swaps in the line about
		// the puny one being here.
		class_2487 ego = HulkEgo.data(player);
		return say(player,
			"Hulk NOT scared! Hulk is strongest there is!",
			"Scared? Things are scared of HULK.",
			"Hulk scared of nothing. ...Banner scared of everything.",
			ego.method_10583("Trust") >= 60
				? "Hulk not scared. Puny one here. Hulk here."
				: "Hulk fears nothing. Hulk only hates.");
	}

	// ── Small talk ──────────────────────────────────────────────────────────────

	/** Small-talk answers; returns false when nothing matched the message. */
	static boolean reply(class_3222 player, String msg, HulkLife.State state)
	{
		// Cleaned once up front; every has and matches test below works on this cleaned text, and
		// the exact matches() checks need it whole.
		msg = HulkLanguage.clean(msg);
		class_2487 data = HulkEgo.data(player);
		// The home flag only changes wording in the bored and what-are-you-doing answers.
		boolean home = TalveVik.active(player);
		float trust = data.method_10583("Trust");
		float anger = data.method_10583("Anger");
		// The player's display name, used as is in the who-am-I answers; the HulkTopics Name fact
		// is used only in the greeting.
		String owner = player.method_5477().getString();

		// Nickname complaint.
		if (has(msg, "stop calling me|dont call me|do not call me|i hate that name|i hate my nickname|change my nickname|why do you call me"))
		{
			// With no stored nickname this returns false at once, so the whole reply gives up
			// without trying the patterns further down, even ones the message would also match.
			String nick = HulkTopics.facts(player).method_10558("Nickname");
			if (nick.isEmpty()) return false;
			return say(player,
				"Hulk calls you what Hulk wants, " + nick + ".",
				"No. " + nick + " fits. Deal with it.",
				"Earn a better name then. Until then: " + nick + ".");
		}

		// Short follow-ups.
		if (msg.matches("(?:what|huh|eh|pardon|come again|say again|say that again|repeat|repeat that|what did you say|what was that|what you said)"))
		{
			// LastReply is repeated with a lead-in; when it is empty the method returns false here
			// and no later pattern is tried.
			String last = data.method_10558("LastReply");
			if (last.isEmpty()) return false;
			return say(player, "Hulk said... " + last);
		}
		// The second test keeps joke requests such as "tell me something funny" out of this branch
		// so they reach the joke pattern further down.
		if (has(msg, "haha|smile|funny|hilarious|lmao") && !has(msg, "joke|make me laugh|tell me"))
			return say(player, "Puny one laughing? Hulk laughs too. HAH!",
				"Hrrm. What so funny?",
				"HAH! Hulk likes when puny one laughs.",
				"Laugh is good. Better than screaming.");

		// Feelings.
		if (has(msg, "sad|depressed|i feel bad|lonely|i am down|i m down|crying|cried|upset|heartbroken|miserable")
			&& !has(msg, "are you|you sad|you lonely"))
			return say(player, "Puny one sad? Hulk here. Hulk smashes sad away.",
				"Hulk sits with you. No talking needed.",
				"Bad day? Hulk had many. They end.",
				"Hulk does not like when puny one sad. Who did this?");
		// The exclusion on the sad branch above keeps questions about Hulk's own mood, such as
		// "are you sad", from getting comfort lines; this branch and the tired one follow the same
		// idea.
		if (has(msg, "i am happy|i m happy|i feel good|i feel great|i am good|i m good|i am fine|i m fine|i am okay|i m okay|i m great|i am great|good day|best day|i feel awesome"))
			return say(player, "Good. Happy puny one makes quiet Hulk.",
				"Hulk happy too. Little bit.",
				"Then today no smashing. Maybe.");
		if (has(msg, "i am tired|i m tired|sleepy|exhausted|need sleep|going to bed|go to bed") && !has(msg, "you tired|are you"))
			return say(player, "Then rest. Hulk keeps watch.",
				"Sleep, puny one. Hulk guards the dark.",
				"Puny body gets tired fast. Hulk never sleeps. Not really.");
		if (has(msg, "i am hungry|i m hungry|starving|i want food|need food"))
			return say(player, "Eat! Puny body needs food. Hulk needs food too.",
				"Hulk hungry too. Big steak. Maybe ten.");
		if (has(msg, "bored|boring|nothing to do"))
			return say(player, home ? "Bored? Hulk finds something to smash." : "Bored? Let Hulk out. Hulk makes fun.",
				"Hulk never bored. Always something to jump on.",
				"Go explore. Big world. Hulk comes too.");
		if (has(msg, "i am angry|i m angry|i am mad|i m mad|i am furious|i m furious|i hate this|this sucks|so annoying"))
			return say(player, "Puny one angry too? Breathe. Hulk does the angry part.",
				"Angry is Hulk's job. Give it to Hulk.",
				"Who made puny one angry? Show Hulk.");

		// Activity and state (mode 2: fighting, mode 3: roaming).
		if (has(msg, "what are you doing|what r you doing|what you doing|whatcha doing|what are you up to|what is up|wassup"))
		{
			// Mode 2 is checked first, so a fighting state never asks HulkActivities for a
			// description.
			if (state.mode == 2) return say(player, "SMASHING!", "Busy! Hulk fighting!");
			if (state.mode == 3)
			{
				// A null description falls back to the two generic roaming lines.
				String doing = HulkActivities.describe(player);
				if (doing != null) return say(player, doing);
				return say(player, "Hulk walking. Looking at world.", "Hulk exploring. Big world.");
			}
			// Any other mode gets this answer, with the wording chosen by the home flag.
			return say(player, home ? "Hulk standing here. Puny one drives." : "Hulk waiting inside. Listening.", "Sky is up. Hulk is down here.");
		}
		if (has(msg, "who are you|what are you|what is your name|what s your name|whats your name|your name|who r you|introduce yourself|tell me about yourself|about you"))
			return say(player, "Hulk is Hulk! Strongest one there is!",
				"Hulk. Big. Green. Angry sometimes. Friend of puny one.",
				"You know Hulk. Hulk lives inside you.");
		if (has(msg, "who am i|what is my name|what s my name|do you know me|do you know who i am|know my name|remember my name"))
			return say(player, "You are " + owner + ". Puny one. Hulk's other half.",
				"Hulk knows you. " + owner + ". We share body.");
		if (has(msg, "how old are you|your age|when were you born|your birthday"))
			return say(player, "Hulk old enough to smash. Young enough to smash more.",
				"Hulk born in big gamma light. Hulk does not count birthdays.");
		if (has(msg, "where do you come from|where are you from|how were you born|your origin"
			+ "|how did you get here|why are you green|why green|why so green|why are you so big|why so big"
			+ "|how are you so strong|why so strong|what is gamma|why are you angry all the time"))
			return say(player, "Gamma bomb. Big light. Then Hulk.",
				"Gamma made Hulk green. Green is strong.",
				"Banner tried to save a boy. Gamma came. Hulk came with it.");

		// Hulk vs other titans — before generic likes.
		for (String[] op : OPINIONS)
		{
			// Both tests must hit: a bare mention of a keyword gets no opinion without an intent
			// word such as "vs", "think of" or "like". A message that names "cow" but has no
			// intent word skips this row and falls through to the later patterns.
			if (has(msg, op[0]) && has(msg, "who would win|who wins|stronger|strongest|beat|versus|vs|fight"
				+ "|against|smash|think of|think about|like|love|hate|about|know|opinion|feel about|or you|you or"))
				return say(player, Arrays.copyOfRange(op, 1, op.length));
		}

		// This is placed after the opinions loop, so a size question that also names a listed
		// subject and an intent word gets that subject's opinion instead.
		if (has(msg, "how tall|how big are you|how heavy|how much do you weigh|your size|your height|your weight"
			+ "|how big is hulk|how tall is hulk"))
			return say(player, "Hulk big. Bigger when angry.",
				"Taller than door. Heavier than cow. Many cows.",
				"Big enough to smash. Small enough to fit inside puny one.");

		// Relationship.
		if (has(msg, "missed you|miss you|miss me|missed me"))
			return say(player, "Hulk missed puny one. Little bit. Do not tell.",
				"Hrrm. Hulk waited. Quiet in here without puny one.",
				"Hulk never left. Hulk always inside. But... good to see you.");
		if (has(msg, "i am back|i m back|im back|back again|i am home|i m home|i returned|i have returned|guess who s back|guess who is back"))
			return say(player, "Puny one back! Hulk waited.",
				"Good. Hulk was getting bored.",
				"Back! Now we smash together.");
		if (has(msg, "backflip|front flip|frontflip|cartwheel|handstand|do a trick|show me a trick|do tricks|a trick|spin around|do a spin"))
			return say(player, "Hulk does not do tricks. Hulk does SMASH.",
				"Hulk not circus monkey!",
				"Trick? Watch Hulk jump over mountain. That is trick.");
		if (has(msg, "who cares|nobody cares|no one cares|does anyone care"))
			return say(player, "Hulk cares.", "Hulk cares. Do not tell anyone.", "Somebody always cares. Hulk is somebody.");
		if (has(msg, "talk to me|say something|chat with me|let s talk|lets talk|let s chat|tell me something|speak to me|entertain me"))
			return say(player, "Hulk talks. Hulk likes smashing, pie, and puny one. Mostly smashing.",
				"What puny one wants to talk about? Hulk listens.",
				"Hulk thinks about rocks. Big rocks. Throwing rocks. Puny one thinks about what?",
				"Did you know? Hulk once threw a tank. Tank did not like it.");

		// Opinions and facts about Hulk's world.
		if (has(msg, "strongest|how strong|are you strong|who is the strongest|who s the strongest|are you powerful|how powerful"))
			return say(player, "HULK IS STRONGEST THERE IS!",
				"Hulk strongest. Everyone knows. Ask anyone.",
				"How strong? Strong enough to throw mountain. Want to see?");
		// The specific favorite patterns come before the bare "favorite" test, which catches
		// everything left over, so the order of these branches matters.
		if (has(msg, "favorite color"))
			return say(player, "Green. Obviously.", "Green. And a little purple. For pants.");
		// The bare "food" alternative means any message with that word that got this far gets a
		// food answer.
		if (has(msg, "favorite food|what do you eat|food"))
			return say(player, "Big steaks. Many steaks.", "Pie. Hulk likes pie. Do not tell anyone.",
				"Hulk eats everything. Hulk hungry now.");
		if (has(msg, "favorite (?:animal|mob|pet)"))
			return say(player, "Cows. Quiet and big. Like Hulk on good day.", "Cats. Brave little things.");
		if (has(msg, "favorite (?:place|biome)"))
			return say(player, "Big open plains. Room to jump.", "Mountains. Hulk jumps off them.");
		if (has(msg, "favorite (?:move|attack|power|ability)"))
			return say(player, "Thunderclap. Loud!", "Throwing rocks. Big rocks.", "Smashing. Just smashing.");
		if (has(msg, "favorite (?:song|music)"))
			return say(player, "Thunder. Thunder is music.", "Puny one humming. That one.");
		if (has(msg, "favorite (?:person|friend|hero|avenger|human)"))
			return say(player, "Puny one. Do not tell the others.", "Little spy who sings. And puny one.");
		if (has(msg, "favorite"))
			return say(player, "Hulk's favorite is smash.", "Hulk likes many things. Smash is first.");
		if (has(msg, "what do you like|what do you love|what makes you happy|what do you enjoy"))
			return say(player, "Smashing. Quiet places. Puny one, sometimes.", "Big jumps. Open sky. Being left alone.");
		if (has(msg, "what do you hate|what makes you angry|what makes you mad|what do you dislike|what annoys you"))
			return say(player, "People who hurt Hulk. Cages. Creepers.", "Being called monster. Being used like hammer.", "Ross. Always Ross.");
		// Reached only by messages the laugh branch let through or never matched, since that
		// branch excludes "joke", "make me laugh" and "tell me".
		if (has(msg, "joke|make me laugh|something funny|be funny|cheer me up"))
			return say(player, JOKES);
		if (has(msg, "sing|song"))
			return say(player, "Hulk not sing. Hulk ROAR. Same thing.", "La la... no. Hulk does not sing.");
		if (has(msg, "dance|dancing"))
			return say(player, "Hulk dances when music plays. Ground shakes. Good.",
				"Hulk has moves. Ask Hulk to dance.",
				"Play music box. Hulk shows dancing.");
		if (has(msg, "are you real|are you an ai|are you a bot|are you a robot|are you a program|are you human"
			+ "|are you alive|are you a person|are you a machine|are you fake"))
			return say(player, "Hulk is real. Hulk is inside you.",
				"Hulk not machine! Hulk alive. Very alive.",
				"Puny one asks strange things. Hulk is here. Hulk is real.");
		if (has(msg, "can you fly|do you fly"))
			return say(player, "Hulk not fly. Hulk JUMPS. Very far.",
				"Flying is for puny men in capes. Hulk jumps.");
		if (has(msg, "can you swim|do you swim"))
			return say(player, "Hulk swims. Hulk sinks a little. Hulk does not care.");
		if (has(msg, "can you talk|can you speak|do you talk"))
			return say(player, "Hulk talking now. Puny one not listening?",
				"Hulk speaks. Small words. Big meaning.");
		if (has(msg, "can you read|can you write|can you count"))
			return say(player, "Banner reads. Hulk smashes books. Fair trade.",
				"Hulk counts to ten. Then smashes.");
		if (has(msg, "can you die|will you die|are you immortal"))
			return say(player, "Hulk comes back. Always. Bones grow back.",
				"Death tried. Hulk got up.");
		if (has(msg, "do you sleep|do you dream|what do you dream"))
			return say(player, "Hulk dreams of big quiet places.",
				"When Banner drives, Hulk rests. Not sleep. Waiting.");
		if (has(msg, "what do you want|what is your goal|what do you need|what are you looking for"))
			return say(player, "Hulk wants to be left alone. And smash. Sometimes both.",
				"Room to breathe. Friend who stays.");
		if (has(msg, "are you there|you there|still there|are you listening|you listening|can you hear me|do you hear me"))
			return say(player, "Hulk always here.", "Hulk hears you. Hulk always hears.");

		// World awareness: time, weather, vitals, social.
		if (has(msg, "what time|is it night|is it day|is it morning|is it dark|day or night|what day"))
		{
			// Only "night", "morning", "dawn" and "sunset" get their own lines; "day" and
			// "afternoon" share the bright-day line.
			String t = timeOfDay(player);
			return say(player,
				t.equals("night") ? "Night. Dark. Hulk sees fine."
				: t.equals("morning") || t.equals("dawn") ? "Morning. Sun waking up. Hulk awake already."
				: t.equals("sunset") ? "Sun going down. Monsters coming soon."
				: "Day. Bright. Good time to run.");
		}
		// All the answers come from place, which uses the dimension, then InnerWorld, then the
		// biome text.
		if (has(msg, "where are we|where am i|where is this|what biome|what place|what is this place|where are you"))
			return say(player, place(player));
		// The first world check is tested before the second, so when both hold, the storm line
		// wins over the rain line.
		if (has(msg, "weather|is it raining|raining|storm|thunder|snowing"))
			return say(player,
				player.method_37908().method_8546() ? "Storm! Thunder loud. Hulk louder."
				: player.method_37908().method_8419() ? "Rain. Feels good on green skin."
				: "Sky clear. No rain.");
		if (has(msg, "are you hurt|are you injured|how much health|your health|are you dying|need healing|are you wounded|you hurt|health"))
		{
			// The ratio of the two player values picks a line by strict thresholds: 0.9 gives "not
			// hurt", 0.5 gives "Little hurt", 0.3 gives "Hulk hurt" and exactly 0.2 falls through
			// to the last line.
			float ratio = player.method_6032() / player.method_6063();
			return say(player,
				ratio > 0.8f ? "Hulk not hurt. Hulk barely scratched."
				: ratio > 0.45f ? "Little hurt. Hulk heals fast."
				: ratio > 0.2f ? "Hulk hurt. Hulk still standing."
				: "Hulk hurt bad... Hulk still here. Do not worry.");
		}
		if (has(msg, "who are your friends|do you have friends|your friends|any friends"))
		{
			// Each entry of the Friends list is cast to a compound and its Name read. Two entries
			// named X and Y give "Puny one. And X, Y.", and an empty list gives the cow line.
			var friends = new ArrayList<String>();
			for (class_2520 entry : HulkPersonality.list(data, "Friends"))
				friends.add(((class_2487) entry).method_10558("Name"));
			return say(player, friends.isEmpty() ? "Puny one. Maybe a cow."
				: "Puny one. And " + String.join(", ", friends) + ".");
		}
		if (has(msg, "inner|inside you|your world|your place"))
			return say(player, "Inside is Hulk's place. Quiet there.", "Puny one wants to see inside? Not now.");
		if (has(msg, "you look"))
			return say(player, "Hulk always looks strong.", "Green suits Hulk.");
		if (has(msg, "can i ask|question for you|ask you something"))
			return say(player, "Ask. Hulk listens.");
		// Checked before the greeting branches, so "good night" gets a goodbye line rather than a
		// greeting.
		if (has(msg, "bye|good night|see you|later|got to go|be right back|leaving|log off|logging off|gotta go|good bye"))
			return say(player, timeOfDay(player).equals("night") ? "Sleep. Hulk watches the dark." : "Bye, puny one. Hulk always here.",
				"Go. Come back soon.",
				"Hulk waits. Hulk always waits.");
		// "morning" and "evening" alone also match here, and the answer comes from the clock, not
		// from the word used, so "good evening" at dawn gets the morning line.
		if (has(msg, "good morning|morning|good afternoon|good evening|evening"))
		{
			String t = timeOfDay(player);
			return say(player, t.equals("morning") || t.equals("dawn") ? "Morning, puny one. Hulk awake already."
				: t.equals("night") ? "Morning? It is night, puny one. Hulk sees moon."
				: "Hello, puny one. Sun is high.");
		}
		// The "there" alternative is tried only after the are-you-there branch above, so only
		// messages that branch missed land here.
		if (has(msg, "hello|hi|hey|there"))
		{
			String t = timeOfDay(player);
			// An Anger of 60 or more skips the name lookup and the trust-based line entirely.
			if (anger >= 60) return say(player, "Hrrr. Hulk hears you. Hulk angry.", "What? Hulk busy being angry.");
			String name = HulkTopics.facts(player).method_10558("Name");
			// With no stored Name fact the greeting uses "puny one"; otherwise the name goes
			// through HulkTopics.cap first.
			String nm = name.isEmpty() ? "puny one" : HulkTopics.cap(name);
			// A Trust of 60 or more replaces only the first candidate line; the other two still
			// use the name.
			return say(player,
				trust >= 60 ? "Hulk here, little friend." : "Hulk listening. What " + nm + " need?",
				"Hrrm. Hulk hears you, " + nm + ".",
				t.equals("night") ? "Night time hello. Hulk awake." : "Hello, " + nm + ".");
		}
		// From here on, matches() needs the cleaned message to be exactly one of these words or
		// phrases, so "okay hulk" falls through to false.
		if (msg.matches("(?:okay|alright|fine|cool|got it|understood|sure|nice|great|good|awesome|perfect|noted|right|true|bet|ok then|okay then|alright then)"))
			return say(player, "Hrrm. Okay.", "Good.", "Hulk hears.", "Okay, puny one.");
		if (msg.matches("(?:yes|no)"))
			return say(player, "Hrrm. Hulk heard.", "Okay.");
		if (msg.matches("(?:wow|really|seriously|honestly|no way|for real)"))
			return say(player, "Hulk not lie.", "Really. Hulk serious.");
		if (msg.matches("(?:nevermind|forget it)"))
			return say(player, "Okay. Hulk forgets.");
		if (msg.matches("(?:unsure|whatever|maybe|i guess)"))
			return say(player, "Hrrm.", "Puny one not sure? Hulk not sure either.");
		// Returning false tells the caller that no pattern claimed the message.
		return false;
	}

	/**
	 * Always returns true, so each matching branch can be written as return say(...).
	 */
	static boolean say(class_3222 p, String... s)
	{
		// All candidate lines are passed on together, and HulkConversation.reply decides which one
		// is sent.
		HulkConversation.reply(p, "", s);
		return true;
	}
}
