/*
 * Turns raw chat text into a small, predictable vocabulary for intent matching. clean runs the
 * text through HulkLexicon and HulkConversation normalization, expands shorthand, and
 * fuzzy-corrects unknown words against VOCAB plus HulkLexicon.TARGETS. Correction pauses after
 * protect, spare, hurt or harm unless the words that follow name a recognised target. paraphrase
 * then rewrites whole phrasings into canonical command phrases with RULES, in array order, before
 * handing off to HulkLexicon.rewrite. The only shared state is the candidate set, which is built
 * on first use and reused by every later clean call.
 */
package com.talvevik;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class HulkLanguage{
	/**
	 * Keys are squeezed words, and this map is consulted before HulkLexicon.SHORT, so an entry
	 * here wins over one there. Values containing a space count as known in clean, so a multi-word
	 * expansion such as "take over" is never fuzzy-corrected.
	 */
	static final Map<String,String> SHORT=Map.ofEntries(
		Map.entry("pls","please"),Map.entry("plz","please"),Map.entry("u","you"),Map.entry("ur","your"),Map.entry("im","i am"),Map.entry("dont","do not"),Map.entry("dnot","do not"),Map.entry("dontt","do not"),Map.entry("cant","cannot"),Map.entry("wont","will not"),Map.entry("shouldnt","should not"),
		Map.entry("takeover","take over"),Map.entry("takecontrol","take control"),Map.entry("calmdown","calm down"),Map.entry("gohome","go home"),Map.entry("taem","team"),Map.entry("yuor","your"),Map.entry("gimme","give me"),Map.entry("thx","thanks"),Map.entry("ty","thanks")
	);
	/**
	 * Words accepted as written, and also the correction targets: candidates() copies this set, so
	 * an unknown word can only be corrected into one of these words or into a HulkLexicon target.
	 */
	static final Set<String> VOCAB=new HashSet<>(Arrays.asList((
		"aim steady steadies throw hulk take control taking drive wheel turn give back return banner transform transformation smash come wake strength big guy sleep rest break stop enough listen help scout scan area look around nearby invisible hidden enemies enemy "+
		"target switch focus concentrate attention sharp footing move moving stuck unstuck another way path route calm down breathe relax peace settle slow sorry regret forgive fault apologize thank thanks good job proud nice friend friends together trust love team "+
		"safe protect protection villagers villager spare hurt harm attack fighting fight alone quiet space time rush encourage believe strong roar noise memory memories remember promise promises rules forget grudges clear remove bond relationship rage angry anger "+
		"ability abilities timers cooldown cooldowns regeneration revive status mood tired reason hello there listening because protects village wool honey grass friendly explain repeat outside walk explore exploring home near close stay wander driving "+
		"choose going leave tell how why what where when who are you your our their them they these this that me my we us do can cannot could would should will not no never without yes yeah yep sure please now for the a an to it is am be of and or then but if only again still just want need let lets say show know see understand get keep away saved world place watch"
	).split(" ")));
	/**
	 * Known words that are never correction targets, so a real word one edit from a vocabulary
	 * word survives; listing "talk" keeps it from becoming "walk".
	 */
	static final Set<String> ORDINARY=new HashSet<>(Arrays.asList((
		"throw throwing threw pick picking dig digging build building lift lifting carry grab hurry jump jumping run running climb swim swimming backflip trick tricks flex muscles noise heavy tall weigh missed miss cares caring weapon tool tools "+
		"food book books farm form born story stories work words word command commands world day night light right left red green blue black white gold iron time times small large little house horse mouse stone water sound rain snow fire walk talk takes makes hates loves helpful "+
		"tomorrow yesterday maybe something nothing anything everything everyone someone nobody everybody game playing play spelled spell spelling kind think thing things mean meaning happen happens example example sentence quote wondering wonder once after before today"
	).split(" ")));
	// Words that are accepted as written and never fuzzy-corrected.
	static final Set<String> GRAMMAR=Set.of("a","ability","afraid","again","all","alone","along","am","anger","angry","another","any","anyone","apologize","are","area","around","attack","attacking","attention","b","back","banner","be","become","before","believe","belong","big","body","bond","break","breath","breathe","bring","calm","can","cannot","careful","change","charge","chasing","check","choose","clear","close","come","commands","concentrate","control","controls","cool","cooldown","cooldowns","could","count","danger","de","deep","deserve","detransform","did","different","do","does","doing","don","done","dont","down","drive","easy","else","encourage","enemies","enemy","enough","explain","explore","exploring","eyes","far","fault","feel","feeling","feet","fight","fighting","find","focus","focused","footing","for","forget","forgive","friend","friends","get","give","go","good","got","great","grudges","guy","hand","happens","harm","hate","have","head","hear","hello","help","helping","here","hey","hi","hidden","hit","home","how","hulk","human","hurt","hurting","i","idiot","if","in","into","invisible","is","it","job","keep","last","leave","let","lets","level","like","list","listen","ll","long","look","love","m","mad","make","matter","me","memories","memory","messed","mistake","mob","moment","monster","mood","move","moves","moving","much","my","near","nearby","need","never","new","next","nice","no","nobody","noise","normal","not","now","of","off","okay","old","on","one","our","out","outside","over","path","pay","peace","people","pick","place","promise","promised","promises","protect","protection","proud","quiet","rage","re","ready","reason","regeneration","regret","relationship","relax","remember","remove","report","reset","rest","retarget","return","revive","roar","route","rules","rush","s","safe","saved","say","saying","scan","scared","scout","see","settle","sharp","should","show","shut","side","sleep","slow","smash","some","someone","somewhere","sorry","space","spare","stand","status","stay","stick","stop","strength","strong","stuck","stupid","switch","t","take","target","team","tell","ten","thank","thanks","that","the","them","there","these","they","think","this","those","threat","threats","time","timers","tired","to","together","transform","trust","try","turn","un","understand","unstuck","until","up","us","use","villagers","wait","wake","walk","wander","wandering","wanna","want","was","watch","way","we","weak","weapon","well","what","wheel","when","which","who","why","will","with","without","work","would","wrong","you","your","yourself");
	/**
	 * Filled lazily by candidates(); null until the first clean call that meets an unknown word.
	 */
	private static Set<String> candidates;

	/**
	 * Each row pairs a regex alternation with its replacement phrase, applied top to bottom on the
	 * running text. Order matters: the first row turns "let me take over" into "my turn" before
	 * the second row's "take over" could leave "let me your turn".
	 */
	static final String[][] RULES={
		{"give (?:me )?(?:the )?control back|give me back control|give control to me|let me take over|let me take control|i want to take control|i take control|i want my control back|i want to drive|i will drive|i wanna drive|my body back|return control|hand (?:it|control) back","my turn"},
		{"take (?:the )?controls?|take over|take charge|you drive|drive for me|take (?:the )?wheel|let you drive|be in control|have your turn|you can have control|i give you control|you are in charge","your turn"},
		{"head home|return home|back to our place|go to our home|take us home","go home"},
		{"do not wander off|do not go far|stay nearby|stick around|stay in this area|stay here|wait here|stick with me","stay near here"},
		{"stop attacking them|stop hurting them|spare them|let them go|leave that mob alone","leave them alone"},
		{"go for a walk|go wandering|look for somewhere new|go exploring|keep wandering|walk around","go explore"},
		{"turn into hulk|become hulk|hulk come here|i need hulk|bring hulk out|change into hulk|i need your strength","transform"},
		{"turn back into banner|change back|become banner|turn human|be human again|detransform|de transform|go back to normal","return to banner"},
		{"find a different path|find a new path|try another route|go another way|you are not moving|you re stuck|move your feet","find another way"},
		{"fight someone else|attack another enemy|pick another target|choose another enemy|change target","switch target"},
		{"think before you hit|watch what you are doing|stay focused|be careful","focus"},
		{"who are you attacking|who is your enemy|what are you fighting","your target"},
		{"any threats nearby|is anyone around|check around us|look for enemies|look for hidden enemies|can you see anyone","scout"},
		{"do we get along|how is our bond|how is our relationship|do you like me","bond"},
		{"how mad are you|how much rage|rage level","rage"},
		{"how do you feel|how are you feeling","status"},
		{"when are your moves ready|ability timers|when can we use moves|how long until you can revive","cooldowns"},
		{"settle yourself|take a deep breath|take it easy|cool off|we are okay|we re okay|there is no danger","calm down"},
		{"i am sorry|i m sorry|i apologize|that was my mistake","sorry"},
		{"you did great|great work|you did well|thank you for helping","thanks"},
		{"you are my friend|you re my friend|i am on your side|i m on your side|we are in this together|you are not a weapon","we are a team"},
		{"you have got this|you got this|i believe you can do it|do not give up","i believe in you"},
		{"you deserve a break|have a quiet moment|i will give you space|i ll give you space","give you space"},
		{"let me hear you roar|give me a roar|make a roar","roar"},
		{"what do you remember|tell me a memory|remember our last fight","memory"},
		{"who do you remember hurting us|which enemies do you remember","enemy memories"},
		{"what have you promised|what promises did we make","promises"},
		{"let go of old grudges|forget our enemies|forgive old enemies","forget old enemies"},
		{"clear your friend list|forget all my friends|reset friend list","forget my friends"},
		{"keep villagers safe|do not harm villagers|do not attack villagers|leave the villagers alone|protect the villagers","protect villagers"},
		{"they are not enemies|those are our friends|these are our friends","they are our friends"},
		{"what can i say|what can you understand|show me what to say|what can you do","commands"},
		{"tell me the reason|explain yourself","why"}
	};
	/**
	 * The boundary anchors restrict matches to whole words, so "stay here" does not match inside
	 * "stay hereafter" because no boundary follows "here" there.
	 */
	static final Pattern[] RULE_PATTERNS=Arrays.stream(RULES).map(r->Pattern.compile("(?:^|\\b)(?:"+r[0]+")(?=\\b|$)")).toArray(Pattern[]::new);

	/**
	 * The normalized text is split on single spaces and corrected word by word, and protectTarget
	 * carries across iterations. Once set, every later word is left exactly as split and skips
	 * squeezing, shorthand expansion and correction.
	 */
	static String clean(String raw){
		// These replacements catch contractions that reach this point as two tokens, so "don t"
		// and "do nt" both become "do not" before the per-word pass.
		String text=HulkLexicon.contractions(HulkConversation.normalize(HulkLexicon.emotes(raw))).replaceAll("\\b(?:don t|do nt)\\b","do not").replaceAll("\\b(?:can t)\\b","cannot").replaceAll("\\bwon t\\b","will not");
		String[] words=text.split(" "); boolean protectTarget=false;
		for(int i=0;i<words.length;i++){
			String word=words[i];
			// After "protect", "spare", "hurt" or "harm" with an unrecognised target, the remaining
			// words are kept as written so fuzzy correction does not turn names into commands.
			if(!protectTarget){
				String squeezed=HulkLexicon.squeeze(word);
				// The lookup uses the squeezed form, and when no shorthand entry matches, the
				// squeezed word itself replaces the original.
				word=SHORT.getOrDefault(squeezed,HulkLexicon.SHORT.getOrDefault(squeezed,squeezed));
				// Words under 4 or over 24 characters are never corrected, which keeps short
				// tokens like "ok" and long pasted strings intact.
				boolean known=word.contains(" ")||VOCAB.contains(word)||ORDINARY.contains(word)||GRAMMAR.contains(word)||HulkLexicon.COMMON.contains(word)||word.length()<4||word.length()>24;
				if(!known){
					// The edit budget is 2 for words of 8 or more characters, otherwise 1. A
					// candidate is accepted at a distance equal to the budget, and the budget then
					// shrinks to the best distance found.
					String best=null; int distance=word.length()>=8?2:1; boolean tied=false;
					for(String candidate:candidates()){
						// Cheap length filtering skips most candidates before the Damerau-Levenshtein comparison.
						if(candidate.length()<4||Math.abs(candidate.length()-word.length())>distance)continue;
						int candidateDistance=distance(word,candidate);
						// A strictly closer candidate resets tied. A second candidate at the same
						// best distance sets it, so "proect" (one deletion from "protect") is
						// corrected only if no other candidate is also one edit away.
						if(candidateDistance<distance){distance=candidateDistance;best=candidate;tied=false;}
						else if(candidateDistance==distance) if(best==null) best=candidate; else tied=true;
					}
					// Ambiguous or unmatched words keep their squeezed, shorthand-expanded form.
					if(best!=null&&!tied)word=best;
				}
				words[i]=word;
				// The flag comes from the corrected word, so a typo like "protcet" corrected to
				// "protect" also starts the pass-through.
				protectTarget=word.equals("protect")||word.equals("spare")||word.equals("hurt")||word.equals("harm");
				if(protectTarget){
					String after=String.join(" ",Arrays.copyOfRange(words,i+1,words.length));
					// The whole remainder, minus a leading "the", is compared with "villagers".
					// For "protect the vilagers" the distance is 1, so the last word becomes
					// "villagers" and the remainder matches the next check.
					String rawTarget=after.replaceFirst("^the ",""); if(rawTarget.endsWith("s")&&distance(rawTarget,"villagers")<=2){words[words.length-1]="villagers";after=after.replace(rawTarget,"villagers");}
					// A recognised target clears the flag, so the words after "protect them" are
					// corrected normally; an unrecognised name keeps the flag set and passes
					// through untouched.
					if(after.matches("(?:the )?(?:villag[a-z]*|my friend|our friend|this one|this person|them|him|her)"))protectTarget=false;
				}
			}
		}
		// Trimming removes edge spaces left by empty tokens from leading or trailing spaces in the
		// text.
		return String.join(" ",words).trim();
	}
	/**
	 * The union is built once and never rebuilt, so changes to VOCAB or TARGETS after the first
	 * call are not seen.
	 */
	static Set<String> candidates(){ if(candidates==null){candidates=new HashSet<>(VOCAB); candidates.addAll(HulkLexicon.TARGETS);} return candidates; }
	/**
	 * True only for the intents named in the case list; the default branch makes every other
	 * intent report false.
	 */
	static boolean action(HulkConversation.Intent intent){ return switch(intent){case HOSTILES_ONLY,AIM,FREE_TURN,MY_TURN,HOME,STAY_NEAR,LEAVE_THEM,EXPLORE,TRANSFORM,REST,STOP,PROMISE,SCOUT,FOCUS,RETARGET,UNSTUCK,ROAR,PROTECT_VILLAGERS,PROTECT_FRIEND,FRIENDS_SAFE,FORGET_ENEMIES,FORGET_FRIENDS,ATTACK->true;default->false;};}
	/**
	 * Optimal string alignment distance: insertions, deletions, substitutions and adjacent
	 * transpositions each cost 1, so "protcet" against "protect" gives 1 rather than 2. The full
	 * (a+1)×(b+1) table is filled on every call.
	 */
	static int distance(String a,String b){int[][] d=new int[a.length()+1][b.length()+1];for(int i=0;i<=a.length();i++)d[i][0]=i;for(int j=0;j<=b.length();j++)d[0][j]=j;for(int i=1;i<=a.length();i++)for(int j=1;j<=b.length();j++){d[i][j]=Math.min(Math.min(d[i-1][j]+1,d[i][j-1]+1),d[i-1][j-1]+(a.charAt(i-1)==b.charAt(j-1)?0:1));if(i>1&&j>1&&a.charAt(i-1)==b.charAt(j-2)&&a.charAt(i-2)==b.charAt(j-1))d[i][j]=Math.min(d[i][j],d[i-2][j-2]+1);}return d[a.length()][b.length()];}

	/**
	 * Each pattern rewrites the output of the previous one, so a phrase produced by an earlier
	 * rule can be matched again by a later rule before HulkLexicon.rewrite runs.
	 */
	static String paraphrase(String text){ for(int i=0;i<RULES.length;i++) text=RULE_PATTERNS[i].matcher(text).replaceAll(RULES[i][1]); return HulkLexicon.rewrite(text); }
}
