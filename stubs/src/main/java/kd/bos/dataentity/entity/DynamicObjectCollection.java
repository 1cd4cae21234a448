/*
 * Stand-in for the kd.bos host platform class kd.bos.dataentity.entity.DynamicObjectCollection: the
 * rows of an entry, or the objects of a multi-select field.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
