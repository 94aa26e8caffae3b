package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Command bean for collapsePortlet; collapse and expand are two views of one flag.
 */
public class CollapsePortletCommandBean extends CommandBean
{

    private static final long serialVersionUID = -6557803862467148902L;

    protected IThingID m_resourceURI;

    protected boolean m_collapse;

    public CollapsePortletCommandBean()
    {
        super();
        m_resourceURI = null;
        // The default is collapse, so a request that sets neither flag collapses the portlet.
        m_collapse = true;
    }

    @Override
    public void release()
    {
        m_resourceURI = null;
        // release() puts the defaults back so a reused bean does not carry the last request's
        // values.
        m_collapse = true;
        super.release();
    }

    /**
     * Gets the portlet uri.
     * 
     * @return the portlet uri.
     */
    public IThingID getResourceURI()
    {
        return m_resourceURI;
    }

    /**
     * Sets the portlet uri.
     * 
     * @param resourceURI
     *            portlet uri.
     */
    public void setResourceURI(IThingID resourceURI)
    {
        m_resourceURI = resourceURI;
    }

    /**
     * Is collapse portlet.
     * 
     * @return the collapse
     */
    public boolean isCollapse()
    {
        return m_collapse;
    }

    /**
     * Sets collapse portlet.
     * 
     * @param collapse
     *            the collapse to set
     */
    public void setCollapse(boolean collapse)
    {
        m_collapse = collapse;
    }

    /**
     * Get expand portlet.
     * 
     * @return the expand
     */
    public boolean isExpand()
    {
        return !m_collapse;
    }

    /**
     * Sets expand portlet.
     * 
     * @param expand
     *            the expand to set
     */
    public void setExpand(boolean expand)
    {
        // setExpand(true) is the same as setCollapse(false); whichever setter runs last wins.
        m_collapse = !expand;
    }
}
