/* Stand-in for the host platform's SchemeQuery: reads saved filter schemes (host_filterscheme records of the host store) and hands out copies, their condition rows (kept as JSON) serialized in Base64 as the host hands them. */
package kd.bos.list.query;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;

import host.Query;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.query.QFilter;

public class SchemeQuery {

    /** The user's schemes of the form, in the order they were saved. */
    public List<FilterScheme> getScheme(String formId, String userId) {
        QFilter filter = new QFilter("formid", "=", formId).and("user", "=", Long.parseLong(userId));
        return Stream.of(Query.typed("host_filterscheme", null, filter.toArray(), null, -1)).map(SchemeQuery::copy)
                .collect(Collectors.toList());
    }

    /** The scheme of that id if it is the current user's, else null. */
    public FilterScheme getScheme(String schemeId) {
        QFilter filter = new QFilter("id", "=", Long.parseLong(schemeId)).and("user", "=", RequestContext.get().getCurrUserId());
        return Stream.of(Query.typed("host_filterscheme", null, filter.toArray(), null, 1)).map(SchemeQuery::copy)
                .findFirst().orElse(null);
    }

    private static FilterScheme copy(DynamicObject record) {
        return new FilterScheme(record.getString("id"), record.getString("schemename"),
                SerializationUtils.serializeToBase64(JSON.parseArray(record.getString("scheme"))), record.getBoolean("isdefault"));
    }
}
