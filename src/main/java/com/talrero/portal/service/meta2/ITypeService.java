/*
 * Registers thing types by ID, name and class name, and looks them up by ID or name.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.type.IThingType;

import java.util.Map;

public interface ITypeService extends IMetaComponent {
	IThingType getTypeFromID(int typeID);

	String getTypeName(int typeID) throws MetaException;

	IThingType getTypeFromName(String name) throws MetaException;

	int registerThingType(int typeID, String name, String className) throws MetaException;

	void unregisterThingType(int typeID) throws MetaException;

	void invalidateTypes();

	/**
	 * The default returns null rather than an empty map, so callers must null-check when an
	 * implementation does not override it.
	 */
	default Map<Integer , IThingType> getTypes() { return null; }
}
