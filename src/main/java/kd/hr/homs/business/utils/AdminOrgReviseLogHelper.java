/*
 * Turns field values of revised records into display strings for a revise log, and reads the
 * selected admin org ids passed to a form. getPropertyNameFromEntity builds a map for each entity
 * from property name to metadata property. A caller can then pass one of those properties and a
 * record to getFieldValueByProperty, which picks how to render the value from the property's type.
 * The enabled-language map is loaded once when the class initializes and is shared read-only by
 * every call.
 */
package kd.hr.homs.business.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class AdminOrgReviseLogHelper {

    /**
     * Keyed by language number; the multilingual branch uses it to skip values in languages that
     * are not enabled and to print each enabled language's code. Collectors.toMap throws if two
     * enabled languages share a number.
     */
    private static final Map<String, EnabledLang> ENABLE_LANG =
            Collections.unmodifiableMap(ServiceFactory.getService(IInteService.class)
                    .getEnabledLang()
                    .stream()
                    .collect(Collectors.toMap(EnabledLang::getNumber,x->x)));

    /**
     * Metadata is loaded once per entity name. Properties with empty names are dropped, and when
     * two properties share a name the later one wins. An empty input set gives an empty map.
     */
    public static Map<String, Map<String,IDataEntityProperty>> getPropertyNameFromEntity(Set<String> reviseEntityNameSet){
        Map<String, Map<String,IDataEntityProperty>> entityDisplayNameMap = Maps.newHashMapWithExpectedSize(16);
        reviseEntityNameSet.forEach(entityName -> {
            MainEntityType chargeMainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            //构造以字段标识为key的属性map
            Map<String,IDataEntityProperty> displayNameMap = chargeMainEntityType.getProperties().stream()
                    .filter(prop -> HRStringUtils.isNotEmpty(prop.getName()))
                    .collect(Collectors.toMap(IMetadata::getName,prop ->prop,(v1,v2) ->v2));
            entityDisplayNameMap.put(entityName,displayNameMap);
        });
        return entityDisplayNameMap;
    }

    /**
     * 获取对应动态对象字段的值
     * @param dynamicObject 动态对象
     * @param property      包含字段信息的对象
     * @return              动态对象中对应属性字段的值
     */
    public static String getFieldValueByProperty(DynamicObject dynamicObject, IDataEntityProperty property) {
        // A null record renders as an empty string for every property type.
        if(dynamicObject == null) {
            return "";
        }
        String propertyName = property.getName();
        // 多语言字符串类型
        if(property instanceof MuliLangTextProp) {
            ILocaleString localeString = dynamicObject.getLocaleString(propertyName);
            StringBuilder valueStr = new StringBuilder();
            for(Map.Entry<String, String> entry : localeString.entrySet()) {
                String langCode = entry.getKey();
                String localeValue = entry.getValue();
                if (!HRStringUtils.isEmpty(localeValue) && ENABLE_LANG.get(langCode) != null) {
                    valueStr.append(localeValue).append("(").append(ENABLE_LANG.get(langCode).getLangCode()).append(")");
                    valueStr.append(",");
                }
            }
            if(valueStr.length() > 0) {
                // Cutting at the last comma removes only the trailing separator appended after the
                // final value.
                return valueStr.subSequence(0, valueStr.lastIndexOf(",")).toString();
            }
        }
        else if(property instanceof ComboProp) {
            // 下拉框字段类型 取下拉项对应的名称
            ComboProp comboProp = (ComboProp) property;
            // The stored combo value is mapped to its item name rather than returned raw.
            return  comboProp.getItemByName(dynamicObject.getString(propertyName));
        }
        else if (property instanceof BasedataProp) {
            // 基础资料字段类型 取对应基础资料字段布局基础资料属性上配置的名称属性的值
            BasedataProp basedataProp = (BasedataProp) property;
            DynamicObject reviseAfterFieldValue = dynamicObject.getDynamicObject(propertyName);
            if(reviseAfterFieldValue != null) {
                // Reads the field named as the base-data property's display property from the
                // referenced record. A null reference falls through to the empty-string return.
                return reviseAfterFieldValue.getString(basedataProp.getDisplayProp());
            }
        }
        else if(property instanceof MulBasedataProp) {
            // 多选基础资料字段类型 多个选中值使用，分隔显示
            return dynamicObject.getDynamicObjectCollection(propertyName).stream().map(dy -> dy.getString("fbasedataid.name")).collect(Collectors.joining("，"));
        }
        else if (property instanceof DateTimeProp) {
            //日期格式需要 转换一下
            Date date = dynamicObject.getDate(propertyName);
            if(date != null){
                // Formatting is given the record's entity name and the property name along with
                // the date. A null date falls through to "".
                return HRInteDateTimeUtil.formatDate(dynamicObject.getDataEntityType().getName(), propertyName, date);
            }
        } else if (property instanceof BooleanProp) {
            //bool类型需要转化一下
            boolean value = dynamicObject.getBoolean(propertyName);
            // The boolean is shown as a localized yes or no text rather than true or false.
            return value ? ResManager.loadKDString("是", "AdminOrgReviseLogHelper_1", "odc-homs-business")
                    : ResManager.loadKDString("否", "AdminOrgReviseLogHelper_2", "odc-homs-business");
        }else {
            return dynamicObject.getString(propertyName);
        }
        // Reached only when the multilingual value had no qualifying entries, the base-data
        // reference was null, or the date was null.
        return "";
    }

    /**
     * 从页面自定义参数中获取选中的行政组织id
     * @param formView 当前页面
     * @return 行政组织id列表，未传参时为null
     */
    public static List<String> getSelectOrgIds(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        String adminOrgIdStr = (String) formShowParameter.getCustomParam("adminOrgIds");
        if (HRStringUtils.isNotEmpty(adminOrgIdStr)) {
            // The custom parameter holds a JSON array string that is parsed into strings. The
            // method returns null, not an empty list, when the parameter is absent or empty.
            return JSON.parseArray(adminOrgIdStr,String.class);
        }
        return null;
    }

}
