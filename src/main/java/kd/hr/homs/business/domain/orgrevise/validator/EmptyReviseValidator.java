/*
 * Serves as a head for the revise validation chain that checks nothing itself. Its constructor
 * links EnableReviseValidator through setNext and appends InBillChangeReviseValidator only when
 * isCurrentHis is true.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;

public class EmptyReviseValidator extends ReviseValidator {
    public EmptyReviseValidator(boolean isCurrentHis) {
        EnableReviseValidator enableReviseValidator = new EnableReviseValidator();
        //非当前版本修订不需要校验
        if(isCurrentHis) {
            enableReviseValidator.setNext(new InBillChangeReviseValidator());
        }
        this.setNext(enableReviseValidator);
    }
    @Override
    protected void valid(ReviseValidateData reviseValidateData) {
    }
}
