/*
 * Detects and applies changes to a fixed list of org fields and to extension fields. isChanged
 * compares the historical org with the edited one through OrgChgUtil, first over the fixed list
 * and then over extension fields. execute copies every listed field, changed or not, from the
 * edited object onto the new-version org fetched by its id. Extension field names are found on
 * first use from the metadata of homs_adminorgdetailrevise, filtered by PatternUtil.isExProperty,
 * and cached per instance.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.business.utils.PatternUtil;

public class OrgOtherReviseHandler implements IOrgReviseHandler {

    /**
     * These names are used both for change detection and for copying, so a field added here is
     * handled by both.
     */
    private final List<String> propertiesList = Arrays.asList(
            "number", "name", "simplename",
            "corporateorg",
            "adminorglayer",
            "adminorgfunction",
            "companyarea", "city", "workplace", "detailaddress", "description",
            "positioning", "mainduty",
            "industrytype", "establishmentdate"
    );

    /**
     * It is null until the first getExtPropertiesList call and is then reused for the life of the
     * instance.
     */
    private List<String> extPropertiesList;

    @Override
    public boolean isChanged(OrgReviseModel model) {
        DynamicObject oldDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        List<String> changedList = OrgChgUtil.getChangeProperties(oldDy, model.getDy(), propertiesList);
        // A change in the fixed list returns early, so extension metadata is not loaded just to
        // detect a change.
        if (!CollectionUtils.isEmpty(changedList)) {
            return true;
        }

        // 处理扩展属性
        changedList = OrgChgUtil.getChangeProperties(oldDy, model.getDy(), getExtPropertiesList());
        return !CollectionUtils.isEmpty(changedList);
    }

    @Override
    public void execute(OrgReviseModel model) {
        DynamicObject dy = model.getDy();
        DynamicObject newDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), dy.getLong("id"));
        // Every listed field is overwritten on the new version, including unchanged ones, so the
        // result mirrors the edited object for these fields.
        for (String propertyName : propertiesList) {
            newDy.set(propertyName, dy.get(propertyName));
        }
        // 扩展属性用单独的方法
        for (String property : getExtPropertiesList()) {
            newDy.set(property, dy.get(property));
        }
    }

    private  List<String> getExtPropertiesList(){
        // The metadata is read only once per instance, so metadata changes made later are not seen
        // by this instance.
        if(extPropertiesList==null){
            extPropertiesList=Lists.newArrayListWithExpectedSize(10);
            //获取实体元数据
            MainEntityType mainEntityType= MetadataServiceHelper.getDataEntityType("homs_adminorgdetailrevise");
            //获取实体属性集合
            DataEntityPropertyCollection properties = mainEntityType.getProperties();
            for (IDataEntityProperty property:properties) {
                // Only properties whose names pass isExProperty are collected, which keeps the
                // fixed-list fields out of this list.
                if(PatternUtil.isExProperty(property.getName())){
                    extPropertiesList.add(property.getName());
                }
            }
        }
        return extPropertiesList;
    }
}
