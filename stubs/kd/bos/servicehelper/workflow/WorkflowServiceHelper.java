/* Stand-in for the host platform's WorkflowServiceHelper: process instances are the wf_processinstance records of the host store, found by business key; abandoning one sets its state. */
package kd.bos.servicehelper.workflow;

import host.History;
import host.Query;
import host.Store;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class WorkflowServiceHelper {

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        QFilter filter = new QFilter("businesskey", "=", businessKey).and("state", "!=", "abandoned");
        DynamicObjectCollection instances = Query.flat("wf_processinstance", "id", filter.toArray(), null, 1);
        return instances.isEmpty() ? null : instances.get(0).getLong("id");
    }

    public static void abandon(Long processInstanceId) {
        History.replace("wf_processinstance", Store.get("wf_processinstance", processInstanceId), "state", "abandoned");
    }
}
