/*
 * Stand-in for the position app's PositionJobServiceApplicationImpl: the job (hbjm_jobhr) of each
 * position version in effect on the date, with its sequence, family, class, grade and level
 * range, each as a map with its "name" (multi-language for the job and its groups, plain text for
 * grades and levels). Positions without a job are left out.
 */
package kd.hrmp.hbpm.business.application.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.application.service.IPositionJobServiceApplication;

public class PositionJobServiceApplicationImpl implements IPositionJobServiceApplication {

    @Override
    public Map<Long, Map<String, Object>> queryPositionRefJobHisInfo(List<Long> positionIds, Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        QFilter filter = new QFilter("boid", "in", positionIds).and("bsed", "<=", day).and("bsled", ">=", day);
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject position : Query.typed("hbpm_positionhr", "boid,job", filter.toArray(), null, -1)) {
            DynamicObject job = position.getDynamicObject("job");
            if (job == null) {
                continue;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("jobinfo", name(job, true));
            for (String group : new String[] {"jobseq", "jobfamily", "jobclass", "lowjobgrade", "highjobgrade", "lowjoblevel", "highjoblevel"}) {
                if (job.getDynamicObject(group) != null) {
                    info.put(group, name(job.getDynamicObject(group), group.startsWith("job")));
                }
            }
            result.put(position.getLong("boid"), info);
        }
        return result;
    }

    private static HashMap<String, Object> name(DynamicObject record, boolean multiLanguage) {
        HashMap<String, Object> item = new HashMap<>();
        OrmLocaleValue name = new OrmLocaleValue();
        name.putAll((Map<String, String>) record.getLocaleString("name"));
        item.put("name", multiLanguage ? name : name.getLocaleValue());
        return item;
    }
}
