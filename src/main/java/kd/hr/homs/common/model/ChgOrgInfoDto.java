/*
 * An org picked on a batch-change chart page, as the page hands it on in its selectOrg parameter.
 */
package kd.hr.homs.common.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChgOrgInfoDto {

    private Long orgId;
}
