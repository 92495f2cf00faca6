/* Stand-in for the host platform's MuliLangTextProp: a multi-language text field. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {
}
