package com.talvevik.wendigo.client;

import com.talvevik.abomination.AbominationTheme;
import com.talvevik.redhulk.client.RedHulkTheme;
import com.talvevik.wendigo.WendigoBeast;
import com.talvevik.wendigo.WendigoSounds;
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
 * Theme music for nearby Wendigos. The volume fades with the player's distance to the
 * beast, a new overlapping pass starts after {@link #NEXT} ticks, and vanilla music is
 * muted while a theme plays. When the beast dies, the theme moves on to another one in
 * range or fades out.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class WendigoTheme extends class_1101 {

    /**
     * START (40) begins a theme, and the wider KEEP (72) holds or carries it, so hovering near one
     * edge doesn't restart it.
     */
    static final double START = 40, KEEP = 72;
    /**
     * Per-tick fade steps: up by 1/120, down by 1/160 once over, or by 1/60 after being left
     * behind.
     */
    static final int FADE_IN = 120, FADE_OUT = 160, LEAVE = 60;
    /** Ticks after which the next overlapping pass starts. */
    static final int NEXT = 1580;

    /**
     * Holds every pass, including ones still fading out; hush mutes vanilla music while any
     * remain.
     */
    static final List<WendigoTheme> PLAYING = new ArrayList<>();

    WendigoBeast boss;
    float fade;
    /**
     * overAt stays -1 until the pass is over; it then records life at that moment.
     */
    int age, life, overAt = -1;
    boolean near = true, over, passed;

    WendigoTheme(WendigoBeast boss, float fade) {
        super(WendigoSounds.THEME.get(), class_3419.field_15247, class_1113.method_43221());
        this.boss = boss;
        this.fade = fade;
        this.field_5440 = class_1113.class_1114.field_5476;
        follow();
        // Volume is fade squared, e.g. fade 0.5 plays at 0.25.
        this.field_5442 = fade * fade;
    }

    @Override public boolean method_4785() { return true; }

    @Override
    public void method_16896() {
        age++;
        class_746 player = class_310.method_1551().field_1724;
        // An over pass is never near again, even with the player beside the beast.
        near = !over && player != null && player.method_5858(boss) < KEEP * KEEP;
        // fade in while near, fade out once left behind or over
        fade = near ? Math.min(1f, fade + 1f / FADE_IN) : Math.max(0f, fade - 1f / (over ? FADE_OUT : LEAVE));
        if (!over) follow();
        this.field_5442 = fade * fade;
        if (fade <= 0) this.method_24876();
    }

    void follow() {
        this.field_5439 = boss.method_23317();
        this.field_5450 = boss.method_23318() + 2.4;
        this.field_5449 = boss.method_23321();
    }

    public static boolean active() {
        return PLAYING.stream().anyMatch(t -> !t.over);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 client = class_310.method_1551();
        class_1144 sm = client.method_1483();
        // A new pass gets 10 ticks before method_4877 is consulted; after that, a pass the manager
        // drops leaves the list.
        PLAYING.removeIf(t -> t.method_4793() || (++t.life > 10 && !sm.method_4877(t)));

        class_746 player = client.field_1724;
        // no world: stop everything
        if (player == null || client.field_1687 == null) {
            PLAYING.forEach(sm::method_4870);
            PLAYING.clear();
            return;
        }

        // the beast is gone: carry on with another one in range, otherwise let the theme end
        for (WendigoTheme theme : List.copyOf(PLAYING)) {
            if (!theme.over && (!theme.boss.method_5805() || theme.boss.method_37908() != client.field_1687)) {
                WendigoBeast carry = nearest(client, player, KEEP);
                // A passed pass does not retarget; its successor already follows a beast, so it
                // ends instead.
                if (carry != null && !theme.passed) theme.boss = carry;
                else {
                    theme.over = true;
                    theme.overAt = theme.life;
                }
            }
            // Fading out from full takes 160 ticks, so 200 leaves margin before the forced stop.
            if (theme.over && theme.life - theme.overAt > 200) {
                sm.method_4870(theme); // safety stop after the fade-out
                PLAYING.remove(theme);
            }
        }

        // no new passes while this sound channel is muted
        if (client.field_1690.method_1630(class_3419.field_15247) <= 0) return;

        // start the next overlapping pass on the same beast
        for (WendigoTheme theme : List.copyOf(PLAYING)) {
            // passed allows one successor per pass, and the new one starts at the current fade so
            // volume carries over.
            if (!theme.passed && theme.near && theme.age >= NEXT) {
                theme.passed = true;
                play(new WendigoTheme(theme.boss, theme.fade));
            }
        }

        // only one fresh pass at a time
        if (PLAYING.stream().anyMatch(t -> !t.over && !t.passed)) return;
        // other boss themes take precedence
        if (AbominationTheme.active() || RedHulkTheme.active()) return;
        // Only a beast within START starts a theme, at fade 0, reaching full after 120 ticks.
        WendigoBeast beast = nearest(client, player, START);
        if (beast != null) play(new WendigoTheme(beast, 0));
    }

    /**
     * The box is grown by range, then filtered by true squared distance so its corners are
     * excluded; returns null when none qualify.
     */
    static WendigoBeast nearest(class_310 client, class_1657 player, double range) {
        return client.field_1687.method_8390(WendigoBeast.class, player.method_5829().method_1014(range),
                        b -> b.method_5805() && b.method_5858(player) < range * range)
                .stream().min(Comparator.comparingDouble(b -> b.method_5858(player))).orElse(null);
    }

    static void play(WendigoTheme theme) {
        class_310 client = class_310.method_1551();
        // stop the vanilla music before the theme starts
        client.method_1538().method_4859();
        client.method_1483().method_4873(theme);
        PLAYING.add(theme);
    }

    /**
     * Vanilla music is muted while a theme is playing.
     */
    @SubscribeEvent
    public static void hush(PlaySoundEvent event) {
        // Only sounds in the field_15253 category are cancelled, and fading passes still count.
        if (!PLAYING.isEmpty() && event.getSound() != null
                && event.getSound().method_4774() == class_3419.field_15253) {
            event.setSound(null);
        }
    }

}
