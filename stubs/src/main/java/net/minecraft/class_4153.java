// Stand-in for Minecraft 1.20.1's class_4153 (intermediary name; a world's points of interest such as village beds and job sites): only what the mod calls.
// This world has no villages, so the store starts empty; add() records points.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class class_4153 {
    /** One point: its type entry, where it is, and whether it is taken. */
    public record Point(class_6880<?> type, class_2338 pos, boolean taken) {}

    private final List<Point> points = new ArrayList<>();

    public void add(class_6880<?> type, class_2338 pos) { points.add(new Point(type, pos, false)); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Stream<Point> near(Predicate<class_6880> type, class_2338 pos, int radius, class_4155 status) {
        double r2 = (double) radius * radius;
        return points.stream().filter(p -> type.test(p.type()) && p.pos().method_10262(pos) <= r2 && status.test(p));
    }

    @SuppressWarnings("rawtypes")
    public Stream<Point> method_19125(Predicate<class_6880> type, class_2338 pos, int radius, class_4155 status) {
        return near(type, pos, radius, status);
    }

    @SuppressWarnings("rawtypes")
    public Optional<class_2338> method_20006(Predicate<class_6880> type, class_2338 pos, int radius, class_4155 status) {
        return near(type, pos, radius, status).map(Point::pos).findFirst();
    }

    public enum class_4155 {
        field_18488, field_18489, field_18490;

        boolean test(Point p) {
            return this == field_18489 || (this == field_18488) == p.taken();
        }
    }
}
