/*
 * Declares the component that turns URI strings into IURI objects and picks the content service
 * for a URI. It also manages services by name: loading from the system, removing, renaming, and
 * updating a service's configuration from a DOM element for a thing ID.
 */
package com.talrero.portal.service.content;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

import org.w3c.dom.Element;

public interface IContentManager extends IComponentProvider
{
	public IURI acquireURI(String uri);

	public IContentService acquireService(IURI uri);
	
	public void loadServiceFromSystem(String name) throws PortalException;
	
	public void removeService(String name) throws PortalException;
	
	// Changes the name under the service. 
	public void changeServiceName(String oldName, String newName) throws PortalException;
	
	public void updateContentService(IThingID thing_ID, Element e) throws PortalException;
}
