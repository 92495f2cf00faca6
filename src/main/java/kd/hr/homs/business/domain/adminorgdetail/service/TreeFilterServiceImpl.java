/*
 * Hook run before a tree is built: it passes the event arguments to the interface's default
 * handling and adds nothing of its own.
 */
package kd.hr.homs.business.domain.adminorgdetail.service;

import kd.sdk.hr.homs.formplugin.extpoint.ITreeFilterServiceExtPlugin;
import kd.sdk.hr.homs.formplugin.extpoint.TreeFilterServiceEventArgs;

/**
 * @Description 树过滤扩展点实现(ITreeFilterServiceExtPlugin)，沿用接口默认逻辑
 */
public class TreeFilterServiceImpl implements ITreeFilterServiceExtPlugin {

    @Override
    public void beforeTreeBuildGetCustomFilter(TreeFilterServiceEventArgs args) {
        // Any custom tree filter belongs in this override.
        ITreeFilterServiceExtPlugin.super.beforeTreeBuildGetCustomFilter(args);
    }

}
