/*
 * A chart style: its card styles (one per card dimension) and the admin orgs it is bound to.
 */
package kd.hr.homs.common.model;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChartStyle {

    private String id;

    private String name;

    private String number;

    private List<String> cardStyleIds;

    private List<CardStyle> cardStyles;

    /**
     * 卡片维度id对应的卡片样式
     */
    private Map<String, CardStyle> carddimensionIdCardStyleMap;

    private List<Long> matchOrgIds;
}
