/*
 * An org a batch-change chart page asks to split: its version id, name and use status ("0" not
 * enabled).
 */
package kd.hr.homs.common.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrgChartCheckVO {

    private Long orgId;

    private String orgName;

    private String enable;
}
