/*
 * Checks the revised administrative organisation's number in four stages, each of which can add
 * its own CalibratorBean. First it rejects a half-width or full-width "!" in the number. Next it
 * looks for equal numbers among rows whose closed bsed..bsled period overlaps the record's period.
 * Then it looks for equal numbers among future-effective rows. Last it looks for a non-frozen
 * match in bos_org_structure. A null or blank number skips every stage. Otherwise all stages run,
 * so one record can collect several messages.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.LocalDateRangeUtils;
import kd.hr.haos.common.util.LocalDateRange;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 行政组织编码重复校验
 */
public class NumberReviseValidator extends ReviseValidator {

    @Override
    public void valid(ReviseValidateData reviseValidateData) {
        DynamicObject[] overLapAdminArray = reviseValidateData.getOverLapAdminArray();
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        String number = needRevisedHisOrg.getString("number");
        // The number is trimmed only for this blank test. The untrimmed value is used in every
        // comparison below.
        if (number == null || "".equals(number.trim())) {
            return;
        }
        // Both the ASCII and the full-width exclamation mark are rejected. Validation continues
        // after this message.
        if (number.contains("!") || number.contains("！")) {
            reviseValidateData.getCalibratorBeans().add(new CalibratorBean("NumberReviseValidator_0", ResManager.loadKDString("行政组织编码中不允许有特殊的分隔符“!”，请修改。",
                    "NumberReviseValidator_0", "odc-homs-business", new Object[]{}), new Object[]{}));
        }
        // Unlike the name check, the period always starts at bsed, whatever the establishment
        // date.
        Date effectDate = needRevisedHisOrg.getDate("bsed");
        LocalDateRange needDateRange = LocalDateRange.ofClosed(effectDate, needRevisedHisOrg.getDate("bsled"));
        // The overlap array is preferred. The number-specific array is used only when it is null,
        // and neither is filtered by parent.
        if (overLapAdminArray != null) {
            validNumber(overLapAdminArray, number, needDateRange, reviseValidateData);
        } else {
            DynamicObject[] overLapAdminNumberArray = reviseValidateData.getOverLapAdminNumberArray();
            validNumber(overLapAdminNumberArray, number, needDateRange, reviseValidateData);
        }

        DynamicObject[] futureAdminNameArray = reviseValidateData.getFutureAdminNumberArray();
        validFutureNumber(futureAdminNameArray, number, reviseValidateData);

        // 与基础服务云编码校验
        long orgBoId = needRevisedHisOrg.getLong("boid");
        // Only rows with isfreeze equal to "0" count as duplicates in bos_org_structure.
        QFilter bosOrgFilter = new QFilter("isfreeze", "=", "0");
        // The record's own boid is excluded from the query only when isValidateOrgId returns false
        // for it.
        if (!OrgBatchBillCheckHelper.isValidateOrgId(orgBoId)) {
            bosOrgFilter.and("org.id", "<>", orgBoId);
        }
        bosOrgFilter.and("org.number", "=", number);
        HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("bos_org_structure");
        // Any matching row adds a message that takes no arguments.
        if (bosOrgHelper.isExists(bosOrgFilter)) {
            reviseValidateData.getCalibratorBeans().add(new CalibratorBean("NumberReviseValidator_2", ResManager.loadKDString("行政组织编码与“基础服务云>企业建模>组织管理>行政组织/业务单元”中编码重复，请修改。",
                    "NumberReviseValidator_2", "odc-homs-business", new Object[]{}), new Object[]{}));
        }
    }

    /**
     * Exact, case-sensitive String.equals on number. For the first row that matches and whose
     * closed period overlaps needDateRange, it formats the intersection span into the message and
     * returns, so at most one message is added. The text is formatted here rather than passed to
     * CalibratorBean as arguments. An empty or null array adds nothing.
     */
    public void validNumber(DynamicObject[] overLapAdminNumberArray,
                            String number,
                            LocalDateRange needDateRange,
                            ReviseValidateData reviseValidateData) {
        if (overLapAdminNumberArray == null || overLapAdminNumberArray.length == 0) {
            return;
        }
        for (DynamicObject dyn : overLapAdminNumberArray) {
            if (number.equals(dyn.getString("number"))) {
                LocalDateRange localDateRange = LocalDateRange.ofClosed(dyn.getDate("bsed"), dyn.getDate("bsled"));
                if (localDateRange.overlaps(needDateRange)) {
                    LocalDateRange intersection = localDateRange.intersection(needDateRange);
                    String timeSpan = OrgBatchBillCheckHelper.getTimeSpan(LocalDateRangeUtils.getStartDate(intersection), LocalDateRangeUtils.getEndInclusiveDate(intersection));
                    String message = String.format(ResManager.loadKDString("%1$s期间，行政组织编码%2$s已存在，请修改", "NumberReviseValidator_1", "odc-homs-business", new Object[]{}),
                            timeSpan, number);

                    reviseValidateData.getCalibratorBeans().add(new CalibratorBean(message));
                    return;
                }
            }
        }
    }

    /**
     * Adds a message for the first future row with an equal number, including that row's bsed as
     * yyyy-MM-dd, then returns. No period overlap is checked here.
     */
    private void validFutureNumber(DynamicObject[] overLapAdminNumberArray,
                                   String number,
                                   ReviseValidateData reviseValidateData) {
        if (overLapAdminNumberArray == null || overLapAdminNumberArray.length == 0) {
            return;
        }
        for (DynamicObject dyn : overLapAdminNumberArray) {
            if (number.equals(dyn.getString("number"))) {
                String message = String.format(ResManager.loadKDString("与待生效版本重复：“%1$s”与%2$s生效的数据行政组织编码相同，请修改。",
                        "NumberReviseValidator_3", "odc-homs-business", new Object[]{}),
                        number, HRDateTimeUtils.format(dyn.getDate("bsed"), "yyyy-MM-dd"));

                reviseValidateData.getCalibratorBeans().add(new CalibratorBean(message));
                return;
            }
        }
    }
}
