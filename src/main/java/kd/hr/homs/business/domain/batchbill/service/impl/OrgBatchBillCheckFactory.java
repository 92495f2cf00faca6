/*
 * Maps a check type to the check services that should run for it. Every call creates a fresh
 * instance of each service by reflection. The mapping is a fixed table from three check types to
 * lists of class names in OrgBatchCheckConstants. The order of each list is the order the context
 * runs the services. An unknown type returns an empty list with a warning. A class that cannot be
 * loaded or created aborts the whole lookup with a KDBizException.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckConstants;
import kd.hr.homs.business.domain.orgbatch.service.IOrgBatchBillCheckService;

/**
 * 组织批量任务 各单据校验工厂类
 */
public class OrgBatchBillCheckFactory {
    private static Log logger = LogFactory.getLog(OrgBatchBillCheckFactory.class);

    /**
     * Filled once at class load through an initializer block and then wrapped as unmodifiable, so
     * any later put or remove throws UnsupportedOperationException.
     */
    private static final Map<String, List<String>> CHECK_MAPPING = Collections.unmodifiableMap(new ConcurrentHashMap<String, List<String>>(8) {
        {
            put("billBatch", OrgBatchCheckConstants.BATCH_SERVICE_NAME_LIST); //批量任务校验
            put("billChartParent", OrgBatchCheckConstants.PARENT_BATCH_SERVICE_NAME_LIST); //图形化任务校验
            put("billChartDisable", OrgBatchCheckConstants.CHART_DISABLE_SERVICE_NAME_LIST); //图形化任务禁用校验
        }
    });

    public static List<IOrgBatchBillCheckService> getServiceList (String checkType){
        List<IOrgBatchBillCheckService> serviceList = Lists.newArrayListWithCapacity(8);
        List<String> serviceNameList = CHECK_MAPPING.get(checkType);
        if (CollectionUtils.isEmpty(serviceNameList)) {
            logger.warn("获取校验服务列表为空，校验类型为：{}", checkType);
            return serviceList;
        }
        for (String serviceName : serviceNameList) {
            try {
                // Each listed class needs a public no-argument constructor. New objects are made
                // on every call, so no service instance is shared between two contexts.
                IOrgBatchBillCheckService checkService = (IOrgBatchBillCheckService) (Class.forName(serviceName)).newInstance();
                serviceList.add(checkService);
            } catch (Exception e) {
                logger.error("生成校验服务异常，全类名：{}，异常信息：{}", serviceName, e);
                // The exception message becomes the error code's message. No partial list is
                // returned once any service fails to load.
                throw new KDBizException(new ErrorCode("getServiceList", e.getMessage()));
            }
        }
        return serviceList;
    }
}
