/* Stand-in for the admin-org app's HRCSRPCServiceHelper: the prompt texts configured for a field of a page, the hrcs_prompt records of the host store. */
package kd.hr.haos.business.infrastructure.client.perm;

import java.util.List;
import java.util.stream.Collectors;

import host.Query;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class HRCSRPCServiceHelper {

    public static List<String> queryPromptForString(IFormView view, String page, String field) {
        QFilter filter = new QFilter("page", "=", page).and("field", "=", field);
        return Query.flat("hrcs_prompt", "content", filter.toArray(), null, -1).stream()
                .map(row -> row.getString("content")).collect(Collectors.toList());
    }
}
