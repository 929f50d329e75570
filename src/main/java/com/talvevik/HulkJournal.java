/*
 * Keeps a per-player journal in the player's persistent data and delivers it to the client over
 * two network messages. Gameplay hooks such as escapes, raids, bosses and dimension changes call
 * write, which drops near-duplicates, trims the list to MAX, bumps an unread count, hands out the
 * book and sends a Notice. The tick handler adds milestone entries from HulkEgo data and counts
 * quiet days, using once-tags kept in the same compound. Opening the book or running the command
 * sends every stored entry as Pages and resets the unread count. The clone handler carries the
 * compound over to the new player entity.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7706;

/**
 * A journal book filled automatically as Hulk events happen. Entries live in the player's
 * persistent data and are sent to the client when the book is opened.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkJournal {
    /**
     * Name of the sub-compound in persistent data that holds entries, the unread count, the Given
     * flag and every once-tag; clone looks for the same key.
     */
    static final String KEY = "HulkJournal";
    /**
     * Upper bound both for stored entries in write and for the entry count read back by the packet
     * decoder.
     */
    static final int MAX = 80;

    /**
     * Day comes from day(p) at write time, hulk is stored upper-cased, and an empty string stands
     * for no struck line, no Hulk line or no sketch.
     */
    public record Entry(int day, String text, String struck, String hulk, String sketch) {}
    /**
     * The own flag is HulkLife.hasPower at send time; without the power, open sends an empty list
     * with own false.
     */
    public record Pages(List<Entry> entries, boolean own) {}
    /** Sent the moment an entry is written. */
    public record Notice(int day, String preview) {}

    static final DeferredRegister<class_1792> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    public static final RegistryObject<class_1792> BOOK =
        ITEMS.register("banner_journal", () -> new Book(new class_1792.class_1793()
            .method_7889(1).method_7894(class_1814.field_8907)));

    static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Adds the book only to the tab whose key matches this constant and leaves every other
            // tab unchanged.
            if (event.getTabKey() == class_7706.field_41060) event.method_45421(BOOK.get());
        });
    }

    /** Sketch keys an entry can carry. */
    public static final String[] SKETCHES = {
        "tank", "dog", "cell", "fist", "skull", "cave", "heart", "mountain"
    };

    /**
     * Client-side hooks run by the packet consumers on the main thread; they do nothing until
     * replaced.
     */
    public static Consumer<Pages> opened = p -> {};
    public static Consumer<Notice> noticed = n -> {};

    /**
     * Returns "" for null and otherwise keeps at most max characters, so every string sent fits
     * the limit passed beside it.
     */
    static String cut(String s, int max) { return s == null ? "" : s.length() > max ? s.substring(0, max) : s; }

    static void registerPackets() {
        // Each string is cut to the same limit the decoder reads with (1024 for text, 256, 256 and
        // 32), so encoder and decoder must keep the same order and limits.
        Combat.NET.messageBuilder(Pages.class, 53, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((p, buf) -> {
                buf.writeBoolean(p.own());
                buf.method_10804(p.entries().size());
                for (Entry e : p.entries()) {
                    buf.method_10804(e.day());
                    buf.method_10788(cut(e.text(), 1024), 1024);
                    buf.method_10788(cut(e.struck(), 256), 256);
                    buf.method_10788(cut(e.hulk(), 256), 256);
                    buf.method_10788(cut(e.sketch(), 32), 32);
                }
            })
            .decoder(buf -> {
                boolean own = buf.readBoolean();
                // Caps the count at MAX before allocating, so a larger count in the buffer reads
                // only the first 80 entries.
                int n = Math.min(MAX, buf.method_10816());
                var list = new ArrayList<Entry>(n);
                for (int i = 0; i < n; i++) {
                    list.add(new Entry(buf.method_10816(),
                        buf.method_10800(1024), buf.method_10800(256), buf.method_10800(256), buf.method_10800(32)));
                }
                return new Pages(list, own);
            })
            .consumerMainThread((p, ctx) -> { opened.accept(p); ctx.get().setPacketHandled(true); })
            .add();
        // Message id 54 on the same channel as Pages (53); the preview is cut to 128 characters on
        // both sides.
        Combat.NET.messageBuilder(Notice.class, 54, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((n, buf) -> { buf.method_10804(n.day()); buf.method_10788(cut(n.preview(), 128), 128); })
            .decoder(buf -> new Notice(buf.method_10816(), buf.method_10800(128)))
            .consumerMainThread((n, ctx) -> { noticed.accept(n); ctx.get().setPacketHandled(true); })
            .add();
    }

    static void open(class_3222 player) {
        var list = new ArrayList<Entry>();
        // Stored entries are sent only while the player has the power.
        if (HulkLife.hasPower(player)) {
            for (class_2520 t : entries(player)) {
                class_2487 c = (class_2487)t;
                list.add(new Entry(c.method_10550("Day"), c.method_10558("Text"),
                    c.method_10558("Struck"), c.method_10558("Hulk"), c.method_10558("Sketch")));
            }
        }
        // Unread resets every time the book opens, even when no entries were sent.
        data(player).method_10569("Unread", 0);
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),
            new Pages(list, HulkLife.hasPower(player)));
    }

    static class_2487 data(class_3222 p) {
        class_2487 root = p.getPersistentData();
        // Creates the compound on first use, so callers never see a missing journal.
        if (!root.method_10545(KEY)) root.method_10566(KEY, new class_2487());
        return root.method_10562(KEY);
    }
    /**
     * Reads the Entries list from the journal compound, passing 10 as the element type; write
     * stores the list back after changing it.
     */
    static class_2499 entries(class_3222 p) { return data(p).method_10554("Entries", 10); }
    /** Current in-game day of the overworld, starting at 1. */
    static int day(class_3222 p) {
        // World time divided by 24000 per day plus one, so a time of 50000 gives 50000 / 24000 =
        // 2, then day 3.
        return (int)(p.field_13995.method_30002().method_8532() / 24000L) + 1;
    }
    static String pick(class_3222 p, String... options) {
        // Picks one option uniformly with the player's random source; callers must pass at least
        // one option.
        return options[p.method_6051().method_43048(options.length)];
    }

    static void write(class_3222 p, String text, String struck, String hulk, String sketch) {
        // Without the power nothing is written, sent or given.
        if (!HulkLife.hasPower(p)) return;
        class_2487 c = data(p);
        class_2499 list = entries(p);
        // Skip text already among the last three entries.
        for (int i = Math.max(0, list.size() - 3); i < list.size(); i++) {
            // Exact text match only, so a repeat with a different escape count or mob name still
            // gets written.
            if (((class_2487)list.method_10534(i)).method_10558("Text").equals(text)) return;
        }
        class_2487 e = new class_2487();
        e.method_10569("Day", day(p));
        e.method_10582("Text", text);
        e.method_10582("Struck", struck);
        e.method_10582("Hulk", hulk.toUpperCase(Locale.ROOT));
        e.method_10582("Sketch", sketch);
        list.add(e);
        while (list.size() > MAX) list.method_10536(1); // keep first and latest context
        c.method_10566("Entries", list);
        // Unread counts writes since the last open; open sets it back to 0.
        c.method_10569("Unread", c.method_10550("Unread") + 1);
        // Called on every write, but give returns at once after the first book.
        give(p);
        // Texts over 46 characters keep their first 44 plus "...", so a 60-character entry becomes
        // a 47-character preview.
        String preview = text.length() > 46 ? text.substring(0, 44) + "..." : text;
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> p), new Notice(day(p), preview));
    }

    /** Hands out the book once. */
    static void give(class_3222 p) {
        class_2487 c = data(p);
        // Given is a one-time flag, so the book is not handed out again even if the player loses
        // it; the command covers that case.
        if (c.method_10577("Given")) return;
        c.method_10556("Given", true);
        class_1799 book = new class_1799(BOOK.get());
        // Falls back to dropping the item when the inventory has no room for it.
        if (!p.method_31548().method_7394(book)) p.method_7328(book, false);
    }

    /** Command handler: gives the book if it is not carried, then opens it. */
    static int command(class_3222 player) {
        if (!HulkLife.hasPower(player)) {
            player.method_43496(class_2561.method_43470("You do not have the Hulk power."));
            return 0;
        }
        boolean carried = false;
        // Scans every slot and only sets the flag, so any one matching stack counts as carried.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(BOOK.get())) carried = true;
        }
        if (!carried) {
            class_1799 book = new class_1799(BOOK.get());
            if (!player.method_31548().method_7394(book)) player.method_7328(book, false);
            // Marks the book as given so the next write does not hand out a second copy.
            data(player).method_10556("Given", true);
        }
        open(player);
        // Returns 1 on success and 0 without the power, as a command result.
        return 1;
    }

    /** Milestones are entries too. 'Done-once' tags prevent a repeat counting as an event. */
    static boolean once(class_3222 p, String tag) {
        class_2487 c = data(p);
        // Returns true only on the first call for a tag and sets the flag, so callers write their
        // milestone entry once per tag.
        if (c.method_10577(tag)) return false;
        c.method_10556(tag, true);
        return true;
    }

    static void started(class_3222 p) {
        write(p, "The gamma bomb. I lit it myself, and the wave went straight "
            + "through me. I remember the light, green and then white, and seeing my own bones "
            + "through my skin. I woke up at the bottom of the crater with my clothes in pieces "
            + "and everything around me gone. Then something big woke up with me. Something green.",
            "", "That was Hulk.", "");
    }

    static void escaped(class_3222 p, boolean dog, int escapes) {
        // Escape counts of 0 and 1 both get the first, longer entry; later escapes use the short
        // entry with the number.
        if (escapes <= 1) {
            write(p, "The army caught us. I woke up strapped to a chair under the ground "
                + "with a collar on my neck and a heart monitor counting every beat. They wanted "
                + "me calm. I gave them the opposite. Steel doors, a tank, a gate. None of it held."
                + (dog ? " There was a dog in a cage too. It is sleeping by my feet now." : ""),
                "I should have stayed calm.", "No. Angry was good.", "cell");
        } else {
            write(p, "They took us again. Escape number " + escapes + ". I am "
                + "starting to know that base better than my own house.",
                "", "Hulk knows where all the doors are. Hulk makes new ones.", "cell");
        }
    }

    static void army(class_3222 p, String result) {
        // Only "defeated" and "died" produce an entry; any other result writes nothing.
        switch (result) {
            case "defeated" -> write(p, pick(p,
                "The army came with soldiers and a tank. I remember the noise more than anything: "
                    + "the guns, the engine, the turret turning toward us. And then him, laughing.",
                "Another raid. Soldiers in the trees, a tank on the road. When it was over the "
                    + "tank was on its side and nobody was shooting anymore."),
                "", "Tanks are cans.", "tank");
            case "died" -> write(p, "The army raid ended badly. I do not want to write about it.",
                "", "Next time Hulk wins.", "");
            default -> { }
        }
    }

    static void grudge(class_3222 p, String mob, boolean named) {
        write(p, "A " + mob + " almost killed us today. I can feel him holding on to it, like "
            + "a splinter. He will not let this one go.",
            "", "Hulk remembers " + mob + ".", "");
    }

    static void revenge(class_3222 p, String mob) {
        write(p, "He found the " + mob + " again. I did not try to stop him. I am not proud "
            + "of that, but I slept better.",
            "", "Told you. Hulk remembers.", "skull");
    }

    static void boss(class_3222 p, String name, boolean killed) {
        // The killed flag picks both the main text and the Hulk line.
        write(p, killed
            ? "The " + name + " is dead. I do not remember the fight, only waking up after it. "
                + "He did it without me."
            : "We fought a " + name + " today, together. For once we wanted the same thing.",
            "", killed ? name + " down! Hulk strongest!" : name + " down. We did that.", "fist");
    }

    static void takeover(class_3222 p, boolean willing) {
        // A willing takeover adds no struck line; an unwilling one pairs the struck line with the
        // reply "No.".
        if (willing) write(p, "He took over again. I sat in that dark room watching him on the "
            + "screen, counting my heartbeats, until it was quiet enough to take the body back.",
            "", "Hulk let you.", "heart");
        else write(p, "He took over again and I could only watch. He let go on his own when "
            + "he was done.", "I am in control.", "No.", "");
    }

    static void revived(class_3222 p) {
        write(p, "I think I died today. Then the bones knit back together and I stood up. "
            + "I keep touching my ribs to check.", "", "Bones grow back. Hulk does not stay down.", "");
    }

    /**
     * Written each time this is called; the caller decides how often.
     */
    static void dog(class_3222 p) {
        write(p, "A wolf slept too close to that green rock for too long. It is bigger now. "
            + "Stronger. It glows a little at night. I know exactly how it feels.",
            "", "Gamma dog! Good dog.", "dog");
    }

    /**
     * The flag picks the fire world text; otherwise the dragon text is written. Both use the
     * mountain sketch.
     */
    static void place(class_3222 p, boolean nether) {
        if (nether) write(p, "We went through a portal into a world made of fire. The air "
            + "burns. He loved it.", "", "Hot place. Good place to smash.", "mountain");
        else write(p, "The dark place at the end of everything. There is a dragon. I am writing "
            + "this in case we do not come back.", "", "Hulk comes back. Always.", "mountain");
    }

    static void freeTime(class_3222 p) {
        write(p, "I let him drive today. No fight, nothing to smash. He walked, looked at the "
            + "water, sat down. I did not know he could be quiet.", "", "Hulk saw a river.", "");
    }

    static void withdrew(class_3222 p) {
        write(p, "He stopped talking to me. I did not realise how used to his voice I had become.",
            "", "", "");
    }

    static void trusted(class_3222 p) {
        write(p, "I think he trusts me now. When I ask him to stop, he stops. Most of the time.",
            "He is just a monster I carry.", "Hulk heard that.", "");
    }

    static void quiet(class_3222 p, int days) {
        write(p, days + " days without the change. I sleep better. I also keep listening for "
            + "him.", "", "Hulk still here.", "");
    }

    static void mirror(class_3222 p) {
        write(p, "I met him in the mirror. Not a reflection: him. He asked me questions I could "
            + "not answer right away.", "", "You answered. Good.", "");
    }

    static void trophy(class_3222 p, String item) {
        write(p, "He brought something back to his cave: " + item + ". He set it down very "
            + "carefully. It matters to him.", "", "Hulk keeps this.", "cave");
    }

    static void lair(class_3222 p) {
        write(p, "He built himself a place. A cave, dug with his hands, with a bed of hay and a "
            + "stone chair. He calls it his. I did not argue.", "", "Hulk's place. Knock first.", "cave");
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the end phase, and only for server-side players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)) return;
        // The checks below run only on ticks where the sum of the two player values is a multiple
        // of 100.
        if ((player.field_6012 + player.method_5628()) % 100 != 0) return;
        if (!HulkLife.hasPower(player)) return;
        class_2487 c = data(player);
        if (once(player, "Started")) started(player);
        class_2487 e = HulkEgo.data(player);
        // The Trusted tag is set once, so trust falling below 80 and rising again adds no second
        // entry.
        if (e.method_10583("Trust") >= 80f && once(player, "Trusted")) trusted(player);
        if (e.method_10550("Withdrawal") != 0) {
            if (once(player, "Withdrew")) withdrew(player);
        } else c.method_10551("Withdrew");
        long now = player.field_13995.method_30002().method_8532();
        // Stamp the last time Hulk was active; otherwise count the quiet days since then.
        if (TalveVik.active(player)) c.method_10544("LastHulk", now);
        else if (c.method_10545("LastHulk")) {
            // Whole days since Hulk was last active; nothing is counted until LastHulk has been
            // stamped once.
            long quiet = (now - c.method_10537("LastHulk")) / 24000L;
            if (quiet >= 3 && quiet > c.method_10550("QuietNoted")) {
                // Storing quiet plus 4 means the next note needs more than 4 further days: a note
                // at 3 days stores 7, the next comes at 8 days and stores 12.
                c.method_10569("QuietNoted", (int)quiet + 4); // re-noted only after another stretch
                quiet(player, (int)quiet);
            }
        }
        // Reset the quiet counter while Hulk is active.
        if (TalveVik.active(player)) c.method_10569("QuietNoted", 0);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof class_3222 player) || !HulkLife.hasPower(player)) return;
        // Each dimension writes its entry on the first arrival only, through its own once-tag.
        if (event.getTo() == class_1937.field_25180 && once(player, "Nether")) place(player, true);
        if (event.getTo() == class_1937.field_25181 && once(player, "End")) place(player, false);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Without a journal compound on the old entity nothing is copied, and data creates an
        // empty one on demand.
        if (event.getOriginal().getPersistentData().method_10545(KEY)) {
            event.getEntity().getPersistentData().method_10566(KEY,
                event.getOriginal().getPersistentData().method_10562(KEY).method_10553());
        }
    }

    /**
     * The journal item itself; using it opens the journal for server-side players, and it shows a
     * styled tooltip line.
     */
    static final class Book extends class_1792 {
        Book(class_1792.class_1793 props) { super(props); }

        @Override public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 stack = player.method_5998(hand);
            // Only the server-side player opens the journal, and open sends the Pages message to
            // that player's client.
            if (player instanceof class_3222 sp) open(sp);
            return class_1271.method_29237(stack, level.field_9236);
        }

        @Override public void method_7851(class_1799 stack, class_1937 level,
                List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43470("B. Banner - private notes")
                .method_27695(class_124.field_1080, class_124.field_1056));
        }
    }

    private HulkJournal() {}
}
