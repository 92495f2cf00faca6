/*
 * Maps each batch-change entry of a bill to its entry key, short change-type code, localized
 * display name and change-type id, and offers static lookups across those constants. getEntryKeys
 * and getEntryKeyByChangeTypeIdWithExt scan values() in declaration order. getPrefixByEntryKey
 * turns an entry key into a field prefix. getEntryKeysWithExt either returns the fixed keys or
 * reads the entry properties of a given data object. The setters change a constant itself, so any
 * change is seen by every caller in the JVM.
 */
package kd.hr.homs.business.domain.orgfast.enums;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.common.model.MultiLangEnumBridge;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

public enum EntryEntityEnum {
    /**
     * disableEntry takes its id from CHANGE_SCENE_DISABLE, while the other constants use
     * CHANGE_TYPE_ constants.
     */
    addEntry("entryentity_add","add", new MultiLangEnumBridge("新设组织","EntryEntityEnum_0","odc-homs-business"), OrgBatchChgBillConstants.CHANGE_TYPE_ADD),
    parentEntry("entryentity_parent","parent", new MultiLangEnumBridge("调整上级","EntryEntityEnum_1","odc-homs-business"), OrgBatchChgBillConstants.CHANGE_TYPE_PARENT),
    infoEntry("entryentity_info","info", new MultiLangEnumBridge("变更信息","EntryEntityEnum_2","odc-homs-business"), OrgBatchChgBillConstants.CHANGE_TYPE_INFO),
    disableEntry("entryentity_disable","disable", new MultiLangEnumBridge("停用组织","EntryEntityEnum_3","odc-homs-business"), OrgBatchChgBillConstants.CHANGE_SCENE_DISABLE),
    mergeEntry("entryentity_merge","merge", new MultiLangEnumBridge("合并组织","EntryEntityEnum_4","odc-homs-business"), OrgBatchChgBillConstants.CHANGE_TYPE_MERGE),
    splitEntry("entryentity_split","split", new MultiLangEnumBridge("拆分组织","EntryEntityEnum_5","odc-homs-business"), OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT);

    private String entryKey;
    private String changeType;
    private MultiLangEnumBridge entryNameBridge;
    private Long changeTypeId;

    EntryEntityEnum(String entryKey, String changeType, MultiLangEnumBridge entryNameBridge, Long changeTypeId) {
        this.entryKey = entryKey;
        this.changeType = changeType;
        this.entryNameBridge = entryNameBridge;
        this.changeTypeId = changeTypeId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    /**
     * Asks the bridge for the text on every call; nothing is stored in the constant.
     */
    public String getEntryName() {
        return entryNameBridge.loadKDString();
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    public void setChangeTypeId(Long changeTypeId) {
        this.changeTypeId = changeTypeId;
    }

    /**
     * 获取分录key列表
     */
    public static List<String> getEntryKeys() {
        // The result keeps declaration order, e.g. entryentity_add first and entryentity_split
        // last.
        EntryEntityEnum[] entryEntityEnums = EntryEntityEnum.values();
        List<String> list = new ArrayList<>(entryEntityEnums.length);
        for (EntryEntityEnum entryEntityEnum : entryEntityEnums) {
            list.add(entryEntityEnum.getEntryKey());
        }
        return list;
    }

    /**
     * 获取枚举中定义的分录key列表
     */
    public static List<String> getEntryKeysWithExt(){
        return getEntryKeysWithExt(null);
    }

    /**
     * 获取所有EntryProp类型的属性名称(排除'全部'分录key)(包括数据包自定义的)
     */
    public static List<String> getEntryKeysWithExt(DynamicObject dataEntity){
        List<String> entryKeys = EntryEntityEnum.getEntryKeys();
        if(dataEntity == null){
            return entryKeys;
        }
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // With a data object the enum keys are dropped entirely: the result is every entry-typed
        // property of its type except entryentity_all, in the type's property order. Custom
        // entries are therefore included, and any enum key missing from the type is not.
        entryKeys = properties.stream()
                .filter(iDataEntityProperty -> iDataEntityProperty instanceof EntryProp && !iDataEntityProperty.getName().equals("entryentity_all"))
                .map(IDataEntityProperty::getName)
                .collect(Collectors.toList());
        return entryKeys;
    }

    /**
     * 根据变更类型id获取分录key，未匹配时返回空字符串
     * @param changeTypeId 变更类型id
     */
    public static String getEntryKeyByChangeTypeIdWithExt(Long changeTypeId) {
        EntryEntityEnum[] entryEntityEnums = EntryEntityEnum.values();
        for (EntryEntityEnum entryEntityEnum : entryEntityEnums) {
            // The constant's id is the receiver of equals, so a null argument fails to match
            // instead of throwing.
            if(entryEntityEnum.getChangeTypeId().equals(changeTypeId)){
                return entryEntityEnum.getEntryKey();
            }
        }
        // No match yields an empty string, never null, so callers test for emptiness.
        AtomicReference<String> entryEntity = new AtomicReference<>("");
        return entryEntity.get();
    }

    public static String getPrefixByEntryKey(String entryKey){
        EntryEntityEnum[] vals = EntryEntityEnum.values();
        for (EntryEntityEnum val : vals) {
            if(HRStringUtils.equals(val.getEntryKey(),entryKey)){
                // Builds the prefix from the short change-type code, e.g. entryentity_merge gives
                // merge_.
                return val.getChangeType() + "_";
            }
        }
        // An unmatched key returns null, unlike the empty string returned by the id lookup.
        return null;
    }


}
