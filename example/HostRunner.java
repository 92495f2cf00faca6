/*
 * The example: plays the host for one job. Usage:
 *   HostRunner <job id> <data set.json>[+<data set.json>...]... [name=value]...
 * It loads each data set (or data sets joined by +) into the host store in turn and, after each,
 * calls the job's start with what the host would hand it (the name=value pairs are a task's parameters, or what a form
 * plugin passes: user, lang, org ids, dates, an input file), then prints the result and the
 * records the job wrote or deleted. With no data set it runs the job once on an empty store.
 */
package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Meta;
import host.Query;
import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.application.service.impl.AdminOrgReviseLogApplicationImpl;
import kd.hr.homs.business.application.task.SynOrgUnitTask;
import kd.hr.homs.business.application.task.SyncRootOrgTask;
import kd.hr.homs.business.domain.orgchart.repository.OrgCardConfigRepository;
import kd.hr.homs.business.domain.orgchart.service.OrgChartPolicyService;
import kd.hr.homs.business.domain.orgfast.service.impl.AdminOrgChgBillSaveService;
import kd.hr.homs.business.domain.orgrevise.service.impl.AdminOrgReviseService;
import kd.hr.homs.business.utils.OrgDiffPermHelper;
import kd.hr.homs.business.utils.QFilterUtil;
import kd.hr.homs.business.utils.RulePreviewUtil;
import kd.hr.homs.common.model.OrgChartColorSchemaCallRuleEngineParamBo;

/**
 * Runs one job per data set: main reads the arguments and sets the request context, run sends the
 * job id to the code that plays it, and snapshot and printWrites compare the store before and
 * after each run to list the records written or deleted.
 */
public class HostRunner {

    /**
     * Expects the job id in args[0]; every later argument that contains '=' becomes a parameter
     * and any other is a data set, so parameters and data sets may be mixed in any order, and data
     * sets run in the order given.
     */
    public static void main(String[] args) {
        String job = args[0];
        List<String> dataSets = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].contains("=")) {
                // Splits at the first '=', so a value may itself contain '=': "date=a=b" gives the
                // name "date" and the value "a=b". A repeated name keeps its last value.
                params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            } else {
                dataSets.add(args[i]);
            }
        }
        // The user id defaults to 1 and the language to zh_CN, while the org id is always 100000.
        // Lang.valueOf throws IllegalArgumentException for a name that is not a Lang constant.
        RequestContext.get().setCurrUserId(Long.parseLong((String) params.getOrDefault("user", "1")));
        RequestContext.get().setOrgId(100000L);
        RequestContext.get().setLang(Lang.valueOf((String) params.getOrDefault("lang", "zh_CN")));
        // A null entry stands for the run on an empty store, so the loop below still plays the job
        // once; both the load and the heading check for it.
        if (dataSets.isEmpty()) {
            dataSets.add(null);
        }
        for (String dataSet : dataSets) {
            if (dataSet != null) {
                // Data sets joined by '+' are loaded one after another, in the order written,
                // before this turn's job runs.
                Arrays.stream(dataSet.split("\\+")).forEach(Store::load);
            }
            System.out.println("== " + job + (dataSet == null ? "" : " on " + dataSet));
            // Taken before the job runs so printWrites can tell which records the job replaced,
            // added or removed.
            Map<String, Map<Object, Map<String, Object>>> before = snapshot();
            try {
                System.out.println("result: " + run(job, params));
            } catch (KDBizException e) {
                System.out.println("failed: " + e.getMessage());
            }
            // Also runs after a caught failure, so records written before the exception are still
            // listed.
            printWrites(before, snapshot());
        }
    }

    /**
     * Returns what main prints as the result; the task jobs J2 and J3 return the text "done" once
     * execute has run.
     */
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
                // Passes every revise log row, since the filter is null, with its entry ids to
                // getLogContent.
                return new AdminOrgReviseLogApplicationImpl()
                        .getLogContent(QueryServiceHelper.query("homs_adminorgreviselog", "id,entryentity.id", null));
            case "J7":
                AdminOrgReviseService reviseService = new AdminOrgReviseService();
                // The view holds the custom control that customControlData is given; the result is
                // read back from that same control by its key.
                View view = new View().addControl(new CustomControl("customcontrolap"));
                // Long.valueOf throws NumberFormatException when the org parameter is missing.
                reviseService.customControlData(reviseService.getHisVersions(Long.valueOf((String) params.get("org"))),
                        (String) params.get("select"), view, "init", "success");
                return view.getControl("customcontrolap").getRecorded();
            case "J5":
                return ReviseJobs.revise(params);
            case "J6":
                return ReviseJobs.check(params);
            case "J1":
                return BillCoreJobs.cleanUp(params);
            case "J12":
                return BillCoreJobs.saveBill(params);
            case "J16":
                return BillCoreJobs.chartCheck(params);
            case "J17":
                return BillCoreJobs.chartList(params);
            case "J18":
                return BillCoreJobs.orgCube(params);
            case "J8":
                return BillFormJobs.open(params);
            case "J9":
                return BillFormJobs.editField(params);
            case "J10":
                return BillFormJobs.answerConfirm(params);
            case "J11":
                return BillFormJobs.childReturns(params);
            case "J30":
                return BillPageJobs.openPages(params);
            case "J31":
                return BillPageJobs.pickers(params);
            case "J32":
                return BillPageJobs.orgRowPage(params);
            case "J33":
                return BillPageJobs.stagedRows(params);
            case "J34":
                return BillPageJobs.validators(params);
            case "J13":
                return BatchBillJobs.checkBill(params);
            case "J14":
                return BatchBillJobs.takeEffect(params);
            case "J15":
                return BatchBillJobs.breakUpBill(params);
            case "J28":
                return BatchBillJobs.fastChange(params);
            case "J19a":
                return OrgChartJobs.chartTree(params, false);
            case "J19b":
                return OrgChartJobs.chartTree(params, true);
            case "J19c":
                return OrgChartJobs.chartStyles(params);
            case "J20":
                return OrgChartJobs.filterSchemes(params);
            case "J21":
                return OrgChartJobs.positionChart(params);
            case "J22":
                // The input file holds a condition and a cards object; each key of cards becomes a
                // card's serial number, paired with the new policy id and that card's JSON.
                JSONObject input = input(params);
                OrgChartPolicyService policyService = new OrgChartPolicyService();
                Long policyId = policyService.addPolicy(input.getString("condition"));
                List<OrgChartColorSchemaCallRuleEngineParamBo> cards = new ArrayList<>();
                input.getJSONObject("cards").forEach((serialNumber, card) ->
                        cards.add(new OrgChartColorSchemaCallRuleEngineParamBo(serialNumber, policyId, (JSONObject) card)));
                return "policy " + policyId + ", matching cards " + policyService.batchCallRuleEngine(cards);
            case "J23":
                return Arrays.asList(OrgCardConfigRepository.getInstance().queryColorSchemaDimensions());
            case "J24":
                return changeBillVersions(params);
            case "J25":
                // Quotes the preview so an empty or space-padded string stays visible in the
                // output.
                return "\"" + RulePreviewUtil.getConditionPreviewStr(input(params).getString("condition")) + "\"";
            case "J26":
                // Lists only the org-diff temp rows that the permission filter from
                // OrgDiffPermHelper lets through.
                return QueryServiceHelper.query("homs_orgdifftemp", "id,name", OrgDiffPermHelper.getPermOrgIdQFilter().toArray());
            case "J27":
                return OrgChartJobs.leftTreeNames(params);
            case "J35":
                return ChartPageJobs.operationLogs(params);
            case "J36":
                return ChartPageJobs.permissionsAndMasks(params);
            case "J37":
                return ChartPageJobs.filterPanel(params);
            case "J38":
                return ChartPageJobs.chartVariants(params);
            case "J39":
                return ChartPageJobs.takeOver(params);
            case "J29":
                Map<String, Object> selected = new LinkedHashMap<>();
                Date start = Store.parseDate((String) params.get("start"));
                // end is optional and passed on as null when the parameter is absent.
                Date end = params.containsKey("end") ? Store.parseDate((String) params.get("end")) : null;
                selected.put("current", Query.ids("hbpm_positionrelation", QFilterUtil.getCurrentQf().toArray()));
                // Each of the three modes is queried with the same start and end, so its id list
                // can be set beside the one from the current filter above.
                for (String mode : new String[] {"-1", "0", "1"}) {
                    selected.put("mode " + mode, Query.ids("hbpm_positionrelation", QFilterUtil.getTimeFilter(mode, start, end).toArray()));
                }
                return selected;
            default:
                throw new IllegalArgumentException("Unknown job " + job);
        }
    }

    /**
     * Reads the file named by the input parameter as UTF-8 JSON; a read failure is rethrown as an
     * unchecked IllegalStateException, which main does not catch.
     */
    private static JSONObject input(Map<String, Object> params) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get((String) params.get("input"))), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Before a change: the orgs' current versions onto the bill entries; after it: the new base-info versions. */
    private static Object changeBillVersions(Map<String, Object> params) {
        // orgs must be a comma-separated list of ids; a missing parameter throws
        // NullPointerException and a non-numeric id throws NumberFormatException.
        List<Long> orgIds = Arrays.stream(((String) params.get("orgs")).split(",")).map(Long::valueOf).collect(Collectors.toList());
        AdminOrgChgBillSaveService service = AdminOrgChgBillSaveService.getInstance();
        // The basic info and related versions are read before any entry is changed, and the same
        // maps feed both setter calls below, so both work from the same reading.
        Map<Long, DynamicObject> basicInfo = service.getOrgBeforeChangeVersionBasicInfo(orgIds);
        Map<Long, Map<String, Long>> before = service.getOrgRelateVersion(orgIds);
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");
        // Only batch entries whose adminorg is one of the given orgs are loaded, changed and
        // updated.
        DynamicObject[] entries = entryHelper.loadDynamicObjectArray(new QFilter("adminorg", "in", orgIds).toArray());
        service.setBeforeBillEntryVersionId(entries, before, basicInfo);
        // Runs after setBeforeBillEntryVersionId and also receives the orgs' related version info,
        // read here after the before maps.
        service.setBeforeAndAfterChgVersionId(entries, service.getOrgRelateVersionInfo(orgIds), before, basicInfo);
        entryHelper.update(entries);
        // Returns the related-version map read at the start, not the versions set on the entries.
        return before;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<Object, Map<String, Object>>> snapshot() {
        // Unchecked cast: the snapshot is treated as entity name to record id to field map.
        return (Map<String, Map<Object, Map<String, Object>>>) Store.snapshot();
    }

    private static void printWrites(Map<String, Map<Object, Map<String, Object>>> before, Map<String, Map<Object, Map<String, Object>>> after) {
        after.forEach((entity, records) -> records.forEach((id, record) -> {
            // Compares the maps by identity with != rather than equals, so a record counts as
            // written whenever the later snapshot holds a different map object for its id; an id
            // absent before gets null here and is reported as written.
            if (before.getOrDefault(entity, new HashMap<>()).get(id) != record) {
                System.out.println("wrote   " + Store.toObject(Store.typeOf(entity), record));
            }
        }));
        // An id present before but missing from the same entity afterwards is reported as deleted
        // with only its entity name and id, since its record is no longer there to print.
        before.forEach((entity, records) -> records.keySet().stream()
                .filter(id -> !after.getOrDefault(entity, new HashMap<>()).containsKey(id))
                .forEach(id -> System.out.println("deleted " + entity + " " + id)));
    }
}
