/*
 * Declares the operations of a service for xtypes, which are looked up by int ID or by name. A
 * lookup returns the IXType, its name, a type ID or an IThingFactory, and validity can be checked
 * by name or by ID. The service can also list, register, unregister and convert xtypes. The string
 * constants hold fixed xtype names. Only the listing and changing methods declare MetaException;
 * the simple lookups declare no checked exception.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.thing.IThingFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;

import java.util.Collection;

public interface IXTypeService
{
	public static final String BASIC = "basic";
	public static final String FOLDER = "folder";
	public static final String TOPIC = "topic";
	public static final String CONTENT = "content";
	public static final String LINK = "link";
	public static final String FORM = "form";
	public static final String WORKSPACE = "workspace";
	public static final String TEMPLATE = "template";
	public static final String PORTLET = "portlet";
	public static final String USER = "user";
	public static final String GROUP = "group";
	public static final String ROLE = "role";
	public static final String TASK = "task";
	public static final String SERVICE = "service";
	public static final String ARCHIVED = "archived";
	public static final String SUBSCRIPTION = "subscription";
	public static final String SCHEDULE = "schedule";
	public static final String RELATIONSHIP = "relationship";
	public static final String XTYPE = "xtype";
	public static final String STYLE = "style";
	
	
	int getXTypextypeID();
	
	int getDefaultXTypeIDForTypeID(int xTypeID);

	int getXTypeID(String xTypeName);

	boolean isValidXType(String xTypeName);
	
	boolean isValidXType(int xTypeID);

	IXType getXType(int xTypeID);
	
	IXType getXType(String xTypeName);
	
	Collection<IXType> getXTypes();

	String getXTypeName(int xTypeID);

	int getXTypeTypeID(int xTypeID);
	
	IThingFactory getXTypeFactory(int xTypeID);
	
	IThingIDList getXTypesForType(int typeID) throws MetaException;

	void invalidate();

	IThingIDList listXTypeThingIDs(int xTypeID, int start, int count) throws MetaException;

	IThingID getXTypesFolderID();

	/**
	 * The factory is given as a class name string, the same kind of value that invalidateClasses
	 * receives in its array.
	 */
	void registerXType(int xTypeID, String xTypeName, String xTypeLabel, String xTypeFactoryClassName) throws MetaException;

	void unregisterXType(int xTypeID) throws MetaException;

	void convertXType(int originalXTypeID, int targetXTypeID) throws MetaException;

	void invalidateClasses(String[] factoryClasses);
}
