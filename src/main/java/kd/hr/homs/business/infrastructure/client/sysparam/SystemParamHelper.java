/*
 * Reads parameters of the homs application through the platform's cached parameter service, either
 * for a list of business organizations at once or for a single organization. The batch methods
 * share one lookup that returns parameters keyed by organization id as a string. They then turn it
 * into per-organization results, putting a default in place of missing values. Single lookups use
 * the admin root organization or a given business organization, and return false when the value is
 * absent.
 */
package kd.hr.homs.business.infrastructure.client.sysparam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;

public class SystemParamHelper {
    /**
    * 允许调整所有业务组织功能
    */
    private static final String CHOOSE_ALL_ORG =  "chooseallorg";
    /**
    * 允许在岗禁用人员功能
    */
    private static final String ALLOW_ON_POS_DISABLE = "allowonposdisable";
    /**
    * 聘用关系组织架构展示全部业务合作方
    */
    private static final String CHART_SHOW_ALL_COOP_ORG ="chartshowallcooporg";

    /**
     * 解编后员工状态生效
     */
    private static final String STAFF_EFFECT_OCCUPATION = "effectoccupation";

    /**
     * 解编后员工状态事由
     */
    private static final String STAFF_OCCUPATION_ACTIVITY = "occupationactivity";

    /**
     * 放通后员工状态生效
     */
    private static final String STAFF_EFFECT_RELEASE = "effectrelease";

    /**
     * 放通后员工状态事由
     */
    private static final String STAFF_RELEASE_ACTIVITY = "releaseactivity";

    /**
     * 忽略行政组织同一上级下名称唯一校验
     */
    private static final String IGNORE_ORG_NAME_UNIQUE = "ignoreorgnameunique";

    /**
     * Parameter key read per business organization by getAllowTobeDisableChg.
     */
    private static final String ALLOW_TOBE_DISABLE_CHG = "allowtobedisablechg";

    /**
     * 允许启用已停用的岗位是否调整
     */
    private static final String ALLOW_ENABLED_POSITION = "allowenabledposition";


    /**
     * 根据组织批量获取参数
     */
    public static Map<String, Map<String, Object>> getBatchParameter(List<Long> buOrgIdList) {
        // When the homs app is not found, the AppParam is passed on without an app id.
        AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
        AppParam appParam = new AppParam();
        if (appInfo != null) {
            appParam.setAppId(appInfo.getId());
        }
        return SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, buOrgIdList);
    }

    /**
     * 业务组织id获取布尔类型参数值
     */
    public static Map<Long, Boolean> getBatchOrgParameter(Set<Long> buOrgIdSet, String key) {
        Map<String, Map<String, Object>> parameterMap = getBatchParameter(new ArrayList<>(buOrgIdSet));
        Map<Long, Boolean> resultMap = new HashMap<>(buOrgIdSet.size());
        for (Long buOrgId : buOrgIdSet) {
            // An empty parameter map gives every organization FALSE.
            if (CollectionUtils.isEmpty(parameterMap)) {
                resultMap.put(buOrgId, Boolean.FALSE);
                continue;
            }
            Map<String, Object> map = parameterMap.get(String.valueOf(buOrgId));
            // A missing organization entry or key yields FALSE, and a stored value must be a
            // Boolean for the cast. With ids {10, 20} and only "10" -> {key: true} loaded, the
            // result is {10: true, 20: false}.
            Boolean flag = !CollectionUtils.isEmpty(map) && map.get(key) != null ? (Boolean) map.get(key) : Boolean.FALSE;
            resultMap.put(buOrgId, flag);
        }
        return resultMap;
    }

    /**
     * 根据bu组织id获取基础数据参数配置值
     */
    public static Map<Long, Map<String, Object>> getBatchOrgBaseDataParameter(Set<Long> buOrgIdSet, String key) {
        Map<String, Map<String, Object>> parameterMap = getBatchParameter(new ArrayList<>(buOrgIdSet));
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(buOrgIdSet.size());
        for (Long buOrgId : buOrgIdSet) {
            if (CollectionUtils.isEmpty(parameterMap)) {
                resultMap.put(buOrgId, new HashMap<>(0));
                continue;
            }
            Map<String, Object> map = parameterMap.get(String.valueOf(buOrgId));
            // The stored value is cast to a map. Organizations without it get a fresh empty map,
            // so callers never receive null for an id from the set.
            Map<String, Object> baseDataInfoMap = !CollectionUtils.isEmpty(map) && map.get(key) != null ? (Map<String, Object>) map.get(key) : new HashMap<>(0);
            resultMap.put(buOrgId, baseDataInfoMap);
        }
        return resultMap;
    }

    /**
     * 根据配置key从缓存中获取系统参数值
     */
    public static Object getParameter(String param) {
        AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
        String appId = (appInfo != null) ? appInfo.getId() : null;
        // The admin root organization stands in as the organization, so this reads the parameter
        // as configured there, not for any business organization.
        Long orgPk = OrgServiceUtil.getAdminRootOrgId();
        AppParam appParam = new AppParam(appId, orgPk);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, param);
    }

    /**
     * 聘用关系组织架构展示全部业务合作方
     */
    public static boolean getChartAllCooperationOrgParameter() {
        Object parameter = getParameter(CHART_SHOW_ALL_COOP_ORG);
        // An absent value counts as false. A non-null value must be a Boolean.
        return null == parameter ? false : (Boolean) parameter;
    }

    /**
     * 忽略同一上级下行政组织名称唯一校验
     */
    public static boolean getIgnoreOrgNameUniqueParameter() {
        Object parameter = getParameter(IGNORE_ORG_NAME_UNIQUE);
        return null == parameter ? false : (Boolean) parameter;
    }

    /**
     * 按业务组织获取参数 allowtobedisablechg 的值
     */
    public static boolean getAllowTobeDisableChg(Long buOrgId) {
        AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
        String appId = (appInfo != null) ? appInfo.getId() : null;
        // Unlike getParameter, the organization here is the given business organization rather
        // than the admin root.
        AppParam appParam = new AppParam(appId, buOrgId);
        Object parameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam, ALLOW_TOBE_DISABLE_CHG);
        return null == parameter ? false : (Boolean) parameter;
    }
}
