package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes the attributes of principals. Attribute names and titles are parallel lists.
 */
public interface IPrincipalAttributeProvider extends IComponent
{
	public Object getAttribute(IURI principalURI, String attrName) throws PortalException;

	public void setAttribute(IURI principalURI, String attrName, Object attrValue) throws PortalException;

	/**
	 * Names for the given principal type; the entry at position i matches position i of
	 * getAttributeTitles called with the same arguments.
	 */
	public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException;

	/**
	 * Titles in the given locale, in the same order as getAttributeNames, so both lists have the
	 * same length.
	 */
	public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale) throws PortalException;

	/**
	 * The title at the position where the name matches, ignoring case, or null.
	 */
	public String getAttributeTitle(int principalType, String attributeName, IURI principalURI, Locale currentLocale) throws PortalException;

	/**
	 * All attributes of the principal, keyed by attribute name.
	 */
	public Map<String, Object> getAttributes(IURI principalURI) throws PortalException;

	public IPortletBean getPortletBean() throws PortalException;
}
