/*
 * Request bean for the copy command: the resource URI is the destination parent, the child URI is
 * the item to copy and the new name is passed to copyChild, where null means no new name is given.
 * release clears all three fields after the base release, so a released bean keeps no references
 * to the previous request.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class CopyBean extends CommandBean {

    private static final long serialVersionUID = 2842530408691631378L;

    protected IURI m_resourceURI;

    protected IURI m_childURI;

    protected String m_newName;


    @Override
    public void release() {
        super.release();
        m_resourceURI = null;
        m_childURI = null;
        m_newName = null;
    }

    
    public IURI getResourceURI() {
        return m_resourceURI;
    }

    public void setResourceURI(IURI resourceURI) {
        m_resourceURI = resourceURI;
    }

    
    public IURI getChildURI() {
        return m_childURI;
    }

    public void setChildURI(IURI childURI) {
        m_childURI = childURI;
    }
    
    
    public String getNewName() {
        return m_newName;
    }

    public void setNewName(String newName) {
        m_newName = newName;
    }
}
