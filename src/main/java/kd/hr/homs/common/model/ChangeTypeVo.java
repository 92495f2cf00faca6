/*
 * The change types the org cube shows: the number of each enabled change type with its name.
 */
package kd.hr.homs.common.model;

import java.util.HashMap;

public class ChangeTypeVo extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
