/*
 * Reads administrative organization records from the haos_adminorgdetail entity through one shared
 * query helper, and looks up batch change bills that mention an organization. The class is a
 * lazily created singleton, so every caller shares the same helper. Queries by business key (boid)
 * choose between versions with the iscurrentversion flag, and the datastatus filter narrows which
 * rows count. The bill lookup queries entry rows first and then the bills those rows point to,
 * joining the two in memory.
 */
package kd.hr.homs.business.infrastructure.client.org;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人事行政组织数据服务工具类
 */
public class HOMSAdminOrgRepository {

    private HOMSAdminOrgRepository() {}

    /**
     * Bound to one entity name; every query in this class except the bill lookup runs against it.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is built
     * lazily and the JVM's class initialization makes that happen once.
     */
    private static class AdminOrgReviseInstance {
        private final static HOMSAdminOrgRepository INSTANCE = new HOMSAdminOrgRepository();
    }

    /**
     * 单例获取
     */
    public static HOMSAdminOrgRepository getInstance() {
        return AdminOrgReviseInstance.INSTANCE;
    }

    /**
     * 实际版本业务主键查询组织
     */
    public DynamicObject getOrgDyByBoId(Long orgBoId) {
        QFilter boidQf = new QFilter("boid", "=", orgBoId);
        // Matches the row whose iscurrentversion flag is '1', so at most the one row with that
        // flag is expected for a boid, and queryOne returns it.
        QFilter iscurrentversionQf = new QFilter("iscurrentversion", "=", '1');
        DynamicObject orgDy = this.serviceHelper.queryOne("id,enable,sourcevid", new QFilter[]{boidQf, iscurrentversionQf});
        return orgDy;
    }

    /**
     * 人事组织主键查询组织
     */
    public DynamicObject getOrgDyById(Long orgId) {
        QFilter boidQf = new QFilter("id", "=", orgId);
        DynamicObject orgDy = this.serviceHelper.queryOne("id,enable,datastatus,name", new QFilter[]{boidQf});
        return orgDy;
    }

    /**
     * 用业务主键查询组织业务时间排序
     */
    public DynamicObject[] getDynamicObjectArrOrderDesc(Long orgBoId,String extParamsStr) {
        QFilter idFilter = new QFilter("boid", "=", orgBoId);
        // Selects rows whose iscurrentversion flag is "0" rather than the row flagged '1', and
        // only those with datastatus "1".
        QFilter statusFilter = new QFilter("iscurrentversion", "=","0");
        QFilter dataStatusFilter = new QFilter("datastatus", "in",Collections.singletonList("1"));
        String baseInfoStr = "id,boid,name,bsed,bsled,iscurrentversion,modifier,parentorg,adminorglayer,creator,adminorgtype,industrytype";

        // The extra fields are appended verbatim after a comma, so extParamsStr must itself be a
        // comma-separated field list: "number" gives "...,industrytype,number".
        if(HRStringUtils.isNotEmpty(extParamsStr)) {
            baseInfoStr += ("," +extParamsStr);
        }
        // Sorting by bsed descending puts the row with the latest business start date first.
        DynamicObject[] orgInfoDys = this.serviceHelper.query(baseInfoStr,new QFilter[]{idFilter,statusFilter,dataStatusFilter},"bsed desc");
        return orgInfoDys;
    }

    /**
     * 用业务主键查询组织
     */
    public DynamicObject[] getDynamicObjectArrByBoIds(List<Long> orgBoIds) {
        QFilter idFilter = new QFilter("boid", "in", orgBoIds);
        QFilter statusFilter = new QFilter("iscurrentversion", "=","0");
        // Unlike the single-boid query, this also accepts datastatus "2" and applies no sort
        // order.
        QFilter dataStatusFilter = new QFilter("datastatus", "in",Arrays.asList("1","2"));
        String baseInfoStr = "id,boid,name,bsed,bsled,iscurrentversion";
        DynamicObject[] orgInfoDys = this.serviceHelper.query(baseInfoStr,new QFilter[]{idFilter,statusFilter,dataStatusFilter});
        return orgInfoDys;
    }

    /**
     * Returns a map with keys billno, changetype and adminorg for a bill in status B or D that has
     * an entry for the organization, or an empty map when no entry or no such bill exists.
     */
    public Map<String, String> queryBillByOrgBoId(Long orgBoId) {
        Map<String,String> billMap = Maps.newHashMap();
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");
        DynamicObject[] entryDyArr = entryHelper.query("id,billid,changetype,adminorg",
                new QFilter[] { new QFilter("adminorg.boid","=",orgBoId)});
        if (entryDyArr.length>0) {
            // The same bill id can appear several times here when several entries share a bill.
            // The "in" filter below tolerates the duplicates.
            List<Long> billIdList = Arrays.asList(entryDyArr).stream().map(entryDy -> entryDy.getLong("billid")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(billIdList)) {
                HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
                QFilter qFilter = new QFilter("id","in", billIdList);
                qFilter.and(new QFilter("billstatus", "in",new String[]{"B","D"}));
                DynamicObject[] billDyArr = billHelper.query("id,billno",new QFilter[] { qFilter });
                if (billDyArr.length>0) {
                    // No sort order is given, so the bill used is simply the first row the query
                    // returns. Its entries are the ones described below.
                    DynamicObject billDy = billDyArr[0];
                    Long billId = billDy.getLong("id");
                    String billNo = billDy.getString("billno");
                    billMap.put("billno",billNo);
                    // Every entry of the chosen bill overwrites changetype and adminorg, so with
                    // several matching entries the last one in entryDyArr wins.
                    for (DynamicObject entryDy : entryDyArr) {
                        if (billId.equals(entryDy.getLong("billid"))) {
                            String changeType = entryDy.getDynamicObject("changetype").getString("name");
                            billMap.put("changetype",changeType);
                            billMap.put("adminorg",entryDy.getDynamicObject("adminorg").getString("name"));
                        }
                    }
                }
            }
        }
        return billMap;
    }
}
