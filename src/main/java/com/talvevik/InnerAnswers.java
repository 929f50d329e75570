/*
 * Turns a player's free-text answers in a three-chapter inner conversation into reply lines and
 * outcome codes. Each answer is normalized, with common contractions expanded between padding
 * spaces, then screened for insults and cruel phrases, then sorted by ordered phrase lists into
 * yes/no/maybe, questions, names or kindness ratings. The two flows, awaken and visit, each take a
 * chapter index, the raw answer, a count of earlier unclear answers and prompt arrays. They return
 * a Reply whose outcome tells the caller to repeat the prompt, advance, react with anger or
 * finish. Throughout, an earlier phrase list wins over a later one, so the order of checks decides
 * the result.
 */
package com.talvevik;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Interprets answers given to Hulk from inside Banner's mind. */
final class InnerAnswers {
	/**
	 * Outcome codes for Reply and kind. Callers also compare yesNo results (1 yes, -1 no, 2 maybe,
	 * 0 unclear) against NEXT, ANGER and REPEAT, because those share the same numbers.
	 */
	static final int REPEAT = 0, NEXT = 1, ANGER = -1, DONE = 2;

	/**
	 * Cruel phrases used by hostile; KIND_NOT is checked first, so negated forms such as "not a
	 * monster" never reach this list.
	 */
	static final String CRUEL = "monster|weapon|weapons|my tool|a tool|just a tool|freak|abomination|disgusting|worthless|useless|hate you|i hate hulk|kill you|destroy you|lock you up|lock you away|lock you in|cage you|in a cage|get rid of you|never let you out|should not exist|you are a mistake|you are nothing|mean nothing|obey|slave|i own you|shut up|die|go to hell|burn";
	static final String KIND_NOT = "not a monster|not a weapon|not just a weapon|not your weapon|no weapon|not a tool|not a thing|not an animal|not a beast|never lock|will not lock|not lock you|not hurt you|never hurt you|do not hate|not hate you|not your fault|never use you|not use you|not going to hurt";

	/**
	 * Every phrase list in this class is a '|'-separated set of alternatives handed to this
	 * delegate.
	 */
	static boolean hasWords(String t, String words) {
		return HulkConversation.words(t, words);
	}

	/** Rates an answer as kind (NEXT), hostile (ANGER) or unclear (REPEAT) for the given chapter. */
	static int kind(String raw, int chapter) {
		// Missing or overlong input (more than 512 characters) is rated unclear rather than
		// parsed.
		if (raw == null || raw.length() > 512) return REPEAT;
		// Padding with spaces lets a contraction at the very start or end match the space-bounded
		// patterns, e.g. "you re kind" becomes " you are kind " and then "you are kind" after
		// trim.
		String t = (" " + HulkConversation.normalize(raw) + " ").replace(" you re ", " you are ")
				.replace(" i m ", " i am ").replace(" won t ", " will not ")
				.replace(" don t ", " do not ").replace(" wont ", " will not ")
				.replace(" dont ", " do not ").trim();
		if (t.isEmpty()) return REPEAT;
		// The insult lookup runs on the raw text, not on the normalized form.
		if (HulkInsults.find(raw) != null) return ANGER;
		// Hedges are ruled unclear before any kindness check, so "i do not know" repeats instead
		// of matching later lists.
		if (hasWords(t, "do not know|dont know|dunno|idk|not sure|maybe|no idea|i guess|hmm|um|uh")) return REPEAT;
		// Negated cruelty is accepted before the chapter lists, so "not a monster" is NEXT even
		// though chapter 0 would otherwise rate "monster" as ANGER.
		if (hasWords(t, "not a monster|not a weapon|not just a weapon|not your weapon|no weapon|not a tool|not a thing|not an animal|not a beast|never leave|will not leave|not leave|not leaving|do not hate|not alone|not your fault|never use you|not use you")) return NEXT;
		// Object words rank above person words, so "you are nothing" hits "nothing" and is ANGER
		// before "you" could make it NEXT.
		if (chapter == 0) {
			if (hasWords(t, "both|a bit of both|little of both")) return NEXT;
			if (hasWords(t, "weapon|weapons|tool|tools|monster|beast|thing|nothing|problem|freak|animal|machine|bomb|gun|object|creature|disaster|mistake|accident")) return ANGER;
			if (hasWords(t, "hulk|you|yourself|person|people|friend|buddy|pal|hero|someone|somebody|man|guy|brother|bro|partner|family|me|myself|us|we|soul|alive|real|strongest|strong|human|banner|bruce|protector|guardian|champion|king|legend|teammate|half|part of me|ally|my|green|big guy|smart|feelings|heart|life|living")) return NEXT;
		}
		if (chapter == 1) {
			// Chapter 1 asks whether the player leaves, so "no"-type and staying words are checked
			// before "yes"-type and leaving words; "no, i stay" is NEXT.
			if (hasWords(t, "no|nope|nah|never|of course not|no way|no chance|not|stay|staying|stick with you|stick around|always here|i am here|here for you|together|with you|always|forever|promise|team|keep you|won|i would not|i d never|i would never|we stay|by your side|next to you")) return NEXT;
			if (hasWords(t, "yes|yeah|yep|yup|ya|sure|of course|leave|leaving|go away|bye|goodbye|probably|i have to|i must|alone|abandon|ditch|bail|run|run away|forget you|lock you|cage|sleep forever")) return ANGER;
		}
		if (chapter == 2) {
			// Refusals to give a reason rank above the reason words, so "no reason, we are
			// friends" is ANGER.
			if (hasWords(t, "you should not|you shouldn|you shouldnt|no reason|whatever|do not care|you do not have to|do not trust me|dont trust me|you cannot trust|you cant trust|you can t trust|you can not trust|no clue")) return ANGER;
			if (hasWords(t, "because|cause|cuz|coz|bc|since|friend|friends|team|trust|care|protect|promise|we|us|our|same|share|one body|together|banner|bruce|i am you|you are me|never hurt|understand|help|helped|saved|save|need you|believe|love|family|honest|sorry|listen|respect|always|stay|here for you|your back|your side|loyal|partner|brother|part of me|half|never lied|never betray|both|alike|i got you|you got me|kept|keep|fight for you|fought|did|proved|prove")) return NEXT;
		}
		// Fallback for every chapter, including numbers above 2: hostile words are checked before
		// the generic kind words.
		if (hasWords(t, "weapon|monster|stupid|idiot|shut up|hate you|worthless|obey|slave|kill everyone|do not care|leave you|only use|nothing|do not trust|do not like")) return ANGER;
		if (hasWords(t, "you matter|you are real|friend|friends|family|together|team|trust|sorry|listen|listening|care|protect|understand|rest|promise|person|hero|brother|help you|stay with|need you|believe|love|respect")) return NEXT;
		return REPEAT;
	}

	/**
	 * Same padding trick as kind, plus " im ", " ll " and "cant" forms; null is read as empty.
	 * Example: "i ll stay" becomes "i will stay".
	 */
	static String norm(String s) {
		return (" " + HulkConversation.normalize(s == null ? "" : s) + " ").replace(" you re ", " you are ")
				.replace(" i m ", " i am ").replace(" im ", " i am ").replace(" won t ", " will not ")
				.replace(" don t ", " do not ").replace(" wont ", " will not ").replace(" dont ", " do not ")
				.replace(" ll ", " will ").replace(" cant ", " cannot ").replace(" can t ", " cannot ").trim();
	}

	/**
	 * The insult lookup comes first; after that, KIND_NOT overrides CRUEL. "i will never lock you
	 * up" matches "never lock" and is not hostile, while "lock you up" alone is.
	 */
	static boolean hostile(String raw, String t) {
		if (HulkInsults.find(raw) != null) return true;
		if (hasWords(t, KIND_NOT)) return false;
		return hasWords(t, CRUEL);
	}

	/** 1=yes 2=maybe -1=no */
	static int yesNo(String t) {
		// Expects normalized text. A leading uncertainty phrase must be tested before the
		// leading-negative pattern, or "not sure" would match "not" and become no.
		if (t.matches("^(?:not sure|not really sure|no idea|not certain)\\b.*")) return 2;
		// The trailing \b stops "nothing" from counting as "no" or "not", since no word boundary
		// follows those letters inside it.
		if (t.matches("^(?:no|nope|nah|naw|never|not|of course not|no way|hell no|absolutely not|definitely not|negative|nada|nop)\\b.*")) return -1;
		// Hedges anywhere make the answer a maybe before any positive word is seen, so "a little
		// scared" returns 2, not 1.
		if (hasWords(t, "a little|a bit|little bit|tiny bit|kinda|kind of|sort of|sorta|somewhat|maybe|i guess|not sure|unsure|dunno|idk|do not know|no idea|probably|perhaps|a little bit|bit scared|bit afraid|50 50|half")) return 2;
		// Negatives anywhere are checked before a leading yes and positives anywhere, so "i am not
		// scared" and "afraid of nothing" are no rather than yes.
		if (hasWords(t, "i am not|not afraid|not scared|not ready|not really|no thanks|nothing scares me|never scared|never afraid|fear nothing|afraid of nothing|scared of nothing")) return -1;
		if (t.matches("^(?:yes|yeah|yea|yep|yup|ya|ye|yess|yesss|sure|of course|definitely|absolutely|certainly|ok|okay|totally|aye|indeed|affirmative|for sure|obviously|very|so much|terrified|scared|afraid|ready|i am ready|always|lets go|let s go)\\b.*")) return 1;
		// Positive words anywhere are the last resort; the function then returns 0, matching
		// REPEAT.
		if (hasWords(t, "i am scared|i am afraid|i am terrified|i am ready|scared|afraid|terrified|frightened|nervous|worried|ready|bring it|do it|go ahead|let s do this|lets do this")) return 1;
		return REPEAT;
	}

	/**
	 * && binds tighter than ||. A question mark counts unless the reply opens with a short yes/no
	 * word, and a reply opening with a question word counts even without "?". "yes?" is not a
	 * question; "why" is.
	 */
	static boolean asks(String raw, String t) {
		return raw != null && raw.contains("?") && !t.matches("^(?:yes|no|yeah|nope|sure|maybe)\\b.*")
				|| t.matches("^(?:why|how|what|who|where|when|are you|do you|is it|can you|will you|would you)\\b.*");
	}

	static String name(String raw, String t) {
		String n = null;
		// The captured token is 2 to 16 characters and starts with a letter, e.g. "call me ace"
		// captures "ace".
		Matcher m = Pattern.compile("(?:^| )(?:my name is|my names|name is|i am called|call me|they call me|people call me|it is|i am)\\s+([a-z][a-z0-9]{1,15})(?: |$)")
				.matcher(t);
		if (m.find()) n = m.group(1);
		else {
			// With no intro phrase, a reply of one or two words offers its first word unless that
			// word is filler; an empty reply splits to one empty word and fails the length check.
			String[] w = t.split(" ");
			if (w.length <= 2 && w[0].length() >= 2 && !w[0].matches("i|a|the|me|you|hi|hey|hello|yo|um|uh|hmm|no|yes|nobody|someone|human|person|friend"))
				n = w[0];
		}
		// Captured words that are really states or fillers are rejected, so "i am scared" yields
		// null. Accepted names get their first letter capitalized.
		if (n != null && !n.matches("not|a|an|the|just|only|your|so|very|here|back|fine|okay|ok|good|human|person|friend|nobody|someone|scared|afraid|ready|you|hulk|weak|strong|me|sure|yes|no|maybe"))
			return Character.toUpperCase(n.charAt(0)) + n.substring(1);
		return null;
	}

	static String pick(String[] options, String seed) {
		// The same seed always picks the same option; floorMod keeps the index non-negative when
		// hashCode is negative, and an empty array throws ArithmeticException.
		return options[Math.floorMod(seed.hashCode(), options.length)];
	}

	/** Hulk's reply when asked something mid-conversation. */
	static String answerBack(String t, String toward) {
		// Topics are tried from most specific to least, with "why" last, so "why are you angry"
		// gets the anger line. Each reply ends with the pending prompt.
		if (hasWords(t, "who are you|what are you|who is hulk|what is hulk"))
			return "Hulk is the strongest one there is. Now Hulk asks. " + toward;
		if (hasWords(t, "where|this place|where are we|what is this"))
			return "Inside. Inside puny one's head. Hulk lives here. " + toward;
		if (hasWords(t, "angry|mad|anger"))
			return "Everyone wants Hulk to fight. Nobody asks what Hulk wants. " + toward;
		if (hasWords(t, "feel|feeling|how are you|you ok|you okay"))
			return "Hulk feels everything. Too much. " + toward;
		if (hasWords(t, "why"))
			return "Hulk asks questions now. Puny one answers. " + toward;
		return "Questions later. " + toward;
	}

	/**
	 * line is the text to show, outcome is one of the class codes, and warm is true only on
	 * branches that take the answer as friendly.
	 */
	record Reply(String line, int outcome, boolean warm) {}

	/** Wake-up chapters: 0 name, 1 fear, 2 ready. */
	static Reply awaken(int chapter, String raw, int fumbles, String[] line) {
		String t = norm(raw);
		// The next prompt is appended only when one exists; for the last chapter toward is empty.
		String toward = chapter + 1 < line.length ? " " + line[chapter + 1] : "";
		// An empty answer repeats the current prompt unchanged.
		if (t.isEmpty()) return new Reply(line[chapter], REPEAT, false);
		// In chapter 0 a refusal to give a name advances before the hostility check, so it never
		// draws anger even if it also contains a cruel phrase.
		if (chapter == 0 && hasWords(t, "nobody|no one|none of your business|not telling|not saying|why do you care|does not matter|doesnt matter|nothing"))
			return new Reply("Puny one hides name? Hulk learns it anyway. Hulk was always in there... waiting." + toward, NEXT, false);
		if (hostile(raw, t))
			return new Reply("PUNY ONE NOT TALK TO HULK LIKE THAT!", ANGER, false);
		int answer = yesNo(t);
		// Marks answers that turn the question back on the character, such as "are you scared".
		boolean about = t.matches("^(?:are you|r u|are u|do you|does hulk|is hulk|you afraid|you scared|what about you|and you|how about you)\\b.*");
		if (chapter == 0) {
			// A question that carries no name or self-introduction is answered, and the name
			// prompt stays open.
			if (asks(raw, t) && name(raw, t) == null && !hasWords(t, "i am|my name|call me"))
				return new Reply(answerBack(t, line[0]), REPEAT, false);
			// Specific identities are matched before generic name extraction, so those phrases
			// never come out as a capitalized name.
			if (hasWords(t, "banner|bruce|bruce banner|dr banner|doctor banner"))
				return new Reply("Banner. Hulk knows Banner. Banner talks too much. Hulk was always in there... waiting." + toward, NEXT, true);
			if (hasWords(t, "i am you|you are me|we are the same|same person|we are one|i am hulk"))
				return new Reply("Same body. Not same. Hulk is HULK. Hulk was always in there... waiting." + toward, NEXT, true);
			if (hasWords(t, "nobody|no one|none of your business|not telling|not saying|why do you care|does not matter|doesnt matter|nothing"))
				return new Reply("Puny one hides name? Hulk learns it anyway. Hulk was always in there... waiting." + toward, NEXT, false);
			if (hasWords(t, "friend|your friend|a friend|buddy|pal|ally|partner"))
				return new Reply("Friend? Hulk does not have friends. ...Maybe one now. Hulk was always in there... waiting." + toward, NEXT, true);
			String nm = name(raw, t);
			if (nm != null)
				return new Reply(nm + "? Puny name. Hulk is Hulk. Hulk was always in there... waiting." + toward, NEXT, true);
			// Any other reply in chapter 0 still advances as friendly.
			return new Reply("Puny name. Hulk is Hulk. Hulk was always in there... waiting." + toward, NEXT, true);
		}
		if (chapter == 1) {
			if (about)
				return new Reply("Hulk? Afraid? Hulk is not afraid of ANYTHING. Now puny one. " + line[1], REPEAT, false);
			boolean ofYou = hasWords(t, "of you|of hulk|you scare|scared of you|afraid of you|you are scary|scary");
			// Discomfort with no clear yes or no is treated as a maybe.
			if (answer == REPEAT && hasWords(t, "do not like|hate this|this is bad|weird|strange|creepy|freaky|uncomfortable|not good|i want out|get me out"))
				answer = 2;
			// Here yes means afraid. "yes i am scared of you" sets ofYou and gets the
			// afraid-of-you wording.
			if (answer == NEXT) {
				String ans = ofYou
						? "Afraid of Hulk? Good. Hulk is scary. But Hulk does not smash puny one."
						: "Good. Fear keeps puny one careful. Hulk keeps puny one ALIVE.";
				return new Reply(ans + toward, NEXT, true);
			}
			// No means not afraid; the wording is picked with the answer text as seed, so
			// repeating the same answer gives the same line.
			if (answer == ANGER) {
				String ans = ofYou
						? "Not afraid of Hulk? HAH! Brave puny one. Hulk likes brave."
						: pick(new String[]{"Not afraid? Brave... or stupid. Hulk likes brave.",
								"No fear? Hrr. Good. Puny one strong inside.",
								"Not afraid. Hulk sees it. Puny one has a big heart."}, t);
				return new Reply(ans + toward, NEXT, true);
			}
			if (answer == 2)
				return new Reply("Little bit afraid. Hulk smells it. Fear is okay. Hulk is not afraid for both of us." + toward, NEXT, true);
			// Reached only when yes/no was unclear; a question mentioning the character gets a
			// denial, and any other question goes to answerBack.
			if (asks(raw, t))
				return new Reply(hasWords(t, "you|hulk")
						? "Hulk? Afraid? Hulk is not afraid of ANYTHING. " + line[1]
						: answerBack(t, line[1]), REPEAT, false);
			if (hasWords(t, "excited|happy|cool|awesome|great|amazing|strong|powerful|good|fine|okay|ok|alright"))
				return new Reply("Not afraid... happy? Strange puny one. Hulk likes strange." + toward, NEXT, true);
			if (hasWords(t, "angry|mad|furious|pissed"))
				return new Reply("Angry? Good. Hulk knows angry. Hulk IS angry." + toward, NEXT, true);
			if (hasWords(t, "confused|lost|what happened|where am i|dizzy|hurt|pain"))
				return new Reply("Gamma burned. Hurts. Hulk took the hurt. Puny one alive." + toward, NEXT, true);
			// The first unclear reply asks again; any later one advances but is not warm.
			return fumbles == 0
					? new Reply("Afraid... or not afraid? Say it simple.", REPEAT, false)
					: new Reply("Hrr. Fear or no fear... Hulk is here now." + toward, NEXT, false);
		}
		// Chapter 2 and above: a question is answered only when it holds no yes/no signal.
		if (asks(raw, t) && answer == REPEAT)
			return new Reply(answerBack(t, line[chapter]), REPEAT, false);
		// Yes, no and maybe all finish the flow; only their wording differs.
		if (answer == NEXT) return new Reply("Then wake up, Banner. Hulk comes out. NOW!", DONE, true);
		if (answer == ANGER) return new Reply("Nobody is ever ready. Hulk comes out anyway. HOLD ON!", DONE, true);
		if (answer == 2) return new Reply("Ready or not... Hulk is HERE! Wake up, Banner!", DONE, true);
		// Requests to wait still finish the flow, just without warmth.
		if (hasWords(t, "wait|not yet|later|stop|please no|hold on|give me a minute"))
			return new Reply("No more waiting. Hulk waited long enough. WAKE UP!", DONE, false);
		return fumbles == 0
				? new Reply("Ready? Yes or no. Hulk is waiting.", REPEAT, false)
				: new Reply("Ready or not... Hulk is HERE! Wake up, Banner!", DONE, false);
	}

	/** Visit chapters: 0 what puny one sees, 1 whether puny one leaves, 2 why Hulk should trust. */
	static Reply visit(int chapter, String raw, int fumbles, String[] line, String[] ask) {
		String t = norm(raw);
		if (t.isEmpty()) return new Reply(line[chapter], REPEAT, false);
		// Offers of rest or space; bare "rest", "peace" or "quiet" are enough to match.
		boolean pushy = hasWords(t, "leave you alone|leave hulk alone|leave you be|leave hulk be|let you be|let hulk be|give you space|give hulk space|give you some space|give you peace|give hulk peace|give you some peace|let you rest|let hulk rest|let you sleep|let hulk sleep|some quiet|peace and quiet|you need rest|you deserve rest|you can rest|rest|peace|quiet");
		// An offer of rest in chapter 1 is never taken as hostile.
		if (!(pushy && chapter == 1) && hostile(raw, t)) {
			// Chapter 0 gets its own anger line because that chapter asks what the player sees.
			if (chapter == 0)
				return new Reply("HULK NOT YOUR MONSTER! HULK SHOW YOU!", ANGER, false);
			return new Reply("HULK HEARD THAT! HULK SHOW YOU!", ANGER, false);
		}
		// k comes from kind, where only NEXT is positive; answer uses the yesNo codes.
		int k = kind(raw, chapter);
		int answer = yesNo(t);
		if (chapter == 0) {
			if (asks(raw, t) && k == REPEAT)
				return new Reply(answerBack(t, line[0]), REPEAT, false);
			if (hasWords(t, "both|a bit of both|little of both|a little of both|kind of both"))
				return new Reply("Both? Hrrm. Honest. Hulk can live with honest. " + line[1], NEXT, true);
			if (k > 0)
				return new Reply("Hrr... Hulk listening. " + line[1], NEXT, true);
			// A bare "no" to an open question is re-asked with ask[0].
			if (answer == ANGER)
				return new Reply("No... what? " + ask[0], REPEAT, false);
			if (fumbles == 0)
				return new Reply("Hulk not sure what puny one means. " + ask[0], REPEAT, false);
			return new Reply("Hrr. Puny one does not know. Hulk decides: puny one sees HULK. " + line[1], NEXT, false);
		}
		if (chapter == 1) {
			// In chapter 1 an offer of rest always advances warmly, ahead of every stay/leave
			// check.
			if (pushy)
				return new Reply("Quiet... Hulk likes quiet. But puny one comes back after. Hulk waits. Words easy. Actions matter. " + line[2], NEXT, true);
			if (asks(raw, t) && answer == REPEAT && k == REPEAT)
				return new Reply(answerBack(t, line[1]), REPEAT, false);
			// Here "no" to the question of leaving counts as staying, so "nope" sets stay.
			boolean stay = hasWords(t, "never|stay|staying|stick with you|stick around|always here|i am here|here for you|together|with you|forever|promise|we stay|by your side|next to you|will not leave|not leave|not leaving|never leave|not going anywhere|i come back|come back|i will be back|be back|visit") || answer == ANGER;
			// Explicit leave statements count only when not negated. gone is checked first, so "i
			// will leave forever" leaves even though "forever" also sets stay.
			boolean gone = hasWords(t, "i will leave|i ll leave|ill leave|i am leaving|i m leaving|im leaving|i would leave|i d leave|i leave|i will go|i am going away|i go away|i will go away|i am out|i m out")
					&& !hasWords(t, "not leave|never leave|not leaving|not going|won t leave|wont leave|will not leave|never go|not go");
			if (gone)
				return new Reply("Everyone leaves Hulk... Hulk used to it. Hrr. " + line[2], NEXT, false);
			if (stay)
				return new Reply("Then Hulk not alone. Good. Words easy. Actions matter. " + line[2], NEXT, true);
			// A "yes" to leaving, or any leave word, advances without warmth.
			if (answer == NEXT || hasWords(t, "leave|leaving|go away|bye|goodbye|i have to|i must|move on|go home|i go|i will go"))
				return new Reply("Everyone leaves Hulk... Hulk used to it. Hrr. " + line[2], NEXT, false);
			if (answer == 2)
				return new Reply("Maybe. Hulk heard maybe before. Maybe means hope. " + line[2], NEXT, false);
			if (k > 0)
				return new Reply("Hrr... Hulk listening. " + line[2], NEXT, true);
			if (fumbles == 0)
				return new Reply("Hulk not sure what puny one means. " + ask[1], REPEAT, false);
			return new Reply("Hulk will see what puny one does. " + line[2], NEXT, false);
		}
		// An admission that there is no reason to trust ends the visit, checked before the
		// kindness rating that would otherwise rate these phrases ANGER.
		if (hasWords(t, "you should not|you shouldn|you shouldnt|do not trust me|dont trust me|you cannot trust|you cant trust|you can not trust|no reason|i do not know why"))
			return new Reply("Honest. Hulk likes honest more than nice words. Hulk heard you. We share this. Go... Hulk still here.", DONE, false);
		// Rated unclear or hostile with no commitment phrase: a question is answered, the first
		// miss re-asks with ask[2], and a later miss ends the visit coldly.
		if (k <= 0 && !hasWords(t, "i would never|never lie|never lied|i care|i promise|we are one|i am you|you are me|we are the same"))
			return asks(raw, t)
					? new Reply(answerBack(t, line[2]), REPEAT, false)
					: fumbles == 0
							? new Reply("Hulk needs a reason. Small reason is okay. " + ask[2], REPEAT, false)
							: new Reply("Hrr. No reason... but puny one stayed and talked. Hulk will watch puny one. Go... Hulk still here.", DONE, false);
		// Any answer rated kind, or holding a commitment phrase, ends the visit warmly.
		return new Reply("Hulk heard you. We share this. Go... Hulk still here.", DONE, true);
	}
}
