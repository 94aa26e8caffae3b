/*
 * Request bean for the cloneRemote command: the destination container URI and the URI of the item
 * to clone, which handle reads through the getters. release clears both fields after calling the
 * base release, so a released bean keeps no references to the previous request's resources.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class CloneRemoteBean extends CommandBean {

    private static final long serialVersionUID = 3594179071531314270L;

    protected IURI m_destContainerURI;

    protected IURI m_resourceURI;


    @Override
    public void release() {
        super.release();
        m_destContainerURI = null;
        m_resourceURI = null;
    }

    
    public IURI getDestContainerURI() {
        return m_destContainerURI;
    }

    public void setDestContainerURI(IURI destContainerURI) {
        m_destContainerURI = destContainerURI;
    }
    
    
    public IURI getResourceURI() {
        return m_resourceURI;
    }

    public void setResourceURI(IURI resourceURI) {
        m_resourceURI = resourceURI;
    }

}
