/*
 * Chooses and voices combat shouts for a berserk player. kind sorts an entity into a key of LINES.
 * say checks the saved 'Withdrawal' value and the 'CryReady' and 'SpeechReady' times before
 * speaking a random line, then pushes both times forward. spotted and counter roll dice before
 * calling say, and the two event handlers react when the berserk player is hit or kills something.
 * The attack handler first lets state.brain decide whether to cancel the hit.
 */
package com.talvevik;

import com.talvevik.abomination.Abomination;
import com.talvevik.juggernaut.Juggernaut;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1439;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1543;
import net.minecraft.class_1545;
import net.minecraft.class_1547;
import net.minecraft.class_1548;
import net.minecraft.class_1560;
import net.minecraft.class_1571;
import net.minecraft.class_1584;
import net.minecraft.class_1590;
import net.minecraft.class_1593;
import net.minecraft.class_1621;
import net.minecraft.class_1628;
import net.minecraft.class_1634;
import net.minecraft.class_1640;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_3988;
import net.minecraft.class_4760;
import net.minecraft.class_5418;
import net.minecraft.class_7260;

/**
 * Berserk battle cries, chosen by what Hulk is fighting or doing, and rate limited
 * through the saved cry and speech cooldowns.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkWarCries {
    /**
     * Maps each key to its pool of cries. Every key kind can return has an entry here, alongside
     * situation keys such as 'counter', 'kill' and 'hurt' that callers pass directly.
     * Map.ofEntries throws at class load if a key is listed twice.
     */
    static final Map<String, String[]> LINES = Map.ofEntries(
            Map.entry("creeper", new String[]{"Hissing thing! Hulk smash before boom!", "Green thing wants to explode? Hulk explodes first!"}),
            Map.entry("skeleton", new String[]{"Bone man! Arrows tickle!", "Hulk breaks your bones!"}),
            Map.entry("zombie", new String[]{"Slow dead man. Hulk faster!", "Dead man walking. Not for long!"}),
            Map.entry("spider", new String[]{"Many legs! Hulk breaks all of them!", "Creepy crawly! SPLAT!"}),
            Map.entry("enderman", new String[]{"Tall one! Stop teleporting! Fight Hulk!", "Look at Hulk! Hulk looks back!"}),
            Map.entry("witch", new String[]{"Potion lady! Hulk breaks bottles!", "No more magic water!"}),
            Map.entry("illager", new String[]{"Village bullies! Hulk hates bullies!", "Grumpy men with axes! Hulk has fists!"}),
            Map.entry("ravager", new String[]{"Big horn beast! Hulk bigger!", "Charge at Hulk? Hulk charges back!"}),
            Map.entry("warden", new String[]{"Big blind thing! Hulk not scared!", "Warden loud! HULK LOUDER!"}),
            Map.entry("wither", new String[]{"Three heads! Hulk smash all three!", "Skull monster! Come down and fight!"}),
            Map.entry("dragon", new String[]{"Big lizard! Come down here!", "Dragon! Hulk jumps higher than you fly!"}),
            Map.entry("golem", new String[]{"Tin man wants fight? Okay!", "Iron man! Hulk bends iron!"}),
            Map.entry("piglin", new String[]{"Pig men! Hulk not scared of gold!", "Snort snort! SMASH!"}),
            Map.entry("ghast", new String[]{"Crybaby balloon! Come here!", "Stop crying fire!"}),
            Map.entry("blaze", new String[]{"Fire stick! Hulk not afraid of fire!", "Hot head! Hulk hotter!"}),
            Map.entry("slime", new String[]{"Bouncy thing! SPLAT!", "Wobbly! Hulk flattens you!"}),
            Map.entry("phantom", new String[]{"Night bird! Hulk jumps high!", "Flying pest! Come closer!"}),
            Map.entry("abomination", new String[]{"ABOMINATION! Hulk crush you again!", "Ugly copy! Only ONE Hulk!"}),
            Map.entry("juggernaut", new String[]{"Unstoppable? HULK STOPS YOU!", "Red helmet! Hulk breaks helmet!"}),
            Map.entry("hulk", new String[]{"Another green one? Only ONE Hulk!", "Hulk versus Hulk! Strongest wins!"}),
            Map.entry("player", new String[]{"Puny human wants fight?!", "You hit Hulk? Big mistake!"}),
            Map.entry("villager", new String[]{"Get out of Hulk's way!", "Run, little nose!"}),
            Map.entry("animal", new String[]{"Too angry! Move!", "Hulk sees red!"}),
            Map.entry("enemy", new String[]{"HULK SMASH!", "You! Hulk sees you!", "Come here!", "Nobody escapes Hulk!"}),
            Map.entry("counter", new String[]{"You hit Hulk? HULK HITS BACK!", "Bad idea!", "That tickles! Now Hulk's turn!", "Hulk hits harder!"}),
            Map.entry("parry", new String[]{"Too slow!", "Hulk blocks! Now Hulk smashes!", "Puny hit!"}),
            Map.entry("creeper_swat", new String[]{"GO AWAY, HISSING THING!", "Boom over there, not here!"}),
            Map.entry("creeper_dodge", new String[]{"Hulk not stupid! Boom is bad!", "Hissing! Hulk moves!"}),
            Map.entry("wall", new String[]{"No wall stops Hulk!", "Hulk makes door!"}),
            Map.entry("roam", new String[]{"Where are they? Hulk finds them!", "More! Hulk wants MORE!", "Hulk hunting!", "Come out! Hulk knows you are there!"}),
            Map.entry("kill", new String[]{"Puny.", "Next!", "Who else?!", "Too easy!", "STAY DOWN!"}),
            Map.entry("hurt", new String[]{"That all you got?!", "Hulk only gets angrier!", "Ow! Now Hulk REALLY angry!"})
    );

    /**
     * Maps an entity to a LINES key through ordered instanceof tests. The first matching test
     * decides, so a type that passes two tests gets the earlier key, and anything unmatched is
     * 'enemy'.
     */
    static String kind(class_1309 hostile) {
        if (hostile instanceof Abomination) {
            return "abomination";
        }
        // Players are split three ways. The Juggernaut form is tested before TalveVik.active, so a
        // player for whom both hold counts as 'juggernaut'.
        if (hostile instanceof class_1657 player) {
            if (Juggernaut.form(player)) {
                return "juggernaut";
            }
            return TalveVik.active(player) ? "hulk" : "player";
        }
        if (hostile instanceof class_1548) {
            return "creeper";
        }
        if (hostile instanceof class_1547) {
            return "skeleton";
        }
        if (hostile instanceof class_1590) {
            return "piglin";
        }
        if (hostile instanceof class_1642) {
            return "zombie";
        }
        if (hostile instanceof class_1628) {
            return "spider";
        }
        if (hostile instanceof class_1560) {
            return "enderman";
        }
        if (hostile instanceof class_1640) {
            return "witch";
        }
        if (hostile instanceof class_1584) {
            return "ravager";
        }
        if (hostile instanceof class_1543 || hostile instanceof class_1634) {
            return "illager";
        }
        if (hostile instanceof class_7260) {
            return "warden";
        }
        if (hostile instanceof class_1528) {
            return "wither";
        }
        if (hostile instanceof class_1510) {
            return "dragon";
        }
        if (hostile instanceof class_1439) {
            return "golem";
        }
        // A second route to 'piglin'; these two tests share the key with the earlier class_1590
        // test.
        if (hostile instanceof class_5418 || hostile instanceof class_4760) {
            return "piglin";
        }
        if (hostile instanceof class_1571) {
            return "ghast";
        }
        if (hostile instanceof class_1545) {
            return "blaze";
        }
        if (hostile instanceof class_1621) {
            return "slime";
        }
        if (hostile instanceof class_1593) {
            return "phantom";
        }
        if (hostile instanceof class_3988) {
            return "villager";
        }
        // Reached only after every specific kind above has failed; what remains goes to 'animal'
        // or the 'enemy' default.
        if (hostile instanceof class_1429) {
            return "animal";
        }
        return "enemy";
    }

    /** Voices a line for the key unless withdrawn or still cooling down; returns whether Hulk spoke. */
    static boolean say(class_3222 player, String key) {
        class_2487 saved = HulkEgo.data(player);
        long time = HulkLife.clock(player);
        // Blocks while Withdrawal is nonzero, before CryReady, or while SpeechReady is more than
        // 300 away, so a cry may cut into the last 300 of a speech cooldown. At time 1000, a
        // SpeechReady of 1250 allows a cry (1000 is not below 950), while 1400 blocks it.
        if (saved.method_10550("Withdrawal") != 0 || time < saved.method_10537("CryReady") || time < saved.method_10537("SpeechReady") - 300L) {
            return false;
        }
        String[] lines = LINES.get(key);
        // An unknown key returns false before any cooldown is touched.
        if (lines == null) {
            return false;
        }
        // The next cry comes no sooner than 160 to 279 after now, since the random bound of 120
        // adds 0 to 119.
        saved.method_10544("CryReady", time + 160L + player.method_6051().method_43048(120));
        HulkEgo.voice(player, lines[player.method_6051().method_43048(lines.length)]);
        // Ordinary speech is then held for 120; the value is set outright rather than extended
        // from any later value already stored.
        saved.method_10544("SpeechReady", time + 120L);
        return true;
    }

    /** Cries at a spotted foe two times out of three. */
    static void spotted(class_3222 player, class_1309 hostile) {
        // A roll of 1 or 2 out of 0 to 2 tries a cry, two chances in three; say's cooldowns can
        // still silence it.
        if (player.method_6051().method_43048(3) != 0) {
            say(player, kind(hostile));
        }
    }

    static void counter(class_3222 player) {
        // Only a roll of 0 out of three tries a cry, one chance in three.
        if (player.method_6051().method_43048(3) == 0) {
            say(player, "counter");
        }
    }

    /** Lets the berserk brain answer a hit; if it does not cancel it, Hulk sometimes shouts back. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attacked(LivingAttackEvent event) {
        // Acts only when the hit entity is a berserk class_3222 and the attacker is a class_1309
        // other than that player.
        if (!(event.getEntity() instanceof class_3222 player) || !HulkLife.berserk(player)
                || !(event.getSource().method_5529() instanceof class_1309 struck) || struck == player) {
            return;
        }
        HulkLife.State state = HulkLife.state(player);
        // Without a state, a brain, or a true Transformation.ready, the hit passes through
        // untouched.
        if (state == null || state.brain == null || !Transformation.ready(player)) {
            return;
        }
        // Melee means the direct source is the attacker itself and method_5739 to it is under 5.5.
        // A hit delivered through another entity, or from 5.5 or farther, reaches the brain as not
        // melee.
        boolean melee = event.getSource().method_5526() == struck && player.method_5739(struck) < 5.5D;
        // HIGH priority lets the brain cancel the hit before lower-priority handlers see it; a
        // cancelled hit draws no shout.
        if (state.brain.struckBy(player, state, struck, melee)) {
            event.setCanceled(true);
        } else if (player.method_6051().method_43048(6) == 0) {
            say(player, "hurt");
        }
    }

    /**
     * LOWEST priority runs after other handlers, so a death one of them cancelled is skipped by
     * the isCanceled check.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void killed(LivingDeathEvent event) {
        if (!event.isCanceled() && event.getSource().method_5529() instanceof class_3222 player && HulkLife.berserk(player)) {
            // One kill in three tries a 'kill' cry.
            if (player.method_6051().method_43048(3) == 0) {
                say(player, "kill");
            }
        }
    }

    /**
     * Static-only holder, never instantiated.
     */
    private HulkWarCries() {
    }
}
