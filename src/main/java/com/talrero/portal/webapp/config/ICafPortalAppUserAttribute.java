package com.talrero.portal.webapp.config;

/**
 * A CAF Portal 'logical user attribute'
 * Here I'm going to use this term to mean a logical attribute mapping for portlet config.
 */
public interface ICafPortalAppUserAttribute
{
	// logical portlet user attribute mapping           
    public String getLogicalAttributeName();
    /**
     * Setters sit beside getters so a parser can fill one mapping from a portlet.xml entry.
     */
    public void setLogicalAttributeName(String name);
    
	public String getPortalAttributeProviderURI();
	public void setPortalAttributeProviderURI(String uri);
    
	public String getPortalAttributeName();
	public void setPortalAttributeName(String name);

}
