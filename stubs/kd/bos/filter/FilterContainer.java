/*
 * Stand-in for the host platform's FilterContainer: the filter panel of a list form. Here it saves,
 * marks default and deletes the current user's filter schemes of its form as host_filterscheme
 * records of the host store. A scheme map holds "schemeName", "isDefault", "id" (to update one)
 * and "scheme", its condition rows, which are kept as JSON.
 */
package kd.bos.filter;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Meta;
import host.Query;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class FilterContainer {
    private String filterModelClassName;
    private String billFormId;
    private IFormView view;

    public void setFilterModelClassName(String filterModelClassName) {
        this.filterModelClassName = filterModelClassName;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Saves the scheme and puts its id into the map. */
    public void saveScheme(Map<String, Object> filterSchemeMap) {
        Object id = filterSchemeMap.get("id");
        DynamicObject scheme = id == null ? new DynamicObject(Meta.type("host_filterscheme")) : load(id.toString());
        scheme.set("formid", billFormId);
        scheme.set("user", RequestContext.get().getCurrUserId());
        scheme.set("schemename", filterSchemeMap.get("schemeName"));
        scheme.set("isdefault", Boolean.TRUE.equals(filterSchemeMap.get("isDefault")));
        scheme.set("scheme", JSON.toJSONString(filterSchemeMap.get("scheme")));
        Store.save(scheme);
        filterSchemeMap.put("id", scheme.getString("id"));
    }

    /** Marks the scheme default or not; a new default takes the mark from the user's other schemes of the form. */
    public void setDefaultScheme(String schemeId, Boolean isDefault) {
        QFilter filter = new QFilter("formid", "=", billFormId).and("user", "=", RequestContext.get().getCurrUserId());
        for (DynamicObject scheme : Query.typed("host_filterscheme", null, filter.toArray(), null, -1)) {
            if (scheme.getString("id").equals(schemeId) || Boolean.TRUE.equals(isDefault)) {
                scheme.set("isdefault", scheme.getString("id").equals(schemeId) && Boolean.TRUE.equals(isDefault));
                Store.save(scheme);
            }
        }
    }

    public void deleteScheme(String schemeId) {
        Store.remove("host_filterscheme", Long.parseLong(schemeId));
    }

    private static DynamicObject load(String schemeId) {
        return Query.typed("host_filterscheme", null, new QFilter("id", "=", Long.parseLong(schemeId)).toArray(), null, 1)[0];
    }
}
