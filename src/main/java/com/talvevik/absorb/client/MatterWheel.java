/*
 * Draws a five-slot radial picker over the game and sends the player's choice of matter to the
 * server. On init it takes the player's body history, current block state and matter from
 * AbsorbClient; each frame, render recomputes the hovered target with pick, paints the ring pixel
 * by pixel, then draws the centre face, slot icons and a stats line. Mouse clicks and hotbar keys
 * both go through choose, which sends one Absorb.Pick and closes the screen. states and matters
 * are read as parallel arrays indexed by slot.
 */
package com.talvevik.absorb.client;

import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;

import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

/** Pick target is -2 when none, -1 for flesh (return to flesh), otherwise the history slot. */
final class MatterWheel extends class_437 {
    static final int SLOTS = 5;
    static final int OUTER = 96;
    static final int INNER = 36;

    /**
     * Open time on the same clock open() reads; the opening animation and the ring scale both
     * derive from it.
     */
    final long opened = class_156.method_658();
    /**
     * Refreshed from the mouse every frame in render; clicks compute their own target instead of
     * reading this.
     */
    int hovered = -2;
    class_2680[] states = new class_2680[0];
    Matter[] matters = new Matter[0];
    class_2680 current = class_2246.field_10124.method_9564();
    Matter currentMatter = Matter.FLESH;
    /**
     * Set on the first accepted choice so a later click or key cannot send another Pick.
     */
    boolean picked;

    MatterWheel() {
        super(class_2561.method_43470("Matter wheel"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        // With no player or no body there is nothing to show, so the screen closes at once and the
        // arrays stay empty.
        AbsorbClient.Body body = mc.field_1724 == null ? null : AbsorbClient.body(mc.field_1724);
        if (body == null) {
            method_25419();
            return;
        }
        // These are the body's own arrays, not copies; current and currentMatter are later
        // compared to their entries by reference to mark the active slot.
        this.states = body.history;
        this.matters = body.historyMatters;
        this.current = body.state;
        this.currentMatter = body.matter;
    }

    /** Opening animation progress 0..1, eased. */
    float open() {
        // Elapsed time over 170, capped at 1, so the animation completes 170 clock units after
        // opening and then holds.
        float t = Math.min(1, (class_156.method_658() - opened) / 170f);
        return Absorb.ease(t);
    }

    int pick(double mouseX, double mouseY) {
        // The wheel grows from 72% to full size while opening, and the hit radii scale with it so
        // clicks match what is drawn.
        float scale = 0.72f + 0.28f * open();
        double dx = mouseX - field_22789 / 2.0;
        double dy = mouseY - field_22790 / 2.0;
        double ring = Math.hypot(dx, dy);
        if (ring < INNER * scale) {
            return -1;
        }
        // Anything up to 10 pixels past the outer rim still counts as a slot, even one with no
        // history entry; choose filters those out.
        if (ring > OUTER * scale + 10) {
            return -2;
        }
        // Adding pi/2 puts straight up at zero, pi/SLOTS shifts by half a slot so slot 0 is
        // centred on the top, and 4 pi keeps the sum positive before the modulo. Screen y grows
        // downward, so slots run clockwise: straight up gives pi/5, slot 0; straight right gives
        // 0.7 pi over 0.4 pi = 1.75, slot 1.
        double angle = (Math.atan2(dy, dx) + Math.PI / 2 + Math.PI / SLOTS + Math.PI * 4) % (Math.PI * 2);
        // The extra modulo folds an angle that rounds to a full turn back into slot 0.
        return (int) (angle / (Math.PI * 2 / SLOTS)) % SLOTS;
    }

    /**
     * Matter is checked before the block, so WATER, AIR and MIMIC always show a fixed item and
     * LAVA does so unless the state is one particular block. A few blocks then get hand-picked
     * items; any other block shows its own item, swapped for a fallback when that item is
     * field_8162.
     */
    static class_1799 icon(class_2680 state, Matter matter) {
        if (matter == Matter.WATER) {
            return new class_1799(class_1802.field_8705);
        }
        if (matter == Matter.LAVA && !state.method_27852(class_2246.field_10092)) {
            return new class_1799(class_1802.field_8187);
        }
        if (matter == Matter.AIR) {
            return new class_1799(class_1802.field_8469);
        }
        if (matter == Matter.MIMIC) {
            return new class_1799(class_1802.field_8694);
        }
        if (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089)) {
            return new class_1799(state.method_27852(class_2246.field_22089) ? class_1802.field_22001 : class_1802.field_8183);
        }
        if (state.method_27852(class_2246.field_10316) || state.method_27852(class_2246.field_10027)
                || state.method_27852(class_2246.field_10613)) {
            return new class_1799(class_1802.field_8449);
        }
        class_1792 item = state.method_26204().method_8389();
        return item == class_1802.field_8162 ? new class_1799(class_1802.field_20391) : new class_1799(item);
    }

    /**
     * Turns an enum constant such as FLESH into Flesh.
     */
    static String name(Matter matter) {
        String n = matter.name().toLowerCase();
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /**
     * Blends each 8-bit channel linearly and drops any alpha, so callers OR the alpha back in. For
     * example, mix(0x000000, 0xFFFFFF, 0.5) lerps each channel to 127.5, which truncates to
     * 0x7F7F7F.
     */
    static int mix(int a, int b, float t) {
        int r = (int) class_3532.method_16439(t, a >> 16 & 255, b >> 16 & 255);
        int g = (int) class_3532.method_16439(t, a >> 8 & 255, b >> 8 & 255);
        int bl = (int) class_3532.method_16439(t, a & 255, b & 255);
        return r << 16 | g << 8 | bl;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        float t = open();
        float scale = 0.72f + 0.28f * t;
        // Darken the background as the wheel opens.
        int dim = (int) (150 * t);
        // Gradient alpha runs from dim/2 to dim, reaching 75 and 150 once fully open.
        graphics.method_25296(0, 0, field_22789, field_22790, dim / 2 << 24, dim << 24);
        hovered = pick(mouseX, mouseY);
        int cx = field_22789 / 2, cy = field_22790 / 2;
        int ringOuter = Math.round(OUTER * scale);
        int ringInner = Math.round(INNER * scale);
        // One timestamp drives both the shine sweep, one turn every 4000 units, and the hovered
        // icon's bob.
        long now = class_156.method_658();
        // Phase of the shine running around the hovered slot.
        float sweep = now % 4000 / 4000f * (float) (Math.PI * 2);

        graphics.method_51741(() -> {
            // Scans a square two pixels past the outer radius row by row; each pixel's colour is
            // set by several layers in turn, a later layer overwriting an earlier one.
            for (int py = -ringOuter - 2; py <= ringOuter + 2; py++) {
                int runStart = 0;
                int runColor = 0;
                boolean open_ = false;
                // The column loop runs one step past the square, where colour stays 0, so any run
                // still open at the row's end is flushed.
                for (int px = -ringOuter - 2; px <= ringOuter + 3; px++) {
                    int color = 0;
                    if (px <= ringOuter + 2) {
                        double d = Math.hypot(px, py);
                        if (d <= ringOuter + 1.5 && d >= ringInner - 1.5) {
                            // Pixel centres go through pick so the fill uses exactly the slot
                            // boundaries that hover and click use.
                            int slot = pick(cx + px + 0.5, cy + py + 0.5);
                            boolean slotOk = slot >= 0 && slot < states.length;
                            boolean currentSlot = slotOk && states[slot] == current && matters[slot] == currentMatter;
                            // Slots beyond the history get a darker base; filled slots take 12% of
                            // their matter colour, and the hovered one a 45% blend on a lighter
                            // base.
                            int base = slotOk ? 0x161C22 : 0x0D1013;
                            if (slotOk && slot == hovered) {
                                base = mix(0x1C252C, matters[slot].color, 0.45f);
                            } else if (slotOk) {
                                base = mix(base, matters[slot].color, 0.12f);
                            }
                            color = (int) ((slot == hovered ? 235 : 205) * t) << 24 | base;
                            // Within 1.2 pixels of either radius the rim is drawn, gold along a
                            // slot that holds the current matter.
                            if (Math.min(Math.abs(d - ringOuter), Math.abs(d - ringInner)) < 1.2) {
                                color = (int) (255 * t) << 24 | (currentSlot ? 0xF2C14A : 0xB7864A);
                            }
                            // a is the angle within the pixel's slot; multiplying the nearer
                            // boundary gap by d approximates the pixel distance to that divider,
                            // giving one-pixel spokes that stop two pixels short of each rim.
                            double a = (Math.atan2(py, px) + Math.PI / 2 + Math.PI / SLOTS + Math.PI * 4) % (Math.PI * 2 / SLOTS);
                            if (Math.min(a, 2 * Math.PI / SLOTS - a) * d < 1.0 && d > ringInner + 2 && d < ringOuter - 2) {
                                color = (int) (180 * t) << 24 | 0x7A7F88;
                            }
                            if (slotOk && slot == hovered && d > ringOuter - 4 && d < ringOuter - 1) {
                                // Tripling the angle offset gives three bright peaks around the
                                // circle that rotate with sweep, shown only in a thin band just
                                // inside the outer rim of the hovered slot.
                                float fq = (float) ((Math.atan2(py, px) - sweep + Math.PI * 4) % (Math.PI * 2)) * 3.0f;
                                float shine = 0.5f + 0.5f * class_3532.method_15374(fq);
                                color = (int) (255 * t) << 24 | mix(matters[slot].color, 0xFFFFFF, 0.35f + 0.4f * shine);
                            }
                        } else if (d < ringInner - 1.5) {
                            // Centre disc, lit when the flesh target is hovered.
                            color = (int) (225 * t) << 24 | (hovered == -1 ? 0x3A2A22 : 0x1A1512);
                        }
                    }
                    // Merge runs of equal pixels into single fills.
                    if (!open_) {
                        if (color != 0) {
                            open_ = true;
                            runStart = px;
                            runColor = color;
                        }
                    } else if (color != runColor) {
                        // Fills the finished run from runStart up to but not including px on this
                        // row; a new run opens only if the new colour is not 0.
                        graphics.method_25294(cx + runStart, cy + py, cx + px, cy + py + 1, runColor);
                        open_ = color != 0;
                        runStart = px;
                        runColor = color;
                    }
                }
            }
        });

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            // The centre face grows by 12% when flesh is hovered.
            int face = Math.round(22 * scale * (hovered == -1 ? 1.12f : 1));
            // Two 8x8 regions of a 64x64 texture, at (8,8) and then (40,8), drawn over each other
            // at face size.
            graphics.method_25293(mc.field_1724.method_3117(), cx - face / 2, cy - face / 2 - 4, face, face, 8, 8, 8, 8, 64, 64);
            graphics.method_25293(mc.field_1724.method_3117(), cx - face / 2, cy - face / 2 - 4, face, face, 40, 8, 8, 8, 64, 64);
            graphics.method_25300(field_22793, "Flesh", cx, cy + face / 2 - 1, hovered == -1 ? 0xFFFFFF : 0xB9A89A);
        }

        float iconRing = (ringOuter + ringInner) / 2f;
        for (int i = 0; i < SLOTS; i++) {
            // Icon angles start straight up and step clockwise by a fifth of a turn, matching the
            // slot centres pick computes.
            double a = -Math.PI / 2 + i * Math.PI * 2 / SLOTS;
            int ix = cx + (int) Math.round(Math.cos(a) * iconRing);
            int iy = cy + (int) Math.round(Math.sin(a) * iconRing);
            // Empty slots show only their number.
            if (i >= states.length) {
                graphics.method_25300(field_22793, String.valueOf(i + 1), ix, iy - 4, 0x3A4048);
                continue;
            }
            boolean hot = i == hovered;
            float bob = hot ? class_3532.method_15374(now / 160f) * 1.5f : 0;
            float size = (hot ? 1.55f : 1.25f) * scale;
            // Push, translate, scale and pop keep the icon's scale from leaking into later draws;
            // drawing at -8,-8 centres a 16-pixel item on the slot.
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(ix, iy - 4 + bob, 100);
            graphics.method_51448().method_22905(size, size, 1);
            graphics.method_51427(icon(states[i], matters[i]), -8, -8);
            graphics.method_51448().method_22909();
            boolean currentSlot = states[i] == current && matters[i] == currentMatter;
            graphics.method_25300(field_22793, "" + (i + 1), ix + Math.round(15 * scale), iy - Math.round(17 * scale),
                    currentSlot ? 0xF2C14A : 0x8B929C);
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(ix, iy + 12 * scale, 0);
            graphics.method_51448().method_22905(0.75f, 0.75f, 1);
            graphics.method_25300(field_22793, name(matters[i]), 0, 0, hot ? 0xFFFFFF : currentSlot ? 0xF2C14A : 0xCFD3D8);
            graphics.method_51448().method_22909();
        }

        if (hovered >= 0 && hovered < states.length) {
            Matter matter = matters[hovered];
            // Shown numbers are derived, not raw fields: armor 8 shows 8 * 1.25 + 4 = 14, capped
            // at 30, and zero armor stays 0; attack 2 shows 4 + 2.6, rounded to 7; speed 0.1 shows
            // +10%. MIMIC shows a text line instead.
            int armor = matter == Matter.MIMIC ? 0 : matter.armor == 0 ? 0 : (int) Math.min(30, Math.round(matter.armor * 1.25 + 4));
            int attack = matter == Matter.MIMIC ? 0 : Math.round(4 + matter.attack * 1.3f);
            int speed = Math.round(matter.speed * 100f);
            // Air states have no useful block name, so the matter name stands in.
            String blockName = states[hovered].method_26215()
                    ? name(matter)
                    : states[hovered].method_26204().method_9518().getString();
            int textY = cy + ringOuter + 14;
            graphics.method_25300(field_22793, blockName, cx, textY, 0xFFFFFF);
            String stats = matter == Matter.MIMIC
                    ? "Copied strength"
                    : "Armor " + armor + "   Punch " + attack + "   Speed " + (speed >= 0 ? "+" : "") + speed + "%";
            graphics.method_25300(field_22793, stats, cx, textY + 12, 0xB9C2CC);
            if (states[hovered] == current && matters[hovered] == currentMatter) {
                graphics.method_25300(field_22793, "Current matter", cx, textY + 24, 0xF2C14A);
            }
        } else if (hovered == -1) {
            graphics.method_25300(field_22793, "Return to flesh", cx, cy + ringOuter + 14, 0xFFFFFF);
        } else if (states.length == 0) {
            graphics.method_25300(field_22793, "Absorb matters to fill the wheel", cx, cy + ringOuter + 14, 0xB9C2CC);
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    void choose(int slot) {
        // Makes choose one-shot even if several events arrive before the screen closes.
        if (picked) {
            return;
        }
        // Ignore slots that hold nothing.
        if (slot >= states.length || slot < -1) {
            // -2, meaning outside the wheel, is rejected here too, while -1 passes through as
            // return to flesh.
            return;
        }
        picked = true;
        // The slot index, or -1 for flesh, is sent as-is and the screen then closes.
        Absorb.NET.sendToServer(new Absorb.Pick(slot));
        method_25419();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int slot = pick(mouseX, mouseY);
        // A left click inside the wheel is consumed even when choose ignores an empty slot, so it
        // never reaches the base screen.
        if (button == 0 && slot >= -1) {
            choose(slot);
            return true;
        }
        // Right click anywhere dismisses the wheel without choosing.
        if (button == 1) {
            method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        class_304[] hotbar = class_310.method_1551().field_1690.field_1852;
        // The first five hotbar bindings map to slots 0 to 4, shown as 1 to 5, and are checked
        // before the fixed keys, so a hotbar binding on one of those keys picks its slot.
        for (int i = 0; i < SLOTS; i++) {
            if (hotbar[i].method_1417(key, scan)) {
                choose(i);
                return true;
            }
        }
        // The 0 and grave keys return to flesh.
        if (key == 48 || key == 96) {
            choose(-1);
            return true;
        }
        return super.method_25404(key, scan, mods);
    }
}
