/*
 * Carries a user ID for a command; release() sets it to null before calling super.release(), so no
 * ID remains after release.
 */
package com.talrero.portal.bizPolicy.command.cache;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class FlushUserCacheBean extends CommandBean {
    private static final long serialVersionUID = 6178291841340267248L;
    protected IThingID m_userID;

    public void release() {
        m_userID = null;
        super.release();
    }

    public IThingID getUserID() {
        return m_userID;
    }

    public void setUserID(IThingID userID) {
        m_userID = userID;
    }
}
