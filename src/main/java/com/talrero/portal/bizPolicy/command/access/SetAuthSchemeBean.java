/*
 * Holds the inputs that SetAuthScheme.handle reads: the target thing ID, the scheme string and the
 * recursive flag.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class SetAuthSchemeBean extends CommandBean {

    private static final long serialVersionUID = 1032137769867634718L;

    protected IThingID m_thingID;

    protected boolean m_recursive = false;

    protected String m_authScheme;

    /**
     * Clears the thing ID and scheme to null and the recursive flag to false after the superclass
     * releases its own state, so the bean matches a newly constructed one.
     */
    @Override
    public void release() {
        super.release();
        this.m_thingID = null;
        this.m_recursive = false;
        this.m_authScheme = null;
    }

    public IThingID getThingID() {
        return this.m_thingID;
    }

    /**
     * @param thingID The thingID to set.
     */
    public void setThingID(IThingID thingID) {
        this.m_thingID = thingID;
    }

    /**
     * @return Returns the recursive.
     */
    public boolean isRecursive() {
        return this.m_recursive;
    }

    /**
     * @param recursive The recursive to set.
     */
    public void setRecursive(boolean recursive) {
        this.m_recursive = recursive;
    }

    /**
     * Null until set. SetAuthScheme passes the value on to the mechanics without checking it.
     */
    public String getAuthScheme() {
        return this.m_authScheme;
    }

    public void setAuthScheme(String authScheme) {
        this.m_authScheme = authScheme;
    }
}
