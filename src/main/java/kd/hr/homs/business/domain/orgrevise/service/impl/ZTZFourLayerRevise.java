/*
 * A four-layer revise step that leaves the model untouched and adds no result records.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IFourLayerRevise;

public class ZTZFourLayerRevise implements IFourLayerRevise {
    @Override
    public void revise(OrgReviseModel model) {
    }
}
