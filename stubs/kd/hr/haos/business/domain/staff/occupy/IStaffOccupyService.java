/* Stand-in for the admin-org app's IStaffOccupyService: the staffing of admin orgs and positions on a date. */
package kd.hr.haos.business.domain.staff.occupy;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IStaffOccupyService {

    /** By org id: "staffNum", the staff planned, and "remainStaffNum", the places still free. */
    Map<String, Map<String, Object>> queryUseStaffInfo(Date date, List<Long> orgIds);

    /** By position id, as queryUseStaffInfo. */
    Map<String, Map<String, Object>> queryPositionStaffInfo(Date date, List<Long> positionIds);
}
