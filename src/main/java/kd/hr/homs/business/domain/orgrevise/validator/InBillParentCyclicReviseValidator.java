/*
 * Stops a revision from choosing as its new parent an organisation that in-progress bills already
 * place below it. Bill rows whose dates overlap the revised version become parent edges of the
 * form organisation boid to post-change parent boid. The revised organisation and its proposed
 * parent are assembled into a starting edge and passed with the grouped edges to
 * OrgBatchBillCheckHelper.containsCycle. When a cycle tied to bills is returned, the distinct bill
 * numbers go into one message.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.CycleOrgBean;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

public class InBillParentCyclicReviseValidator extends ReviseValidator {

    @Override
    protected void valid(ReviseValidateData reviseValidateData) {
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        List<OrgBatchCheckDto> checkDtoList = reviseValidateData.getCheckDtoList();
        // 组织所属列表, 转换单据的数据，组装成所需要的数据结构
        List<CycleOrgBean> billAffiliationList = checkDtoList.stream().filter(
                dto -> validateDateOverLap(needRevisedHisOrg, dto)).map(dto -> {
            // Each overlapping row becomes an edge from the organisation boid to its parent after
            // the bill, tagged with the bill number for the message.
            CycleOrgBean cycleOrgBean = new CycleOrgBean();
            cycleOrgBean.setOrgId(dto.getOrgBoId());
            cycleOrgBean.setCoopOrgId(dto.getAfterParentBoId());
            cycleOrgBean.setBillNo(dto.getBillNo());
            return cycleOrgBean;
        }).collect(Collectors.toList());
        // The revised version's start date and proposed parent boid form the starting edge for the
        // cycle search.
        Date effectDate = needRevisedHisOrg.getDate("bsed");
        Long orgId = needRevisedHisOrg.getLong("boid");
        Long parentId = needRevisedHisOrg.getLong("parentorg.boid");
        validCycle(orgId, parentId, effectDate, billAffiliationList, reviseValidateData);
    }

    /**
     * 校验是否存在环形上级
     *
     * @param orgId
     * @param parentId
     * @param effectDate
     * @param billAffiliationList
     * @param reviseValidateData
     */
    private void validCycle(Long orgId, Long parentId, Date effectDate, List<CycleOrgBean> billAffiliationList,
                            ReviseValidateData reviseValidateData) {
        // The starting edge comes from assembleCycleOrg rather than from the bills; grouping the
        // bill edges by organisation boid lets the search follow every edge out of a node, even
        // when one organisation appears in several bills.
        CycleOrgBean billBean = OrgBatchBillCheckHelper.assembleCycleOrg(orgId, parentId, effectDate);
        Map<Long, List<CycleOrgBean>> billAffiliationMap = billAffiliationList.stream().collect(
                Collectors.groupingBy(CycleOrgBean::getOrgId, Collectors.toList()));
        Deque<CycleOrgBean> billCycleOrgs = OrgBatchBillCheckHelper.containsCycle(billBean, billAffiliationMap, false);
        // A cycle is reported only if the deque is non-empty and its first element has a bill
        // number; distinct bill numbers are joined with commas in HashSet order, for example
        // B1,B2.
        if (!CollectionUtils.isEmpty(billCycleOrgs) && !HRStringUtils.isEmpty(billCycleOrgs.getFirst().getBillNo())) {
            Set<String> billNoSet = billCycleOrgs.stream().map(CycleOrgBean::getBillNo).collect(Collectors.toSet());
            String billNoStr = String.join(",", billNoSet);
            reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillParentCyclicReviseValidator_0",
                    ResManager.loadKDString("不能选择在途单据“%s”中自己的下级行政组织为上级行政组织，请修改。",
                            "InBillParentCyclicReviseValidator_0", "odc-homs-business"),
                    new Object[]{billNoStr}));
        }
    }
}
