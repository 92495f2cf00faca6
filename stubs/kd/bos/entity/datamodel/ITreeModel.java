/* Stand-in for the host platform's ITreeModel: the model of a tree control, with its root node. */
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();
}
