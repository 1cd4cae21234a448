/*
 * Stand-in for the kd.bos host platform interface kd.bos.dataentity.metadata.IDataEntityProperty: a
 * field of a data entity, by name.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
