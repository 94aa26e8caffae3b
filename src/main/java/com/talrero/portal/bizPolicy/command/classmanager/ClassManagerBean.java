package com.talrero.portal.bizPolicy.command.classmanager;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Command bean carrying the class group name.
 */
public class ClassManagerBean extends CommandBean {
    private static final long serialVersionUID = -5479148083011504859L;
    /**
     * Null until set; ReloadClasses rejects null or empty before any reload.
     */
    protected String m_groupName = null;

    /**
     * Get group name.
     * 
     * @return The m_groupName.
     */
    public String getGroupName() {
        return m_groupName;
    }

    /**
     * Set group name.
     * 
     * @param groupName
     *            The groupName to set.
     */
    public void setGroupName(String groupName) {
        m_groupName = groupName;
    }
}
