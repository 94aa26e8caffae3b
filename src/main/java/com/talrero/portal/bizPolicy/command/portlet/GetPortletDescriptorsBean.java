package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Bean for the deprecated getPortletDescriptors command; it holds only the resource URI, which is
 * null until a caller sets it.
 */
public class GetPortletDescriptorsBean extends CommandBean
{

    private static final long serialVersionUID = 8837645050298833534L;

    protected IURI m_resourceURI;

    public GetPortletDescriptorsBean()
    {
        super();
        m_resourceURI = null;
    }

    /**
     * Gets the portlet uri.
     * 
     * @return the portlet uri.
     */
    public IURI getResourceURI()
    {
        return m_resourceURI;
    }

    /**
     * Sets the portlet uri.
     * 
     * @param resourceURI
     *            portlet uri.
     */
    public void setResourceURI(IURI resourceURI)
    {
        m_resourceURI = resourceURI;
    }
}
