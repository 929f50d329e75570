// Stand-in for Minecraft 1.20.1's class_1761 (intermediary name; a creative inventory tab): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_7915 row;
    private final int column;
    private final class_2561 name;
    private final Supplier<class_1799> icon;
    private final class_7914 entries;

    class_1761(class_7915 row, int column, class_2561 name, Supplier<class_1799> icon, class_7914 entries) {
        this.row = row;
        this.column = column;
        this.name = name;
        this.icon = icon;
        this.entries = entries;
    }

    public static class_7913 method_47307(class_7915 row, int column) {
        return new class_7913(row, column);
    }

    public class_2561 method_7737() { return name; }

    public class_1799 method_7747() { return icon.get(); }

    public class_7915 method_47309() { return row; }

    public int method_7743() { return column; }

    /** The stacks the tab shows, collected afresh. */
    public List<class_1799> method_45414() {
        List<class_1799> out = new ArrayList<>();
        // Stacks are rebuilt on every call and duplicates are kept; the game fills a tab once on
        // update and refuses the same stack twice.
        entries.accept(new class_8128(), item -> out.add(new class_1799(item)));
        return out;
    }

    /** The two rows of tabs. */
    public enum class_7915 {
        field_41049, // top
        field_41050  // bottom
    }

    /** What a tab's contents are built for. */
    public static final class class_8128 {
    }

    /** Where a tab's contents are added. */
    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    /** Fills a tab. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 params, class_7704 out);
    }

    /** Builder of a tab. */
    public static final class class_7913 {
        private final class_7915 row;
        private final int column;
        private class_2561 name = class_2561.method_43470("");
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entries = (p, o) -> {};

        class_7913(class_7915 row, int column) {
            this.row = row;
            this.column = column;
        }

        public class_7913 method_47321(class_2561 name) { this.name = name; return this; }

        public class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }

        public class_7913 method_47317(class_7914 entries) { this.entries = entries; return this; }

        public class_1761 method_47324() { return new class_1761(row, column, name, icon, entries); }
    }
}
