/*
 * The example: plays the host for one job. Usage:
 *   HostRunner <job id> <data set.json>... [name=value]...
 * It loads each data set into the host store in turn and, after each, calls the job's start with
 * what the host would hand it (the name=value pairs are a task's parameters), then prints the
 * result and the records the job wrote or deleted.
 */
package example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Meta;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.homs.business.application.service.impl.AdminOrgReviseLogApplicationImpl;
import kd.hr.homs.business.application.task.SynOrgUnitTask;
import kd.hr.homs.business.application.task.SyncRootOrgTask;

public class HostRunner {

    public static void main(String[] args) {
        String job = args[0];
        List<String> dataSets = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].contains("=")) {
                params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            } else {
                dataSets.add(args[i]);
            }
        }
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100000L);
        for (String dataSet : dataSets) {
            Store.load(dataSet);
            System.out.println("== " + job + " on " + dataSet);
            Map<String, Map<Object, Map<String, Object>>> before = snapshot();
            System.out.println("result: " + run(job, params));
            printWrites(before, snapshot());
        }
    }

    private static Object run(String job, Map<String, Object> params) {
        RequestContext context = RequestContext.get();
        switch (job) {
            case "J2":
                new SynOrgUnitTask().execute(context, params);
                return "done";
            case "J3":
                new SyncRootOrgTask().execute(context, params);
                return "done";
            case "J4":
                return new AdminOrgReviseLogApplicationImpl()
                        .getLogContent(QueryServiceHelper.query("homs_adminorgreviselog", "id,entryentity.id", null));
            default:
                throw new IllegalArgumentException("Unknown job " + job);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<Object, Map<String, Object>>> snapshot() {
        return (Map<String, Map<Object, Map<String, Object>>>) Store.snapshot();
    }

    private static void printWrites(Map<String, Map<Object, Map<String, Object>>> before, Map<String, Map<Object, Map<String, Object>>> after) {
        after.forEach((entity, records) -> records.forEach((id, record) -> {
            if (before.getOrDefault(entity, new HashMap<>()).get(id) != record) {
                System.out.println("wrote   " + Store.toObject(Meta.type(entity), record));
            }
        }));
        before.forEach((entity, records) -> records.keySet().stream()
                .filter(id -> !after.getOrDefault(entity, new HashMap<>()).containsKey(id))
                .forEach(id -> System.out.println("deleted " + entity + " " + id)));
    }
}
