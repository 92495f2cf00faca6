/*
 * Stand-in for the HR base platform's HisModelServiceHelper: each data becomes a version of its
 * business object over its own bsed to bsled (host.History.putVersion), in place of what the
 * other versions held on those days. Data that ends before it starts is refused.
 */
package kd.sdk.hr.hbp.business.helper.history;

import java.util.ArrayList;
import java.util.List;

import host.History;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;

public class HisModelServiceHelper {

    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
        for (DynamicObject data : param.getDataList()) {
            if (data.getDate("bsed") == null || data.getDate("bsled") != null && data.getDate("bsled").before(data.getDate("bsed"))) {
                return HrApiResponse.fail(param.getEntityNumber() + ": a version must start on or before its end");
            }
        }
        List<DynamicObject> versions = new ArrayList<>();
        param.getDataList().forEach(data -> versions.addAll(History.putVersion(data)));
        return new HrApiResponse<>("200", new HisCreateVersionReturnData(versions));
    }
}
