/*
 * Stand-in for the admin-org app's MultiVersionCascadeHelper: the plainest multi-version cascade.
 * Each version of a business object takes its parts from its parent's versions day by day, on the
 * days of the version: a part is cut where the parent's parts of the same kind begin and end, each
 * piece follows the parent's part it lies under (PartBo.followParent), and adjacent pieces that
 * hold the same value join again. Parents are worked out before their children, so a change runs down the whole tree. The
 * result holds, by business object, the parts whose value or days changed, cut as they now are.
 */
package kd.hr.haos.business.util.cascade;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hr.haos.common.model.cascade.CascadeBo;
import kd.hr.haos.common.model.cascade.CascadeResult;
import kd.hr.haos.common.model.cascade.FollowModel;
import kd.hr.haos.common.model.cascade.PartBo;
import kd.hr.haos.common.util.LocalDateRange;

public class MultiVersionCascadeHelper {

    public static CascadeResult getCascadeResult(List<CascadeBo> cascadeBos) {
        Map<Long, List<CascadeBo>> versions = cascadeBos.stream()
                .collect(Collectors.groupingBy(CascadeBo::getBo, LinkedHashMap::new, Collectors.toList()));
        Map<Long, List<PartBo>> resolved = new HashMap<>();
        Map<Long, List<PartBo>> changed = new LinkedHashMap<>();
        versions.keySet().forEach(bo -> resolve(bo, versions, resolved, changed));
        return new CascadeResult(changed);
    }

    /** The parts of the business object after following its parents, worked out once. */
    private static List<PartBo> resolve(long bo, Map<Long, List<CascadeBo>> versions, Map<Long, List<PartBo>> resolved,
            Map<Long, List<PartBo>> changed) {
        if (resolved.containsKey(bo)) {
            return resolved.get(bo);
        }
        List<PartBo> parts = new ArrayList<>();
        resolved.put(bo, parts);
        for (CascadeBo version : versions.get(bo)) {
            List<PartBo> parentParts = versions.containsKey(version.getParentBo())
                    ? resolve(version.getParentBo(), versions, resolved, changed) : new ArrayList<>();
            for (Function<CascadeBo, List<? extends PartBo>> partList : version.getPartCascadeBoFunctionList()) {
                List<? extends PartBo> own = partList.apply(version);
                for (PartBo part : own == null ? new ArrayList<PartBo>() : own) {
                    List<PartBo> pieces = follow(part, parentParts, version.getEffectRange());
                    parts.addAll(pieces);
                    if (pieces.size() > 1 || !pieces.get(0).getEffectRange().equals(part.getEffectRange())
                            || pieces.get(0).isChanged(part)) {
                        changed.computeIfAbsent(bo, key -> new ArrayList<>()).addAll(pieces);
                    }
                }
            }
        }
        return parts;
    }

    /**
     * The part cut by the parent's parts of its kind on the version's days, each piece there
     * following the one it lies under.
     */
    private static List<PartBo> follow(PartBo part, List<PartBo> parentParts, LocalDateRange versionRange) {
        LocalDateRange range = part.getEffectRange();
        List<PartBo> under = parentParts.stream()
                .filter(parent -> parent.getClass() == part.getClass() && parent.getEffectRange().overlaps(range)
                        && range.overlaps(versionRange) && parent.getEffectRange().overlaps(range.intersection(versionRange)))
                .sorted(Comparator.comparing(parent -> parent.getEffectRange().getStart()))
                .collect(Collectors.toList());
        List<PartBo> pieces = new ArrayList<>();
        LocalDate from = range.getStart();
        for (PartBo parent : under) {
            LocalDateRange common = range.intersection(versionRange).intersection(parent.getEffectRange());
            if (common.getStart().isBefore(from)) {
                continue;
            }
            if (common.getStart().isAfter(from)) {
                pieces.add(piece(part, LocalDateRange.ofClosed(from, common.getStart().minusDays(1))));
            }
            PartBo child = piece(part, common);
            child.followParent(new FollowModel(parent, child));
            pieces.add(child);
            from = common.getEndInclusive().plusDays(1);
        }
        if (!from.isAfter(range.getEndInclusive())) {
            pieces.add(piece(part, LocalDateRange.ofClosed(from, range.getEndInclusive())));
        }
        List<PartBo> joined = new ArrayList<>();
        for (PartBo piece : pieces) {
            PartBo last = joined.isEmpty() ? null : joined.get(joined.size() - 1);
            if (last != null && last.canCombine(piece)) {
                last.setEffectRange(LocalDateRange.ofClosed(last.getEffectRange().getStart(), piece.getEffectRange().getEndInclusive()));
            } else {
                joined.add(piece);
            }
        }
        return joined;
    }

    private static PartBo piece(PartBo part, LocalDateRange range) {
        try {
            PartBo piece = part.clone();
            piece.setEffectRange(range);
            return piece;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
