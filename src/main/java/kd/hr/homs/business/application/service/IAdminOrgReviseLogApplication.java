/*
 * Declares the contract that turns a page of admin-org revise log rows into readable change text
 * keyed by detail ID.
 */
package kd.hr.homs.business.application.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IAdminOrgReviseLogApplication {

    /**
     * 获取行政组织修订日志详情
     * @param pageData
     * @return key：行政组织修订日志详情ID，Value：修订日志内容
     */
    Map<Long, String> getLogContent(DynamicObjectCollection pageData);
}
