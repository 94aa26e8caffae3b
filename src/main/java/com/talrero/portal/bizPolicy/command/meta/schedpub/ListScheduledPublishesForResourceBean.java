/*
 * Carries the single resource URI used by the per-resource schedule listing; release clears it
 * before the base release, so no earlier resource is left behind.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class ListScheduledPublishesForResourceBean extends CommandBean
{
    private static final long serialVersionUID = -4318490714729901305L;

    protected IURI m_resourceURI;

    public ListScheduledPublishesForResourceBean ( ) { }

    public void release ( )
    {
        m_resourceURI = null;
        super.release();
    }

    public IURI getResourceURI ( ) { return m_resourceURI; }
    public void setResourceURI ( IURI resourceURI )
    {
        m_resourceURI = resourceURI;
    }
}
