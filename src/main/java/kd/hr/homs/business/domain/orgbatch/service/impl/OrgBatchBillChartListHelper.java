/*
 * Two helpers for the entryentity grid of the batch-change chart form. setFieldEnable disables the
 * change reason on every row that has no change scene. setChangeReasonF7Filter limits the
 * change-reason picker to the reasons linked to that row's scene, further filtered as base data
 * for the row's organisation.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;

/**
 * 组织批量变更图表辅助类
 */
public class OrgBatchBillChartListHelper {

    public static void setFieldEnable(IFormView iFormView) {
        String entryName = "entryentity";
        DynamicObjectCollection entryEntityColl = iFormView.getModel().getEntryEntity(entryName);
        // Rows that do have a scene are not touched, so this method never re-enables changereason.
        for(int i=0;i<entryEntityColl.size();i++){
            DynamicObject dynamicObject = entryEntityColl.get(i);
            Object changeScene = dynamicObject.get("changescene");
            // 没有变动场景禁用变动原因
            if (Objects.isNull(changeScene)){
                // The row index i is the grid row index, so the cell-level disable targets the
                // same row that was read.
                iFormView.setEnable(Boolean.FALSE, i, "changereason");
            }
        }
    }

    public static void setChangeReasonF7Filter(BeforeF7SelectEvent beforeF7SelectEvent, int rowIndex, IFormView iFormView) {
        DynamicObjectCollection entryEityColl = iFormView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // rowIndex must be a valid row of entryentity, or get throws.
        DynamicObject changeSceneDyn = entryEityColl.get(rowIndex).getDynamicObject("changescene");
        DynamicObject focusEntryDyn = entryEityColl.get(rowIndex);
        // When there is no scene, no filter is added. On such rows the field is disabled by
        // setFieldEnable anyway.
        if (Objects.nonNull(changeSceneDyn)){
            // Reads the ids from the scene's changereason collection through fbasedataid.id. A
            // scene with no linked reasons gives an empty set for the in filter.
            Set<Long> changeReasonSet = changeSceneDyn.getDynamicObjectCollection("changereason").stream()
                    .map(dyn -> dyn.getLong("fbasedataid.id"))
                    .collect(Collectors.toSet());
            QFilter changeReasonFilter = new QFilter("id", "in", changeReasonSet);
            beforeF7SelectEvent.getCustomQFilters().add(changeReasonFilter);
            // The row's org must be set, because a null org makes getLong throw before the filter
            // is added.
            beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("haos_orgchangereason", Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
        }
    }
}
