/*
 * A base class that holds the form view and reads its data model once at construction; subclasses
 * then use the same view and model through the getters.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.homs.common.constants.batchchg.AdminOrgBatchBillConstants;

public class AdminOrgBatchBillBaseService implements HRBaseConstants, AdminOrgBatchBillConstants {
    private IFormView view;
    private IDataModel model;

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return model;
    }

    public AdminOrgBatchBillBaseService(IFormView view) {
        this.view = view;
        // The model is cached here, so getModel returns the instance that belonged to the view at
        // construction time.
        this.model = this.view.getModel();
    }
}
