/* Stand-in for the host platform's ISimpleProperty: a field holding one plain value, such as an entity's primary key. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
