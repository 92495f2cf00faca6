/* Stand-in for the admin-org app's ChangeTransactionConstants: the ids of the change sub-scenes (haos_changescene) a revise log's org rows name. */
package kd.hr.haos.common.constants.changetransaction;

public class ChangeTransactionConstants {
    public static final Long SCENE_SUB_CHANGE = 1090L;
    public static final Long SCENE_SUB_TOBE_DISABLE = 1091L;
    public static final Long SCENE_SUB_NAME = 1092L;
    public static final Long SCENE_SUB_TOBE_PARENT = 1093L;
    public static final Long SCENE_SUB_MAINDUTY = 1094L;
    public static final Long SCENE_SUB_CORPORATE_ORG = 1095L;
    public static final Long SCENE_SUB_BELONG_COMPANY = 1096L;
    public static final Long SCENE_SUB_ESTABLISHMENT_DATE = 1097L;
    public static final Long SCENE_SUB_ORG = 1098L;
}
