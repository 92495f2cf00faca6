/*
 * What the revise checks share: the version being revised and the stored one, the flags of the
 * revise, the overlapping and future versions the context queried for the changed properties, the
 * open bills' rows, the allowed org-type names, and the findings the checks add.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * A mutable holder with no logic of its own: each setter stores the reference it is given and each
 * getter returns that same object, so nothing is copied and no value is checked.
 */
public class ReviseValidateData {

    /**
     * 被修正的历史组织
     */
    private DynamicObject needRevisedHisOrg;

    /**
     * 数据库中的历史组织
     */
    private DynamicObject hisDynamicObjectFromDb;

    /**
     * Both flags are primitive and start false, so a check that reads one before its setter runs
     * sees false.
     */
    private boolean currentVersion;

    private boolean establishmentDateChanged;

    /**
     * The six result arrays start null, not empty; until their setters run, their getters return
     * null.
     */
    private DynamicObject[] overLapAdminArray;

    private DynamicObject[] overLapAdminNameArray;

    private DynamicObject[] futureAdminNameArray;

    private DynamicObject[] overLapAdminNumberArray;

    private DynamicObject[] futureAdminNumberArray;

    private DynamicObject[] overLapAdminOrgTypeArray;

    /**
     * This map also stays null until setAdminOrgTypeNameMap is called.
     */
    private Map<String, String> adminOrgTypeNameMap;

    /**
     * 在途单据中的组织
     */
    private List<OrgBatchCheckDto> checkDtoList;

    /**
     * 校验结果
     */
    private final List<CalibratorBean> calibratorBeans = new ArrayList<>(4);

    /**
     * Returns the stored object itself, so a field changed through it changes the version that
     * every later reader of this holder sees.
     */
    public DynamicObject getNeedRevisedHisOrg() {
        return needRevisedHisOrg;
    }

    public void setNeedRevisedHisOrg(DynamicObject needRevisedHisOrg) {
        this.needRevisedHisOrg = needRevisedHisOrg;
    }

    public DynamicObject getHisDynamicObjectFromDb() {
        return hisDynamicObjectFromDb;
    }

    /**
     * No copy is taken here either, so the stored version and the revised one stay apart only if
     * the caller passes two separate objects.
     */
    public void setHisDynamicObjectFromDb(DynamicObject hisDynamicObjectFromDb) {
        this.hisDynamicObjectFromDb = hisDynamicObjectFromDb;
    }

    public boolean isCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(boolean currentVersion) {
        this.currentVersion = currentVersion;
    }

    public boolean isEstablishmentDateChanged() {
        return establishmentDateChanged;
    }

    public void setEstablishmentDateChanged(boolean establishmentDateChanged) {
        this.establishmentDateChanged = establishmentDateChanged;
    }

    public DynamicObject[] getOverLapAdminArray() {
        return overLapAdminArray;
    }

    /**
     * Keeps the caller's array rather than a copy, so later writes to that array show up here too.
     */
    public void setOverLapAdminArray(DynamicObject[] overLapAdminArray) {
        this.overLapAdminArray = overLapAdminArray;
    }

    public DynamicObject[] getOverLapAdminNameArray() {
        return overLapAdminNameArray;
    }

    public void setOverLapAdminNameArray(DynamicObject[] overLapAdminNameArray) {
        this.overLapAdminNameArray = overLapAdminNameArray;
    }

    public DynamicObject[] getFutureAdminNameArray() {
        return futureAdminNameArray;
    }

    public void setFutureAdminNameArray(DynamicObject[] futureAdminNameArray) {
        this.futureAdminNameArray = futureAdminNameArray;
    }

    public DynamicObject[] getOverLapAdminNumberArray() {
        return overLapAdminNumberArray;
    }

    public void setOverLapAdminNumberArray(DynamicObject[] overLapAdminNumberArray) {
        this.overLapAdminNumberArray = overLapAdminNumberArray;
    }

    public DynamicObject[] getFutureAdminNumberArray() {
        return futureAdminNumberArray;
    }

    public void setFutureAdminNumberArray(DynamicObject[] futureAdminNumberArray) {
        this.futureAdminNumberArray = futureAdminNumberArray;
    }

    public DynamicObject[] getOverLapAdminOrgTypeArray() {
        return overLapAdminOrgTypeArray;
    }

    public void setOverLapAdminOrgTypeArray(DynamicObject[] overLapAdminOrgTypeArray) {
        this.overLapAdminOrgTypeArray = overLapAdminOrgTypeArray;
    }

    public Map<String, String> getAdminOrgTypeNameMap() {
        return adminOrgTypeNameMap;
    }

    public void setAdminOrgTypeNameMap(Map<String, String> adminOrgTypeNameMap) {
        this.adminOrgTypeNameMap = adminOrgTypeNameMap;
    }

    public List<OrgBatchCheckDto> getCheckDtoList() {
        return checkDtoList;
    }

    /**
     * Stores the list as given; a null argument leaves the field null.
     */
    public void setCheckDtoList(List<OrgBatchCheckDto> checkDtoList) {
        this.checkDtoList = checkDtoList;
    }

    /**
     * Returns the live list, not a copy, so anything a caller adds becomes one of this holder's
     * findings. Because the field is final and has no setter, every call returns the same list,
     * which starts empty. The 4 is only its initial capacity; the list grows past it as any
     * ArrayList does.
     */
    public List<CalibratorBean> getCalibratorBeans() {
        return calibratorBeans;
    }
}
