/*
 * Event arguments of ITreeFilterServiceExtPlugin: the struct project the tree is built for, and
 * the custom filter a plugin sets.
 */
package kd.sdk.hr.homs.formplugin.extpoint;

import kd.bos.orm.query.QFilter;

public class TreeFilterServiceEventArgs {

    private String structProjectId;

    private QFilter qFilter;

    public String getStructProjectId() {
        return structProjectId;
    }

    public void setStructProjectId(String structProjectId) {
        this.structProjectId = structProjectId;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
