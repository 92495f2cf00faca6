/* Stand-in for the admin-org app's StructProjectConstants: a fresh filter on the admin-org structure project for each use. */
package kd.hr.haos.common.constants.structproject;

import java.util.function.Supplier;

import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;

public class StructProjectConstants {
    public static final Supplier<QFilter> ORG_STRUCT_FILTER = () -> new QFilter("structproject", "=", AdminOrgConstants.ADMINORG_STRUCT);
}
