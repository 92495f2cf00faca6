/*
 * Constants of the admin-org revise log: the change operation (haos_changeoperat) a revise is
 * logged under.
 */
package kd.hr.homs.common.constants.fastchg;

public class AdminOrgReviseLogConstants {

    /**
     * 变动操作：修订
     */
    public static final Long CHANGE_OPERAT_REVISE = 1080L;
}
