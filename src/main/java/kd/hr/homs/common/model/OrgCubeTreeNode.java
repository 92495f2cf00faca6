/*
 * One node of the org cube, the graphical check of a batch-change bill: the org version's id, name
 * and parent, its change in the bill (type number, type id, the types to show, merge "1" or split
 * "2", the name before), whether the user may see it, the figures shown on its card (positions,
 * people, primary manager) and its children. While the tree is built a node also carries the
 * org's boid and structure long number. fastjson writes it into the page cache and reads it back.
 */
package kd.hr.homs.common.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrgCubeTreeNode {

    private String id;

    private String text;

    private String parentid;

    /**
     * 变动类型编码
     */
    private String changeType;

    private String changeTypeId;

    private List<String> changeTypeList;

    /**
     * 合并"1"，拆分"2"
     */
    private String mergeOrSplit;

    /**
     * 是否有权限，"1"/"0"
     */
    private String hasPermission;

    private String oldName;

    private Long boId;

    private String longStructNumber;

    private int positionSum;

    private int personSum;

    private String managerName;

    private String managerImg;

    private List<OrgCubeTreeNode> children;

    public OrgCubeTreeNode() {
    }

    public OrgCubeTreeNode(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public OrgCubeTreeNode(String id, String text, String parentid, String longStructNumber) {
        this(id, text);
        this.parentid = parentid;
        this.longStructNumber = longStructNumber;
    }

    public OrgCubeTreeNode(String id, String text, String parentid, String changeType, String hasPermission) {
        this(id, text);
        this.parentid = parentid;
        this.changeType = changeType;
        this.hasPermission = hasPermission;
    }

    /**
     * 追加子节点
     */
    public void addChildren(List<OrgCubeTreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }
}
