/*
 * Checks each language name of a revised organisation for clashes with sibling organisations in
 * bills that are still in progress, and checks each name for banned separators. Bill rows under
 * the same parent are fetched by parent boid. Rows with no locale, rows of this same version and
 * rows whose dates do not overlap are dropped, and the rest are grouped by locale. Each non-empty
 * language name is then matched only within its own locale group. A match adds a message only if
 * the row's relevant date passes isOverLap.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.haos.business.util.NameSeparatorTipsUtil;
import kd.hr.homs.business.utils.PatternUtil;
import kd.hr.haos.common.constants.MultiLangEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.CalibratorBean;

public class InBillNameReviseValidator extends ReviseValidator {

    /**
     * Both helpers are created per validator instance and are used only for the separator check
     * and its message.
     */
    PatternUtil patternUtil = new PatternUtil();
    private NameSeparatorTipsUtil nameSeparatorTipsUtil = new NameSeparatorTipsUtil();

    @Override
    protected void valid(ReviseValidateData reviseValidateData) {
        // 跳过校验起止系统参数判断，如果是系统参数为true即跳过校验
        boolean ignoreOrgNameUnique = SystemParamHelper.getIgnoreOrgNameUniqueParameter();
        // When the system parameter turns off name uniqueness, neither the in-bill duplicate check
        // nor the separator check runs.
        if (ignoreOrgNameUnique) {
            return;
        }

        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        DynamicObject parentorg = needRevisedHisOrg.getDynamicObject("parentorg");

        // An organisation with no parent has no siblings to compare names with, so nothing is
        // checked.
        if (parentorg == null) {
            return;
        }

        // The version id is used to drop bill rows that refer to this very record; rows for other
        // versions of the same organisation are filtered out later by boid.
        long orgId = needRevisedHisOrg.getLong("id");
        String parentOrgName = needRevisedHisOrg.getString("parentorg.name");

        // 根据上级组织boid查询所有在途单上同一个上级组织boid的行政组织信息
        List<OrgBatchCheckDto> billOrgList = OrgBatchBillCheckHelper.queryBillOrgLocaleNamesByParentBoId(Sets.newHashSet(parentorg.getLong("boid")));
        // 根据单据中的上级，按语言进行分组
        Map<String, List<OrgBatchCheckDto>> billGroupMap = billOrgList.stream().filter
                (dto -> !Objects.isNull(dto.getLocaleId())).filter(dto -> !dto.getOrgId().equals(orgId)).filter(dto -> validateDateOverLap(
                needRevisedHisOrg, dto)).collect(Collectors.groupingBy(OrgBatchCheckDto::getLocaleId));

        // 遍历多语言名称，检查相同语言中的行政组织名称与在途单据中的是否一致
        ILocaleString orgNameLocale = needRevisedHisOrg.getLocaleString("name");
        // Each language is compared only with bill rows in the same locale; a language with no
        // rows gets an empty list, so only the separator check applies to it.
        orgNameLocale.forEach((code, nameVal) -> {
            if (HRStringUtils.equals("GLang", code) || HRStringUtils.isEmpty(nameVal)) {
                // 跳过GLang及空名称
                return;
            }
            // 在途单中存在多语言的数据
            List<OrgBatchCheckDto> billDtoList = billGroupMap.getOrDefault(code, new ArrayList<>(48));
            // 跳过本组织自身的在途数据，校验其余在途数据中是否有同名的行政组织
            billDtoList.forEach(dto -> {
                // A row with the same boid is this organisation in another bill, not a sibling, so
                // it cannot clash.
                if (dto.getOrgBoId().equals(needRevisedHisOrg.getLong("boid"))) {
                    return;
                }
                // 在途单中存在同名数据
                if (HRStringUtils.equals(nameVal, dto.getName())) {
                    // Which date counts depends on the change type: added organisations use the
                    // establishment date, and info or parent changes use the effective date; any
                    // other change type, or a missing date, never adds a message. Example: if a
                    // bill adds a sibling with the same Chinese name and an establishment date
                    // that passes isOverLap, one message is added.
                    if (OrgBatchChgBillConstants.CHANGE_TYPE_ADD.equals(dto.getChangeTypeId()) && dto.getEstablishmentDate() != null
                            && isOverLap(dto.getEstablishmentDate(), needRevisedHisOrg)) {
                        reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillNameReviseValidator_0",
                                ResManager.loadKDString("在途单据（编号：%1$s）中“%2$s”下已存在“%3$s”名称“%4$s”的行政组织，请修改。",
                                        "InBillNameReviseValidator_0", "odc-homs-business"),
                                new Object[]{dto.getBillNo(), parentOrgName, MultiLangEnum.getName(code), nameVal}));
                    } else if ((OrgBatchChgBillConstants.CHANGE_TYPE_INFO.equals(dto.getChangeTypeId())
                            || OrgBatchChgBillConstants.CHANGE_TYPE_PARENT.equals(dto.getChangeTypeId()))
                            && dto.getEffectDate() != null && isOverLap(dto.getEffectDate(), needRevisedHisOrg)) {
                        reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillNameReviseValidator_0",
                                ResManager.loadKDString("在途单据（编号：%1$s）中“%2$s”下已存在“%3$s”名称“%4$s”的行政组织，请修改。",
                                        "InBillNameReviseValidator_0", "odc-homs-business"),
                                new Object[]{dto.getBillNo(), parentOrgName, MultiLangEnum.getName(code), nameVal}));
                    }
                }
            });
            // This runs for every non-empty language name, whatever the bill data; a true result
            // from valideName adds a message that lists all configured separators.
            if (patternUtil.valideName(nameVal)) {
                reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillNameReviseValidator_1",
                        ResManager.loadKDString("行政组织“%1$s”名称不允许有特殊的分隔符（%2$s），请修改。",
                                "InBillNameReviseValidator_1", "odc-homs-business"),
                        new Object[]{MultiLangEnum.getName(code), nameSeparatorTipsUtil.getAllSeparator()}));
            }
        });
    }
}
