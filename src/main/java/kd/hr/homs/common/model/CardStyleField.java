/*
 * One field on a card: the card content it shows (field and source identifiers, name, sample
 * data), the texts before and after it, and its place, size and font on the card.
 */
package kd.hr.homs.common.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CardStyleField {

    private String id;

    private String cardcontentid;

    private String fieldidentifier;

    /**
     * 字段来源，如haos_adminorgdetail、person_api
     */
    private String entityidentifier;

    private String name;

    private String beforecontent;

    private String aftercontent;

    private String rows;

    private String wordsize;

    private int bold;

    private int xcoordinate;

    private int ycoordinate;

    private int wide;

    private int high;

    private String fontjustification;

    private int contentadaptation;

    private String sampledate;

    private String[] sampledates;
}
