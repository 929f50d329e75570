// Stand-in for Minecraft 1.20.1's class_1294 (intermediary name; the built-in status effects): only what the mod calls.
// Speed/slowness/strength/weakness/haste/fatigue/health boost move attributes; regeneration, poison and wither act each due tick;
// resistance, fire resistance and absorption are read by the damage path in class_1309.
package net.minecraft;

public class class_1294 {
    static final class_4081 HARMFUL = category("field_18272");
    static final class_4081 BENEFICIAL = category("field_18271");
    static final class_4081 NEUTRAL = category("field_18273");

    private static class_4081 category(String name) {
        try {
            return class_4081.valueOf(name);
        } catch (IllegalArgumentException e) {
            return class_4081.valueOf("field_18272");
        }
    }

    /** Heals or hurts every 'interval >> amplifier' ticks. */
    static class Periodic extends class_1291 {
        private final int interval;
        private final int kind;

        Periodic(class_4081 category, int color, int interval, int kind) {
            super(category, color);
            this.interval = interval;
            this.kind = kind;
        }

        @Override public boolean method_5552(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }

        @Override public void method_5572(class_1309 entity, int amplifier) {
            switch (kind) {
                case 0 -> { if (entity.method_6032() < entity.method_6063()) entity.method_6025(1.0F); }
                case 1 -> { if (entity.method_6032() > 1.0F) entity.method_5643(entity.method_48923().method_48831(), 1.0F); }
                case 2 -> entity.method_5643(entity.method_48923().method_48830(), 1.0F);
                case 3 -> { if (entity instanceof class_1657 p) p.method_7344().method_7583(0.005F * (amplifier + 1)); }
                default -> {}
            }
        }
    }

    /** Acts once, when applied. */
    static class Instant extends class_1291 {
        private final boolean heal;

        Instant(class_4081 category, int color, boolean heal) {
            super(category, color);
            this.heal = heal;
        }

        @Override public boolean method_5561() { return true; }
        @Override public boolean method_5552(int duration, int amplifier) { return duration >= 1; }

        @Override public void method_5572(class_1309 entity, int amplifier) {
            // Undead entities are healed by instant health and hurt by instant damage here too.
            // Minecraft reverses both for undead, so instant health hurts them and instant damage
            // heals them.
            if (heal) entity.method_6025(Math.max(4 << amplifier, 0));
            else entity.method_5643(entity.method_48923().method_48831(), 6 << amplifier);
        }
    }

    public static final class_1291 field_5904 = new class_1291(BENEFICIAL, 0x33EBFF).method_5566(class_5134.field_23719, "b269a03a-3ac7-4af6-b7ba-0c1019696ef9", 0.2, class_1322.class_1323.field_6331).named("speed");
    public static final class_1291 field_5909 = new class_1291(HARMFUL, 0x8BAFE0).method_5566(class_5134.field_23719, "2a78790f-2c76-4bcb-b08a-9c3a46971855", -0.15, class_1322.class_1323.field_6331).named("slowness");
    public static final class_1291 field_5917 = new class_1291(BENEFICIAL, 0xD9C043).method_5566(class_5134.field_23723, "8b858d17-b0a3-4e07-82a7-bcbd0430911a", 0.1, class_1322.class_1323.field_6331).named("haste");
    public static final class_1291 field_5901 = new class_1291(HARMFUL, 0x4A4217).method_5566(class_5134.field_23723, "41e8a966-f5bd-4337-8bcd-4584e9bd9189", -0.1, class_1322.class_1323.field_6331).named("mining_fatigue");
    public static final class_1291 field_5910 = new class_1291(BENEFICIAL, 0xFFC700).method_5566(class_5134.field_23721, "d31a96c0-8001-488d-b998-c857515f6c04", 3.0, class_1322.class_1323.field_6328).named("strength");
    public static final class_1291 field_5915 = new Instant(BENEFICIAL, 0xF82423, true).named("instant_health");
    public static final class_1291 field_5921 = new Instant(HARMFUL, 0xA9656A, false).named("instant_damage");
    public static final class_1291 field_5913 = new class_1291(BENEFICIAL, 0xFDFF84).named("jump_boost");
    public static final class_1291 field_5916 = new class_1291(HARMFUL, 0x551D4A).named("nausea");
    public static final class_1291 field_5924 = new Periodic(BENEFICIAL, 0xCD5CAB, 50, 0).named("regeneration");
    public static final class_1291 field_5907 = new class_1291(BENEFICIAL, 0x9146F0).named("resistance");
    public static final class_1291 field_5918 = new class_1291(BENEFICIAL, 0xFF9900).named("fire_resistance");
    public static final class_1291 field_5923 = new class_1291(BENEFICIAL, 0x98DAC0).named("water_breathing");
    public static final class_1291 field_5905 = new class_1291(BENEFICIAL, 0xF6F6F6).named("invisibility");
    public static final class_1291 field_5919 = new class_1291(HARMFUL, 0x1F1F23).named("blindness");
    public static final class_1291 field_5925 = new class_1291(BENEFICIAL, 0xC2FF66).named("night_vision");
    public static final class_1291 field_5903 = new Periodic(HARMFUL, 0x587653, 1, 3).named("hunger");
    public static final class_1291 field_5911 = new class_1291(HARMFUL, 0x484D48).method_5566(class_5134.field_23721, "1b5d5fbf-e43f-44a5-9b2c-c37bfa203e12", -4.0, class_1322.class_1323.field_6328).named("weakness");
    public static final class_1291 field_5899 = new Periodic(HARMFUL, 0x87A363, 25, 1).named("poison");
    public static final class_1291 field_5920 = new Periodic(HARMFUL, 0x736156, 40, 2).named("wither");
    public static final class_1291 field_5914 = new class_1291(BENEFICIAL, 0xF87D23).method_5566(class_5134.field_23716, "6e790420-3aae-4a45-8f6f-5566bad9f4b1", 4.0, class_1322.class_1323.field_6328).named("health_boost");
    public static final class_1291 field_5898 = new class_1291(BENEFICIAL, 0x2552A5).named("absorption");
    public static final class_1291 field_5912 = new class_1291(NEUTRAL, 0x94A061).named("glowing");
    public static final class_1291 field_5902 = new class_1291(HARMFUL, 0xCEFFFF).named("levitation");
    public static final class_1291 field_5926 = new class_1291(BENEFICIAL, 0x59C106).method_5566(class_5134.field_23726, "924349cd-6910-4024-b9b2-ff3475242045", 1.0, class_1322.class_1323.field_6328).named("luck");
    public static final class_1291 field_5906 = new class_1291(BENEFICIAL, 0xF3CFB9).named("slow_falling");
    public static final class_1291 field_5900 = new class_1291(BENEFICIAL, 0x88A3BE).named("dolphins_grace");
    public static final class_1291 field_18980 = new class_1291(BENEFICIAL, 0x44FF44).named("hero_of_the_village");
    public static final class_1291 field_38092 = new class_1291(HARMFUL, 0x292721).named("darkness");
}
