/*
 * Constants of the batch-change bill form's services, which take them in through
 * AdminOrgBatchBillBaseService. The services name none of them unqualified, so none is declared.
 */
package kd.hr.homs.common.constants.batchchg;

public interface AdminOrgBatchBillConstants {
}
