/*
 * Propagates a revised establishment date to the other versions of the same business object.
 * isChanged relies only on the model's flag. execute loads other haos_adminorgdetail records that
 * share the revised record's boid, excluding the revised record itself and keeping only datastatus
 * 1 and non-current versions. reviseOtherVersion copies each of them into a
 * homs_adminorgdetailrevise object carrying the new date and submits them all together to
 * HisModelServiceHelper.createDataVersions.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * 修订组织设立日期时，同步修订其他的历史版本
 **/
public class OrgEstablishmentDateReviseHandler implements IOrgReviseHandler {

    /**
     * This static helper only queries haos_adminorgdetail; the revise entity uses a separate local
     * helper in reviseOtherVersion.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");

    @Override
    public boolean isChanged(OrgReviseModel model) {
        return model.isEstablishmentDateChanged();
    }

    @Override
    public void execute(OrgReviseModel model) {
        // id and boid come from the historical record, so the query is keyed on the version being
        // revised and not on the edited copy.
        Long id = (Long)model.getHisDy("haos_adminorgdetail").get("id");
        Long boId = (Long)model.getHisDy("haos_adminorgdetail").get("boid");
        // The new date is taken from the edited object, which holds the user's input.
        Date establishmentdate = (Date) model.getDy().get("establishmentdate");
        QFilter boIdFilter = new QFilter("boid", "=", boId);
        // Excluding the revised record's own id keeps it out of the batch, because its date is
        // already carried by the edited object.
        QFilter idFilter = new QFilter("id", "!=", id);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", "1");
        // Only versions whose iscurrentversion is "0" are selected, so the current version is
        // never loaded here.
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{boIdFilter, idFilter, dataStatusFilter, isCurrentVersionFilter});
        // When no other version matches, no version-creation call is made.
        if (dynamicObjects.length>0) {
            reviseOtherVersion(dynamicObjects, establishmentdate);
        }
    }

    /**
     * 将设立日期更新到其他版本
     *
     */
    private DynamicObject[] reviseOtherVersion(DynamicObject[] dynamicObjects, Date establishmentdate) {
        // This local helper shadows the static field and creates empty objects of the revise
        // entity rather than haos_adminorgdetail.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_adminorgdetailrevise");
        HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
        hisCreateVersionParam.setEntityNumber("homs_adminorgdetailrevise");
        List<DynamicObject> dataList = new ArrayList<>();
        for (int i = 0; i < dynamicObjects.length; i++) {
            DynamicObject reviseDy = serviceHelper.generateEmptyDynamicObject();
            DynamicObject dynObj = dynamicObjects[i];
            // The copy is made first, so the new date set on the next line overrides the copied
            // value.
            HRDynamicObjectUtils.copy(dynObj, reviseDy);
            reviseDy.set("establishmentdate", establishmentdate);
            // The id is reset to 0 so the copy does not carry the source record's id.
            reviseDy.set("id", 0L);
            dataList.add(reviseDy);
        }
        hisCreateVersionParam.setDataList(dataList);
       // All copies are submitted in a single createDataVersions call.
       HrApiResponse<HisCreateVersionReturnData> hrApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
       HisCreateVersionReturnData hisCreateVersionReturnData = hrApiResponse.getData();
       // Of the returned versions, only those whose iscurrentversion is false are kept.
       return hisCreateVersionReturnData.getDataList().stream()
                .filter(dyn -> !dyn.getBoolean("iscurrentversion"))
                .toArray(DynamicObject[]::new);
    }
}
