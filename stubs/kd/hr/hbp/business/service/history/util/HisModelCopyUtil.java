/* Stand-in for the HR base platform's HisModelCopyUtil: a temporary copy of a stored version, with no id, that an operation turns into a new version. */
package kd.hr.hbp.business.service.history.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class HisModelCopyUtil {

    public DynamicObject copyTempVersionData(DynamicObject stored, HRBaseServiceHelper serviceHelper) {
        DynamicObject copy = serviceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(stored, copy);
        copy.set("id", 0L);
        copy.set("boid", stored.getLong("boid"));
        copy.set("iscurrentversion", Boolean.FALSE);
        return copy;
    }
}
