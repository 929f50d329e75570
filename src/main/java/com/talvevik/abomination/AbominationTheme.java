/*
 * Plays one looping boss theme per nearby living Abomination on the client and keeps every copy it
 * started in the shared PLAYING list. Each instance counts its own ticks, follows its boss and
 * sets its volume from the square of a fade that rises while the player is within KEEP and falls
 * otherwise. The static client tick handler drops finished copies and clears everything when there
 * is no player or world. It hands a copy to another boss when its own dies, or ends it, and starts
 * a fresh copy after NEXT ticks. A new theme starts only when none is live and the other two
 * themes are idle.
 */
package com.talvevik.abomination;

import com.talvevik.redhulk.client.RedHulkTheme;
import com.talvevik.wendigo.client.WendigoTheme;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.sound.PlaySoundEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_746;

/**
 * Client-side boss music for the Abomination. It starts within START blocks of a living one,
 * fades in while the player stays within KEEP blocks of it and fades out once it is out of reach
 * or the fight is over. Other music is muted while it plays.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbominationTheme extends class_1101 {

    /**
     * Start radius; KEEP, the larger stay radius, keeps a started theme from flickering at the
     * edge.
     */
    static final double START = 40;
    static final double KEEP = 72;
    /**
     * Fade ticks: from 1, silence comes after 160 ticks once the fight is over and after 60 ticks
     * when the player walks away.
     */
    static final int FADE_IN = 120;
    static final int FADE_OUT = 160;
    static final int LEAVE = 60;
    // After this many ticks near the boss, a fresh copy of the theme is started.
    static final int NEXT = 1240;

    /**
     * Shared by the instance ticks, tick, hush and active; old copies stay listed while they fade
     * after a successor starts.
     */
    static final List<AbominationTheme> PLAYING = new ArrayList<>();

    Abomination boss;
    /**
     * passed marks a copy whose successor has already started, so it never retargets or spawns
     * again.
     */
    boolean near = true;
    boolean over;
    boolean passed;
    float fade;
    int age;
    int life;
    /**
     * overAt holds the life value at which over was set, or -1 before that.
     */
    int overAt = -1;

    AbominationTheme(Abomination boss, float fade) {
        super(Abomination.THEME.get(), class_3419.field_15247, class_1113.method_43221());
        this.boss = boss;
        field_5440 = class_1113.class_1114.field_5476;
        this.fade = fade;
        follow();
        // The volume is fade squared, so a fade of 0.5 plays at 0.25.
        field_5442 = fade * fade;
    }

    @Override
    public boolean method_4785() {
        return true;
    }

    @Override
    public void method_16896() {
        age++;
        class_746 player = class_310.method_1551().field_1724;
        // Squared distances are compared, so KEEP 72 means 5184.
        near = !over && player != null && player.method_5858(boss) < KEEP * KEEP;
        // Each tick near adds 1/120, so a new theme reaches full volume in 120 ticks.
        fade = near
                ? Math.min(1.0F, fade + 1.0F / FADE_IN)
                : Math.max(0.0F, fade - 1.0F / (over ? FADE_OUT : LEAVE));
        // Once over, the sound stays where the boss was last seen.
        if (!over) {
            follow();
        }
        field_5442 = fade * fade;
        if (fade <= 0.0F) {
            method_24876();
        }
    }

    void follow() {
        field_5439 = boss.method_23317();
        field_5450 = boss.method_23318() + 2.4;
        field_5449 = boss.method_23321();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        class_1144 sounds = mc.method_1483();
        // life > 10 gives a newly queued sound ten ticks before the sound manager's not-playing
        // answer removes it.
        PLAYING.removeIf(theme -> {
            if (theme.method_4793()) {
                return true;
            }
            theme.life++;
            return theme.life > 10 && !sounds.method_4877(theme);
        });

        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) {
            PLAYING.forEach(sounds::method_4870);
            PLAYING.clear();
            return;
        }
        // The loop iterates over a copy because entries are removed inside it.
        for (AbominationTheme theme : List.copyOf(PLAYING)) {
            if (!theme.over && !theme.boss.method_5805()) {
                Abomination next = nearest(mc, player, KEEP);
                // A dead boss hands its theme to the nearest living one within KEEP, unless a
                // successor exists; otherwise the fight is over.
                if (next != null && !theme.passed) theme.boss = next;
                else {
                    theme.over = true;
                    theme.overAt = theme.life;
                }
            }
            // 200 ticks after the end, the copy is stopped even if it is still faintly audible.
            if (theme.over && theme.life - theme.overAt > 200) {
                sounds.method_4870(theme);
                PLAYING.remove(theme);
            }
        }
        if (mc.field_1690.method_1630(class_3419.field_15247) <= 0) return;
        for (AbominationTheme theme : List.copyOf(PLAYING)) {
            // The successor starts at the old copy's fade, so the volume does not jump.
            if (!theme.passed && theme.near && theme.age >= NEXT) {
                theme.passed = true;
                play(new AbominationTheme(theme.boss, theme.fade));
            }
        }
        // One live copy at a time; the other themes take precedence.
        if (PLAYING.stream().anyMatch(theme -> !theme.over && !theme.passed)
                || WendigoTheme.active() || RedHulkTheme.active()) return;
        Abomination boss = nearest(mc, player, START);
        if (boss == null) return;
        play(new AbominationTheme(boss, 0));
    }

    static Abomination nearest(class_310 mc, class_1657 player, double distance) {
        // Entities are gathered from a box grown by distance and then filtered to the sphere. The
        // closest one is returned, or null.
        return mc.field_1687.method_8390(
                        Abomination.class,
                        player.method_5829().method_1014(distance),
                        boss -> boss.method_5805() && boss.method_5858(player) < distance * distance)
                .stream().min(Comparator.comparingDouble((Abomination boss) -> boss.method_5858(player))).orElse(null);
    }

    public static boolean active() {
        // Copies that have been passed still count until the fight is over.
        return PLAYING.stream().anyMatch(theme -> !theme.over);
    }

    static void play(AbominationTheme theme) {
        class_310 mc = class_310.method_1551();
        mc.method_1538().method_4859();
        mc.method_1483().method_4873(theme);
        // Listing here is what lets tick manage the copy and lets hush mute other sounds.
        PLAYING.add(theme);
    }

    @SubscribeEvent
    public static void hush(PlaySoundEvent event) {
        // While any copy is listed, even one fading out, sounds of this category are dropped.
        if (PLAYING.isEmpty() || event.getSound() == null || event.getSound().method_4774() != class_3419.field_15253)
            return;
        event.setSound(null);
    }
}
