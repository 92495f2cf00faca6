/*
 * Ties each batch org-change type (add, parent change, info change, disable, merge, split) to an
 * operate-key prefix, an entry-entity name, an entity number and a supplier for a localized tab
 * caption. The static lookups scan values() in declaration order to translate between change-type
 * id, prefix, entry name and entity number. Field lists exist only for the first four types.
 * Captions are read from the homs_orgbatchchgbill runtime form metadata into one static map that
 * all constants share and that is refreshed on a timer. The setters change the constants for the
 * whole JVM.
 */
package kd.hr.homs.business.domain.batchbill.enums;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

public enum BillEntryHelperEnum {

    /**
     * Constructor arguments in order: change-type id, operate-key prefix, entry entity name,
     * caption supplier, entity number.
     */
    addEntry(
            OrgBatchChgBillConstants.CHANGE_TYPE_ADD,
            "add",
            "entryentity_add",
            BillEntryHelperEnum::getOrgAddLocaleName,
            "homs_batchorgentityadd"),
    parentEntry(
            OrgBatchChgBillConstants.CHANGE_TYPE_PARENT,
            "parent",
            "entryentity_parent",
            BillEntryHelperEnum::getParentChangeLocaleName,
            "homs_batchorgentityparent"),
    infoEntry(
            OrgBatchChgBillConstants.CHANGE_TYPE_INFO,
            "info",
            "entryentity_info",
            BillEntryHelperEnum::getInfoChangeLocaleName,
            "homs_batchorgentityinfo"),
    disableEntry(
            OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE,
            "disable",
            "entryentity_disable",
            BillEntryHelperEnum::getOrgDisableLocaleName,
            "homs_batchorgentitydisab"),
    mergeEntry(
            OrgBatchChgBillConstants.CHANGE_TYPE_MERGE,
            "merge",
            "entryentity_merge",
            BillEntryHelperEnum::getOrgMergeLocaleName,
            "homs_batchorgentitymerge"),
    splitEntry(
            OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT,
            "split",
            "entryentity_split",
            BillEntryHelperEnum::getOrgSplitLocaleName,
            "homs_batchorgentitysplit");

    /**
     * These Arrays.asList lists are fixed-size, and the lookups hand out the same instances. A
     * caller's add or remove therefore throws UnsupportedOperationException, and a set changes the
     * list for every later caller.
     */
    private static List<String> addEntryFields = Arrays.asList("id", "number", "name", "simplename", "adminorgtype", "parentorg", "parentorg_name",
            "establishmentdate", "corporateorg", "changescene", "changereason", "changedescription", "adminorglayer",
            "adminorgfunction", "companyarea", "city", "workplace", "org");
    private static List<String> parentEntryFields = Arrays.asList("id", "adminorg", "number", "name", "oriparentorg", "oriparentorg_name", "parentorg", "parentorg_name", "simplename", "adminorgtype",
            "establishmentdate", "corporateorg", "tobedisableflag", "changescene", "changereason", "changedescription", "adminorglayer",
            "adminorgfunction", "companyarea", "city", "workplace", "org");
    private static List<String> infoEntryFields = Arrays.asList("id", "adminorg", "number", "name", "parentorg", "oriparentorg_name", "simplename", "adminorgtype",
            "establishmentdate", "corporateorg", "tobedisableflag", "changescene", "changereason", "changedescription", "adminorglayer",
            "adminorgfunction", "companyarea", "city", "workplace", "org");
    private static List<String> disableEntryFields = Arrays.asList("id", "adminorg", "parentorg", "oriparentorg_name",
            "adminorgtype", "tobedisableflag", "changescene", "changereason", "changedescription", "org");

    /**
     * The supplier is only invoked from getLocaleName, never at construction. Enum constants are
     * created before the later static fields are initialized, so tableNameMap would still be null
     * at that point.
     */
    private final Supplier<String> localeNameSupplier;
    private Long changeTypeId;
    private String operateKey;
    private String entryName;
    private String entityNumber;

    /**
     * getTableNameMap replaces this whole map on every refresh; the initial empty map is what
     * forces the first load.
     */
    private static volatile Map<String, LocaleString> tableNameMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * Keys of the tab controls whose captions are cached; every other control on the form is
     * ignored.
     */
    private static Set<String> tabPageApSet = Collections.unmodifiableSet(
            Sets.newHashSet(
                    "tabpageap_add",
                    "tabpageap_parent",
                    "tabpageap_info",
                    "tabpageap_disable",
                    "tabpageap_merge",
                    "tabpageap_split"
            ));

    /**
     * Set at class load, so the first refresh is triggered by the empty map, not by age.
     */
    private static long updateTime = System.currentTimeMillis();

    BillEntryHelperEnum(Long changeTypeId, String operateKey, String entryName, Supplier<String> localeNameSupplier, String entityNumber){
        this.changeTypeId = changeTypeId;
        this.operateKey = operateKey;
        this.entryName = entryName;
        this.localeNameSupplier = localeNameSupplier;
        this.entityNumber = entityNumber;
    }

    // 页签名称缓存，超过5分钟或为空时从单据元数据重新读取
    private static Map<String, LocaleString> getTableNameMap() {
        long now = System.currentTimeMillis();
        // Compares elapsed time with 300,000 ms. With updateTime = t, a call at t+300,001 reloads
        // and a call at t+300,000 does not. If no tab key matches, the map stays empty and every
        // call reloads.
        if (now - updateTime > 30 * 10 * 1000 || tableNameMap.isEmpty()) {
            FormMetadata entityMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(
                    MetadataDao.getIdByNumber("homs_orgbatchchgbill", MetaCategory.Form), MetaCategory.Form);
            // A new map is assigned instead of clearing the old one, so captions of tabs that were
            // removed from the form do not linger.
            Map<String, LocaleString> newTableNameMap = Maps.newHashMap();
            for (ControlAp item : entityMetadata.getItems()) {
                if (tabPageApSet.contains(item.getKey())) {
                    // Stores the control's LocaleString caption, not a resolved string; the
                    // current locale is applied later in getTabPageApName.
                    newTableNameMap.put(item.getKey(), item.getName());
                }
            }
            tableNameMap = newTableNameMap;
            // Timestamp is taken after the load, so the five-minute window starts when the
            // metadata was read.
            updateTime = System.currentTimeMillis();
        }
        return tableNameMap;
    }

    private static String getOrgAddLocaleName() {
        // Returns a format pattern with one %s slot, not finished text: a caption "X" yields
        // "X(%s)". The other five suppliers below work the same way.
        return getTabPageApName("tabpageap_add") + "(%s)";
    }

    private static String getParentChangeLocaleName() {
        return getTabPageApName("tabpageap_parent") + "(%s)";
    }

    private static String getInfoChangeLocaleName() {
        return getTabPageApName("tabpageap_info") + "(%s)";
    }

    private static String getOrgDisableLocaleName() {
        return getTabPageApName("tabpageap_disable") + "(%s)";
    }

    private static String getOrgMergeLocaleName() {
        return getTabPageApName("tabpageap_merge") + "(%s)";
    }

    private static String getOrgSplitLocaleName() {
        return getTabPageApName("tabpageap_split") + "(%s)";
    }

    private static String getTabPageApName(String tabPageAp) {
        // Called only to refresh the cache; it then reads the static field. The key must exist on
        // the form, otherwise get returns null and getLocaleValue throws NullPointerException.
        getTableNameMap();
        return tableNameMap.get(tabPageAp).getLocaleValue();
    }

    /**
     * A null id throws NullPointerException. Merge, split and unknown ids get a new, mutable empty
     * list, unlike the shared fixed-size lists.
     */
    public static List<String> getEntryListByChangeType(Long changeTypeId) {
        if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_ADD)) {
            return addEntryFields;
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_PARENT)) {
            return parentEntryFields;
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_INFO)) {
            return infoEntryFields;
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE)) {
            return disableEntryFields;
        }
        return new ArrayList<>();
    }

    /**
     * Gives the same result as getEntryListByChangeType: a shared list for the four listed types,
     * and a new empty list for any other id.
     */
    public static List<String> getEntryListByChangeTypeWithExt(Long changeTypeId) {
        List<String> entryFields = getEntryListByChangeType(changeTypeId);
        if (!CollectionUtils.isEmpty(entryFields)) {
            return entryFields;
        }
        AtomicReference<List<String>> entryField = new AtomicReference<>(new ArrayList<>());
        return entryField.get();
    }

    /**
     * The text is loaded through ResManager on every call, so it follows the current language. An
     * unknown id gives "".
     */
    public static String getEntryDescriptionByChangeType(Long changeTypeId) {
        if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_ADD)) {
            return ResManager.loadKDString("新增组织", "BillEntryHelperEnum_4", "odc-homs-business", new Object[0]);
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_PARENT)) {
            return ResManager.loadKDString("调整上级", "BillEntryHelperEnum_5", "odc-homs-business", new Object[0]);
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_INFO)) {
            return ResManager.loadKDString("变更信息", "BillEntryHelperEnum_6", "odc-homs-business", new Object[0]);
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE)) {
            return ResManager.loadKDString("停用组织", "BillEntryHelperEnum_7", "odc-homs-business", new Object[0]);
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE)) {
            return ResManager.loadKDString("合并组织", "BillEntryHelperEnum_10", "odc-homs-business", new Object[0]);
        } else if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT)) {
            return ResManager.loadKDString("拆分组织", "BillEntryHelperEnum_11", "odc-homs-business", new Object[0]);
        }
        return "";
    }

    public static List<String> getEntryListByPrefix(String prefix) {
        // A switch on a null String throws NullPointerException. "merge", "split" and unknown
        // prefixes fall to the new empty list.
        switch (prefix) {
            case "add":
                return addEntryFields;
            case "parent":
                return parentEntryFields;
            case "info":
                return infoEntryFields;
            case "disable":
                return disableEntryFields;
            default:
                return new ArrayList<>();
        }
    }

    public static String getPrefixByChangeTypeId(Long changeTypeId) {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        for (BillEntryHelperEnum entryEnum : entryEnums) {
            // Long.equals is called on the constant's id, so a null argument returns "" instead of
            // throwing.
            if (entryEnum.getChangeTypeId().equals(changeTypeId)) {
                return entryEnum.getOperateKey();
            }
        }
        return "";
    }

    public static String getPrefixByChangeTypeIdWithExt(Long changeTypeId) {
        // Gives the same result as getPrefixByChangeTypeId; an unmatched id yields "".
        String prefix = getPrefixByChangeTypeId(changeTypeId);
        if (!HRStringUtils.isEmpty(prefix)) {
            return prefix;
        }
        AtomicReference<String> entryField = new AtomicReference<>("");
        return entryField.get();
    }

    /**
     * Returns all six entry names in declaration order, from entryentity_add to entryentity_split.
     */
    public static List<String> getAllEntryName() {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        return Arrays.stream(entryEnums)
                .map(BillEntryHelperEnum::getEntryName)
                .collect(Collectors.toList());
    }

    /**
     * Leaves the four entries that have field lists: add, parent, info, disable.
     */
    public static List<String> getEntryNameExcludeMergeAndSplit() {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        return Arrays.stream(entryEnums)
                .filter(entryEnum -> !"entryentity_merge".equals(entryEnum.getEntryName()))
                .filter(entryEnum -> !"entryentity_split".equals(entryEnum.getEntryName()))
                .map(BillEntryHelperEnum::getEntryName)
                .collect(Collectors.toList());
    }

    /**
     * Leaves only the entries for changes to existing orgs: parent, info, disable.
     */
    public static List<String> getEntryNameExcludeAdd() {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        return Arrays.stream(entryEnums)
                .filter(entryEnum -> !"entryentity_add".equals(entryEnum.getEntryName()))
                .filter(entryEnum -> !"entryentity_merge".equals(entryEnum.getEntryName()))
                .filter(entryEnum -> !"entryentity_split".equals(entryEnum.getEntryName()))
                .map(BillEntryHelperEnum::getEntryName)
                .collect(Collectors.toList());
    }

    /**
     * Returns the bare entry name, e.g. "info" → "entryentity_info"; unmatched → "".
     */
    public static String getEntryNameByPrefix(String prefix) {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        for (BillEntryHelperEnum entryEnum : entryEnums) {
            if (HRStringUtils.equals(entryEnum.getOperateKey(), prefix)) {
                return entryEnum.getEntryName();
            }
        }
        return "";
    }

    public static String getPrefixByEntryName(String entryName) {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        for (BillEntryHelperEnum entryEnum : entryEnums) {
            if (HRStringUtils.equals(entryEnum.getEntryName(), entryName)) {
                // Adds the separator: "entryentity_parent" → "parent_". The unmatched case returns
                // "" with no underscore, so callers can tell the two apart.
                return entryEnum.getOperateKey() + '_';
            }
        }
        return "";
    }

    /**
     * Same filter as getEntryNameExcludeMergeAndSplit, but returns the constants so callers can
     * reach their other properties.
     */
    public static List<BillEntryHelperEnum> getEnumExcludeMergeAndSplit() {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        return Arrays.stream(entryEnums)
                .filter(entryEnum -> !"entryentity_merge".equals(entryEnum.getEntryName()))
                .filter(entryEnum -> !"entryentity_split".equals(entryEnum.getEntryName()))
                .collect(Collectors.toList());
    }

    public static String getOperateLocaleNameByPrefix(String prefix) {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        for (BillEntryHelperEnum entryEnum : entryEnums) {
            if (HRStringUtils.equals(entryEnum.getOperateKey(), prefix)) {
                // May trigger a metadata reload and returns the "caption(%s)" pattern, not plain
                // text.
                return entryEnum.getLocaleName();
            }
        }
        return "";
    }

    public static Long getChangeTypeIdByPrefix(String prefix) {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        for (BillEntryHelperEnum entryEnum : entryEnums) {
            // String.equals is called on the constant's key, so a null prefix returns 0L. 0L also
            // means no match.
            if (entryEnum.getOperateKey().equals(prefix)) {
                return entryEnum.getChangeTypeId();
            }
        }
        return 0L;
    }

    public static String getEntityNumberByChangeTypeId(Long changeTypeId) {
        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        for (BillEntryHelperEnum entryEnum : entryEnums) {
            if (entryEnum.getChangeTypeId().equals(changeTypeId)) {
                return entryEnum.getEntityNumber();
            }
        }
        return "";
    }

    public String getLocaleName() {
        // Evaluated on every call, so it reflects the cache as it stands at that moment.
        return localeNameSupplier.get();
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    /**
     * Enum constants are singletons, so this and the other setters change the value that every
     * later static lookup sees.
     */
    public void setChangeTypeId(Long changeTypeId) {
        this.changeTypeId = changeTypeId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
