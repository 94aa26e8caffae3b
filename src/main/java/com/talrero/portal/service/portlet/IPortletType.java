package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Describes one portlet type and gives access to its info and to the stored properties and bean of
 * each portlet of that type.
 */
public interface IPortletType extends IComponent
{
	/**
		Returns the portlet info for this type.

		@return the portlet info for this type
			returns <code>null</code> if not set yet
	*/
	public IPortletInfo getPortletInfo() throws PortalException;
	
	/**
		Sets the portlet info for this type.

		@param property the portlet info for this type that need to set
	*/
	public void setPortletInfo(IPortletInfo property) throws PortalException;
	
	/**
		Returns properties for specified portlet.

		@param uri the portlet URI
		@param portletID the portlet ID
		
		@return properties for specified portlet 
	*/
	public Map<String, Object> getProperties(IURI uri, IThingID portletID) throws PortalException;
	/**
		Sets properties for specified portlet.

		@param uri the portlet URI
		@param portletID the portlet ID
		@param properties the properties to set
		
		@return the difference map between old properties and set properties
	*/
	public DifferenceMap setProperties(IURI uri, IThingID portletID, Map<String, Object> properties) throws PortalException;
			

	/**
		Returns special instance of portlet bean for specified portlet
		
		@param uri the portlet URI
		@param portletID the portlet ID

		@return special instance of portlet bean for specified portlet
	*/
	public IPortletBean getPortletBean(IURI uri, IThingID portletID) throws PortalException;
}
