/* Stand-in for the admin-org app's HAOSBaseRepository: a repository bound to one entity through an HRBaseServiceHelper. */
package kd.hr.haos.business.domain.common.service.impl;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HAOSBaseRepository {
    protected final HRBaseServiceHelper serviceHelper;

    public HAOSBaseRepository(String entityName) {
        this.serviceHelper = new HRBaseServiceHelper(entityName);
    }
}
