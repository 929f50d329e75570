/*
 * Plays a looping positional boss theme as a sound instance that follows a live Red Hulk and fades
 * with the player's distance to it. The static tick() handler owns the shared PLAYING list. Each
 * client tick it prunes finished instances, retargets or ends themes whose boss is gone, and
 * starts an overlapping successor once a theme is old enough. It starts a fresh theme only when
 * none is running and no other boss theme is active. Each instance's method_16896 runs its own
 * fade, and hush() cancels field_15253 sounds while any theme is listed.
 */
package com.talvevik.redhulk.client;

import com.talvevik.abomination.AbominationTheme;
import com.talvevik.redhulk.RedHulkBoss;
import com.talvevik.redhulk.RossCall;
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
import net.minecraft.class_3419;
import net.minecraft.class_746;

/**
 * Theme track for the Red Hulk boss. It starts within 40 blocks, keeps
 * playing out to 72, and does not start while another boss theme is active.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedHulkTheme extends class_1101 {
    static final double START = 40.0;
    static final double KEEP = 72.0;
    /**
     * Fade steps per tick: rising takes 1/120 per tick, so 0 to 1 in 120 ticks; falling takes
     * 1/160 once over, else 1/60 when the player is out of range.
     */
    static final int FADE_IN = 120;
    static final int FADE_OUT = 160;
    static final int LEAVE = 60;
    /**
     * Age in ticks after which a near theme hands over to a new instance at the same fade.
     */
    static final int NEXT = 3980;
    /**
     * Shared by every instance and the static handlers; it includes passed and over themes until
     * they are removed.
     */
    static final List<RedHulkTheme> PLAYING = new ArrayList<>();

    RedHulkBoss boss;
    float fade;
    int age;
    int life;
    int overAt = -1;
    boolean near = true;
    boolean over;
    boolean passed;

    RedHulkTheme(RedHulkBoss boss, float fade) {
        super(RossCall.THEME.get(), class_3419.field_15247, class_1113.method_43221());
        this.boss = boss;
        this.fade = fade;
        this.field_5440 = class_1113.class_1114.field_5476;
        follow();
        // The loudness field is the square of fade, so fade 0.5 gives 0.25.
        this.field_5442 = fade * fade;
    }

    @Override
    public boolean method_4785() {
        return true;
    }

    @Override
    public void method_16896() {
        age++;
        class_746 player = class_310.method_1551().field_1724;
        // Compared as squared distances, so the 72-block limit is tested against 5184.
        near = !over && player != null && player.method_5858(boss) < KEEP * KEEP;
        // Worked case: a player walking out from full fade reaches zero after 60 ticks, but after
        // the boss is gone the same drop takes 160 ticks.
        fade = near ? Math.min(1.0f, fade + 1.0f / FADE_IN) : Math.max(0.0f, fade - 1.0f / (over ? FADE_OUT : LEAVE));
        if (!over) {
            follow();
        }
        field_5442 = fade * fade;
        // Ends the instance once it is silent; tick() then drops it through method_4793.
        if (fade <= 0.0f) {
            method_24876();
        }
    }

    void follow() {
        field_5439 = boss.method_23317();
        field_5450 = boss.method_23318() + 2.6;
        field_5449 = boss.method_23321();
    }

    public static boolean active() {
        return PLAYING.stream().anyMatch(theme -> !theme.over);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_1144 sounds = client.method_1483();
        // Short-circuit means life only counts ticks for unfinished themes; for the first 10 ticks
        // a theme is kept even if the sound manager doesn't report it playing yet.
        PLAYING.removeIf(theme -> theme.method_4793() || ++theme.life > 10 && !sounds.method_4877(theme));
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            PLAYING.forEach(sounds::method_4870);
            PLAYING.clear();
            return;
        }

        // Iterates a copy because the loop removes from PLAYING.
        for (RedHulkTheme theme : List.copyOf(PLAYING)) {
            if (!theme.over && (!theme.boss.method_5805() || theme.boss.method_37908() != client.field_1687)) {
                RedHulkBoss boss = nearest(client, player, KEEP);
                // A passed theme is never retargeted, since its successor already carries the
                // music; it just winds down.
                if (boss != null && !theme.passed) {
                    theme.boss = boss;
                } else {
                    theme.over = true;
                    // overAt lets the theme be stopped 200 ticks after it ended, even if its fade
                    // has not reached zero.
                    theme.overAt = theme.life;
                }
            }
            if (theme.over && theme.life - theme.overAt > 200) {
                sounds.method_4870(theme);
                PLAYING.remove(theme);
            }
        }

        // With this category's volume option at zero, no successor or new theme starts; existing
        // ones keep ticking.
        if (client.field_1690.method_1630(class_3419.field_15247) <= 0.0f) {
            return;
        }

        for (RedHulkTheme theme : List.copyOf(PLAYING)) {
            if (!theme.passed && theme.near && theme.age >= NEXT) {
                theme.passed = true;
                play(new RedHulkTheme(theme.boss, theme.fade));
            }
        }

        // Any running, not-yet-passed theme blocks a new start; after a handover the successor is
        // that theme.
        if (PLAYING.stream().anyMatch(theme -> !theme.over && !theme.passed)) {
            return;
        }
        if (AbominationTheme.active() || WendigoTheme.active()) {
            return;
        }

        RedHulkBoss boss = nearest(client, player, START);
        if (boss != null) {
            play(new RedHulkTheme(boss, 0.0f));
        }
    }

    static RedHulkBoss nearest(class_310 client, class_1657 player, double range) {
        // Searches a box grown by range around the player, keeps live bosses strictly inside the
        // sphere, and returns the closest by squared distance, or null when none qualifies.
        return client.field_1687.method_8390(
                RedHulkBoss.class,
                player.method_5829().method_1014(range),
                boss -> boss.method_5805() && boss.method_5858(player) < range * range
        ).stream().min(Comparator.comparingDouble(boss -> boss.method_5858(player))).orElse(null);
    }

    static void play(RedHulkTheme theme) {
        class_310 client = class_310.method_1551();
        client.method_1538().method_4859();
        client.method_1483().method_4873(theme);
        PLAYING.add(theme);
    }

    @SubscribeEvent
    public static void hush(PlaySoundEvent event) {
        // Applies while PLAYING holds any theme, including ones already over and fading.
        if (!PLAYING.isEmpty() && event.getSound() != null && event.getSound().method_4774() == class_3419.field_15253) {
            event.setSound(null);
        }
    }
}
