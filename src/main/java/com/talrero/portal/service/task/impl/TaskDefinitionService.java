/*
 * Serves task definitions that are stored as children of one storage container. The container's
 * URI is acquired from the portal system under task.definition.storage and kept after first use.
 * Listing resolves the container's mechanics through the mechanics manager, asks them for the
 * children and wraps each named child in a TaskDefinitionView. A single lookup wraps the given URI
 * directly, without checking the storage.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public class TaskDefinitionService extends BaseComponent implements ITaskDefinitionService
{
	public final static String TASK_DEF_XTYPE_NAME = "wm_xt_task_definition";
	
	protected IThingID m_storageContainer = null;
	
	
	public ITaskDefinition getTaskDefinition(IURI taskDefinitionURI) throws PortalException
	{
		if (taskDefinitionURI != null)
		{
			// The URI is cast to IThingID, so a URI of any other kind throws a ClassCastException;
			// a null URI gives null.
			return new TaskDefinitionView((IThingID)taskDefinitionURI);
		}
		
		return null;
	}

	public IListView<ITaskDefinition> getAllTaskDefinitions() throws PortalException
	{
		IThingID storageContainerID = getStorageContainerID();
		SimpleListView view = new SimpleListView();
		
		// A missing container or missing mechanics gives an empty list rather than an error.
		if (storageContainerID != null)
		{
			IContainerMechanics cm = getContainerMechanics(storageContainerID);
			if (cm != null)
			{
				IThingIDList thingIDList = cm.listChildren(storageContainerID);
				for (int i = 0; i < thingIDList.size(); i++)
				{
					IThingID thingID = thingIDList.getThingID(i);
					// Children without a thing or with an empty name are skipped and never appear
					// in the list.
					if (thingID != null && thingID.getThing() != null && StringTools.notEmpty(thingID.getThing().getName()))
					{
					    view.add(new TaskDefinitionView(thingID));
					}
				}
			}
		}
		
		return view;
	}
	
	
	//
	//	Local methods
	//
	private IThingID getStorageContainerID() throws PortalException
	{
		// If acquisition returns null, the field stays null and acquisition is tried again on the
		// next call.
		if (m_storageContainer == null)
		{
			m_storageContainer = (IThingID) PortalSystem.getPortalSystem().acquireURI("task.definition.storage");
		}
		
		return m_storageContainer;
	}
	
	private IContainerMechanics getContainerMechanics(IThingID thingID) throws PortalException
	{
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The cast expects the mechanics registered for the container to be container mechanics;
		// any other kind throws a ClassCastException.
		return (IContainerMechanics) mm.getMechanics(thingID);
	}
}
