/* Stand-in for the HR base platform's HisCreateVersionReturnData: the versions made, and the current data they changed. */
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisCreateVersionReturnData {
    private final List<DynamicObject> dataList;

    public HisCreateVersionReturnData(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
