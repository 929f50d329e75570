/*
 * Manages a wearable gamma inhibitor that suppresses the Hulk and builds his resentment while
 * worn. The worn stack lives in the server player's persistent data under KEY. store() writes it
 * there and mirrors its charge into a power flag so other sides can see it through active().
 * Strapping, hits and the per-second tick move that stack, its charge and the resentment value.
 * Most of the boolean gates return true only while it is worn and add strain as they do. Once the
 * inhibitor is off, resentment slowly decays but drives anger floors, refusals and periodic
 * migraines, and a spent strap shatters into a forced takeover.
 */
package com.talvevik;

import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.simple.SimpleChannel;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7706;
import net.minecraft.class_8103;

/**
 * Listens on the event bus for the "talvevik" mod; hurt, tick and clone below are picked up this
 * way, not through register().
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class GammaInhibitor {

    /**
     * Power flag mirroring the worn inhibitor's charge.
     */
    public static final String FLAG = "inhibitor";

    /**
     * Persistent-data key holding the worn inhibitor stack. Absent while not strapped on.
     */
    public static final String KEY = "HulkInhibitor";

    /**
     * Ego key for Hulk's resentment. Rises while strapped on and decays slowly once released.
     */
    public static final String RESENT = "Resentment";

    /**
     * Max damage of the item; each qualifying hit removes at least one point, so at most 500 hits
     * empty a fresh strap.
     */
    public static final int DURABILITY = 500;

    /**
     * Deferred item register; it is attached to the mod bus in register(), and ITEM.get() works
     * only after that.
     */
    static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    /**
     * The strap item, built with DURABILITY as its max damage so charge() and left() have a
     * non-zero denominator.
     */
    public static final RegistryObject<class_1792> ITEM =
            ITEMS.register("gamma_inhibitor", () -> new GammaInhibitorItem(
                    new class_1792.class_1793().method_7895(DURABILITY).method_7894(class_1814.field_8903)));

    /**
     * The channel is named talvevik:inhibitor because it reuses FLAG. Both sides announce "1" and
     * accept only "1", so a peer with any other protocol string is refused.
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new class_2960("talvevik", FLAG), () -> "1", "1"::equals, "1"::equals);

    /**
     * Empty request, sent client to server, asking for the worn inhibitor to be taken off; it has
     * no payload, so the encoder writes nothing.
     */
    public record Unstrap() {}

    /**
     * Spoken when the echo of a resentful release comes due.
     */
    static final String[] CAGED = {
            "Banner put Hulk in a cage. Hulk remembers every second.",
            "Hulk was screaming inside. Banner did not listen.",
            "Banner wants quiet? Banner gets nothing from Hulk now.",
            "Little machine on Banner's wrist. Hulk hates little machine. Hulk hates Banner."
    };
    /**
     * Lines refuses() picks from when resentment makes Hulk ignore an order.
     */
    static final String[] REFUSE = {
            "No. Banner put Hulk in a cage. Hulk not listen to Banner.",
            "Banner gives orders? Banner gave Hulk a cage.",
            "Hulk remembers the cage. Hulk does what Hulk wants.",
            "Ask the little machine. Hulk is not listening."
    };
    /**
     * Lines migraine() speaks before it applies its effects.
     */
    static final String[] PAIN = {
            "Feel that, Banner? That is Hulk. Still angry.",
            "Hulk remembers the cage. Hulk pushes.",
            "Banner wanted quiet. Hulk makes noise.",
            "Hulk is in your head, Banner. Always.",
            "Cage is gone. Hulk is not."
    };

    /**
     * Must run once with the mod bus: it attaches the item register, adds the item to one creative
     * tab and declares the Unstrap message.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((final BuildCreativeModeTabContentsEvent e) -> {
            if (e.getTabKey() == class_7706.field_41060) e.method_45421(ITEM.get());
        });
        NET.messageBuilder(Unstrap.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {})
                .decoder(b -> new Unstrap()).consumerMainThread((m, c) -> {
                    // A null sender is skipped, but the packet is still marked handled.
                    final class_3222 sender = c.get().getSender();
                    if (sender != null) unstrap(sender);
                    c.get().setPacketHandled(true);
                }).add();
    }

    /**
     * On the server the player's persistent data decides; elsewhere the mirrored power flag.
     */
    public static boolean active(class_1657 player) {
        // On the server the stored tag is the source of truth; store() keeps the flag in step with
        // it.
        if (player instanceof class_3222 server) return server.getPersistentData().method_10545(KEY);
        // Any positive flag counts as worn; store() floors a live strap at 0.01 so it never reads
        // as zero.
        return player != null && ZemoBakiAPI.flag(player, TalveVik.POWER, FLAG) > 0f;
    }

    /**
     * Rebuilds a stack from the saved tag on every call, so changes to the returned stack persist
     * only after store().
     */
    static class_1799 worn(class_3222 player) {
        final class_2487 root = player.getPersistentData();
        return root.method_10545(KEY)
                ? class_1799.method_7915(root.method_10562(KEY)) : class_1799.field_8037;
    }

    /**
     * Remaining charge, 0-1.
     */
    public static float charge(class_1799 stack) {
        // For example, 125 damage out of 500 gives 1 - 125/500 = 0.75; an empty stack reads 0.
        return stack.method_7960() ? 0f : 1f - (float) stack.method_7919() / stack.method_7936();
    }

    /**
     * Single write point for the worn stack: an empty stack removes KEY, so active() turns false
     * on the server.
     */
    static void store(class_3222 player, class_1799 stack) {
        final class_2487 root = player.getPersistentData();
        if (stack.method_7960()) root.method_10551(KEY);
        else root.method_10566(KEY, stack.method_7953(new class_2487()));
        // Mirror the charge into the power flag only when the player owns the power.
        if (HulkLife.owns(player)) ZemoBakiAPI.setFlag(player, TalveVik.POWER, FLAG,
                stack.method_7960() ? 0f : Math.max(0.01f, Math.round(charge(stack) * 100f) / 100f));
    }

    /**
     * Durability the strap has left.
     */
    public static int left(class_3222 player) {
        final class_1799 stack = worn(player);
        // Max damage minus current damage; wear() clamps damage at max, so this bottoms out at 0.
        return stack.method_7960() ? 0 : stack.method_7936() - stack.method_7919();
    }

    /**
     * Resentment is read only while the player has the power; without it this reports 0 even if
     * the ego data holds a value.
     */
    public static float resentment(class_3222 player) {
        return HulkLife.hasPower(player) ? HulkEgo.data(player).method_10583(RESENT) : 0f;
    }

    public static boolean hates(class_3222 player, float threshold) {
        return resentment(player) >= threshold;
    }

    static void resent(class_3222 player, float amount) {
        HulkEgo.change(HulkEgo.data(player), RESENT, amount);
    }

    static String pick(class_3222 player, String[] lines) {
        // Uniform random index, so lines must not be empty.
        return lines[player.method_6051().method_43048(lines.length)];
    }

    static void sound(class_3222 player, class_3414 sound, float volume, float pitch) {
        // Plays at the player's position raised by one block.
        player.method_37908().method_43128(null,
                player.method_23317(), player.method_23318() + 1D, player.method_23321(),
                sound, class_3419.field_15248, volume, pitch);
    }

    /**
     * Action-bar status line.
     */
    static void bar(class_3222 player, String text, class_124 color) {
        player.method_7353(class_2561.method_43470(text).method_27692(color), true);
    }

    /**
     * The checks run in order: no power, already wearing, then Hulk in control. Each failure
     * explains itself on the action bar and leaves the stack untouched.
     */
    static boolean strap(class_3222 player, class_1799 stack) {
        if (!HulkLife.hasPower(player)) {
            bar(player, "The dial stays flat. There is no gamma in you to inhibit.", class_124.field_1080);
            return false;
        }
        if (active(player)) {
            bar(player, "You are already wearing one.", class_124.field_1080);
            return false;
        }
        if (HulkLife.autonomous(player) || HulkLife.mode(player) == 1 || InnerWorld.active(player)) {
            bar(player, "Hulk is in control. He will not let you.", class_124.field_1061);
            return false;
        }
        // Stores a one-item copy; the caller is responsible for removing the held stack, as
        // GammaInhibitorItem does.
        store(player, stack.method_46651(1));
        // Read before forcing the human form so the message can tell whether a transformation was
        // undone.
        final boolean wasHulk = TalveVik.active(player);
        if (wasHulk) HulkLife.setForm(player, false);
        sound(player, class_3417.field_14862, 1f, 0.8f);
        sound(player, class_3417.field_14962, 0.7f, 1.6f);
        sound(player, class_3417.field_14622.comp_349(), 0.5f, 2f);
        bar(player, wasHulk ? "Inhibitor engaged. The gamma drains away... Banner again."
                : "Inhibitor engaged. The other guy goes quiet.", class_124.field_1060);
        return true;
    }

    /**
     * Nothing happens when no strap is worn or when Hulk is autonomous. Otherwise the strap is
     * cleared first, then returned to the inventory, or dropped if that insert fails.
     */
    static void unstrap(class_3222 player) {
        final class_1799 stack = worn(player);
        if (stack.method_7960()) return;
        if (HulkLife.autonomous(player)) {
            bar(player, "Hulk's hands are not yours to use.", class_124.field_1061);
            return;
        }
        store(player, class_1799.field_8037);
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
        sound(player, class_3417.field_14962, 0.7f, 0.9f);
        sound(player, class_3417.field_14581, 1f, 1.2f);
        bar(player, "Inhibitor off.", class_124.field_1080);
        // A resentful Hulk flares up on release and speaks up shortly after.
        final float resent = resentment(player);
        // From resentment 8 upward, anger rises by half of it (20 resentment adds 10), and an echo
        // is scheduled 50 clock units later for tick() to voice.
        if (HulkLife.hasPower(player) && resent >= 8f) {
            final class_2487 data = HulkEgo.data(player);
            HulkEgo.change(data, "Anger", resent * 0.5f);
            data.method_10544("InhibitorEcho", HulkLife.clock(player) + 50L);
        }
    }

    /**
     * While strapped on, Hulk pushes back. The feedback has a cooldown.
     */
    static void strain(class_3222 player, int level, String line) {
        // Resentment grows with level on every call; for example, level 6 adds 0.24. Sound and
        // message fire at most once per 60 clock units.
        if (!active(player)) return;
        resent(player, level * 0.04f);
        final class_2487 data = HulkEgo.data(player);
        final long clock = HulkLife.clock(player);
        if (clock >= data.method_10537("StrainReady")) {
            data.method_10544("StrainReady", clock + 60L);
            sound(player, class_3417.field_14624.comp_349(), 0.8f, 0.5f);
            sound(player, class_3417.field_19344, 0.35f, 1.8f);
            bar(player, line, class_124.field_1077);
        }
    }

    /**
     * Damages the worn inhibitor and saves it.
     */
    static void wear(class_3222 player, int amount) {
        final class_1799 stack = worn(player);
        if (stack.method_7960()) return;
        // Damage is clamped at the max: 498 damage plus 5 becomes 500, not 503.
        stack.method_7974(Math.min(stack.method_7936(), stack.method_7919() + amount));
        store(player, stack);
        if (stack.method_7919() >= stack.method_7936()) {
            // Shatter on a later server task.
            player.field_13995.execute(() -> {
                // Checked again when the task runs, because an unstrap before then leaves nothing
                // to shatter.
                if (active(player) && left(player) <= 0) shatter(player);
            });
        }
    }

    /**
     * Lowest priority, so other handlers have settled the amount before the strap wears.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(final LivingHurtEvent event) {
        // Zero damage, non-server entities and unstrapped players are ignored.
        if (event.getAmount() <= 0f
                || !(event.getEntity() instanceof class_3222 player) || !active(player)) return;
        // Damage whose source matches this tag does not wear the strap.
        if (event.getSource().method_48789(class_8103.field_42241)) return;
        // Four damage per durability point, rounded down with a floor of 1: 10 damage costs 2, 3
        // damage costs 1.
        wear(player, Math.max(1, (int) (event.getAmount() / 4f)));
    }

    /**
     * While strapped on, Hulk cannot speak: his speech cooldown is pushed back.
     */
    static boolean muzzled(class_3222 player) {
        if (!active(player)) return false;
        // Pushes the speech cooldown 400 clock units ahead on every call while worn.
        HulkEgo.data(player).method_10544("SpeechReady", HulkLife.clock(player) + 400L);
        strain(player, 2, "Hulk tries to speak. The inhibitor holds.");
        return true;
    }

    /**
     * Strain level is supplied by the caller, so stronger attempts build more resentment.
     */
    static boolean blocks(class_3222 player, int level) {
        if (!active(player)) return false;
        strain(player, level, "Hulk slams against the inhibitor. It holds... for now.");
        return true;
    }

    /**
     * Blocks the transformation while strapped on.
     */
    static boolean caged(class_3222 player) {
        if (!active(player)) return false;
        strain(player, 6, "The inhibitor holds the gamma down. No Hulk while it is on.");
        return true;
    }

    /**
     * Only shows a message; unlike the other gates it adds no strain.
     */
    static boolean deaf(class_3222 player) {
        if (!active(player)) return false;
        bar(player, "Only static. The inhibitor keeps Hulk from hearing you.", class_124.field_1080);
        return true;
    }

    /**
     * Lowers resentment, more when protective. Returns whether resentment was at least 40 beforehand.
     */
    static boolean forgive(class_3222 player, boolean protective) {
        final float before = resentment(player);
        if (before <= 0f) return false;
        // A protective act removes 5 points, any other 1.5; the returned flag uses the value
        // before the change.
        resent(player, protective ? -5f : -1.5f);
        return before >= 40f;
    }

    /**
     * Resentment makes Hulk refuse, more likely the higher it is.
     */
    static boolean refuses(class_3222 player) {
        final float resent = resentment(player);
        if (resent < 10f) return false;
        // Chance of refusing is resentment / 85, capped at 0.9: 42.5 gives 0.5, and 76.5 or more
        // gives the cap.
        if (player.method_6051().method_43057() > Math.min(0.9f, resent / 85f)) return false;
        HulkEgo.voice(player, pick(player, REFUSE));
        return true;
    }

    /**
     * Whether Hulk leaves Banner to die.
     */
    static boolean letsDie(class_3222 player) {
        // While worn this is true without a voice line; otherwise only from resentment 25 upward.
        if (active(player)) return true;
        if (!hates(player, 25f)) return false;
        HulkEgo.voice(player, "Hulk could save Banner. Hulk remembers the cage. Hulk lets Banner fall.");
        return true;
    }

    static boolean withholdsRescue(class_3222 player) {
        // Same gate as letsDie(), but the taunt repeats at most once per 1200 clock units.
        if (active(player)) return true;
        if (!hates(player, 25f)) return false;
        final class_2487 data = HulkEgo.data(player);
        final long clock = HulkLife.clock(player);
        if (clock >= data.method_10537("RescueSulk")) {
            data.method_10544("RescueSulk", clock + 1200L);
            HulkEgo.voice(player, "Hurts, Banner? Good. Cage hurt too.");
        }
        return true;
    }

    // ------------------------------------------------------------ the shattering.

    static void shatter(class_3222 player) {
        // Clears the strap before anything else, so active() is false from here on and the tick
        // cannot shatter it twice.
        store(player, class_1799.field_8037);
        sound(player, class_3417.field_15075, 1.6f, 0.6f);
        sound(player, class_3417.field_15081, 1.3f, 0.7f);
        sound(player, class_3417.field_14833, 0.6f, 1.4f);
        // The grievance survives the artifact.
        resent(player, 25f);
        final class_2487 data = HulkEgo.data(player);
        // Anger is set to 100 outright rather than raised, while trust drops by 35.
        data.method_10548("Anger", 100f);
        HulkEgo.change(data, "Trust", -35f);
        final HulkLife.State state = HulkLife.obtain(player);
        state.rage = 100f;
        HulkEgo.voice(player, "NO MORE CAGE! HULK IS NOT A PRISONER! HULK SMASH BANNER'S LITTLE MACHINE!");
        HulkLife.takeOver(player, state);
        // Age offset of the takeover scales with resentment.
        if (HulkLife.autonomous(player)) {
            // Only applies if the takeover succeeded; for example, resentment 50 gives -600 - 600
            // = -1200.
            state.age = -600 - (int) (resentment(player) * 12f);
        }
    }

    /**
     * Hulk's resentment hurts Banner: effects and some damage.
     */
    static void migraine(class_3222 player, float resent) {
        HulkEgo.voice(player, pick(player, PAIN));
        // The three effects last 160, 70 and 100 ticks; only the last has amplifier 1.
        player.method_6092(new class_1293(class_1294.field_5916, 160, 0, false, false, true));
        player.method_6092(new class_1293(class_1294.field_38092, 70, 0, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5909, 100, 1, false, false, true));
        // Grows with resentment, but never takes the last point of health.
        final float damage = Math.min(2f + resent / 25f, player.method_6032() - 1f);
        // With resentment 50 and 3 health, the damage is min(4, 2) = 2; at 1 health it is 0 and no
        // damage is dealt.
        if (damage > 0f) player.method_5643(player.method_48923().method_48831(), damage);
        sound(player, class_3417.field_38068, 1.2f, 0.7f);
    }

    /**
     * Server beat: resentment accounting and the migraine loop.
     */
    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent event) {
        // Runs on the server at the end of the tick, once every 20 ticks of the player's age, so
        // the amounts below are per second.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player) || player.field_6012 % 20 != 0) return;
        final boolean strapped = active(player);
        if (!HulkLife.hasPower(player)) {
            // Losing the power also removes a worn strap, which returns it to the player.
            if (strapped) unstrap(player); // the cage does not outlive the cause
            return;
        }
        final class_2487 data = HulkEgo.data(player);
        final long clock = HulkLife.clock(player);
        // Fires once: the key is removed before the line is voiced.
        if (data.method_10545("InhibitorEcho") && clock >= data.method_10537("InhibitorEcho")) {
            data.method_10551("InhibitorEcho");
            HulkEgo.voice(player, pick(player, CAGED));
        }
        if (strapped) {
            // Worn for a minute, that is 60 × 0.12 = 7.2 resentment.
            resent(player, 0.12f);
            HulkEgo.change(data, "Trust", -0.04f);
            // Catches a spent strap even if the deferred task from wear() did not shatter it.
            if (left(player) <= 0) shatter(player);
            return;
        }
        // Read raw from the ego data; resentment() would gate on the power again, which was
        // already checked.
        final float resent = data.method_10583(RESENT);
        if (resent <= 0f) return;
        // Slow decay: half a point per minute.
        resent(player, -0.1f / 12f);
        // Deferred anger: the cage keeps counting after the straps are off.
        if (resent >= 30f && data.method_10583("Anger") < resent - 20f) {
            data.method_10548("Anger", resent - 20f);
        }
        // Migraines while untransformed and not otherwise occupied.
        if (resent >= 40f && HulkLife.mode(player) == 0
                && !TalveVik.active(player) && !InnerWorld.active(player) && player.method_5805()) {
            // The first eligible pass only arms a 1200-unit delay, so the first migraine never
            // lands at once.
            if (!data.method_10545("PainReady")) data.method_10544("PainReady", clock + 1200L);
            if (clock >= data.method_10537("PainReady")) {
                // Higher resentment shortens the gap: 60 gives 6000 - 2100 = 3900 plus up to 1199
                // random units.
                data.method_10544("PainReady", clock + (long) (6000f - resent * 35f)
                        + player.method_6051().method_43048(1200));
                migraine(player, resent);
            }
        }
    }

    /**
     * Keeps the worn inhibitor across respawn.
     */
    @SubscribeEvent
    public static void clone(final PlayerEvent.Clone event) {
        final class_2487 source = event.getOriginal().getPersistentData();
        if (source.method_10545(KEY)) {
            // Carries the worn strap tag over to the new player entity; without it a respawn would
            // silently unstrap.
            event.getEntity().getPersistentData().method_10566(KEY, source.method_10562(KEY).method_10553());
        }
    }

    private GammaInhibitor() {
    }
}
