/*
 * Constants of the org chart: the ids of the card dimensions that card configurations belong to,
 * and the org classification of admin orgs.
 */
package kd.hr.homs.common.constants.orgchart;

public class OrgChartConstants {

    /**
     * 组织类卡片维度
     */
    public static final long ORG_CARDDISSION = 1010L;

    /**
     * 项目团队类卡片维度
     */
    public static final long PROJECT_CARDDISSION = 1020L;

    /**
     * 岗位类卡片维度
     */
    public static final long POSITION_CARDDISSION = 1110L;

    /**
     * 行政组织的组织类别
     */
    public static final long DEFAULT_OTCCLASSIFY_ID = 1010L;
}
