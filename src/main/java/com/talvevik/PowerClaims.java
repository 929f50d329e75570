/*
 * Persists, in one saved record per server, which player holds each listed power, which powers
 * allow any number of holders, and which holders an operator released. Every access goes through
 * of(), which loads or creates the record and, once, imports an older gamma claim as the holder of
 * TalveVik.POWER. owner() drops a claim whose online holder has lost the power. sync() runs at
 * login and at END phase whenever method_3780() is a multiple of 100, and it claims free powers
 * for players who have them. Commands list and release claims, and ruleCommand() toggles the
 * one-per-world rule; each change calls method_80.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.absorb.Absorb;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.RegisterCommandsEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class PowerClaims extends class_18 {

    /**
     * The name is kept for messages and listings, so they can show the holder even while they are
     * offline.
     */
    public record Owner(UUID id, String name) {}

    final Map<class_2960, Owner> owners = new HashMap<>();
    /**
     * Powers with the one-per-world rule switched off. A power that is absent here is unique, so
     * by default every power allows only one holder.
     */
    final Set<class_2960> shared = new HashSet<>();
    /**
     * Saved so that the gamma import in migrate() runs only once per record.
     */
    boolean migrated;
    /**
     * The holder each released claim was taken from, so sync() does not claim it back for them.
     */
    final Map<class_2960, UUID> released = new HashMap<>();

    /**
     * The keys double as the command words for release and oneperworld, and as the labels in
     * listings. The insertion order fixes the order of those subcommands and output lines.
     */
    static Map<String, class_2960> powers() {
        LinkedHashMap<String, class_2960> map = new LinkedHashMap<>();
        map.put("hulk", TalveVik.POWER);
        map.put("red_hulk", RedHulk.POWER);
        map.put("juggernaut", Juggernaut.POWER);
        map.put("absorbing_man", Absorb.POWER);
        map.put("abomination", Abom.POWER);
        map.put("abomb", Abomb.POWER);
        map.put("wendigo", Wendigo.POWER);
        map.put("amadeus_cho", Amadeus.POWER);
        return map;
    }

    /**
     * Any id that matches none of the checks, including Abom.POWER, falls through to the last
     * title.
     */
    static String title(class_2960 power) {
        if (power.equals(TalveVik.POWER)) return "the Hulk";
        if (power.equals(RedHulk.POWER)) return "the Red Hulk";
        if (power.equals(Juggernaut.POWER)) return "the Juggernaut";
        if (power.equals(Absorb.POWER)) return "the Absorbing Man";
        if (power.equals(Abomb.POWER)) return "A-Bomb";
        if (power.equals(Wendigo.POWER)) return "the Wendigo";
        if (power.equals(Amadeus.POWER)) return "Amadeus Cho";
        return "the Abomination";
    }

    /**
     * Mirrors method_75: the fixed keys Migrated, Shared and Released are read first, and every
     * other compound key is treated as an owner entry.
     */
    static PowerClaims load(class_2487 tag) {
        PowerClaims claims = new PowerClaims();
        claims.migrated = tag.method_10577("Migrated");
        class_2499 shared = tag.method_10554("Shared", 8);
        for (int i = 0; i < shared.size(); i++) {
            claims.shared.add(new class_2960(shared.method_10608(i)));
        }
        class_2487 released = tag.method_10562("Released");
        for (String key : released.method_10541()) {
            claims.released.put(new class_2960(key), released.method_25926(key));
        }
        for (String key : tag.method_10541()) {
            // Only compound entries (type 10) with an Id are owners. This skips the Migrated byte,
            // the Shared list and the Released map, and each key is parsed as a power id.
            if (!tag.method_10573(key, 10)) continue;
            class_2487 entry = tag.method_10562(key);
            if (!entry.method_25928("Id")) continue;
            claims.owners.put(new class_2960(key),
                    new Owner(entry.method_25926("Id"), entry.method_10558("Name")));
        }
        return claims;
    }

    /**
     * Owners are written as top-level compounds keyed by power id, next to the fixed keys, which
     * is why load() has to filter the keys by type and by the presence of Id.
     */
    public class_2487 method_75(class_2487 tag) {
        owners.forEach((power, owner) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("Id", owner.id());
            entry.method_10582("Name", owner.name());
            tag.method_10566(power.toString(), entry);
        });
        tag.method_10556("Migrated", migrated);
        class_2499 sharedList = new class_2499();
        for (class_2960 power : shared) {
            sharedList.add(class_2519.method_23256(power.toString()));
        }
        tag.method_10566("Shared", sharedList);
        class_2487 releasedTag = new class_2487();
        released.forEach((power, id) -> releasedTag.method_25927(power.toString(), id));
        tag.method_10566("Released", releasedTag);
        return tag;
    }

    /**
     * The gamma import is attempted on the first access after the record is created or loaded
     * without the Migrated flag.
     */
    public static PowerClaims of(MinecraftServer server) {
        PowerClaims claims = server.method_30002().method_17983()
                .method_17924(PowerClaims::load, PowerClaims::new, "talvevik_power_claims");
        if (!claims.migrated) migrate(server, claims);
        return claims;
    }

    /**
     * migrated is set and method_80 is called before the gamma record is checked, so the import is
     * not retried when there is no gamma claim or when a holder of TalveVik.POWER already exists.
     */
    static void migrate(MinecraftServer server, PowerClaims claims) {
        claims.migrated = true;
        claims.method_80();
        GammaBlock.Claim gamma = server.method_30002().method_17983()
                .method_20786(GammaBlock.Claim::load, "talvevik_gamma_claim");
        if (gamma == null || gamma.owner == null || claims.owners.containsKey(TalveVik.POWER)) return;
        // If the name can't be resolved, the holder is stored as "Someone".
        String name = server.method_3793() == null ? ""
                : server.method_3793().method_14512(gamma.owner).map(GameProfile::getName).orElse("");
        claims.owners.put(TalveVik.POWER, new Owner(gamma.owner, name.isEmpty() ? "Someone" : name));
    }

    /**
     * Only an online holder can be checked. An offline holder keeps the claim even if they have
     * lost the power, and an online one without it loses the claim and null is returned.
     */
    public static Owner owner(MinecraftServer server, class_2960 power) {
        PowerClaims claims = of(server);
        Owner owner = claims.owners.get(power);
        if (owner == null) return null;
        class_3222 held = server.method_3760().method_14602(owner.id());
        if (held != null && !ZemoBakiAPI.has(held, power)) {
            claims.owners.remove(power);
            claims.method_80();
            return null;
        }
        return owner;
    }

    public static boolean unique(MinecraftServer server, class_2960 power) {
        return !of(server).shared.contains(power);
    }

    /**
     * Returns null when the power is shared, unclaimed, or claimed by this player, so a non-null
     * result is always another player's claim.
     */
    public static Owner blocker(class_3222 player, class_2960 power) {
        if (!unique(player.field_13995, power)) return null;
        Owner owner = owner(player.field_13995, power);
        return owner != null && !owner.id().equals(player.method_5667()) ? owner : null;
    }

    /**
     * Overwrites any existing owner without checking it, so callers check blocker() first. Any
     * released entry for the power is also cleared.
     */
    public static void claim(class_3222 player, class_2960 power) {
        PowerClaims claims = of(player.field_13995);
        claims.owners.put(power, new Owner(player.method_5667(), player.method_7334().getName()));
        claims.released.remove(power);
        claims.method_80();
    }

    static void sync(class_3222 player) {
        for (class_2960 power : powers().values()) {
            if (!ZemoBakiAPI.has(player, power)) {
                // The result is ignored; the call only prunes a claim whose online holder has lost
                // the power.
                owner(player.field_13995, power);
                continue;
            }
            Owner owner = owner(player.field_13995, power);
            // A free power is claimed by this player, unless an operator released it from them. A
            // claim by another player is left alone. The player's own claim is rewritten only when
            // their profile name has changed.
            if (owner == null) {
                // A released entry blocks only the player it was taken from. For example, after
                // hulk is released from A, A is not re-claimed, but when B gets the power B claims
                // it and the released entry is cleared.
                if (!player.method_5667().equals(of(player.field_13995).released.get(power))) claim(player, power);
            } else if (owner.id().equals(player.method_5667()) && !owner.name().equals(player.method_7334().getName())) {
                claim(player, power);
            }
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof class_3222 player) sync(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().method_3780() % 100 != 0) return;
        for (class_3222 player : event.getServer().method_3760().method_14571()) sync(player);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Adds a release subcommand for each key of powers(), all under /powerclaims and gated by
     * method_9259(2).
     */
    static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> release = class_2170.method_9247("release");
        powers().forEach((id, power) -> release.then(class_2170.method_9247(id)
                .executes(ctx -> release(ctx.getSource(), power))));
        dispatcher.register(class_2170.<class_2168>method_9247("powerclaims")
                .requires(s -> s.method_9259(2))
                .then(class_2170.method_9247("list")
                        .executes(ctx -> list(ctx.getSource())))
                .then(release));
    }

    /**
     * Without on or off, the bare node and each per-power node print the current rules. A power
     * argument of null applies the change to every power.
     */
    public static LiteralArgumentBuilder<class_2168> ruleCommand() {
        LiteralArgumentBuilder<class_2168> node = class_2170.<class_2168>method_9247("oneperworld")
                .requires(s -> s.method_9259(2))
                .executes(ctx -> rules(ctx.getSource()));
        node.then(class_2170.method_9247("on").executes(ctx -> rule(ctx.getSource(), null, true)));
        node.then(class_2170.method_9247("off").executes(ctx -> rule(ctx.getSource(), null, false)));
        powers().forEach((id, power) -> node.then(class_2170.method_9247(id)
                .executes(ctx -> rules(ctx.getSource()))
                .then(class_2170.method_9247("on").executes(ctx -> rule(ctx.getSource(), power, true)))
                .then(class_2170.method_9247("off").executes(ctx -> rule(ctx.getSource(), power, false)))));
        return node;
    }

    static class_2561 state(boolean on) {
        return on
                ? class_2561.method_43470("ON (one per world)").method_27692(class_124.field_1065)
                : class_2561.method_43470("OFF (anyone can have it)").method_27692(class_124.field_1060);
    }

    static int rules(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("One holder per world:")
                .method_27692(class_124.field_1060), false);
        powers().forEach((id, power) -> source.method_9226(() -> class_2561.method_43470("  " + id + ": ")
                .method_27692(class_124.field_1080)
                .method_10852(state(unique(source.method_9211(), power))), false));
        source.method_9226(() -> class_2561.method_43470("/hulk oneperworld [power] <on|off>")
                .method_27692(class_124.field_1063), false);
        return 1;
    }

    /**
     * Turning the rule on removes a power from shared, and turning it off adds it. Existing claims
     * are left unchanged in both cases, so several players may already hold a power when it
     * becomes unique again.
     */
    static int rule(class_2168 source, class_2960 power, boolean on) {
        PowerClaims claims = of(source.method_9211());
        for (class_2960 scope : power == null ? powers().values() : List.of(power)) {
            if (on) claims.shared.remove(scope);
            else claims.shared.add(scope);
        }
        claims.method_80();
        String scope = power == null ? "every Hulk power" : title(power);
        source.method_9226(() -> class_2561.method_43470(on
                        ? "Only one player per world can now have " + scope + "."
                        : "Any number of players can now have " + scope + ".")
                .method_27692(on ? class_124.field_1065 : class_124.field_1060), true);
        return 1;
    }

    /**
     * Calling owner() here can remove stale claims as it lists them. A holder shows as offline
     * when the player list has no player with their id.
     */
    static int list(class_2168 source) {
        powers().forEach((id, power) -> {
            Owner owner = owner(source.method_9211(), power);
            boolean online = owner != null && source.method_9211().method_3760().method_14602(owner.id()) != null;
            source.method_9226(() -> class_2561.method_43470(id + ": ")
                            .method_27692(class_124.field_1080)
                            .method_10852(owner == null
                                    ? class_2561.method_43470("free").method_27692(class_124.field_1060)
                                    : class_2561.method_43470(owner.name() + (online ? "" : " (offline)"))
                                    .method_27692(class_124.field_1065)),
                    false);
        });
        return 1;
    }

    /**
     * The previous holder's id is stored in released so that sync() does not claim the power
     * straight back for them. When nobody held the power, released is unchanged. For
     * TalveVik.POWER the older gamma claim's owner is cleared too, so a later import can't restore
     * it.
     */
    static int release(class_2168 source, class_2960 power) {
        PowerClaims claims = of(source.method_9211());
        Owner previous = claims.owners.remove(power);
        if (previous != null) claims.released.put(power, previous.id());
        claims.method_80();
        if (power.equals(TalveVik.POWER)) {
            GammaBlock.Claim gamma = source.method_9211().method_30002().method_17983()
                    .method_20786(GammaBlock.Claim::load, "talvevik_gamma_claim");
            if (gamma != null && gamma.owner != null) {
                gamma.owner = null;
                gamma.method_80();
            }
        }
        source.method_9226(() -> class_2561.method_43470(previous == null
                ? "Nobody held " + title(power) + "."
                : previous.name() + " no longer holds the claim on " + title(power)
                + ". Anyone can now earn it."), true);
        return 1;
    }

    /**
     * Builds the refusal message from the holder's stored name and the power's title().
     */
    public static class_2561 taken(Owner owner, class_2960 power) {
        return class_2561.method_43470(owner.name() + " is already " + title(power) + ": there can only be one.");
    }
}
