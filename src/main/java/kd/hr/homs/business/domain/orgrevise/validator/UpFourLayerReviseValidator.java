/*
 * Checks that a revised organisation whose type standard is group or company sits under a parent
 * whose type standard is in the matching allowed set, adding a warning otherwise. valid loads the
 * parent's history record effective at the revision's bsed, resolves its organisation type to a
 * type standard id, and compares the two. The default constructor chains
 * DownFourLayerReviseValidator as the next validator; the boolean constructor lets callers leave
 * it out.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.common.constants.masterdata.AdminOrgType;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckConstants;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

public class UpFourLayerReviseValidator extends ReviseValidator {

    public UpFourLayerReviseValidator() {
        setNext(new DownFourLayerReviseValidator());
    }

    /**
     * With false, no next validator is set by this constructor.
     */
    public UpFourLayerReviseValidator(boolean setNext){
        if (setNext){
            setNext(new DownFourLayerReviseValidator());
        }
    }

    @Override
    public void valid(ReviseValidateData reviseValidateData) {
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        DynamicObject parentOrg = needRevisedHisOrg.getDynamicObject("parentorg");
        long boId = needRevisedHisOrg.getLong("boid");
        if (parentOrg == null) {
            return;
        }
        long rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        if (boId == rootOrgId) {
            return;
        }
        Date date = needRevisedHisOrg.getDate("bsed");
        // The parent on the revised record only serves as a null check; the parent actually
        // compared is reloaded by boid for the date bsed, with loadOne given the adminorgtype
        // field and the filter from buildHisFilter. No matching version ends the check.
        parentOrg =
            OrgRepository.getInstance().getServiceHelper().loadOne("adminorgtype",
                new QFilter[] {this.buildHisFilter("boid", date, needRevisedHisOrg.getLong("parentorg.boid"))});
        if (parentOrg == null) {
            return;
        }
        String orgTypeName = needRevisedHisOrg.getString("adminorgtype.name");

        long parentAdminOrgTypeId = parentOrg.getLong("adminorgtype.id");
        DynamicObject parentAdminOrgTypeDy = OrgBatchBillCheckHelper.queryOrgTypeById(parentAdminOrgTypeId);
        // An unknown type id ends the check without a warning.
        if (parentAdminOrgTypeDy == null) {
            return;
        }
        long parentAdminOrgStdId = parentAdminOrgTypeDy.getLong("adminorgtypestd.id");
        long adminOrgStdId = needRevisedHisOrg.getLong("adminorgtype.adminorgtypestd.id");

        // Only group and company standards are checked; other types pass whatever their parent is.
        if (AdminOrgType.GROUP.getId() == adminOrgStdId
            && !OrgBatchCheckConstants.LEVEL4_ABOVE_GROUP.contains(parentAdminOrgStdId)) {
            // The second argument is the allowed-type text stored under level4_above_group, or the
            // literal string null when no name map was supplied.
            reviseValidateData.getCalibratorBeans()
                .add(new CalibratorBean("UpFourLayerReviseValidator_0",
                    ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，请修改。",
                        "UpFourLayerReviseValidator_0", "odc-homs-business", new Object[0]),
                    new Object[] {orgTypeName, reviseValidateData.getAdminOrgTypeNameMap() != null
                        ? reviseValidateData.getAdminOrgTypeNameMap().get("level4_above_group") : "null"}));
        } else if (AdminOrgType.COMPANY.getId() == adminOrgStdId
            && !OrgBatchCheckConstants.LEVEL4_ABOVE_COMPANY.contains(parentAdminOrgStdId)) {
            // Same message key as the group case, with the allowed text taken from
            // level4_above_company.
            reviseValidateData.getCalibratorBeans()
                .add(new CalibratorBean("UpFourLayerReviseValidator_0",
                    ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，请修改。",
                        "UpFourLayerReviseValidator_0", "odc-homs-business", new Object[0]),
                    new Object[] {orgTypeName, reviseValidateData.getAdminOrgTypeNameMap() != null
                        ? reviseValidateData.getAdminOrgTypeNameMap().get("level4_above_company") : "null"}));
        }

    }

    // 无查询日期时取当前版本，否则取该日期生效的历史版本
    private QFilter buildHisFilter(String property, Date searchDate, Object... id) {
        // Every id given is matched with in, so several boids can be loaded with one filter.
        QFilter filter = new QFilter(property, "in", id);
        if (searchDate == null) {
            filter.and(new QFilter("iscurrentversion", "in", "1"));
        } else {
            // A dated search takes the slice whose bsed to bsled range contains the date, both
            // ends inclusive, limited to effecting records that are not the current version.
            filter.and(new QFilter("bsed", "<=", searchDate).and(new QFilter("bsled", ">=", searchDate)));
            QFilter statusFilter = new QFilter("datastatus", "in",
                new String[] {HisModelDataStatusEnum.EFFECTING.getStatus()}).and("iscurrentversion", "=", "0");
            filter.and(statusFilter);
        }
        return filter;
    }
}
