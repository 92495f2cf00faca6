/*
 * Builds and runs a chain of revision validators for one historical admin-org record. The
 * constructor stores the record, its database counterpart and the changed property names. initSelf
 * then fills one shared ReviseValidateData with overlap lookups chosen by those properties, the
 * org-type name map and the bill org list, and links validators onto an EmptyReviseValidator head.
 * check() passes that same data object down the chain and returns the CalibratorBean list read
 * back from it. All querying happens once, in the constructor; check only walks the prebuilt
 * chain.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.homs.business.utils.TimeLogger;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.business.domain.orgrevise.validator.EmptyReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.InBillNameReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.InBillNumberReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.InBillParentCyclicReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.InBillTobeDisabledReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.InBillUpFourLayerReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.NameReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.NumberReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.ParentCyclicReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.ReviseDateReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.TobeDisabledReviseValidator;
import kd.hr.homs.business.domain.orgrevise.validator.UpFourLayerReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 修正校验上下文
 */
public class AdminOrgReviseValidatorContext {

    /**
     * 校验责任链头
     */
    private ReviseValidator headReviseValidator;

    /**
     * 校验数据
     */
    private ReviseValidateData reviseValidateData;

    /**
     * 被修正历史组织
     */
    private DynamicObject needRevisedHisOrg;

    /**
     * 根据boid查询出来的历史，当前历史对应的历史
     */
    private DynamicObject hisAdminFromDb;

    /**
     * 变化的属性
     */
    private List<String> changedProperties;

    /**
     * Whether the record being revised is the current version; it chooses the in-bill validators
     * in buildValidator and is copied into the validation data, so it must be set before initSelf
     * runs.
     */
    private boolean isCurrentHis;

    /**
     * 属性对应的校验器映射
     */
    static Map<String, Optional<Supplier<ReviseValidator>>> validatorFactory = Collections.unmodifiableMap(new HashMap<String, Optional<Supplier<ReviseValidator>>>(16) {
        {
            // Each entry maps a changed property to a constructor reference, so every context gets
            // fresh validator instances. Wrapping each in Optional lets lookups use getOrDefault
            // with Optional.empty() and skip properties, such as establishmentdate, that have no
            // validator.
            put("name", Optional.of(NameReviseValidator::new));
            put("in_bill_name", Optional.of(InBillNameReviseValidator::new));
            put("number", Optional.of(NumberReviseValidator::new));
            put("in_bill_number", Optional.of(InBillNumberReviseValidator::new));
            put("adminorgtype", Optional.of(UpFourLayerReviseValidator::new));
            put("in_bill_adminorgtype", Optional.of(InBillUpFourLayerReviseValidator::new));
            put("parentorg", Optional.of(ParentCyclicReviseValidator::new));
            // Reached only when the changed properties contain parentorg_date itself; a plain
            // parentorg change does not add this validator.
            put("parentorg_date", Optional.of(ReviseDateReviseValidator::new));
            put("in_bill_parentorg", Optional.of(InBillParentCyclicReviseValidator::new));
            put("tobedisableflag", Optional.of(TobeDisabledReviseValidator::new));
            put("in_bill_tobedisableflag", Optional.of(InBillTobeDisabledReviseValidator::new));
        }
    });

    /**
     * If all four of these properties changed, one broad overlap query replaces the per-property
     * queries in queryDataOnConditional.
     */
    static List<String> needQueryDbProperties = new ArrayList<>(Arrays.asList("name", "number", "adminorgtype", "parentorg"));
    /**
     * Started in initSelf; each later check call records the time after one query, labelled by the
     * string passed in.
     */
    private TimeLogger timeLogger = TimeLogger.create();

    public AdminOrgReviseValidatorContext(DynamicObject needRevisedHisOrg, DynamicObject hisAdminFromDb, List<String> changedProperties, boolean isCurrentHis) {
        this.needRevisedHisOrg = needRevisedHisOrg;
        this.hisAdminFromDb = hisAdminFromDb;
        this.changedProperties = changedProperties;
        // The head is always a non-null EmptyReviseValidator, which buildValidator relies on when
        // it walks to the tail and appends.
        this.headReviseValidator = new EmptyReviseValidator(isCurrentHis);
        this.isCurrentHis = isCurrentHis;
        // Must stay last: initSelf reads isCurrentHis, changedProperties and both records, so
        // moving any assignment below it would build the data and the chain from unset fields.
        initSelf();
    }

    /**
     * Fills reviseValidateData in a fixed order and then builds the chain; the dates, parent boid,
     * number and org boid are read once here and handed to the overlap queries.
     */
    private void initSelf() {
        Date bsed = needRevisedHisOrg.getDate("bsed");
        Date bsled = needRevisedHisOrg.getDate("bsled");
        long parentBoId = needRevisedHisOrg.getLong("parentorg.boid");
        String number = needRevisedHisOrg.getString("number");
        long orgBoId = needRevisedHisOrg.getLong("boid");
        reviseValidateData = new ReviseValidateData();
        reviseValidateData.setNeedRevisedHisOrg(needRevisedHisOrg);
        reviseValidateData.setCurrentVersion(this.isCurrentHis);
        timeLogger.start();
        // Set before queryDataOnConditional because each of its branches reads this flag to choose
        // whether the overlap window starts at establishmentdate or at bsed.
        if (changedProperties.contains("establishmentdate")) {
            reviseValidateData.setEstablishmentDateChanged(true);
        }
        queryDataOnConditional(bsed, bsled, parentBoId, number, orgBoId);
        reviseValidateData.setHisDynamicObjectFromDb(hisAdminFromDb);
        // The org-type name map is fetched only when the type or the parent changed, keyed by the
        // record's org.id; otherwise it is left unset in the data.
        if (changedProperties.contains("adminorgtype") || changedProperties.contains("parentorg")) {
            reviseValidateData.setAdminOrgTypeNameMap(OrgBatchBillCheckHelper.queryAdminOrgTypeNameMap(needRevisedHisOrg.getLong("org.id")));
            timeLogger.check("OrgBatchBillCheckHelper.queryAdminOrgTypeNameMap(needRevisedHisOrg.getLong(org.id))");
        }
        // The bill org list is queried for every revision, whatever properties changed.
        reviseValidateData.setCheckDtoList(OrgBatchBillCheckHelper.queryBillOrgList());
        timeLogger.check("OrgBatchBillCheckHelper.queryBillOrgList()");

        // The chain is built after the data is in place; the validators receive that data only
        // when check runs.
        buildValidator();

    }

    /**
     * 按变化的属性查询校验所需的重叠数据
     */
    private void queryDataOnConditional(Date bsed, Date bsled, long parentBoId, String number, long orgBoId) {
        // needQueryDbProperties itself contains parentorg, so the first test implies the second,
        // and in effect the broad query runs exactly when parentorg changed. For example, changes
        // [name, parentorg] set only the overlap array, while [name, number] set the name and
        // number arrays plus their future arrays.
        boolean queryAll = changedProperties.containsAll(needQueryDbProperties) || changedProperties.contains("parentorg");
        if (queryAll) {
            // When establishmentdate changed and has a value, the window runs from it to bsled
            // instead of from bsed; a changed but null establishmentdate falls back to bsed.
            if (reviseValidateData.isEstablishmentDateChanged() && needRevisedHisOrg.getDate("establishmentdate") != null) {
                reviseValidateData.setOverLapAdminArray(AdminOrgFastChgHelper.getOverLapAdminArray(needRevisedHisOrg.getDate("establishmentdate"), bsled));
            } else {
                reviseValidateData.setOverLapAdminArray(AdminOrgFastChgHelper.getOverLapAdminArray(bsed, bsled));
            }
            timeLogger.check("reviseValidateData.setOverLapAdminArray");
        } else {
            // Only name, number and adminorgtype trigger queries here; any other property adds
            // nothing. The name lookup is narrowed by parent boid, the number lookup by number and
            // the type lookup by org boid.
            changedProperties.forEach(proper -> {
                // 行政组织名称
                if ("name".equals(proper)) {
                    if (reviseValidateData.isEstablishmentDateChanged() && needRevisedHisOrg.getDate("establishmentdate") != null) {
                        reviseValidateData.setOverLapAdminNameArray(AdminOrgFastChgHelper.getOverNameLapAdminArray(needRevisedHisOrg.getDate("establishmentdate"), bsled, parentBoId));
                    } else {
                        reviseValidateData.setOverLapAdminNameArray(AdminOrgFastChgHelper.getOverNameLapAdminArray(bsed, bsled, parentBoId));
                    }
                    // The future-name lookup takes only the parent boid, with no date window.
                    reviseValidateData.setFutureAdminNameArray(AdminOrgFastChgHelper.getFutureOverNameLapAdminArray(parentBoId));
                    timeLogger.check("reviseValidateData.setOverLapAdminNameArray");
                }
                // 行政组织编码
                if ("number".equals(proper)) {
                    if (reviseValidateData.isEstablishmentDateChanged() && needRevisedHisOrg.getDate("establishmentdate") != null) {
                        reviseValidateData.setOverLapAdminNumberArray(AdminOrgFastChgHelper.getOverNumberLapAdminArray(needRevisedHisOrg.getDate("establishmentdate"), bsled, number));
                    } else {
                        reviseValidateData.setOverLapAdminNumberArray(AdminOrgFastChgHelper.getOverNumberLapAdminArray(bsed, bsled, number));
                    }
                    reviseValidateData.setFutureAdminNumberArray(AdminOrgFastChgHelper.getFutureOverNumberLapAdminArray(number));
                    timeLogger.check("reviseValidateData.setOverLapAdminNumberArray");
                }
                // 行政组织类型
                if ("adminorgtype".equals(proper)) {
                    if (reviseValidateData.isEstablishmentDateChanged() && needRevisedHisOrg.getDate("establishmentdate") != null) {
                        reviseValidateData.setOverLapAdminOrgTypeArray(AdminOrgFastChgHelper.getOverAdminOrgTypeLapAdminArray(needRevisedHisOrg.getDate("establishmentdate"), bsled, orgBoId));
                    } else {
                        reviseValidateData.setOverLapAdminOrgTypeArray(AdminOrgFastChgHelper.getOverAdminOrgTypeLapAdminArray(bsed, bsled, orgBoId));
                    }
                    timeLogger.check("reviseValidateData.setOverLapAdminOrgTypeArray");
                }

            });
        }
    }

    /**
     * Collects validators for each changed property in list order, then appends them behind the
     * existing head. For changes [name, parentorg] on the current version the chain becomes Empty,
     * InBillName, Name, InBillParentCyclic, InBillUpFourLayer(false), UpFourLayer(false),
     * ParentCyclic; a property listed twice adds its validators twice.
     */
    private void buildValidator() {
        List<ReviseValidator> validators = new ArrayList<>();
        changedProperties.forEach(proper -> {
            // For the current version the property's in_bill_ validator comes first, and a
            // parentorg change also adds an in-bill four-layer check built with false.
            if (isCurrentHis) {
                validatorFactory.getOrDefault("in_bill_" + proper, Optional.empty()).ifPresent(supplier -> validators.add(supplier.get()));
                if ("parentorg".equals(proper)) {
                    validators.add(new InBillUpFourLayerReviseValidator(false));
                }
            }
            // A parentorg change adds this four-layer check for every record, ahead of the
            // ParentCyclic validator looked up just below.
            if ("parentorg".equals(proper)) {
                validators.add(new UpFourLayerReviseValidator(false));
            }
            validatorFactory.getOrDefault(proper, Optional.empty()).ifPresent(supplier -> validators.add(supplier.get()));
        });

        // 非当前历史，加入单子校验
        if (!isCurrentHis) {
            // These four are added even when none of their properties changed;
            // in_bill_tobedisableflag is not among them.
            validatorFactory.getOrDefault("in_bill_name", Optional.empty()).ifPresent(supplier -> validators.add(supplier.get()));
            validatorFactory.getOrDefault("in_bill_number", Optional.empty()).ifPresent(supplier -> validators.add(supplier.get()));
            validatorFactory.getOrDefault("in_bill_parentorg", Optional.empty()).ifPresent(supplier -> validators.add(supplier.get()));
            validatorFactory.getOrDefault("in_bill_adminorgtype", Optional.empty()).ifPresent(supplier -> validators.add(supplier.get()));
        }

        // Walks from the head to the last linked validator so that new ones are appended after
        // anything already linked, not in place of it.
        ReviseValidator headReviseValidator = this.headReviseValidator;
        ReviseValidator lastReviseValidator = null;
        while (headReviseValidator != null) {
            lastReviseValidator = headReviseValidator;
            headReviseValidator = headReviseValidator.getNext();
        }
        // 串联各校验器形成责任链
        for (int idx = 0; idx < validators.size(); idx++) {
            ReviseValidator reviseValidator = validators.get(idx);
            // The inner loop also follows any next link a validator already carries, so a
            // pre-linked sub-chain is appended whole and the tail pointer ends on its last member.
            while (reviseValidator != null) {
                if (lastReviseValidator != null) {
                    lastReviseValidator.setNext(reviseValidator);
                    lastReviseValidator = reviseValidator;
                }
                reviseValidator = reviseValidator.getNext();
            }
        }
    }

    /**
     * Runs the whole chain from the head on the shared data built in the constructor; the results
     * are read back from that data object, not returned by doValid.
     */
    public List<CalibratorBean> check() {
        this.headReviseValidator.doValid(reviseValidateData);
        return reviseValidateData.getCalibratorBeans();
    }

}
