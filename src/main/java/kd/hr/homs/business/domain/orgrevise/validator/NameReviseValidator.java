/*
 * Rejects a revised administrative organisation when one of its names, in any language, equals a
 * name of another organisation. It compares against rows with overlapping effective periods under
 * the parent, or against future-effective rows. The whole check is skipped when the
 * ignore-unique-name system parameter is on or the record has no parent. The overlap array is used
 * when present; otherwise the name array is used. The future-name array is examined afterwards
 * when it was queried, which it is not when the parent changed too. A shared AtomicBoolean records
 * the first clash so that later rows are not compared. Each clash is reported by adding a
 * CalibratorBean to reviseValidateData.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.haos.business.util.LocalDateRangeUtils;
import kd.hr.haos.common.constants.MultiLangEnum;
import kd.hr.haos.common.util.LocalDateRange;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 行政组织同一上级不能重名校验
 */
public class NameReviseValidator extends ReviseValidator {

    /**
     * 同一上级不能重名校验器
     */
    @Override
    public void valid(ReviseValidateData reviseValidateData) {
        // 如果开启了参数屏蔽该校验
        boolean ignoreOrgNameUnique = SystemParamHelper.getIgnoreOrgNameUniqueParameter();
        if (ignoreOrgNameUnique) {
            return;
        }
        DynamicObject[] overLapAdminArray = reviseValidateData.getOverLapAdminArray();
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        DynamicObject parentorg = needRevisedHisOrg.getDynamicObject("parentorg");
        if (parentorg == null) {
            return;
        }
        long parentBoId = needRevisedHisOrg.getLong("parentorg.boid");
        String parentOrgName = needRevisedHisOrg.getString("parentorg.name");
        ILocaleString orgNameLocale = needRevisedHisOrg.getLocaleString("name");
        // An AtomicBoolean is used because the lambdas inside validName and validFutureName cannot
        // assign a local boolean. The same flag spans all three loops, so a clash in the overlap
        // phase stops the future phase at its first row that is not the record itself.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);

        // The period starts at the establishment date only when isEstablishmentDateChanged is true
        // and that date is set; otherwise it starts at bsed. It is closed at bsled.
        Date effectDate = reviseValidateData.isEstablishmentDateChanged() && needRevisedHisOrg.getDate("establishmentdate") != null ? needRevisedHisOrg.getDate("establishmentdate") : needRevisedHisOrg.getDate("bsed");
        LocalDateRange needDateRange = LocalDateRange.ofClosed(effectDate, needRevisedHisOrg.getDate("bsled"));
        if (overLapAdminArray != null) {
            for (DynamicObject dyn : overLapAdminArray) {
                DynamicObject parent = dyn.getDynamicObject("parentorg");
                // Rows with the revised record's own boid are skipped, and so are rows without a
                // parent.
                if (parent == null || dyn.getLong("boid") == needRevisedHisOrg.getLong("boid")) {
                    continue;
                }
                // The flag is tested after the self-skip. The loop therefore ends at the next
                // eligible row after a clash, not inside the row that caused it.
                if (atomicBoolean.get()) {
                    break;
                }
                // Only rows whose parentorg.id is non-zero and equals the revised record's
                // parentorg.boid are compared.
                if (dyn.getLong("parentorg.id") == 0 || dyn.getLong("parentorg.id") != parentBoId) {
                    continue;
                }
                validName(orgNameLocale, dyn, needDateRange, reviseValidateData, parentOrgName, atomicBoolean);
            }
        } else {
            // Rows in this fallback array are not filtered by parent; every row except the record
            // itself is compared.
            DynamicObject[] overLapAdminNameArray = reviseValidateData.getOverLapAdminNameArray();
            if (overLapAdminNameArray != null) {
                for (DynamicObject dyn : overLapAdminNameArray) {
                    if (dyn.getLong("boid") == needRevisedHisOrg.getLong("boid")) {
                        continue;
                    }
                    if (atomicBoolean.get()) {
                        break;
                    }
                    validName(orgNameLocale, dyn, needDateRange, reviseValidateData, parentOrgName, atomicBoolean);
                }
            }
        }

        // Future rows are compared by name alone; their effective period is not intersected with
        // the needed range.
        DynamicObject[] futureAdminNameArray = reviseValidateData.getFutureAdminNameArray();
        for (DynamicObject dyn : futureAdminNameArray == null ? new DynamicObject[0] : futureAdminNameArray) {
            if (dyn.getLong("boid") == needRevisedHisOrg.getLong("boid")) {
                continue;
            }
            if (atomicBoolean.get()) {
                return;
            }
            validFutureName(orgNameLocale, dyn, reviseValidateData, atomicBoolean);
        }
    }

    /**
     * Compares every language of the revised name, except "GLang" and empty values, against the
     * same language of dyn's name. On an exact match it checks whether dyn's closed bsed..bsled
     * range overlaps needDateRange. If so, it reports the intersection span, the parent name, the
     * language name and the matching name. For example, ranges A..C and B..D with B before C
     * intersect as B..C. The flag is set, but the iteration goes on, so a row matching in two
     * languages adds two messages.
     */
    public void validName(ILocaleString orgNameLocale,
                          DynamicObject dyn,
                          LocalDateRange needDateRange,
                          ReviseValidateData reviseValidateData,
                          String parentOrgName,
                          AtomicBoolean atomicBoolean) {
        orgNameLocale.forEach((code, nameVal) -> {
            if (HRStringUtils.equals("GLang", code) || HRStringUtils.isEmpty(nameVal)) {
                return;
            }
            ILocaleString localeString = dyn.getLocaleString("name");
            localeString.forEach((codeHis, nameValHis) -> {
                if (HRStringUtils.equals("GLang", codeHis) || HRStringUtils.isEmpty(nameValHis)) {
                    return;
                }
                if (HRStringUtils.equals(code, codeHis) && HRStringUtils.equals(nameVal, nameValHis)) {
                    LocalDateRange localDateRange = LocalDateRange.ofClosed(dyn.getDate("bsed"), dyn.getDate("bsled"));
                    if (localDateRange.overlaps(needDateRange)) {
                        LocalDateRange intersection = localDateRange.intersection(needDateRange);
                        reviseValidateData.getCalibratorBeans().add(new CalibratorBean("NameReviseValidator_0", ResManager.loadKDString("“%1$s”期间，上级行政组织“%2$s”下已存在“%3$s”名称“%4$s”的行政组织，请修改。", "NameReviseValidator_0", "odc-homs-business", new Object[]{}),
                                new Object[]{
                                        OrgBatchBillCheckHelper.getTimeSpan(LocalDateRangeUtils.getStartDate(intersection), LocalDateRangeUtils.getEndInclusiveDate(intersection)),
                                        parentOrgName,
                                        MultiLangEnum.getName(code),
                                        nameVal
                                }));
                        atomicBoolean.set(true);
                    }
                }
            });
        });
    }

    /**
     * Works like validName but ignores dates. Any same-language exact match adds a message with
     * the name and dyn's bsed formatted as yyyy-MM-dd, then sets the shared flag.
     */
    private void validFutureName(ILocaleString orgNameLocale, DynamicObject dyn,
                                 ReviseValidateData reviseValidateData, AtomicBoolean atomicBoolean) {
        orgNameLocale.forEach((code, nameVal) -> {
            if (HRStringUtils.equals("GLang", code) || HRStringUtils.isEmpty(nameVal)) {
                return;
            }
            ILocaleString localeString = dyn.getLocaleString("name");
            localeString.forEach((codeHis, nameValHis) -> {
                if (HRStringUtils.equals("GLang", codeHis) || HRStringUtils.isEmpty(nameValHis)) {
                    return;
                }
                if (HRStringUtils.equals(code, codeHis) && HRStringUtils.equals(nameVal, nameValHis)) {
                    reviseValidateData.getCalibratorBeans().add(new CalibratorBean("NameReviseValidator_1", ResManager.loadKDString("“%1$s”与%2$s生效的数据行政组织名称相同，请修改。", "NameReviseValidator_1", "odc-homs-business", new Object[]{}),
                            new Object[]{nameVal, HRDateTimeUtils.format(dyn.getDate("bsed"), "yyyy-MM-dd")}));
                    atomicBoolean.set(true);
                }
            });
        });
    }
}
