/*
 * Stand-in for the admin-org app's LocalDateRange: a closed range of days, start and end included,
 * that can be tested for overlap, intersected and have other ranges taken out of it.
 */
package kd.hr.haos.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class LocalDateRange {
    public static final LocalDateRange ALL = new LocalDateRange(LocalDate.MIN, LocalDate.MAX);

    private final LocalDate start;
    private final LocalDate end;

    private LocalDateRange(LocalDate start, LocalDate end) {
        this.start = start;
        this.end = end;
    }

    public static LocalDateRange ofClosed(LocalDate start, LocalDate endInclusive) {
        return new LocalDateRange(start, endInclusive);
    }

    public static LocalDateRange ofClosed(Date start, Date endInclusive) {
        return ofClosed(day(start), day(endInclusive));
    }

    private static LocalDate day(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEndInclusive() {
        return end;
    }

    public boolean overlaps(LocalDateRange other) {
        return !start.isAfter(other.end) && !other.start.isAfter(end);
    }

    public LocalDateRange intersection(LocalDateRange other) {
        return new LocalDateRange(start.isAfter(other.start) ? start : other.start, end.isBefore(other.end) ? end : other.end);
    }

    /** The parts of this range that none of the others covers, earliest first. */
    public List<LocalDateRange> subtract(List<LocalDateRange> others) {
        List<LocalDateRange> parts = new ArrayList<>();
        LocalDate from = start;
        List<LocalDateRange> sorted = new ArrayList<>(others);
        sorted.sort(Comparator.comparing(LocalDateRange::getStart));
        for (LocalDateRange other : sorted) {
            if (other.end.isBefore(from) || other.start.isAfter(end)) {
                continue;
            }
            if (other.start.isAfter(from)) {
                parts.add(new LocalDateRange(from, other.start.minusDays(1)));
            }
            if (!other.end.isBefore(end)) {
                return parts;
            }
            from = other.end.plusDays(1);
        }
        parts.add(new LocalDateRange(from, end));
        return parts;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalDateRange && start.equals(((LocalDateRange) o).start) && end.equals(((LocalDateRange) o).end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @Override
    public String toString() {
        return start + "~" + end;
    }
}
