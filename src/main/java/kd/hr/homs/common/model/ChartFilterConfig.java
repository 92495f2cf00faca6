/*
 * One filter of the chart's filter panel, a field of homs_chartfilter_new: the built-in filters
 * are listed in DEFAULT_FILTER_IDENTIFIER; any other field is an extra filter over the admin org's
 * field of the same identifier.
 */
package kd.hr.homs.common.model;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChartFilterConfig {

    /**
     * 预置的过滤字段
     */
    public static final List<String> DEFAULT_FILTER_IDENTIFIER = Arrays.asList("id", "orgs", "datefield",
            "adminorgtype", "coopreltype", "showlevel", "orgchartdirection");

    private String number;

    private String name;

    /**
     * 过滤字段类型，1为基础资料
     */
    private String type;

    private String identifier;

    private String mustInput;

    /**
     * 基础资料的实体编码
     */
    private String metaDataNumber;
}
