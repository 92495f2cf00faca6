/*
 * A card style of one card dimension: its colours and the fields the card shows.
 */
package kd.hr.homs.common.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CardStyle {

    private String id;

    private String name;

    private String number;

    private String carddimensionId;

    private String carddimensionName;

    private String backgroundcolor;

    private String bordercolor;

    private String topbordercolor;

    private List<String> cardStyleFieldNames;

    private List<CardStyleField> cardStyleFields;
}
