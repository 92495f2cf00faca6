/*
 * The search of an org or position chart: the query date, management orgs, admin org types,
 * cooperation relation types, org classifications, show level and direction, the chart and
 * personal styles, the root org or position and the values of the extra filters.
 */
package kd.hr.homs.common.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SearchChartData {

    private Date dateField;

    private List<String> orgs;

    private List<String> adminOrgTypes;

    private List<String> coopRelTypes;

    private List<String> teamOtClassify;

    private String showLevel;

    private String orgChartDirection;

    private String currentOrgChartRootNodeId;

    private String positionId;

    private String chartStyleId;

    private String personalStyleId;

    private boolean openPersonalStyle;

    private String schemeId;

    /**
     * 扩展过滤条件，key为过滤字段标识
     */
    private Map<String, List<String>> extSearchData = new HashMap<>();
}
