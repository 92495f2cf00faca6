/*
 * Ids of the preset change types and change scenes of the batch-change bill. The preset scenes of
 * adding, moving, changing, disabling and enabling an org share the ids of their change types, so
 * the code may compare a scene's id with a change type's id.
 */
package kd.hr.homs.common.constants.batchchg;

public interface OrgBatchChgBillConstants {

    // 变动类型：新设、调整上级、变更信息、停用、合并、拆分、修订
    public static final Long CHANGE_TYPE_ADD = 1010L;
    public static final Long CHANGE_TYPE_PARENT = 1020L;
    public static final Long CHANGE_TYPE_INFO = 1030L;
    public static final Long CHANGE_TYPE_DISABLE = 1040L;
    public static final Long CHANGE_TYPE_MERGE = 1050L;
    public static final Long CHANGE_TYPE_SPLIT = 1060L;
    public static final Long CHANGE_TYPE_REVISE = 1080L;

    // 变动场景
    public static final Long CHANGE_SCENE_ADD = CHANGE_TYPE_ADD;
    public static final Long CHANGE_SCENE_PARENT = CHANGE_TYPE_PARENT;
    public static final Long CHANGE_SCENE_INFO = CHANGE_TYPE_INFO;
    public static final Long CHANGE_SCENE_DISABLE = CHANGE_TYPE_DISABLE;
    public static final Long CHANGE_SCENE_ENABLE = 1070L;
    public static final Long CHANGE_SCENE_REVISE = CHANGE_TYPE_REVISE;

    // 行政组织类型标准：部门
    public static final Long ADMINORGORGTYPE_DEPARTMENT = 1040L;
}
