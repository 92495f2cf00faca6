/*
 * Aligns the group record of an administrative organization with the revised organization version.
 * When defaultAction is left true, it first runs ZTCFourLayerRevise on the same model. It then
 * reads the organization version and takes the group from the model or from queryHisData, or
 * builds a new one. Depending on the code from getClosureType, it cuts the group into copies
 * pushed with setResultDy and moves the original's start date.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgfast.models.GroupDynamicObjectBuilder;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IFourLayerRevise;
import kd.hr.homs.business.utils.IdCreator;

public class ZTGFourLayerRevise implements IFourLayerRevise {
    private static final Log LOG = LogFactory.getLog(ZTGFourLayerRevise.class);
    /**
     * True by default. Callers that have already run the ZTC step, or do not want it, turn it off
     * with setDefaultAction(false) before calling revise.
     */
    private boolean defaultAction = true;

    public void setDefaultAction(boolean defaultAction) {
        this.defaultAction = defaultAction;
    }

    @Override
    public void revise(OrgReviseModel model) {
        // The ZTC step runs before the null check below, so it still runs when this method logs
        // and returns early.
        if (defaultAction) {
            ZTCFourLayerRevise ztcFourLayerRevise = new ZTCFourLayerRevise();
            ztcFourLayerRevise.revise(model);
        }

        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        if (null == hisDy) {
            LOG.error("data error");
            return;
        }
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(),hisDy.getLong("id"));
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");
        boolean isCompensate = false;
        // Remains -1 unless a new group is created below; every split copy gets this value as its
        // boId.
        long id = -1L;
        DynamicObject group = model.getHisDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());
        if (null == group) {
            group = queryHisData(model, AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());
            // Found in neither source, so a group is built from the organization version, valid
            // from establishmentdate to the getDate2999 date, with boId 0, enabled "0", adminOrg
            // set to the organization's boid, and registered first.
            if (null == group) {
                IdCreator idCreator = new IdCreator();
                long boId = idCreator.getId();
                id = boId;
                group = new GroupDynamicObjectBuilder().copyFrom(hisDy)
                        .effectStartDate(model.getDy().getDate("establishmentdate"))
                        .effectEndDate(AdaptHisUtil.getDate2999(null)).id(boId).boId(0L).enabled("0")
                        .adminOrg(hisDy.getLong("boid")).build();
                model.setFirstResultDy(group);
            } else {
                // The group exists only in the queried data, so it is pushed explicitly after the
                // switch.
                isCompensate = true;
            }
        } else {
            group = model.getNewDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), group.getLong("id"));
        }
        Date groupStartDate = group.getDate("bsed");
        Date groupEndDate = group.getDate("bsled");
        String closureType = getClosureType(hisDyStartDate, hisDyEndDate, groupStartDate, groupEndDate);
        switch (closureType) {
            case "0":
                // 封版
                group.set("enable", "1");
                break;
            // With a version ending 2020-06-30, newGroup ends 2020-06-30 and the original group
            // moves to start 2020-07-01.
            case "1":
                // 截短
                DynamicObject newGroup = new GroupDynamicObjectBuilder().copyFrom(group).effectEndDate(hisDyEndDate)
                        .enabled("1").boId(id).build();
                group.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
                model.setResultDy(newGroup);
                break;
            // For a version from 2020-03-01 to 2020-06-30, newGroup1 covers exactly that span and
            // newGroup2 ends 2020-02-29. The original then starts 2020-07-01.
            case "3":
                // 截断
                DynamicObject newGroup1 = new GroupDynamicObjectBuilder().copyFrom(group)
                        .effectStartDate(hisDyStartDate).effectEndDate(hisDyEndDate).enabled("1").boId(id).build();
                DynamicObject newGroup2 = new GroupDynamicObjectBuilder().copyFrom(group).boId(id)
                        .effectEndDate(HRDateTimeUtils.addDay(hisDyStartDate, -1)).build();
                group.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
                model.setResultDy(newGroup1);
                model.setResultDy(newGroup2);
                break;
            // newG keeps the span before the version starts. The original group starts with the
            // version and is enabled.
            case "2":
                // 截长
                DynamicObject newG = new GroupDynamicObjectBuilder().copyFrom(group).boId(id)
                        .effectEndDate(HRDateTimeUtils.addDay(hisDyStartDate, -1)).build();
                group.set("bsed", hisDyStartDate);
                group.set("enable", "1");
                model.setResultDy(newG);
                break;
            default:
                break;
        }
        // A group from the model or a newly built one is not added here; only the queried one is.
        if(isCompensate) {
            model.setResultDy(group);
        }
    }
}
