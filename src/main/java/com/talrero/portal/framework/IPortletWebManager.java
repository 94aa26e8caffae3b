package com.talrero.portal.framework;

import com.talrero.portal.service.portlet.IPortletURLFactory;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

import javax.servlet.http.HttpServletRequest;

/**
 * @exclude
 * is responsible for all web associated actions of portlets
 *
 */
public interface IPortletWebManager extends IComponentProvider {	
	/**
	 * Type names passed to getPortletContainer(String); the constant names are spelled "PORLTET",
	 * so search for that spelling when renaming.
	 */
	public static final String PORLTET_CONTAINER_TYPE_JSR168 = "jsr168";
	public static final String PORLTET_CONTAINER_TYPE_LEGACY = "legacy";
	
	/**
	 * Sets the IFactory used to generate URLs for portlets.
	 * @param req the current servlet request.
	 * @param factory IPortletURLFactory used to generate the servlet URLs for the portlets.
	 */
	void setPortletURLFactory(HttpServletRequest req, IPortletURLFactory factory);
		
	/**
	 * Accesses the URLFactory set using setPortletURLFactory().
	 */
	IPortletURLFactory getPortletURLFactory(HttpServletRequest req);

	/**
	 * Gets the portlet container of the given type
	 * @return portlet container of the given type
	 */
	public IPortletContainer getPortletContainer(String portletContainerType);
	
	/**
	 * This method is responsible to determine under which portlet container
	 * execution should be done. The portlet container classification is based on
	 * the processingURI.
	 * 
	 * @param processingURI
	 */	
	IPortletContainer getPortletContainer(IURI processingURI);
	
}
