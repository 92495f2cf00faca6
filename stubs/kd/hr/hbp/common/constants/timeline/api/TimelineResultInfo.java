/* Stand-in for the HR base platform's TimelineResultInfo: the timeline records a call saved. */
package kd.hr.hbp.common.constants.timeline.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TimelineResultInfo {
    private final List<DynamicObject> dataList;

    public TimelineResultInfo(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
