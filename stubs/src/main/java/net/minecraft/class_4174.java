// Stand-in for Minecraft 1.20.1's class_4174 (intermediary name; what eating an item gives): only what the mod calls.
package net.minecraft;

public class class_4174 {
    private final int hunger;
    private final float saturation;
    private final boolean meat;
    private final boolean alwaysEdible;
    private final boolean snack;
    /**
     * Map entries here, where the game's food component keeps pairs of effect and chance.
     */
    private final java.util.List<java.util.Map.Entry<class_1293, Float>> effects;

    class_4174(int hunger, float saturation, boolean meat, boolean alwaysEdible, boolean snack,
               java.util.List<java.util.Map.Entry<class_1293, Float>> effects) {
        this.effects = java.util.List.copyOf(effects);
        this.hunger = hunger;
        this.saturation = saturation;
        this.meat = meat;
        this.alwaysEdible = alwaysEdible;
        this.snack = snack;
    }

    public int method_19230() { return hunger; }

    public float method_19231() { return saturation; }

    public boolean method_19232() { return meat; }

    public boolean method_19240() { return alwaysEdible; }

    public boolean method_19241() { return snack; }

    /** Status effects eating gives, with their chances. */
    public java.util.List<java.util.Map.Entry<class_1293, Float>> method_19235() { return effects; }

    /** Builder of food values. */
    public static class class_4175 {
        private int hunger;
        private float saturation;
        private boolean meat, alwaysEdible, snack;
        private final java.util.List<java.util.Map.Entry<class_1293, Float>> effects = new java.util.ArrayList<>();

        public class_4175 method_19238(int hunger) { this.hunger = hunger; return this; }

        public class_4175 method_19237(float saturation) { this.saturation = saturation; return this; }

        public class_4175 method_19236() { meat = true; return this; }

        public class_4175 method_19240() { alwaysEdible = true; return this; }

        public class_4175 method_19241() { snack = true; return this; }

        /** An effect eating gives with this chance. */
        public class_4175 method_19239(class_1293 effect, float chance) { effects.add(java.util.Map.entry(effect, chance)); return this; }

        public class_4174 method_19242() { return new class_4174(hunger, saturation, meat, alwaysEdible, snack, effects); }
    }
}
