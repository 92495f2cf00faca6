/*
 * The query of an org or position chart as a filter scheme saves it (JSON): the query date as
 * "today" or yyyy-MM-dd, and the other search fields of SearchChartData.
 */
package kd.hr.homs.common.model;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrgChartQueryParam {

    /**
     * 查询日期，today或yyyy-MM-dd
     */
    private String queryDate;

    private List<String> orgs;

    private List<String> adminOrgTypes;

    private List<String> coopRelTypes;

    private List<String> teamotclassify;

    private String showLevel;

    private String orgChartDirection;

    private String currentOrgChartRootNodeId;

    private String positionId;

    private String chartStyleId;

    private String personalStyleId;

    private boolean openPersonalStyle;

    private Map<String, List<String>> extSearchData;
}
