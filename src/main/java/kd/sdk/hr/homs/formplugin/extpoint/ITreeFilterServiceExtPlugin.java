/*
 * Extension point of this app: before the admin org tree is built, a plugin may put a custom
 * filter of the tree's orgs into the event arguments. By default it adds none.
 */
package kd.sdk.hr.homs.formplugin.extpoint;

public interface ITreeFilterServiceExtPlugin {

    /**
     * 树构建前获取自定义过滤条件
     *
     * @param args 事件参数，过滤条件设置到args中
     */
    default void beforeTreeBuildGetCustomFilter(TreeFilterServiceEventArgs args) {
    }
}
