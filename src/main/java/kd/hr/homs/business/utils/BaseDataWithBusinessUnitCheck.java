/*
 * Checks that base-data references on a set of records fall within the usage range of their admin
 * org's business unit, and records one error bean per violation. The nested builder collects the
 * org, the field-to-scene map, the description and resource-id maps, the records and optional
 * per-org cooperation rows. build() copies these into the checker. check() then fetches the
 * allowed base-data ids per scene for each record's org and tests every configured field, either
 * on the record itself or on entry rows when the key contains a dot. Errors accumulate in result
 * across calls.
 */
package kd.hr.homs.business.utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.StringUtils;
import kd.hr.homs.business.domain.batchbill.service.OrgBatchValidateHelper;
import kd.hr.homs.common.model.CalibratorBean;

public class BaseDataWithBusinessUnitCheck {

    private static Log logger = LogFactory.getLog(  BaseDataWithBusinessUnitCheck.class);
    private long orgId;
    private String orgName;
    private String systemType;
    private String entryEntityName;
    private CoopRelEntry coopRelEntry;

    // key:字段名 vs value:对应参与的业务场景名
    public Map<String, String> metaPropToEntityType;
    /**
     * Stays null unless a builder adder was called, and check() stops early when it is null.
     */
    private Collection<DynamicObject> checkDynamicObject;

    // key:字段名 vs value:对应资源包的国际化id
    private Map<String,String> metaPropToResourceId;

    // key:字段名 vs value:对应的字段描述
    private  Map<String,String> metaPropToDescription;

    /**
     * check() only appends to this list and never clears it, so calling check() twice adds the
     * same errors again.
     */
    private List<CalibratorBean> result = new ArrayList<>();

    public BaseDataWithBusinessUnitCheck() {
    }

    public BaseDataWithBusinessUnitCheck(BaseDataWithBusinessUnitCheckBuilder builder) {
        this.orgId = builder.orgId;
        this.orgName = builder.orgName;
        this.systemType  = builder.systemType;
        this.metaPropToEntityType = builder.metaPropToEntityType;
        this.checkDynamicObject = builder.checkDynamicObject;
        this.metaPropToResourceId = builder.metaPropToResourceId;
        this.metaPropToDescription = builder.metaPropToDescription;
        this.entryEntityName = builder.entryEntityName;
        // Cooperation rows are re-keyed by record id here, so check() can find a record's rows
        // with dy.getLong("id").
        this.coopRelEntry = buildCoopRelEntry(builder.entryOrg);
    }

    private CoopRelEntry buildCoopRelEntry(DynamicObject[] entryOrg) {
        if (entryOrg == null) {
            return null;
        }
        // Collectors.toMap throws IllegalStateException if two entryOrg objects share an id.
        Map<Long, DynamicObjectCollection> collect = Arrays.stream(entryOrg).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDynamicObjectCollection("cooprelentryentity")));
        return new CoopRelEntry(collect);
    }

    /**
     * 结果返回
     * @return 校验错误信息列表
     */
    public List<CalibratorBean> getResult() {
        return result;
    }

    /**
     * 校验基础资料是否在组织对应业务单元的使用范围内
     * @return 当前校验器
     */
    public BaseDataWithBusinessUnitCheck check() {

        // This lookup for the builder's org acts as a gate. If it returns null, the check ends
        // without adding any errors. Each record later does its own lookup.
        Map<String, Set<Long>> baseDataIdsByHrOrgBuID = OrgBatchValidateHelper.getBaseDataIdsByHrOrgBuID(metaPropToEntityType.values(), orgId);
        if (baseDataIdsByHrOrgBuID == null) {
            logger.error("method OrgBatchValidateHelper.getBaseDataIdsByHrOrgBuID fetch data failed");
            return this;
        }

        // If any required configuration is missing, the check logs at info level and returns with
        // no errors. orgName and entryEntityName are not required.
        if (Objects.isNull(checkDynamicObject) || Objects.isNull(metaPropToEntityType) || Objects.isNull(metaPropToDescription) || Objects.isNull(metaPropToResourceId) || Objects.isNull(systemType)) {
            logger.info("some param must not be null , checkDynamicObject: [{}], metaPropToEntityType: [{}], metaPropToDescription:[{}], metaPropToResourceId:[{}],systemType:[{}]", checkDynamicObject, metaPropToEntityType, metaPropToDescription, metaPropToResourceId, systemType);
            return this;
        }

        checkDynamicObject.forEach(dy -> {
            long org = orgId;
            String name = orgName;
            // When the record's entity has an org field and it is set, that org replaces the
            // builder's org and name. It is used both for the allowed-id lookup and in the error
            // message.
            if (dy.getDataEntityType().getProperties().containsKey("org")) {
                DynamicObject dynamicObject = dy.getDynamicObject("org");
                if (dynamicObject != null) {
                    org = dynamicObject.getLong("id");
                    name = dynamicObject.getString("name");
                }
            }

            // One lookup is made per record, so validating N records makes N service calls.
            Map<String, Set<Long>> baseDataIdsByHrOrgBuIDNew = OrgBatchValidateHelper.getBaseDataIdsByHrOrgBuID(metaPropToEntityType.values(), org);
            if (baseDataIdsByHrOrgBuIDNew == null) {
                logger.error("method OrgBatchValidateHelper.getBaseDataIdsByHrOrgBuID fetch data failed");
                return;
            }

            // Errors for one record are gathered across all configured fields and appended to
            // result only after every field is checked.
            List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);
            String finalName = name;
            metaPropToEntityType.forEach((key, value) -> {
                if (!key.contains(".")) {
                    try {
                        // This probe makes a field missing from the record fail the whole check.
                        // The error is raised as a KDBizException carrying the current trace id,
                        // which stops the remaining records from being checked.
                        dy.get(key);
                    } catch (Exception ex) {
                        logger.error("could not find this element in this dynamicObject", ex);
                        String message = String.format(ResManager.loadKDString("当前系统出现异常；异常traceId：%1$s。", "BaseDataWithBusinessUnitCheck_2", "odc-homs-business"), TraceIdUtil.getCurrentTraceIdString());
                        throw new KDBizException(new ErrorCode("check", message));
                    }

                    // An id of 0 means the field is empty, so the field is skipped rather than
                    // reported.
                    long id = dy.getLong(key + ".id");
                    if (id == 0) {
                        return;
                    }
                    //不属于当前组织范围内，计入错误提示内
                    if (!baseDataIdsByHrOrgBuIDNew.get(value).contains(id)) {
                        // The field description is localized using its resource id, with
                        // systemType passed as the resource project.
                        String type = ResManager.loadKDString(metaPropToDescription.get(key), metaPropToResourceId.get(key), systemType);
                        errorList.add(new CalibratorBean(
                                "BaseDataWithBusinessUnitCheck_1",
                                ResManager.loadKDString("“%1$s”“%2$s”不在“%3$s”使用范围内。", "BaseDataWithBusinessUnitCheck_1", "odc-homs-business"),
                                new Object[]{type, dy.getString(key + ".name"),finalName}));
                    }
                } else {
                    //基础资料在子表，取子表的字段值以及业务单元的范围
                    DynamicObjectCollection dynamicObjectCollection = null;
                    // When cooperation rows were supplied, a record with no rows gets an empty
                    // collection rather than null. Its entry entity rows are then never read for
                    // this field.
                    if (coopRelEntry != null) {
                        dynamicObjectCollection = coopRelEntry.getCoopRelEntryByAdOrg(dy.getLong("id"));
                    }
                    // Dotted keys are checked only when entryEntityName is set, even if
                    // cooperation rows were supplied.
                    if (!StringUtils.isEmpty(entryEntityName)) {
                        if (dynamicObjectCollection == null) {
                            dynamicObjectCollection = dy.getDynamicObjectCollection(entryEntityName);
                        }
                        DynamicObjectCollection finalDynamicObjectCollection3 = dynamicObjectCollection;
                        //不属于当前组织范围内，计入错误提示内
                        finalDynamicObjectCollection3.forEach(dyc -> {
                            // For example, "entry.field" becomes "field", and the row's "field.id"
                            // and "field.name" are read.
                            String newKey = key.substring(key.indexOf(".") + 1);
                            long entryId = dyc.getLong(newKey + ".id");
                            if (entryId == 0) {
                                return;
                            }

                            if (!baseDataIdsByHrOrgBuIDNew.get(value).contains(entryId)) {
                                String type1 = ResManager.loadKDString(metaPropToDescription.get(key), metaPropToResourceId.get(key), systemType);
                                errorList.add(new CalibratorBean(
                                        "BaseDataWithBusinessUnitCheck_1",
                                        ResManager.loadKDString("“%1$s”“%2$s”不在“%3$s”使用范围内。", "BaseDataWithBusinessUnitCheck_1", "odc-homs-business"),
                                        new Object[]{type1, dyc.getString(newKey + ".name"),finalName}));
                            }
                        });
                    }
                }
            });
            result.addAll(errorList);
        });
        return this;
    }

    /**
     * Maps an admin org id to the cooperation-relation rows taken from that org's
     * cooprelentryentity.
     */
    static class CoopRelEntry {
        Map<Long, DynamicObjectCollection> adOrgVsCoopRelList;
        DynamicObjectCollection getCoopRelEntryByAdOrg(long adOrgId) {
            // An unknown id returns a new empty collection, so this never returns null.
            return adOrgVsCoopRelList.getOrDefault(adOrgId, new DynamicObjectCollection());
        }

        public CoopRelEntry(Map<Long, DynamicObjectCollection> adOrgVsCoopRelList) {
            this.adOrgVsCoopRelList = adOrgVsCoopRelList;
        }
    }


    /**
     * Every setter returns the builder for chaining. Scalar and map setters replace the previous
     * value, while the record adders create the list on first use and then append.
     */
    public static class BaseDataWithBusinessUnitCheckBuilder {
        private long orgId;
        private String orgName;
        private String systemType;
        private String entryEntityName;
        // key:字段名 vs value:对应参与的业务场景名
        public Map<String, String> metaPropToEntityType;
        private Collection<DynamicObject> checkDynamicObject;

        // key:字段名 vs value:对应资源包的国际化id
        private Map<String,String> metaPropToResourceId;

        // key:字段名 vs value:对应的字段描述
        private  Map<String,String> metaPropToDescription;
        private DynamicObject[] entryOrg;

        public BaseDataWithBusinessUnitCheckBuilder() {
        }

        public BaseDataWithBusinessUnitCheckBuilder orgId(long orgId) {
            this.orgId = orgId;
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder orgName(String orgName) {
            this.orgName = orgName;
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder systemType(String systemType) {
            this.systemType = systemType;
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder entryEntityName(String entryEntityName) {
            this.entryEntityName = entryEntityName;
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder metaPropToEntityType(Map<String, String> metaPropToEntityType) {
            this.metaPropToEntityType = metaPropToEntityType;
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder addCheckDynamicObject(DynamicObject checkDynamicObject) {
            if (this.checkDynamicObject == null) {
                this.checkDynamicObject = new ArrayList<>();
            }
            this.checkDynamicObject.add(checkDynamicObject);
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder addAllCheckDynamicObject(Collection<DynamicObject> checkDynamicObjects) {
            if (this.checkDynamicObject == null) {
                this.checkDynamicObject = new ArrayList<>();
            }
            this.checkDynamicObject.addAll(checkDynamicObjects);
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder addAllCheckDynamicCollectionObject(Collection<DynamicObjectCollection> checkDynamicObjects) {
            if (this.checkDynamicObject == null) {
                this.checkDynamicObject = new ArrayList<>();
            }
            // Flattens each collection, so every row becomes a separate record to check.
            checkDynamicObjects.forEach(dy -> this.checkDynamicObject.addAll(dy));
            return this;
        }


        public BaseDataWithBusinessUnitCheckBuilder metaPropToResourceId(Map<String, String> metaPropToResourceId) {
            this.metaPropToResourceId = metaPropToResourceId;
            return this;
        }

        public BaseDataWithBusinessUnitCheckBuilder metaPropToDescription(Map<String, String> metaPropToDescription) {
            this.metaPropToDescription = metaPropToDescription;
            return this;
        }

        /**
         * Each object must carry an id and a cooprelentryentity collection, which build() turns
         * into the lookup map.
         */
        public BaseDataWithBusinessUnitCheckBuilder coopRelEntry(DynamicObject[] entryOrg) {
            this.entryOrg = entryOrg;
            return this;
        }


        public BaseDataWithBusinessUnitCheck build() {
            return new BaseDataWithBusinessUnitCheck(this);
        }
    }
}
