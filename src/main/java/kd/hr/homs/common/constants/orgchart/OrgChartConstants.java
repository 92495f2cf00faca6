/*
 * Constants of the org chart: the ids of the card dimensions that card configurations belong to.
 */
package kd.hr.homs.common.constants.orgchart;

public class OrgChartConstants {

    /**
     * 组织类卡片维度
     */
    public static final long ORG_CARDDISSION = 1010L;
}
