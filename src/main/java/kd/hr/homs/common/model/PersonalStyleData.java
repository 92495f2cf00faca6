/*
 * A user's personal chart style, kept as JSON in homs_personalstyle's content_tag; its id is the
 * record's.
 */
package kd.hr.homs.common.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PersonalStyleData {

    private String id;
}
