/*
 * Holds the resource URI, container URI and reference flag that CopyToClipboard.handle passes on
 * to copyToClipboard.
 */
package com.talrero.portal.bizPolicy.command.clipboard;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class CopyToClipboardBean extends CommandBean {
    private static final long serialVersionUID = -2454768850073892572L;
    protected IURI m_resourceURI;
    protected IURI m_containerURI;
    protected boolean m_isReference;

    /**
     * Calls super.release() first, then clears both URIs and resets the flag to false.
     */
    public void release() {
        super.release();
        m_resourceURI = null;
        m_containerURI = null;
        m_isReference = false;
    }

    public IURI getResourceURI() {
        return m_resourceURI;
    }

    public void setResourceURI(IURI resourceURI) {
        this.m_resourceURI = resourceURI;
    }

    public IURI getContainerURI() {
        return m_containerURI;
    }

    public void setContainerURI(IURI containerURI) {
        this.m_containerURI = containerURI;
    }

    /**
     * Named getReference rather than isReference; handle reads the flag through this getter.
     */
    public boolean getReference() {
        return m_isReference;
    }

    public void setReference(boolean reference) {
        this.m_isReference = reference;
    }

}
