package com.talrero.portal.webservices;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

import java.util.Collection;

/**
 * Details of an exposed WebService object. This interface contains a set of
 * operations to be implemented by the WebService URI object.
 */
public interface IWebService
{
	/**
	 * The the basic URI status information for the WS.
	 * 
	 * @return The URI object of the WS.
	 */
	public IURI getURI();

	/**
	 * Gets simple indicator of WebService enablement. If false, the WebService can not be
	 * used by the service engine and the WS will not be generated or used at runtime.
	 * 
	 * @return true if at this time the WebService is enabled. 
	 */
	public boolean isWebServiceEnabled() throws PortalException;

	/**
	 * Gets the WebService name.
	 * 
	 * @return The name of the WebService.
	 */
	public String getWebServiceName() throws PortalException;

	/**
	 * Returns a collection of command objects that are used in the WS.
	 * @param context the calling context
	 * @return The command object for WSDL generation.
	 */
	public Collection getWebServiceCommands(IContext context) throws PortalException;
}
