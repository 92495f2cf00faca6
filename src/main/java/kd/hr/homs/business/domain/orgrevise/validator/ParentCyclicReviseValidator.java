/*
 * Rejects a revision when the chosen parent would put the organisation under itself or its own
 * subordinate. valid turns the overlapping history records into TreeNode objects, one per record,
 * gives the revised organisation its new parent, and hangs every record that lacks a
 * time-overlapping parent under a virtual root. It then stores the revised and parent boids in
 * fields and walks the tree depth-first with backTrack. A matching repeat throws
 * IllegalArgumentException, which valid turns into a KDBizException. ReviseDateReviseValidator is
 * chained as the next validator.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.haos.business.util.LocalDateRangeUtils;
import kd.hr.haos.common.util.LocalDateRange;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;

/**
 * @Description: 上级组织存在循环环路的情况
 */
public class ParentCyclicReviseValidator extends ReviseValidator {
    
    /**
     * Set by valid before backTrack runs and read by it to judge a repeated node; they keep the
     * values of the last call.
     */
    private Long boId;
    private Long parentBoId;

    /**
     * Depth beyond which backTrack stops descending without reporting anything, so longer paths
     * are not examined.
     */
    private static final int MAX_DEPTH = 5000;
    
    public ParentCyclicReviseValidator(){
        setNext(new ReviseDateReviseValidator());
    }

    @Override
    protected void valid(ReviseValidateData reviseValidateData) {
        // 需要修订的行政组织相关重叠记录
        DynamicObject[] overLapAdminArray = reviseValidateData.getOverLapAdminArray();
        // 需要修订的历史数据
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        // 上级节点
        DynamicObject parentorg = needRevisedHisOrg.getDynamicObject("parentorg");
        if (parentorg == null) {
            // 上级为空，不存在循环关系
            return;
        }
        // Both boid fields must be assigned before backTrack, because its check compares nodes
        // against them.
        TreeNode treeNode = buildTree(overLapAdminArray, needRevisedHisOrg.getLong("boid"), parentorg);
        boId = needRevisedHisOrg.getLong("boid");
        parentBoId = parentorg.getLong("boid");

        // 使用简单回溯法
        
        try {
            // The walk starts at the virtual root with an empty path and depth 0; returning
            // normally means the revision passes this check.
            backTrack(treeNode, new LinkedList<>(), 0);
        } catch (IllegalArgumentException ex) {
            // 上级节点出现循环，设置校验不通过
            String errorMessage = ResManager.loadKDString(
                "不能选择自己或自己的下级行政组织为上级行政组织，请修改。", "ParentCyclicReviseValidator_0",
                "odc-homs-business", new Object[] {});
            throw new KDBizException(errorMessage);
        }
    }

    // 递归回溯，限制最大深度以防止栈溢出
    private void backTrack(TreeNode treeNode, Deque<TreeNode> set, int i) {
        if (treeNode == null) {
            return;
        }

        if (i > MAX_DEPTH) {
            return;
        }

        for (TreeNode node : treeNode.getChildren()) {
            // Deque.contains uses TreeNode.equals, so a node is on the path when a record with the
            // same boid, parent id and range is there. Only repeats that point at the revised
            // organisation or are the new parent are reported; other repeats keep being descended,
            // bounded by MAX_DEPTH.
            if (set.contains(node)) {
                // 边界判断
                if (node.getPid().equals(boId) || node.getBoId().equals(parentBoId)) {
                    throw new IllegalArgumentException("cyclic circle");
                }
            }

            // Push before recursing and pop after, so the deque always holds the current
            // root-to-node path.
            set.addLast(node);
            backTrack(node, set, i + 1);
            set.removeLast();
        }
    }

    // 构建树形结构
    private TreeNode buildTree(DynamicObject[] overLapAdminArray, Long boId, DynamicObject newParentDyn) {
        // The virtual root is never put into the map, so it only receives children through the
        // fallback below.
        TreeNode virtualRoot = new TreeNode(-1L, -1L, LocalDateRange.ALL);


        // 将原始行政组织列表转换为一个 Map 存储节点
        Map<Long, List<TreeNode>> map = new HashMap<>(16);
        Arrays.stream(overLapAdminArray).forEach(dyn -> {
                List<TreeNode> treeNodes = map.computeIfAbsent(dyn.getLong("boid"), k -> new ArrayList<>());
                // 需要判断当前是否为修订当前的行政组织，若是，则替换
                if (boId.equals(dyn.getLong("boid"))) {
                    // Every slice of the revised organisation gets the new parent's boid, so the
                    // tree reflects the hierarchy after the revision.
                    treeNodes.add(new TreeNode(dyn.getLong("boid"), newParentDyn.getLong("boid"), LocalDateRangeUtils.getEffectRange(dyn)));
                } else {
                    treeNodes.add(new TreeNode(dyn.getLong("boid"), dyn.getLong("parentorg.id"), LocalDateRangeUtils.getEffectRange(dyn)));
                }
            }
        );

        // 构建树形结构，找不到上级的节点挂到虚拟根节点下
        map.values().forEach(nodeList -> {
            nodeList.forEach(node -> {
                // A parent absent from the input yields an empty list, so the node falls to the
                // virtual root. Example: a record of boid 30 with pid 20, where boid 20 has two
                // slices and only the second overlaps it, becomes a child of that second slice
                // only.
                List<TreeNode> parentNodeList = map.getOrDefault(node.getPid(), new ArrayList<>());
                AtomicBoolean noRealRoot = new AtomicBoolean(true);
                // 1:N的关系
                parentNodeList.forEach(parentNode -> {
                    // 由于考虑这里是历史的关系，所以这里需要判断记录的时间区间是否存在重叠，且节点需要是对应的直接上级
                    if (node.getPid().equals(parentNode.getBoId()) && parentNode.getDataRange().overlaps(node.getDataRange())) {
                        parentNode.getChildren().add(node);
                        noRealRoot.set(false);
                    }
                });

                if (noRealRoot.get() || boId.equals(node.getBoId())) {
                    virtualRoot.getChildren().add(node);
                }
            });
        });
        return virtualRoot;
    }

    /**
     * 节点定义
     */
    public static class TreeNode {


        private Long boId;
        private Long pid;
        LocalDateRange dataRange;
        private List<TreeNode> children;

        public TreeNode(Long boId, Long pid, LocalDateRange dataRange){
            this.children = new ArrayList<>();
            this.boId = boId;
            this.pid = pid;
            this.dataRange = dataRange;
        }
        public LocalDateRange getDataRange() {
            return dataRange;
        }

        public void setDataRange(LocalDateRange dataRange) {
            this.dataRange = dataRange;
        }

        public Long getBoId() {
            return boId;
        }

        public void setBoId(Long boId) {
            this.boId = boId;
        }

        public Long getPid() {
            return pid;
        }

        public void setPid(Long pid) {
            this.pid = pid;
        }

        public List<TreeNode> getChildren() {
            return children;
        }

        public void setChildren(List<TreeNode> children) {
            this.children = children;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TreeNode node = (TreeNode) o;
            // Two records with equal boid, parent id and range count as one node in the path
            // check; hashCode uses the same fields.
            return Objects.equals(boId, node.boId) && Objects.equals(pid, node.pid) && Objects.equals(dataRange, node.dataRange);
        }

        @Override
        public int hashCode() {
            return Objects.hash(boId, pid, dataRange);
        }
    }
}
