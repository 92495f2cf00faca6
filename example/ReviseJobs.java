/*
 * The example's revise jobs: what the revise form and its operation hand the project's classes,
 * played on the org versions of the data sets. The version org=<id> is loaded as the revise form
 * holds it (homs_adminorgdetailrevise) and the other name=value pairs are edited into it: a
 * reference by its id, a date as yyyy-MM-dd, an empty value clears the field.
 */
package example;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Query;
import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgrevise.service.impl.AdminOrgReviseValidatorContext;
import kd.hr.homs.business.domain.orgrevise.service.impl.OrgReviseService;
import kd.sdk.hr.homs.formplugin.extpoint.IOrgReviseServiceExtPlugin;

final class ReviseJobs {
    private static final String EXTENSION_POINT = "kd.hr.homs.business.service.orgfast.revise.OrgReviseService.revise";
    private static final Set<String> NOT_EDITS = Set.of("org", "user", "lang", "plugin");

    private ReviseJobs() {
    }

    /**
     * The revise operation on the edited version, then what the form runs after it. Prints the
     * org's versions and structure rows before and after (plugin=print registers an extension
     * plugin that prints the orgs the service hands it), and gives the new version's id.
     */
    static Object revise(Map<String, Object> params) {
        DynamicObject edited = edited(params);
        if (params.containsKey("plugin") && PluginProxy.getPlugins(EXTENSION_POINT).isEmpty()) {
            PluginProxy.register(EXTENSION_POINT, (IOrgReviseServiceExtPlugin) args ->
                    args.getAdminOrgList().forEach(org -> System.out.println("plugin sees " + version(org))));
        }
        printOrg("before", edited.getLong("boid"));
        OrgReviseService service = new OrgReviseService(edited);
        OperateOption option = OperateOption.create();
        service.revise(option);
        service.afterRevise();
        printOrg("after", edited.getLong("boid"));
        return "new version " + option.getVariableValue("newOrgIdStr", "");
    }

    /** The checks before a revise of the edited version, for the fields edited. */
    static Object check(Map<String, Object> params) {
        DynamicObject edited = edited(params);
        DynamicObject fromDb = new HRBaseServiceHelper("haos_adminorgdetail").loadOne(edited.getLong("id"));
        DynamicObject current = new HRBaseServiceHelper("haos_adminorgdetail").loadOne(edited.getLong("boid"));
        List<String> changed = new ArrayList<>(edits(params).keySet());
        return new AdminOrgReviseValidatorContext(edited, fromDb, changed, current.getLong("sourcevid") == edited.getLong("id")).check();
    }

    private static DynamicObject edited(Map<String, Object> params) {
        DynamicObject edited = new HRBaseServiceHelper("homs_adminorgdetailrevise").loadOne(Long.valueOf((String) params.get("org")));
        edits(params).forEach((field, value) -> edited.set(field, value.isEmpty() ? null
                : value.matches("\\d{4}-\\d{2}-\\d{2}") ? Store.parseDate(value) : value));
        return edited;
    }

    private static Map<String, String> edits(Map<String, Object> params) {
        Map<String, String> edits = new LinkedHashMap<>();
        params.forEach((name, value) -> {
            if (!NOT_EDITS.contains(name)) {
                edits.put(name, (String) value);
            }
        });
        return edits;
    }

    private static void printOrg(String when, long boid) {
        System.out.println(when + ":");
        for (DynamicObject version : Query.typed("haos_adminorgdetail", null, new QFilter("boid", "=", boid).toArray(), "iscurrentversion,bsed", -1)) {
            System.out.println("  " + version(version));
        }
        for (DynamicObject row : Query.typed("haos_adminorgstruct", null, new QFilter[] {new QFilter("structlongnumber", "like", "%" + boid + "%"),
                new QFilter("iscurrentversion", "=", "0")}, "adminorg,bsed", -1)) {
            System.out.println("  " + version(row));
        }
    }

    /** One line of a version: its entity, id, days and the fields that are set, references by id. */
    private static String version(DynamicObject row) {
        StringBuilder line = new StringBuilder(row.getDataEntityType().getName()).append(' ').append(row.getPkValue());
        if (row.containsProperty("bsed") && row.getDate("bsed") != null) {
            line.append(' ').append(HRDateTimeUtils.format(row.getDate("bsed"), "yyyy-MM-dd")).append('~')
                    .append(row.getDate("bsled") == null ? "" : HRDateTimeUtils.format(row.getDate("bsled"), "yyyy-MM-dd"));
        }
        for (String field : new String[] {"name", "companyname", "adminorg", "parentorg", "adminorgtype", "belongcompany", "establishmentdate",
                "structlongnumber", "level", "enable", "companychangetype", "datastatus", "iscurrentversion"}) {
            Object value = row.containsProperty(field) ? row.get(field) : null;
            if (value != null && !value.toString().isEmpty()) {
                line.append(' ').append(field).append('=').append(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                        : value instanceof Date ? HRDateTimeUtils.format((Date) value, "yyyy-MM-dd") : value);
            }
        }
        return line.toString();
    }
}
