/*
 * The change types of the batch-change bill: each has the id of its preset change type and a
 * short number that names it in the org cube and the chart pages.
 */
package kd.hr.homs.common.constants.batchchg;

public enum ChangeTypeEnum {
    ADD(OrgBatchChgBillConstants.CHANGE_TYPE_ADD, "add"),
    PARENT(OrgBatchChgBillConstants.CHANGE_TYPE_PARENT, "parent"),
    INFO(OrgBatchChgBillConstants.CHANGE_TYPE_INFO, "info"),
    DISABLE(OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE, "disable"),
    MERGE(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE, "merge"),
    SPLIT(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT, "split");

    private final Long id;
    private final String number;

    ChangeTypeEnum(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 根据变动类型id取编码，未匹配时返回null
     */
    public static String getNumberById(Long id) {
        for (ChangeTypeEnum changeType : values()) {
            if (changeType.id.equals(id)) {
                return changeType.number;
            }
        }
        return null;
    }
}
