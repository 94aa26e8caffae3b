package com.talrero.portal.bizPolicy.command.shell;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * CommandBean to pass a skin name to the reloadSkin command. 
 *
 */
public class ReloadSkinCommandBean extends CommandBean
{
    private static final long serialVersionUID = -3066318400851848302L;
    
    /**
     * Either "all" or the name or URI of one skin, as read by ReloadSkin.
     */
    protected String m_skin = null;
    
    @Override
	public void release() {
        // The skin is cleared before the superclass release so a reused bean starts empty.
        m_skin = null;
        super.release();
    }
    
    /**
     * Retrieves skin value
     * @return String
     */
    public String getSkin()
    {
        return m_skin;
    }
    
    /**
     * Sets the skin value
     * @param skin
     */
    public void setSkin(String skin)
    {
        m_skin = skin;
    }
}
