/*
 * Registers the mod's eight powers with ZemoBaki, each with its keys, wheels and skill tree, and
 * for some a resource bar, styles or form wheels. It also installs listeners that keep
 * transformations from overlapping. The active check decides which owned power counts as in use:
 * first an "on" flag, then the server or client selection, and for other players whether they own
 * only one of the mod's powers. A per-tick server listener uses that check to end the form of any
 * power that is not active. Login and respawn listeners clear the Hulk, Red Hulk and Amadeus
 * forms.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomForm;
import com.talvevik.abom.AbomLogic;
import com.talvevik.abom.AbomPassives;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.AbombLogic;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.AbsorbLogic;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusLogic;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.juggernaut.JuggernautLogic;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedHulkLogic;
import com.talvevik.skill.SkillTrees;
import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoLogic;
import com.zemobaki.core.api.Power;
import com.zemobaki.core.api.ResourceBar;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Registers the mod's powers with ZemoBaki and keeps their transformations exclusive. */
public final class HulkPowers {

    /**
     * Parallel to STYLE_IDS: entry i here is the display name for id i there, so both arrays must
     * keep the same order and length.
     */
    public static final String[] STYLES = {
            "Green Hulk", "Grey Hulk", "Red Hulk", "Savage Hulk",
            "World War Hulk", "Immortal Hulk", "Maestro", "Classic Hulk"};
    public static final String[] STYLE_IDS = {
            "green", "grey", "red", "savage", "world_war", "immortal", "maestro", "classic"};

    /** Every power this mod owns - the mutual-exclusion set (see {@link #active}). */
    static final class_2960[] ALL = {TalveVik.POWER, RedHulk.POWER, Juggernaut.POWER,
            Abom.POWER, Absorb.POWER, Abomb.POWER, Wendigo.POWER, Amadeus.POWER};

    /** True if the player owns the power and either has its "on" flag set or it is the
     *  power currently selected. */
    public static boolean active(class_1657 player, class_2960 power) {
        // Ownership is checked first, so an "on" flag left on a power the player no longer has
        // does not make it active.
        if (!ZemoBakiAPI.has(player, power)) return false;
        // an explicit toggle always wins
        if (ZemoBakiAPI.flagged(player, power, "on")) return true;

        // on the server, the player's selected power decides
        if (player instanceof class_3222 sp) {
            // For example, a server player who owns Hulk and Red Hulk, has Red Hulk selected and
            // no "on" flags gets false for Hulk and true for Red Hulk.
            Power chosen = ZemoBakiAPI.power(sp);
            // With no selection at all, every owned power counts as active.
            return chosen == null || chosen.id.equals(power);
        }

        // on the client, the local player's own selection decides
        if (player.method_7340()) {
            class_2960 chosen = ZemoBakiAPI.client.selected();
            // On the client, a null selection likewise makes every owned power active.
            return chosen == null || chosen.equals(power);
        }

        // other players: active only if they own at most one of this mod's powers
        int have = 0;
        // Counting stops at two, which is enough to decide. Owning Abomination and Wendigo makes
        // both inactive for this viewer, while owning only Abomination gives 1 and leaves it
        // active.
        for (class_2960 p : ALL) if (ZemoBakiAPI.has(player, p)) if (++have > 1) break;
        // A power outside ALL counts 0 here, so it is active whenever it is owned.
        return have <= 1;
    }

    /** Sets the power's "on" flag. */
    public static void selected(class_3222 player, class_2960 power, boolean on) {
        // Setting the flag makes active return true whatever is selected, and clearing it falls
        // back to the selection rules.
        ZemoBakiAPI.setFlag(player, power, "on", on);
    }

    /**
     * Shared shape for every power's bar: it runs from 0 to a maximum of 100, starts empty and
     * uses the MOVES placement, so only id, label and color vary.
     */
    static ResourceBar bar(String id, String name, int color) {
        return ResourceBar.builder(id, name).color(color).max(100F).start(0F)
                .placement(ResourceBar.Placement.MOVES).build();
    }

    /** Clears the Hulk, Red Hulk and Amadeus forms, except on a respawn after leaving the End. */
    static void reset(PlayerEvent e) {
        // Only server players are handled, so form flags change only on the server.
        if (!(e.getEntity() instanceof class_3222 sp)) return;
        // A login event is not a respawn event, so logins always reach the reset below. A respawn
        // after conquering the End keeps the player's forms.
        if (e instanceof PlayerEvent.PlayerRespawnEvent r
                && r.isEndConquered()) return;
        // Each flag is written only if the power is owned, so players without it get no flag.
        if (ZemoBakiAPI.has(sp, TalveVik.POWER)) ZemoBakiAPI.setFlag(sp, TalveVik.POWER, "form", false);
        if (ZemoBakiAPI.has(sp, RedHulk.POWER)) ZemoBakiAPI.setFlag(sp, RedHulk.POWER, "form", false);
        // Amadeus's Hulk form is cleared through Amadeus.setHulk, and only when it is currently
        // on.
        if (ZemoBakiAPI.has(sp, Amadeus.POWER) && Amadeus.hulk(sp)) Amadeus.setHulk(sp, false);
    }

    /** Ends any transformation whose power is no longer active, so forms of different
     *  powers never stay on together. */
    static void exclusive(TickEvent.PlayerTickEvent e) {
        // Player ticks fire in two phases, so this check runs the cleanup once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof class_3222 sp)) return;

        // Any of the three Abomination states triggers the reset, so a form that is still
        // mid-change is also ended.
        if (ZemoBakiAPI.has(sp, Abom.POWER)
                && !active(sp, Abom.POWER)
                && (Abom.flagged(sp)
                        || AbomForm.changing(sp)
                        || Abom.shaped(sp))) {
            // The Abomination form is turned off first, and then its passives are cleared.
            AbomForm.instant(sp, false);
            AbomPassives.clear(sp);
            // This recompute comes after the form is turned off, so the new size matches it.
            sp.method_18382();    // recompute the hitbox for the human shape
        }
        // There is no ownership check here, but active returns false for an unowned power, so a
        // form left over after losing Wendigo is also ended.
        if (Wendigo.form(sp)
                && !active(sp, Wendigo.POWER)) Wendigo.setForm(sp, false);
        // As with Wendigo, a leftover A-Bomb form on a player without the power is dropped because
        // active is false.
        if (Abomb.form(sp)
                && !active(sp, Abomb.POWER)) Abomb.setForm(sp, false);
        // Ownership is checked before the "form" flag is read, matching how reset writes it.
        if (ZemoBakiAPI.has(sp, RedHulk.POWER)
                && ZemoBakiAPI.flagged(sp, RedHulk.POWER, "form")
                && !active(sp, RedHulk.POWER)) RedHulk.setForm(sp, false);
        // For example, a player who owns Hulk and Red Hulk, has Red Hulk selected and is in Hulk
        // form is returned to human through HulkLife.setForm on the next tick.
        if (ZemoBakiAPI.has(sp, TalveVik.POWER)
                && ZemoBakiAPI.flagged(sp, TalveVik.POWER, "form")
                && !active(sp, TalveVik.POWER)) HulkLife.setForm(sp, false);
        // Juggernaut and Absorbing Man have no check in this method.
        if (Amadeus.hulk(sp) && !active(sp, Amadeus.POWER)) Amadeus.setHulk(sp, false);
    }

    /**
     * Each call adds the listeners again and registers every power again, so this is meant to run
     * once at startup.
     */
    public static void register() {
        // Form cleanup listeners, shared by all powers.
        MinecraftForge.EVENT_BUS.addListener(HulkPowers::exclusive);
        // The lambda's parameter type tells the bus which event to deliver. Login and respawn both
        // go to reset, which uses instanceof to tell them apart.
        MinecraftForge.EVENT_BUS.addListener(
                (PlayerEvent.PlayerLoggedInEvent r) -> reset(r));
        MinecraftForge.EVENT_BUS.addListener(
                (PlayerEvent.PlayerRespawnEvent r) -> reset(r));
        // Hulk.
        Power.Builder hulk = Power.builder(TalveVik.POWER)
                .name("Hulk").color(SkillTrees.HULK.accent()).logic(new HulkLogic())
                .key("Transform")
                .key("Punch", HulkLogic.punchWheel())
                .key("Heavy", HulkLogic.heavyWheel())
                .key("Strength", HulkLogic.strengthWheel())
                .key("World Breaker").skills(SkillTrees.core(SkillTrees.HULK));
        // The loop is bounded by STYLES.length, so a shorter STYLE_IDS would throw
        // ArrayIndexOutOfBoundsException. For example, i = 2 adds id "red" named "Red Hulk".
        for (int i = 0; i < STYLES.length; i++) hulk.style(STYLE_IDS[i], STYLES[i]);
        // build runs only after all eight styles are added, so the registered power includes them.
        ZemoBakiAPI.register(hulk.build());

        // Red Hulk.
        ZemoBakiAPI.register(Power.builder(RedHulk.POWER)
                .name("Red Hulk").color(SkillTrees.RED_HULK.accent()).logic(new RedHulkLogic())
                .key("Transform")
                .key("Thunderbolt", RedHulkLogic.wheel(1))
                .key("Thermal", RedHulkLogic.wheel(2))
                .key("Absorption", RedHulkLogic.wheel(3))
                .key("Meltdown")
                .bar(bar("energy", "Stored Energy", 0xFFC94A))
                .skills(SkillTrees.core(SkillTrees.RED_HULK))
                .style("red", "Red Hulk").style("green", "Green")
                .build());

        // Juggernaut.
        ZemoBakiAPI.register(Power.builder(Juggernaut.POWER)
                .name("Juggernaut").color(SkillTrees.JUGGERNAUT.accent())
                .logic(new JuggernautLogic()).key("Charge")
                .key("Unstoppable", JuggernautLogic.wheel(1))
                .key("Strength", JuggernautLogic.wheel(2))
                .key("Cyttorak", JuggernautLogic.wheel(3))
                .key("Avatar")
                .bar(bar("momentum", "Momentum", 0xC8231B))
                .skills(SkillTrees.core(SkillTrees.JUGGERNAUT))
                .style("classic", "Classic").style("crimson", "Crimson")
                .style("deadpool", "Deadpool 2").style("cyttorak", "Cyttorak")
                .build());

        // Abomination.
        ZemoBakiAPI.register(Power.builder(Abom.POWER)
                .name("Abomination").color(SkillTrees.ABOMINATION.accent())
                .logic(new AbomLogic()).key("Transform")
                .key("Soldier", AbomLogic.wheel(1))
                .key("Monster", AbomLogic.wheel(2))
                .key("Venom", AbomLogic.wheel(3))
                .key("Pure Abomination")
                .bar(bar("bloodlust", "Bloodlust", 0xB0161E))
                .skills(SkillTrees.core(SkillTrees.ABOMINATION))
                .build());

        // Absorbing Man.
        ZemoBakiAPI.register(Power.builder(Absorb.POWER)
                .name("Absorbing Man").color(SkillTrees.ABSORBING.accent())
                .logic(new AbsorbLogic()).key("Absorb")
                .key("Chain", AbsorbLogic.wheel(0))
                .key("Matter", AbsorbLogic.wheel(1))
                .key("Body", AbsorbLogic.wheel(2))
                .key("Absorption", AbsorbLogic.wheel(3))
                .bar(bar("absorbed_energy", "Absorbed Energy", 0x8FE6FF))
                .skills(SkillTrees.core(SkillTrees.ABSORBING))
                .build());

        // A-Bomb.
        ZemoBakiAPI.register(Power.builder(Abomb.POWER)
                .name("A-Bomb").color(SkillTrees.ABOMB.accent()).logic(new AbombLogic())
                .key("Transform")
                .key("Cannonball", AbombLogic.wheel(1))
                .key("Brawler", AbombLogic.wheel(2))
                .key("Survivor", AbombLogic.wheel(3))
                .key("Uber-Bomb")
                .bar(bar("momentum", "Momentum", 0x3FA9FF))
                .skills(SkillTrees.core(SkillTrees.ABOMB))
                .style("classic", "Classic").style("shorts", "Shorts")
                .style("smash", "S.M.A.S.H.")
                .build());

        // Amadeus Cho: his Hulk form is the "hulk" flag, with its own wheels while in it.
        ZemoBakiAPI.register(Power.builder(Amadeus.POWER)
                .name("Amadeus Cho").color(SkillTrees.AMADEUS.accent())
                .logic(new AmadeusLogic()).key("Brawn").key("Tech", AmadeusLogic.wheel(1))
                .key("Gadgets", AmadeusLogic.wheel(2)).key("Genius", AmadeusLogic.wheel(3))
                .key("Command", AmadeusLogic.wheel(4))
                .formFlag("hulk")
                .formWheel(1, AmadeusLogic.wheel(6))
                .formWheel(2, AmadeusLogic.wheel(7))
                .formWheel(3, AmadeusLogic.wheel(8))
                .formWheel(4, AmadeusLogic.wheel(1))
                .skills(SkillTrees.core(SkillTrees.AMADEUS))
                .build());

        // Wendigo.
        ZemoBakiAPI.register(Power.builder(Wendigo.POWER)
                .name("Wendigo").color(SkillTrees.WENDIGO.accent()).logic(new WendigoLogic())
                .key("Transform")
                .key("Claws", WendigoLogic.wheel(1))
                .key("Hunter", WendigoLogic.wheel(2))
                .key("Brute", WendigoLogic.wheel(3))
                .key("Ur-Wendigo")
                .bar(bar("hunger", "Hunger", 0xB3202A))
                .skills(SkillTrees.core(SkillTrees.WENDIGO))
                .build());
    }

    /**
     * Every member is static, and the private constructor stops instances from being created.
     */
    private HulkPowers() { }
}
