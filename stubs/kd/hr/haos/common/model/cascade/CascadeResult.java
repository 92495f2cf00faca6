/* Stand-in for the admin-org app's CascadeResult: the parts a multi-version cascade changed, by business object. */
package kd.hr.haos.common.model.cascade;

import java.util.List;
import java.util.Map;

public class CascadeResult {
    private final Map<Long, List<PartBo>> boVsPartCascadeBo;

    public CascadeResult(Map<Long, List<PartBo>> boVsPartCascadeBo) {
        this.boVsPartCascadeBo = boVsPartCascadeBo;
    }

    public Map<Long, List<PartBo>> getBoVsPartCascadeBo() {
        return boVsPartCascadeBo;
    }
}
