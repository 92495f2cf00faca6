/*
 * One node of an org or position chart: the tree node with the chart's own data, that is the org's
 * boid, management org, level, type, number and index, the card's show fields, the virtual-org
 * label and whether the node can be drilled up.
 */
package kd.hr.homs.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodeLabel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrgChartTreeNode extends TreeNode {

    private String boid;

    /**
     * 组织体系管理组织
     */
    private String org;

    private int level;

    private String orgType;

    private String number;

    private long index;

    private String otclassify;

    /**
     * 是否虚拟组织，"true"/"false"
     */
    private String isvirtualorg;

    /**
     * 是否可向上钻取，"1"/"0"
     */
    private String isUphole;

    private String parentNodeId;

    private int labelShowType;

    private List<TreeNodeLabel> labelPara;

    /**
     * 卡片显示字段
     */
    private Map<String, Object> showFields;

    /**
     * 自定义过滤字段的值
     */
    private Map<String, Object> otherInfo = new HashMap<>();

    public OrgChartTreeNode() {
    }

    public OrgChartTreeNode(String parentid, String id, String text, boolean isParent) {
        super(parentid, id, text);
        setLeaf(!isParent);
    }

    /**
     * 是否虚拟组织
     */
    public Boolean getVirtualOrgFlag() {
        return Boolean.valueOf(isvirtualorg);
    }
}
