/* Stand-in for the host platform's ListFilterModel: the filter model of list forms; a FilterContainer is only told its class name. */
package kd.bos.mvc.list;

public class ListFilterModel {
}
