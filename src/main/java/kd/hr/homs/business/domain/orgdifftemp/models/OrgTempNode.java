/*
 * Wraps an org DynamicObject with its parent id and its direct children to form a tree. After a
 * node's own data is updated, its descendants' structlongnumber and level are rewritten level by
 * level. changeValuesByParent walks breadth-first from this node, so every parent is rewritten
 * before its children read its values. isChanged records whether any structural field really took
 * a new value.
 */
package kd.hr.homs.business.domain.orgdifftemp.models;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组织关系镜像构建时使用的节点类，维护一个DynamicObject对象和上下级的索引。<br/>
 * 提供根据新的父级节点，对结构长编码和级次进行调整的方法。
 */
public class OrgTempNode {
  private final DynamicObject dy;

  private final Long parentId;

  /** dy是否被调整过 */
  private boolean isChanged;

  /**
   * 一级子节点，孙子节点数据需要从一级子节点线索获取，以便在上级调整完成后，使用breadth-first
   * search的方式调整下级
   */
  private final List<OrgTempNode> subNodeList;

  /**
   * 构造函数
   *
   * @param dy 节点数据
   * @param parentId 父级ID
   */
  public OrgTempNode(DynamicObject dy, Long parentId) {
    this.dy = dy;
    this.parentId = parentId;
    subNodeList = new ArrayList<>();
  }

  /** breadth-first search实现的跟随上级节点变化而变化的方法 */
  public void changeValuesByParent() {
    Queue<OrgTempNode> queue = new ArrayDeque<>();
    // The starting node itself is never modified; only its descendants follow it.
    queue.offer(this);
    while (!queue.isEmpty()) {

      // 父级，用于获取结构长编码和级次
      OrgTempNode parentNode = queue.poll();

      // 当前节点的一级子节点
      List<OrgTempNode> subNodeList = parentNode.getSubNodeList();
      // 处理子节点的数据
      subNodeList.forEach(subOrgNode -> subOrgNode.followParent(parentNode));
      // 入队，在队列遍历的后续步骤再处理下级的数据
      subNodeList.forEach(queue::offer);
    }
  }

  /**
   * isleaf goes through setStructValue, so a real change here also sets isChanged.
   */
  public void changeIsLeaf(Object value) {
    setStructValue("isleaf", value);
  }

  /** 根据父级的结构长编码和级次，修改自身的层级信息 */
  private void followParent(OrgTempNode parentNode) {
    String structLongNumber = dy.getString("structlongnumber");
    // 获取结构长编码中的短编码
    String structNumber = structLongNumber.substring(structLongNumber.lastIndexOf("!") + 1);
    DynamicObject parentData = parentNode.dy;
    // 根据上级的结构长编码，改变自身的结构长编码和级次
    setStructValue("structlongnumber", parentData.getString("structlongnumber") + "!" + structNumber);
    setStructValue("level", parentData.getInt("level") + 1);
  }

  /**
   * 更新节点的结构属性值
   *
   * @param key 属性名
   * @param newValue 新属性值
   */
  private void setStructValue(String key, Object newValue) {
    recordChanged(dy.get(key), newValue);
    dy.set(key, newValue);
  }

  /** 记录结构属性值与原数值不匹配，即属性值更新过 */
  private void recordChanged(Object oldValue, Object newValue) {
    if (isChanged) {
      return;
    }
    // Once set to true the flag stays true, and a null old value never marks a change.
    isChanged = oldValue != null && !oldValue.equals(newValue);
  }

  public DynamicObject getDy() {
    return dy;
  }

  public boolean isChanged() {
    return isChanged;
  }

  public List<OrgTempNode> getSubNodeList() {
    return subNodeList;
  }

  public Long getParentId() {
    return parentId;
  }
}
