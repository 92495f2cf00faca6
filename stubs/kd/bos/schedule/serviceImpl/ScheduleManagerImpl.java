/* Stand-in for the host platform's ScheduleManagerImpl: records a schedule's status by its id as a sch_schedule record in the host store. */
package kd.bos.schedule.serviceImpl;

import host.Query;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ScheduleManagerImpl implements ScheduleManager {

    @Override
    public void disableSchedule(String scheduleId) {
        DynamicObject[] schedules = Query.typed("sch_schedule", null, new QFilter("number", "=", scheduleId).toArray(), null, 1);
        DynamicObject schedule = schedules.length == 0 ? BusinessDataServiceHelper.newDynamicObject("sch_schedule") : schedules[0];
        schedule.set("number", scheduleId);
        schedule.set("status", "0");
        Store.save(schedule);
    }
}
