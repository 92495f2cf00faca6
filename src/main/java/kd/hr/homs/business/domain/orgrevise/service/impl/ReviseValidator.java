/*
 * Base for a chain of revise validators that share one ReviseValidateData. doValid times the
 * subclass's valid, then passes the same data to the next link, so the run order is the order set
 * up through setNext. Subclasses also get date checks that compare a change date with a history
 * record's "bsed" to "bsled" range.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.homs.business.utils.TimeLogger;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

public abstract class ReviseValidator {
    // 计时器
    private TimeLogger timeLogger = TimeLogger.create();

    private ReviseValidator next;



    public ReviseValidator getNext() {
        return next;
    }

    public void setNext(ReviseValidator next) {
        this.next = next;
    }

    protected abstract void valid(ReviseValidateData reviseValidateData);

    /**
     * If valid throws, the exception stops the chain before the next link runs.
     */
    public void doValid(ReviseValidateData reviseValidateData) {
        timeLogger.start();
        valid(reviseValidateData);
        timeLogger.check(this.getClass().getName());

        if (next != null) {
            next.doValid(reviseValidateData);
        }
    }

    /**
     * True when the date lies inside the inclusive "bsed"–"bsled" range or on or before "bsed". It
     * is false only when the date is after "bsed" and also after "bsled".
     */
    protected boolean isOverLap(Date checkDate, DynamicObject needRevisedHisOrg) {
        if (checkDate.compareTo(needRevisedHisOrg.getDate("bsed")) >= 0
                && checkDate.compareTo(needRevisedHisOrg.getDate("bsled")) <= 0) {
            return true;
        }
        if (checkDate.compareTo(needRevisedHisOrg.getDate("bsed")) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * An add-type change is checked by its establishment date, and info or parent changes by their
     * effect date. A null date or any other change type skips the check and returns false.
     */
    protected boolean validateDateOverLap(DynamicObject needRevisedHisOrg, OrgBatchCheckDto dto) {
        // try to find which overlap times
        if (OrgBatchChgBillConstants.CHANGE_TYPE_ADD.equals(dto.getChangeTypeId())) {
            if (dto.getEstablishmentDate() != null) {
                if (isOverLap(dto.getEstablishmentDate(), needRevisedHisOrg)) {
                    return true;
                }
            }
        }
        if (OrgBatchChgBillConstants.CHANGE_TYPE_INFO.equals(dto.getChangeTypeId())
                || OrgBatchChgBillConstants.CHANGE_TYPE_PARENT.equals(dto.getChangeTypeId())) {
            if (dto.getEffectDate() != null) {
                if (isOverLap(dto.getEffectDate(), needRevisedHisOrg)) {
                    return true;
                }
            }
        }
        return false;
    }
}
