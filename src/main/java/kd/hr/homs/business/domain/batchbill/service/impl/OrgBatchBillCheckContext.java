/*
 * Runs the set of check services chosen for one batch organization bill and collects their results
 * into one list. The constructor must finish first. It picks the services by the cache model's
 * check type and prepares the bill: for "billBatch" it rebuilds the bill and stores the original
 * in the cache, and for "billChartParent" it fills the chart caches. It then loads shared query
 * results into the cache model. handle() passes the same bill and cache model to every service in
 * list order, so all services read one shared set of preloaded data.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgbatch.service.IOrgBatchBillCheckService;
import kd.hr.homs.business.domain.orgfast.repository.OrgOperateTaskRepository;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 组织批量任务通用校验上下文类
 */
public class OrgBatchBillCheckContext {

    private static final Log LOGGER = LogFactory.getLog(OrgBatchBillCheckContext.class);

    //单据
    private DynamicObject targetObject;

    //缓存模型
    private OrgBatchCheckCacheModel cacheModel;

    //单据相关校验service列表
    private  List<IOrgBatchBillCheckService> serviceList;

    /**
     * The cache model must already carry the check type and current bill id, because both are read
     * here before any service runs.
     */
    public OrgBatchBillCheckContext(DynamicObject targetObject,OrgBatchCheckCacheModel cacheModel){
        this.cacheModel = cacheModel;
        String checkType = cacheModel.getCheckType();
        // An unknown check type yields an empty list from the factory, so handle() then returns an
        // empty result.
        this.serviceList = OrgBatchBillCheckFactory.getServiceList(checkType);
        if (HRStringUtils.equals("billBatch",checkType)){
            // Services see the rebuilt object, while the unchanged bill stays reachable through
            // the cache model.
            this.targetObject = OrgBatchBillConverter.processDynamicObject(targetObject, cacheModel);
            cacheModel.setOriginalDynamicObject(targetObject);
        } else if (HRStringUtils.equals("billChartParent",checkType)){
            // For chart parent checks the bill is kept as passed in, and only the enable and
            // parent-org caches are filled from its entries.
            OrgBatchBillConverter.loadOwnOrgCacheForChart(targetObject,cacheModel);
            this.targetObject = targetObject;
        }else{
            this.targetObject = targetObject;
        }
        // The org id is read from the bill as passed in, not from the rebuilt object, so it is the
        // same for all check types.
        loadParamCache(checkType, HRDyObjectPropUtil.getIdLongObject(targetObject.getDynamicObject("org")));
    }

    /**
     * 对外暴露执行处理的方法
     * @return 所有校验服务的校验结果
     */
    public List<CalibratorBean> handle(){
        List<CalibratorBean> result = new ArrayList<>(16);
        for (IOrgBatchBillCheckService service: serviceList){
            // Each service is timed on its own, and its class name and duration in milliseconds
            // are logged at info level.
            long startTime = System.currentTimeMillis();
            List<CalibratorBean> beans = service.check(this.targetObject,this.cacheModel);
            long costTime = System.currentTimeMillis() - startTime;
            LOGGER.info(service.getClass().getName() + "\tOrgBatchBillCheckContext each check service cost :" + costTime);
            // A service that returns null or an empty list adds nothing, and the loop goes on to
            // the next service.
            if (!CollectionUtils.isEmpty(beans)){
                result.addAll(beans);
            }
        }
        return result;
    }

    /**
     * 加载所需的公共参数数据，减少多次查询
     * @param checkType 校验类型
     * @param orgid 单据组织id
     */
    private void loadParamCache(String checkType,Long orgid){
        //加载所有的正在进行的组织变更单头信息
        List<OrgBatchCheckDto> checkDtoList = OrgBatchBillCheckHelper.queryBillOrgList();
        // These three queries run once per context, so every service reuses the same results
        // instead of querying again.
        cacheModel.setBillOrgList(checkDtoList);
        //加载所有正在进行的操作任务
        DynamicObject[] operateTaskIngArr = OrgOperateTaskRepository.getInstance().getAllOrgTaskByIng();
        cacheModel.setOperateTaskArr(operateTaskIngArr);
        //加载当前单据的表格信息
        DynamicObjectCollection currentOrgColl = OrgBatchBillCheckHelper.queryCurrentOrgCollectionByBillId(cacheModel.getCurrentBillId());
        cacheModel.setCurrentOrgColl(currentOrgColl);
        if (orgid == null){
            return;
        }
    }
}
