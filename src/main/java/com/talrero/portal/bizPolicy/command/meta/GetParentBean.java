/*
 * Holds the single input of the getParent command, the URI of the thing whose parent is wanted.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class GetParentBean extends CommandBean {
    private static final long serialVersionUID = 4016080684723464504L;

    protected IURI m_resourceURI = null;

    public GetParentBean() {
        super();
    }

    public IURI getResourceURI() {
        return m_resourceURI;
    }

    public void setResourceURI(IURI resourceURI) {
        m_resourceURI = resourceURI;
    }
    
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#release()
	 */
	public void release() {
		// Unlike the other beans here, release clears the URI before calling the superclass
		// release.
		m_resourceURI = null;
		super.release();
	}
}
