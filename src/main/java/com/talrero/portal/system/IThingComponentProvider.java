package com.talrero.portal.system;

import com.talrero.portal.PortalException;

/**
 * A component provider whose components are stored as things of one xtype under a root folder.
 */
public interface IThingComponentProvider extends IComponentProvider
{
	/**
	 * Name of the xtype the component data things have.
	 */
	public String getComponentDataXTypeName() throws PortalException;

	/**
	 * Folder that holds the component data things.
	 */
	public IURI getRootStorageFolder() throws PortalException;

	/**
	 * Category the components created at runtime are put in.
	 */
	public String getDefaultCategoryName() throws PortalException;
}
