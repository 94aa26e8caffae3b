/*
 * Holds the xtype name that getRightsForType passes unchanged to the access mechanics, null
 * included.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class GetRightsForTypeBean extends CommandBean {
    private static final long serialVersionUID = -8027828778678294417L;
    protected String m_xtypeName;

    public String getXtypeName() {
        return m_xtypeName;
    }
    public void setXtypeName(String xtypeName) {
        m_xtypeName = xtypeName;
    }
}
