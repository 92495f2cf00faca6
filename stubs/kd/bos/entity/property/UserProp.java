/* Stand-in for the host platform's UserProp: a user field, a basedata field referencing bos_user. */
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
}
