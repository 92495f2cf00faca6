/*
 * One row of a revise log: the entity that was revised, its record before the revise and the one
 * after it.
 */
package kd.hr.homs.common.model;

import kd.bos.dataentity.entity.DynamicObject;

public class ReviseLogVO {

    private final String entityName;
    private final DynamicObject beforeDy;
    private final DynamicObject afterDy;

    public ReviseLogVO(String entityName, DynamicObject beforeDy, DynamicObject afterDy) {
        this.entityName = entityName;
        this.beforeDy = beforeDy;
        this.afterDy = afterDy;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject getBeforeDy() {
        return beforeDy;
    }

    public DynamicObject getAfterDy() {
        return afterDy;
    }
}
