/*
 * Recomputes the descendant admin org, structure and sort-code versions that a revision affects
 * when it changes an org's parent or moves its type between the self-owned and follow company
 * groups. buildCascadeBo gathers the revised org's and new parent's structure rows and every org
 * version under them within the revised date range, and overrides the revised version in memory.
 * MultiVersionCascadeHelper turns those into part objects. execute groups the parts by class, and
 * setResult turns each part into a new history record stored on the model with setSubResultDy.
 * Records written by earlier handlers on the same model are reused as the base for new ones.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.util.LocalDateRangeUtils;
import kd.hr.haos.business.util.cascade.MultiVersionCascadeHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.cascade.CascadeBo;
import kd.hr.haos.common.model.cascade.CascadeResult;
import kd.hr.haos.common.model.cascade.PartBo;
import kd.hr.haos.common.util.LocalDateRange;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.batcheffect.models.EffectBillConstant;
import kd.hr.homs.business.domain.batcheffect.service.impl.QueryHelper;
import kd.hr.homs.business.domain.orgfast.models.OrgCascadeBo;
import kd.hr.homs.business.domain.orgfast.models.OrgPartBo;
import kd.hr.homs.business.domain.orgfast.models.OrgSortCodePartBo;
import kd.hr.homs.business.domain.orgfast.models.OrgStructPartBo;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;

public class OrgSubReviseHandler implements IOrgReviseHandler {
    /**
     * Reads flags already set on the model; the standard-type flag is recorded by
     * OrgTypeReviseHandler.execute, so a type change only triggers this handler after that one has
     * run.
     */
    @Override
    public boolean isChanged(OrgReviseModel model) {
        return model.isOrgTypeStdChanged() || model.isParentChanged();
    }

    @Override
    public void execute(OrgReviseModel model) {
        // Parts from every business object's cascade result are flattened and grouped by concrete
        // PartBo class; a class with no parts maps to null, which setResult treats as empty.
        Map<Class<? extends PartBo>, List<PartBo>> map = calculate(model).getBoVsPartCascadeBo().values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.groupingBy(PartBo::getClass));
        // Org parts are handled before structure and sort-code parts; buildNewDy checks the admin
        // org sub results, and this order decides which records that check can already see.
        setResult(map.get(OrgPartBo.class), model);
        setResult(map.get(OrgStructPartBo.class), model);
        setResult(map.get(OrgSortCodePartBo.class), model);
    }

    private void setResult(List<PartBo> list, OrgReviseModel model) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Only org parts are sorted by start date, so their versions and any truncated
        // predecessors from buildNewDy are produced in chronological order.
        if (list.get(0) instanceof OrgPartBo && list.size() > 1) {
            list.sort(Comparator.comparing(o -> o.getEffectRange().getStart()));
        }
        Set<Long> idSet = list.stream().map(PartBo::getVid).collect(Collectors.toSet());
        // All versions referenced by this batch are loaded in one call from the repository chosen
        // by the first part's class, then indexed by id.
        DynamicObject[] dyArray = getDyArray(idSet, list.get(0));
        Map<Long, DynamicObject> idMap = Arrays.stream(dyArray)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        DynamicObjectType dyType = dyArray[0].getDynamicObjectType();
        for (PartBo partBo : list) {
            // A record already produced in this revision for the same entity and vid takes
            // priority over the stored copy, so earlier changes carry forward.
            DynamicObject hisDy = model.getResultDy(dyType.getName(), partBo.getVid());
            if (hisDy == null) {
                hisDy = idMap.get(partBo.getVid());
            }
            buildNewDy(hisDy, partBo, model);
            // The new record starts as a copy of the base, then the part's vid and effect range
            // override it, and setValue adds the fields that depend on the part type.
            DynamicObject newDy = new DynamicObject(dyType);
            HRDynamicObjectUtils.copy(hisDy, newDy);
            newDy.set("id", partBo.getVid());
            LocalDateRangeUtils.setEffectRange(newDy, partBo.getEffectRange());
            setValue(newDy, partBo, model.getDy());
            model.setSubResultDy(newDy);
        }
    }

    /**
     * Applies only to org parts of other orgs that have not yet been written to the admin org sub
     * results. When the base version starts before and ends after the revised record, it emits a
     * copy of the base that ends the day before the part starts, so the time before the cascaded
     * change keeps its old values.
     */
    private void buildNewDy(DynamicObject hisDy, PartBo bo, OrgReviseModel model) {
        if (bo instanceof OrgPartBo) {
            DynamicObject dy = model.getDy();
            if (dy.getLong("boid") == hisDy.getLong("boid")) {
                return;
            }
            List<DynamicObject> list = model.getSubResultMap().get(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
            if (!CollectionUtils.isEmpty(list) && list.stream().anyMatch(resultDy -> resultDy.getLong("id") == hisDy.getLong("id"))) {
                return;
            }
            // Example: base 2020-01-01 to 2099-12-31 and revised 2023-01-01 to 2024-12-31, with
            // the part starting 2023-01-01, gives a copy ending 2022-12-31.
            if (hisDy.getDate("bsed").compareTo(dy.getDate("bsed")) < 0 &&
                    hisDy.getDate("bsled").compareTo(dy.getDate("bsled")) > 0) {
                DynamicObject newDy = new DynamicObject(hisDy.getDynamicObjectType());
                HRDynamicObjectUtils.copy(hisDy, newDy);
                newDy.set("id", bo.getVid());
                newDy.set("bsled", LocalDateRangeUtils.getDate(bo.getEffectRange().getStart().minusDays(1)));
                model.setSubResultDy(newDy);
            }
        }
    }

    /**
     * Builds a reference-only admin org object whose id and boid are both the parent's boid,
     * enough for the parentorg field to point at it.
     */
    private void setParentValue(DynamicObject newDy, Long boId) {
        DynamicObject parentAdminOrg = new DynamicObject(MetadataServiceHelper.getDataEntityType(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()));
        parentAdminOrg.set("id", boId);
        parentAdminOrg.set("boid", boId);
        newDy.set("parentorg", parentAdminOrg);
    }

    /**
     * Fills the type-specific fields. Org parts get the cascaded belonging company and sourcevid;
     * structure parts get the long number and depth; sort-code parts get the sort code and its
     * last segment as index.
     */
    private void setValue(DynamicObject newDy, PartBo bo, DynamicObject dy) {
        if (bo instanceof OrgPartBo) {
            OrgPartBo orgPartBo = (OrgPartBo) bo;
            newDy.set("belongcompany", QueryHelper.generateEmptySubEntityMasterDy(orgPartBo.getBelongCompany()));
            newDy.set("companychangetype", AdminOrgConstants.CompanyChangeType.FOLLOW_CHANGE.code());
            newDy.set("sourcevid", orgPartBo.getVid());
            // Only the revised org itself takes its parent from the revision and becomes
            // SELF_CHANGE; every other org stays FOLLOW_CHANGE.
            if (dy.getLong("boid") == newDy.getLong("boid")) {
                setParentValue(newDy, dy.getLong("parentorg.boid"));
                newDy.set("companychangetype", AdminOrgConstants.CompanyChangeType.SELF_CHANGE.code());
            }
        } else if (bo instanceof OrgStructPartBo) {
            OrgStructPartBo orgStructPartBo = (OrgStructPartBo) bo;
            String structLongNumber = orgStructPartBo.getStructLongNumber();
            newDy.set("structlongnumber", structLongNumber);
            // Level is the segment count of the '!'-separated long number, e.g. "A!B!C" gives 3.
            newDy.set("level", structLongNumber.split("!").length);
            // Only structure rows of the revised org also receive its new parent.
            if (dy.getLong("boid") == newDy.getLong("adminorg.id")) {
                setParentValue(newDy, dy.getLong("parentorg.boid"));
            }
        } else {
            OrgSortCodePartBo orgSortCodePartBo = (OrgSortCodePartBo) bo;
            String sortCode = orgSortCodePartBo.getSortCode();
            newDy.set("sortcode", sortCode);
            // Index is the number after the last '!', e.g. "001!002!15" gives 15; without '!',
            // lastIndexOf returns -1 and the whole string is parsed.
            newDy.set("index", Integer.valueOf(sortCode.substring(sortCode.lastIndexOf("!") + 1)));
        }
    }

    /**
     * Sort-code parts are read from the same structure repository as structure parts.
     */
    private DynamicObject[] getDyArray(Set<Long> idSet, PartBo bo) {
        DynamicObject[] dyArray;
        if (bo instanceof OrgPartBo) {
            dyArray = AdOrgRepository.getInstance().loadByIds(idSet);
        } else if (bo instanceof OrgStructPartBo) {
            dyArray = AdminOrgStructRepository.getInstance().loadByIds(idSet);
        } else {
            dyArray = AdminOrgStructRepository.getInstance().loadByIds(idSet);
        }
        return dyArray;
    }

    private CascadeResult calculate(OrgReviseModel model) {
        return MultiVersionCascadeHelper.getCascadeResult(buildCascadeBo(model));
    }

    /**
     * Every query is limited to the revised record's bsed to bsled range, so the cascade only sees
     * versions in that window.
     */
    private List<CascadeBo> buildCascadeBo(OrgReviseModel model) {
        DynamicObject dy = model.getDy();
        Date startDate = dy.getDate("bsed");
        Date endDate = dy.getDate("bsled");
        DynamicObjectCollection structLongNumberCol = AdminOrgStructRepository.getInstance().queryHisColByBoDate(Sets.newHashSet(dy.getLong("boid"), dy.getLong("parentorg.boid")), startDate, endDate);
        // Structure rows are split by owner: TRUE holds long numbers of the revised org, FALSE
        // those of its new parent.
        Map<Boolean, Set<String>> booleanMap = structLongNumberCol.stream()
                .collect(Collectors.groupingBy(struct -> dy.getLong("boid") == struct.getLong("adminorg.id"),
                        Collectors.mapping(struct -> struct.getString("structlongnumber"), Collectors.toSet())));
        // The rows matched by these two long-number sets give the ids of the orgs whose versions
        // are loaded next.
        DynamicObjectCollection structCol = AdminOrgStructRepository.getInstance().queryHisColBySLN(booleanMap.get(Boolean.TRUE), booleanMap.get(Boolean.FALSE), startDate, endDate);
        Set<Long> boIdSet = structCol.stream().map(structDy -> structDy.getLong("adminorg.id")).collect(Collectors.toSet());
        DynamicObjectCollection orgCol = AdOrgRepository.getInstance().queryOrgColByBoDate(boIdSet, startDate, endDate);
        Map<Long, List<DynamicObject>> orgMap = orgCol.stream().collect(Collectors.groupingBy(orgDy -> orgDy.getLong("boid")));
        // The revised org's loaded versions are reduced to the one being revised and patched in
        // memory, so the cascade runs on the revised parent and type instead of the stored ones.
        List<DynamicObject> orgDyList = orgMap.get(dy.getLong("boid"));
        if (!CollectionUtils.isEmpty(orgDyList)) {
            // 只保留当前修订的版本，并用修订后的上级和类型覆盖
            orgDyList.removeIf(orgDy1 -> orgDy1.getLong("id") != dy.getLong("id"));
            DynamicObject orgDy = orgDyList.get(0);
            orgDy.set("parentorg.id", dy.getLong("parentorg.boid"));
            orgDy.set("adminorgtype.adminorgtypestd.id", dy.getLong("adminorgtype.adminorgtypestd.id"));
            // A self-owned standard type makes the org its own belonging company, so descendants
            // inherit it.
            if (EffectBillConstant.BELONG_COMPANY_SELF_TYPE.contains(dy.getLong("adminorgtype.adminorgtypestd.id"))) {
                orgDy.set("belongcompany.id", dy.getLong("boid"));
            }
        }
        // Orgs with no structure rows get an empty list, so their cascade objects carry no
        // structure parts.
        Map<Long, List<DynamicObject>> structMap = structCol.stream().collect(Collectors.groupingBy(structDy -> structDy.getLong("adminorg.id")));
        return orgMap.entrySet().stream()
                .map(entry -> createCascadeBo(entry.getValue(), structMap.getOrDefault(entry.getKey(),Collections.emptyList())))
                .flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Each org version becomes one OrgCascadeBo with its business object, range, parent,
     * structnumber and index parameters, a single OrgPartBo, and the structure parts that overlap
     * its range.
     */
    private List<CascadeBo> createCascadeBo(List<DynamicObject> orgDyList, List<DynamicObject> structDyList) {
        return orgDyList.stream().map(orgDy -> {
            OrgCascadeBo orgCascadeBo = new OrgCascadeBo();
            orgCascadeBo.setBo(orgDy.getLong("boid"));
            LocalDateRange effectRange = LocalDateRangeUtils.getEffectRange(orgDy);
            orgCascadeBo.setEffectRange(effectRange);
            orgCascadeBo.setParentBo(orgDy.getLong("parentorg.id"));
            orgCascadeBo.setParam("structnumber", orgDy.getString("structnumber"));
            orgCascadeBo.setParam("index", orgDy.getInt("index"));
            OrgPartBo orgPartBo = new OrgPartBo();
            setValue(orgPartBo, orgDy);
            orgPartBo.setBelongCompany(orgDy.getLong("belongcompany.id"));
            // The follow flag comes from the version's standard type being in the follow company
            // set.
            orgPartBo.setFollowCompany(EffectBillConstant.BELONG_COMPANY_FOLLOW_TYPE.contains(orgDy.getLong("adminorgtype.adminorgtypestd.id")));
            orgCascadeBo.setOrgList(Collections.singletonList(orgPartBo));
            orgCascadeBo.setStructList(buildStructList(orgCascadeBo,structDyList));
            return orgCascadeBo;
        }).collect(Collectors.toList());
    }

    /**
     * Keeps only structure rows whose effect range overlaps the org version's range, so each
     * cascade object sees the structures valid while it is valid.
     */
    private List<OrgStructPartBo> buildStructList(OrgCascadeBo orgCascadeBo, List<DynamicObject> structDyList) {
        LocalDateRange effectRange = orgCascadeBo.getEffectRange();
        return structDyList.stream()
                .filter(dy -> LocalDateRangeUtils.getEffectRange(dy).overlaps(effectRange))
                .map(structDy -> {
                    OrgStructPartBo orgStructPartBo = new OrgStructPartBo();
                    setValue(orgStructPartBo, structDy);
                    orgStructPartBo.setStructLongNumber(structDy.getString("structlongnumber"));
                    return orgStructPartBo;
                })
                .collect(Collectors.toList());
    }

    /**
     * Applies the same overlap filter as buildStructList to sort-code rows.
     */
    private List<OrgSortCodePartBo> buildSortCodeList(OrgCascadeBo orgCascadeBo, List<DynamicObject> sortCodeDyList) {
        LocalDateRange effectRange = orgCascadeBo.getEffectRange();
        return sortCodeDyList.stream().filter(dy -> LocalDateRangeUtils.getEffectRange(dy).overlaps(effectRange))
                .map(sortCodeDy -> {
                    OrgSortCodePartBo orgSortCodePartBo = new OrgSortCodePartBo();
                    setValue(orgSortCodePartBo, sortCodeDy);
                    orgSortCodePartBo.setSortCode(sortCodeDy.getString("sortcode"));
                    return orgSortCodePartBo;
                }).collect(Collectors.toList());
    }

    /**
     * The part's vid is the record's own id, and its range is the record's bsed to bsled.
     */
    private void setValue(PartBo partBo, DynamicObject dy) {
        partBo.setVid(dy.getLong("id"));
        partBo.setEffectRange(LocalDateRangeUtils.getEffectRange(dy));
    }
}
