/*
 * Connects the journal hooks to the client: the opened hook shows a JournalScreen for the given
 * entries, and the noticed hook either adds a Notice toast or folds the new day into the toast
 * still showing. JournalScreen lays its rows out into Page objects on each init, and entry pages
 * break before a row would pass ROWS. It then draws two pages per spread, and the spread moves
 * with the buttons, the arrow and page keys, or the scroll wheel. Each placed row's on-page
 * position is packed into the low three decimal digits of its seed. drawPage unpacks that position
 * to find the row's y, and for scribbles and sketches it also derives their tilt and offset from
 * the seed.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_437;
import net.minecraft.class_474;
import net.minecraft.class_5481;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class JournalClient {

    private JournalClient() {}

    /**
     * The toast last created; the noticed hook reuses it while it is not done, so a burst of
     * entries stacks into one toast.
     */
    static Notice notice;

    static {
        // Both hooks are assigned in the static initializer, so they exist once this class is
        // loaded; the opened hook hands the client a new JournalScreen built from the entries and
        // the own flag.
        HulkJournal.opened = pages ->
                class_310.method_1551().method_1507(new JournalScreen(pages.entries(), pages.own()));
        // While a toast is still showing, the day and a higher count are written into it, and
        // restart makes its next draw reset the timer, instead of queueing a second toast.
        // Example: three notices in quick succession give one toast reading "3 new entries - Day
        // n", where n is the last day.
        HulkJournal.noticed = day -> {
            if (notice != null && !notice.done) {
                notice.day = day.day();
                notice.count++;
                notice.restart = true;
                return;
            }
            // Otherwise a fresh toast with count 1 is created and added to the client's toast
            // queue.
            notice = new Notice(day.day());
            class_310.method_1551().method_1566().method_1999(notice);
        };
    }

    // --- Banner's Journal toast. ----------

    static final class Notice implements class_368 {
        /**
         * count starts at 1 because the notice that builds the toast is its first entry.
         */
        int day, count = 1;
        /**
         * restart is set by the noticed hook; done is set once the display time runs out, after
         * which the hook builds a new toast.
         */
        boolean restart, done;
        /**
         * Time value at the last restart; it starts at 0, so a new toast is timed from the start
         * of its time argument.
         */
        long base;

        Notice(int day) { this.day = day; }

        @Override
        public class_368.class_369 method_1986(class_332 g, class_374 toasts, long timeSinceLastVisible) {
            // The rebase happens on the next draw because only this method sees the time value;
            // without it, a stacked notice would expire on the old schedule.
            if (restart) {
                base = timeSinceLastVisible;
                restart = false;
            }
            // Background at the toast's full size, then the book item icon at 8,8, then the title
            // and the entry line to its right.
            g.method_25302(field_2207, 0, 0, 0, 0, method_29049(), method_29050());
            g.method_51445(new class_1799(HulkJournal.BOOK.get()), 8, 8);
            class_327 f = toasts.method_1995().field_1772;
            g.method_51433(f, "Banner's Journal", 30, 7, 0xFFE0A030, false);
            g.method_51433(f, (count > 1 ? count + " new entries" : "New entry") + " - Day " + day, 30, 18,
                    0xFFFFFFFF, false);
            // Once 5000 time units have passed since base, done is set and the other visibility
            // constant is returned; until then the toast keeps showing.
            if (timeSinceLastVisible - base >= 5000) {
                done = true;
                return class_368.class_369.field_2209;
            }
            return class_368.class_369.field_2210;
        }
    }

    // --- The journal screen: cover, entries, sketches. ---------

    static final class_2960 BOOK =
            new class_2960("talvevik", "textures/gui/banner_journal.png");
    /**
     * A 256 by 128 sheet of 64 by 64 cells, four to a row, indexed by the sketch number in
     * drawPage.
     */
    static final class_2960 SKETCHES =
            new class_2960("talvevik", "textures/gui/journal_sketches.png");

    /**
     * Size of the book image in unscaled GUI units; scale() fits it to the screen.
     */
    static final int W = 300;
    static final int H = 190;
    /**
     * Plain RGB text colours: INK for body text and the cover, FADED for struck text, DATE for
     * headings, HULK for scribbles.
     */
    static final int INK = 0x283652;
    static final int FADED = 0x5F6A80;
    static final int DATE = 0x8A3B2A;
    static final int HULK = 0x2E8A22;

    /**
     * kind picks the drawPage case (0 heading, 1 ink text, 2 faded text, 3 scribble, 4 sketch, 5
     * cover name); rows is the height in ROW units; line is pre-wrapped text, or null where raw is
     * drawn instead.
     */
    record Row(int kind, int rows, class_5481 line, String raw, int seed) {}

    /**
     * used counts rows taken on the page, including blank gap rows that have no Row of their own.
     */
    static final class Page {
        final List<Row> rows = new ArrayList<>();
        int used;
    }

    static final class JournalScreen extends class_437 {
        /**
         * Rows per page, pixel height of one row, and the wrap width for text.
         */
        static final int ROWS = 16;
        static final int ROW = 9;
        static final int TEXT_W = 114;

        final List<HulkJournal.Entry> entries;
        final boolean own;
        final List<Page> pages = new ArrayList<>();
        /**
         * Spread n shows page 2n on the left and page 2n+1 on the right.
         */
        int spread;
        class_474 back, next;

        JournalScreen(List<HulkJournal.Entry> entries, boolean own) {
            super(class_2561.method_43470("Banner's Journal"));
            this.entries = entries;
            this.own = own;
        }

        /**
         * Runs on open and again on resize, so pages is cleared first to keep layout from
         * appending a second copy. The screen starts on the last spread, where the newest entries
         * are: five pages give (5-1)/2 = 2, showing page 5 alone on the left.
         */
        @Override
        protected void method_25426() {
            pages.clear();
            layout(field_22793);
            spread = Math.max(0, (pages.size() - 1) / 2);
            // The buttons are created at 0,0; place moves them.
            back = method_37063(new class_474(0, 0, false, b -> turn(-1), true));
            next = method_37063(new class_474(0, 0, true, b -> turn(1), true));
            place();
        }

        /**
         * Fits the book into the screen with a 4-unit margin per side and never enlarges it.
         * Example: a 250 by 400 screen gives min(242/300, 392/194) = 0.807.
         */
        float scale() {
            return Math.min(1f, Math.min((field_22789 - 8) / (float) W, (field_22790 - 8) / (float) (H + 4)));
        }

        /**
         * The scaled book is centred, and its corner is truncated to whole units.
         */
        int left() { return (int) ((field_22789 - W * scale()) / 2f); }
        int top() { return (int) ((field_22790 - H * scale()) / 2f); }

        void place() {
            float s = scale();
            // Button positions are book-relative (18,170 and 259,170) scaled like the book.
            back.method_48229(left() + (int) (18 * s), top() + (int) (170 * s));
            next.method_48229(left() + (int) (259 * s), top() + (int) (170 * s));
            // next shows only while a page exists beyond the right page: with 4 pages at spread 1,
            // 1*2+2 = 4 is not below 4, so it hides.
            back.field_22764 = spread > 0;
            next.field_22764 = spread * 2 + 2 < pages.size();
        }

        void turn(int delta) {
            // Clamps to 0 through the last spread, then re-places the buttons so their visibility
            // matches.
            spread = Math.max(0, Math.min((pages.size() - 1) / 2, spread + delta));
            place();
        }

        @Override
        public boolean method_25404(int key, int scan, int mods) {
            // Arrow and page keys are consumed; any other key goes to the default handling.
            if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_PAGE_UP) {
                turn(-1);
                return true;
            }
            if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_PAGE_DOWN) {
                turn(1);
                return true;
            }
            return super.method_25404(key, scan, mods);
        }

        @Override
        public boolean method_25401(double x, double y, double delta) {
            // Scrolling up (a positive delta) turns back, anything else turns forward; the event
            // is always consumed.
            turn(delta > 0 ? -1 : 1);
            return true;
        }

        @Override
        public boolean method_25421() { return false; }

        // -- Layout ------------------------------------------------------

        /**
         * Page 1 is the cover. For someone else's journal a single page of
         * unreadable scribble follows; otherwise the entries flow across the
         * following pages.
         */
        void layout(class_327 font) {
            // Page 1 cover: name 3 rows tall, two one-line notes, a blank row, then the 2-row
            // doodle, 8 rows in all.
            Page page = new Page();
            pages.add(page);
            add(page, new Row(5, 3, null, "B. Banner", 1));
            add(page, new Row(1, 1,
                    font.method_1728(class_2561.method_43470("Private notes."), TEXT_W).get(0), "", 0));
            add(page, new Row(1, 1,
                    font.method_1728(class_2561.method_43470("If found, DO NOT READ."), TEXT_W).get(0), "", 0));
            // A blank row bumps used without adding a Row, so the doodle starts at row 6.
            page.used++; // blank row before the doodle
            add(page, new Row(3, 2, null, "HULK READS.", 7));
            // For someone else's journal the scribble text fills page 2 and the method returns, so
            // entries are never laid out; these rows are added without a page-break check.
            if (!own) {
                Page next = new Page();
                pages.add(next);
                for (class_5481 line : font.method_1728(class_2561.method_43470(
                        "The pages are filled with cramped handwriting and green smudges."
                                + " None of it makes sense to you."), TEXT_W)) {
                    add(next, new Row(1, 1, line, "", 0));
                }
                return;
            }
            if (entries.isEmpty()) {
                Page next = new Page();
                pages.add(next);
                add(next, new Row(1, 1,
                        font.method_1728(class_2561.method_43470("Nothing yet."), TEXT_W).get(0), "", 0));
                return;
            }
            Page page2 = new Page();
            pages.add(page2);
            // One counter across all entries, bumped for each scribble line and each sketch, so
            // each of them gets its own tilt and offset.
            int seed = 0;
            for (HulkJournal.Entry entry : entries) {
                // Build the entry's rows: heading, text, struck text, Hulk
                // scribbles and the sketch, then place them page by page.
                List<Row> run = new ArrayList<>();
                run.add(new Row(0, 1, null, "Day " + entry.day(), 0));
                for (class_5481 line : font.method_1728(class_2561.method_43470(entry.text()), TEXT_W)) {
                    run.add(new Row(1, 1, line, "", 0));
                }
                if (!entry.struck().isEmpty()) {
                    // Struck text is wrapped with a style flag set and drawn in FADED.
                    for (class_5481 line : font.method_1728(class_2561.method_43470(entry.struck())
                            .method_27696(class_2583.field_24360.method_36140(true)), TEXT_W)) {
                        run.add(new Row(2, 1, line, "", 0));
                    }
                }
                if (!entry.hulk().isEmpty()) {
                    for (class_5481 line : font.method_1728(class_2561.method_43470(entry.hulk())
                            .method_27696(class_2583.field_24360.method_10982(true)), 87)) {
                        run.add(new Row(3, 2, line, "", ++seed));
                    }
                }
                // The sketch's position in HulkJournal.SKETCHES, or -1 when it is not listed,
                // which adds no sketch row.
                int sketch = Arrays.asList(HulkJournal.SKETCHES).indexOf(entry.sketch());
                // Parsed as sketch * 100 + ((++seed) % 100): sketch 2 with the counter reaching 5
                // gives 205. The row is 5 rows tall.
                if (sketch >= 0) run.add(new Row(4, 5, null, "", sketch * 100 + ++seed % 100));
                // Keep the heading with at least its first three rows.
                int opener = Math.min(run.size(), 3), openRows = 0;
                for (int i = 0; i < opener; i++) openRows += run.get(i).rows();
                if (page2.used > 0 && page2.used + openRows + 1 > ROWS) {
                    page2 = new Page();
                    pages.add(page2);
                }
                // The gap row is skipped at the top of a page.
                if (page2.used > 0) page2.used++; // empty line between entries
                for (Row r : run) {
                    // Any row that would pass ROWS moves to a fresh page, which starts at used 0
                    // without a gap.
                    if (page2.used + r.rows() > ROWS) {
                        page2 = new Page();
                        pages.add(page2);
                    }
                    add(page2, r);
                }
            }
        }

        /**
         * Stores seed * 1000 + used. Example: seed 205 at used 9 becomes 205009; drawPage reads
         * 205009 % 1000 = 9 for the row and 205009 / 1000 = 205 for the seed.
         */
        static void add(Page page, Row r) {
            // The seed keeps the row's own value above 1000 and its row
            // position on the page below.
            page.rows.add(new Row(r.kind(), r.rows(), r.line(), r.raw(), r.seed() * 1000 + page.used));
            page.used += r.rows();
        }

        // -- Render ------------------------------------------------------

        @Override
        public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
            method_25420(g);
            float s = scale();
            int left = left(), top = top();
            // After the push, translate and scale, drawPage works in unscaled book coordinates;
            // the pop comes before super so the buttons draw unscaled where place put them.
            g.method_51448().method_22903();
            g.method_51448().method_46416(left, top, 0.0F);
            g.method_51448().method_22905(s, s, 1.0F);
            // Draws the W by H region at 0,0 of a 512 by 256 sheet.
            g.method_25290(BOOK, 0, 0, 0.0F, 0.0F, W, H, 512, 256);
            for (int side = 0; side < 2; side++) {
                // The loop stops when the right-hand page does not exist.
                int index = spread * 2 + side;
                if (index >= pages.size()) break;
                drawPage(g, pages.get(index), side == 0 ? 24 : 166);
                // Folios are 1-based and centred 58 units right of each page's x.
                String folio = String.valueOf(index + 1);
                g.method_51433(field_22793, folio, (side == 0 ? 82 : 224) - field_22793.method_1727(folio) / 2, 173,
                        0xA08C6A, false);
            }
            g.method_51448().method_22909();
            super.method_25394(g, mouseX, mouseY, partialTick);
        }

        void drawPage(class_332 g, Page page, int x) {
            // Top of the text area; each row sits ROW pixels below the previous one, so row 9
            // lands at 21 + 81 = 102.
            int y = 21;
            for (Row row : page.rows) {
                int line = y + row.seed() % 1000 * ROW;
                switch (row.kind()) {
                    case 0 -> {
                        // Day heading, underlined.
                        g.method_51433(field_22793, row.raw(), x, line, DATE, false);
                        // One-pixel underline as wide as the heading, in DATE with alpha 0x60.
                        g.method_25294(x, line + ROW - 1, x + field_22793.method_1727(row.raw()), line + ROW,
                                0x608A3B2A);
                    }
                    case 1 -> g.method_51430(field_22793, row.line(), x, line, INK, false);
                    case 2 -> g.method_51430(field_22793, row.line(), x, line, FADED, false);
                    case 3 -> {
                        // Hulk scribbles: bold, enlarged and tilted by the row's seed.
                        float a = (row.seed() / 1000 * 37 % 7 - 3) * 0.9f;
                        g.method_51448().method_22903();
                        g.method_51448().method_46416(x + 4 + row.seed() / 1000 * 13 % 10, line + 2, 0.0F);
                        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(a));
                        g.method_51448().method_22905(1.3f, 1.3f, 1f);
                        // line is null only for the cover doodle, which is drawn from raw in bold.
                        if (row.line() != null) {
                            g.method_51430(field_22793, row.line(), 0, 0, HULK, false);
                        } else {
                            g.method_51439(field_22793, class_2561.method_43470(row.raw())
                                    .method_27696(class_2583.field_24360.method_10982(true)), 0, 0, HULK, false);
                        }
                        g.method_51448().method_22909();
                    }
                    case 4 -> {
                        // Sketch: the picture index sits in the hundreds of the
                        // seed, offset and tilt follow from the rest of it.
                        int sketch = row.seed() / 1000 / 100;
                        int sx = x + 16 + row.seed() / 1000 * 29 % 40;
                        g.method_51448().method_22903();
                        // Translating to the centre of the 44 by 44 image and drawing at -22,-22
                        // makes the rotation turn it about its centre.
                        g.method_51448().method_46416(sx + 22, line + 22, 0.0F);
                        g.method_51448().method_22907(
                                class_7833.field_40718.rotationDegrees((row.seed() / 1000 % 9 - 4) * 1.5F));
                        // Each 64 by 64 cell is shrunk to 44 by 44.
                        g.method_25293(SKETCHES, -22, -22, 44, 44, sketch % 4 * 64, sketch / 4 * 64, 64, 64,
                                256, 128);
                        g.method_51448().method_22909();
                    }
                    case 5 -> {
                        // Cover name at double size.
                        g.method_51448().method_22903();
                        g.method_51448().method_46416(x + 2, line + 4, 0.0F);
                        g.method_51448().method_22905(2f, 2f, 1f);
                        g.method_51433(field_22793, row.raw(), 0, 0, INK, false);
                        g.method_51448().method_22909();
                    }
                }
            }
        }

    }
}
