/*
 * Carries the target URI for AddToVersionCommand; release clears it after the base release.
 */
package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class AddToVersionCommandBean extends CommandBean
{
    private static final long serialVersionUID = 3449753579603397835L;

    /**
     * Null until set; AddToVersionCommand rejects any value, null included, that is not an
     * IThingID.
     */
    protected IURI m_resourceURI;

    /**
     * {@inheritDoc} 
     */
    @Override
    public void release()
    {
        super.release();
        m_resourceURI = null;
    }

    public IURI getResourceURI()
    {
        return m_resourceURI;
    }
    public void setResourceURI(IURI resourceURI)
    {
        m_resourceURI = resourceURI;
    }
}
