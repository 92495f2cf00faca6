/*
 * Holds the shared constants for applying batch org change bills: Long change-scene ids, dotted
 * field paths used to read or query admin org data, LIKE markers, and int tags for each kind of
 * change. Types that implement this interface can use these names without qualifying them.
 */
package kd.hr.homs.business.domain.batcheffect.models;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface EffectBillConstant {
    Long ADD = 1010L;
    Long PARENT = 1020L;
    Long INFO = 1030L;
    Long DISABLE = 1040L;

    /**
     * Groups the INFO and DISABLE scene ids. The set below groups PARENT and ADD. Both are
     * collected into concurrent key sets rather than immutable sets.
     */
    Set<Long> BELONG_COMPANY_FOLLOW_TYPE =
        Stream.of(EffectBillConstant.INFO, EffectBillConstant.DISABLE).collect(Collectors.toCollection(ConcurrentHashMap::newKeySet));

    // 组织变更场景 变更传递：本身涉及：父组织变更（上级节点变化）、新增组织
    Set<Long> BELONG_COMPANY_SELF_TYPE =
        Stream.of(EffectBillConstant.PARENT, EffectBillConstant.ADD).collect(Collectors.toCollection(ConcurrentHashMap::newKeySet));

    // 部门类型ID
    long DEPARTMENT_TYPE_ID = 1040L;

    // 父组织BOID
    String PARENT_ORG_BO_ID = "parentorg.boid";
    // 父组织修订前BOID
    String ORI_PARENT_ORG_BO_ID = "oriparentorg.boid";
    String ORG_BO_ID = "adminorg.boid";


    /**
     * These are dotted paths into referenced objects. OrgStrategyHelper reads ORG_TYPE_STD with
     * getLong.
     */
    String CHANGE_SCENE_ID = "changescene.orgchangetype.id";
    String ORG_TYPE_STD = "adminorgtype.adminorgtypestd.id";
    String BELONGCOMPANY_ID = "belongcompany.id";
    String ESTABLISHMENT_DATE = "establishmentdate";
    String LIKE_CONTAINS_SELF_DESCRIPTOR = "%";
    String LIKE_NO_SELF_DESCRIPTOR = "!%";


    /**
     * Tags 0 to 6, one per kind of change. They are plain ints, separate from the Long scene ids
     * above.
     */
    int DISABLE_TAG = 0;
    int ADD_TAG = 1;
    int INFO_CHANGE_TAG = 2;
    int PARENT_CHANGE_TAG = 3;
    int CASCADE_TAG = 4;
    int SPECIAL_ADD_TAG = 5;
    int ENABLE_TAG = 6;
}
