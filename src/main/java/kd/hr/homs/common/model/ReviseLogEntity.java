/*
 * The revise log of one revise: the revised record, the event id its log rows share and the rows
 * of the entities it revised. The row list is the one handed in, so rows added to it later belong
 * to the log.
 */
package kd.hr.homs.common.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ReviseLogEntity {

    private final DynamicObject reviseDy;
    private final Long eventId;
    private final List<ReviseLogVO> reviseLogList;

    public ReviseLogEntity(DynamicObject reviseDy, Long eventId, List<ReviseLogVO> reviseLogList) {
        this.reviseDy = reviseDy;
        this.eventId = eventId;
        this.reviseLogList = reviseLogList;
    }

    public DynamicObject getReviseDy() {
        return reviseDy;
    }

    public Long getEventId() {
        return eventId;
    }

    public List<ReviseLogVO> getReviseLogList() {
        return reviseLogList;
    }
}
