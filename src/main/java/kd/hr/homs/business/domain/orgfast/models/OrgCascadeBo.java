/*
 * Extends the cascade object with three lists of detail parts (org, structure and sort code) and a
 * parameter map. The extractor functions expose the lists to code that only knows CascadeBo, and
 * clone copies each list element by element.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hr.haos.common.model.cascade.CascadeBo;
import kd.hr.haos.common.model.cascade.PartBo;

public class OrgCascadeBo extends CascadeBo {

    /**
     * 机构明细级联
     */
    private List<OrgPartBo> orgList;

    /**
     * 组织结构明细级联
     */
    private List<OrgStructPartBo> structList;

    /**
     * 编码级联
     */
    private List<OrgSortCodePartBo> sortCodeList;

    /**
     * 参数容器
     */
    private final Map<String, Object> paramMap = new ConcurrentHashMap<>(2);

    /**
     * 返回从级联对象中取出各类明细列表的函数
     */
    public List<Function<CascadeBo, List<? extends PartBo>>> getPartCascadeBoFunctionList() {
        // The order is fixed: org, then structure, then sort code. Each function casts its
        // argument, so passing any other CascadeBo throws ClassCastException.
        List<Function<CascadeBo, List<? extends PartBo>>> list = new ArrayList<>(3);
        list.add(adCascadeBo -> ((OrgCascadeBo) adCascadeBo).orgList);
        list.add(adCascadeBo -> ((OrgCascadeBo) adCascadeBo).structList);
        list.add(adCascadeBo -> ((OrgCascadeBo) adCascadeBo).sortCodeList);
        return list;
    }

    @Override
    public CascadeBo clone() throws CloneNotSupportedException {

        // After the superclass copy, each list is rebuilt from cloned parts so the copy's parts
        // can change without touching these. All three lists must be set, or this throws
        // NullPointerException.
        OrgCascadeBo clone = (OrgCascadeBo) super.clone();
        clone.orgList = orgList.stream().map(OrgPartBo::clone).collect(Collectors.toList());
        clone.structList = structList.stream().map(OrgStructPartBo::clone).collect(Collectors.toList());
        clone.sortCodeList = sortCodeList.stream().map(OrgSortCodePartBo::clone).collect(Collectors.toList());
        return clone;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null here throws NullPointerException.
     */
    public void setParam(String key, Object value) {
        this.paramMap.put(key, value);
    }

    public void setOrgList(List<OrgPartBo> orgList) {
        this.orgList = orgList;
    }

    public void setStructList(List<OrgStructPartBo> structList) {
        this.structList = structList;
    }

    public void setSortCodeList(List<OrgSortCodePartBo> sortCodeList) {
        this.sortCodeList = sortCodeList;
    }
}
