package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Command bean for the check out command.
 */
public class CheckOutCommandBean extends CommandBean
{
    private static final long serialVersionUID = 1562607441088614573L;

    protected IURI m_resourceURI;

    /**
     * Releases the references held by the object
     */
    @Override
    public void release()
    {
        super.release();
        // The URI is cleared so that a reused bean does not target the previous resource.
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
