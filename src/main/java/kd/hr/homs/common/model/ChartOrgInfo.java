/*
 * The base information of an org on a chart date: name, number, type, index, virtual-org flag and
 * the values of the extra filter fields.
 */
package kd.hr.homs.common.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChartOrgInfo {

    private String id;

    private String name;

    private String number;

    private String orgType;

    private String isvirtualorg;

    private Long index;

    private Map<String, Object> otherInfo = new HashMap<>();
}
