package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * A-Bomb jobs AB1 (transform), AB2 (punch), AB3 (free roll, held use), AB4 (Bowling Strike and its cooldown), AB8
 * (Buzzsaw Wrists), AB10 (Knockout Punch) and AB17 (body and momentum bar).
 */
class ABombTest {
    private static final String[] FORM = {"power give talvevik:abomb", "power select talvevik:abomb",
        "learn talvevik:abomb knockout_punch", "key 0 down", "key 0 up", "tick 90"};

    private static String play(String... lines) {
        return Play.run(Stream.concat(Stream.of(FORM), Stream.of(lines)).toArray(String[]::new));
    }

    @Test
    void transformGivesTheBodyAndMomentumBar() {
        String out = play("status");
        assertTrue(out.contains("flags: form=1 on=1") && out.contains("health 80.0/80.0"), out);
        assertTrue(out.contains("view [bar Momentum] 0/100"), out);
    }

    @Test
    void punchDealsTwelve() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "attack", "tick 10", "status");
        assertTrue(out.contains("health 8.0/20.0"), out);
    }

    @Test
    void holdingUseCurlsIntoARollingBall() {
        String out = play("spawn minecraft:zombie ~ ~ ~8", "hold minecraft:air", "use", "tick 45", "status");
        assertTrue(out.contains("health 0.0/20.0"), out);
    }

    @Test
    void bowlingStrikeHitsFourteenThenRecharges() {
        String out = play("spawn minecraft:zombie ~ ~ ~6", "key 1 down", "key 1 up", "tick 30", "status",
                "tick 30", "key 1 down");
        assertTrue(out.contains("health 6.0/20.0"), out);
        assertTrue(out.contains("Bowling Strike recharging"), out);
    }

    @Test
    void buzzsawPunchesCutAndBleed() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "pick 2 buzzsaw_wrists", "key 2 down", "key 2 up", "tick 20",
                "attack", "tick 10", "status");
        assertTrue(out.contains("health 2.0/20.0") && out.contains("Bleeding"), out);
    }

    @Test
    void knockoutPunchFinishesAZombie() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "pick 2 knockout_punch", "key 2 down", "key 2 up", "tick 20",
                "status");
        assertTrue(out.contains("health 0.0/20.0"), out);
    }
}
