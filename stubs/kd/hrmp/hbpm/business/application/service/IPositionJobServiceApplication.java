/* Stand-in for the position app's IPositionJobServiceApplication: the job information of positions on a date. */
package kd.hrmp.hbpm.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IPositionJobServiceApplication {

    /** By position boid: "jobinfo", "jobseq", "jobfamily", "jobclass", "lowjobgrade", "highjobgrade", "lowjoblevel", "highjoblevel", each a map with the "name". */
    Map<Long, Map<String, Object>> queryPositionRefJobHisInfo(List<Long> positionIds, Date date);
}
