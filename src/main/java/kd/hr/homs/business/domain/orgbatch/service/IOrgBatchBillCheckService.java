package kd.hr.homs.business.domain.orgbatch.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 行政组织批量信息变更校验服务接口
 */
public interface IOrgBatchBillCheckService {

    /**
     * 校验方法
     * @param data 数据
     * @param checkCacheModel 校验缓存模型
     * @return 校验返回list
     */
    List<CalibratorBean> check(DynamicObject data, OrgBatchCheckCacheModel checkCacheModel);
}
