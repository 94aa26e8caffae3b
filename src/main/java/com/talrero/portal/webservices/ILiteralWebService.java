package com.talrero.portal.webservices;

import com.talrero.portal.PortalException;

import org.w3c.dom.Element;

/**
 * Implements 'literal' webservices interface. These are simple call-and-return computational
 * services using a literal invocation interface.
 */
public interface ILiteralWebService
{
	/**
	 * Gets state of webservice.
	 * 
	 * @return true if service is enabled; false if disabled.
	 */
	public boolean isWebServiceEnabled() throws PortalException;
	
	/**
	 * Handles request expressed as Element[] array
	 * 
	 * @param params requestor-specified parameters in form of Element array.
	 * @return The Element[] returned as webservice return value.
	 */
	public Element[] handle(Element[] params) throws Exception;
}
