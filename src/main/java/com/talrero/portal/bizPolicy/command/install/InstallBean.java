/*
 * Parameters for install commands: a component location string, a resource URI, and a register
 * flag that defaults to true.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class InstallBean extends CommandBean
{
    private static final long serialVersionUID = 8832491511221985643L;
    
    protected String m_componentLocation;
    protected IURI   m_resourceURI;
    protected boolean m_register = true;

    /**
     * Resets every field to its starting value, with register back to true, so a released bean
     * behaves like a new one.
     */
    public void release()
    {
        super.release();
        m_componentLocation = null;
        m_resourceURI = null;
        m_register = true;
    }

    public String getComponentLocation()
    {
        return m_componentLocation;
    }

    public void setComponentLocation(String componentLocation)
    {
        m_componentLocation = componentLocation;
    }

    public IURI getResourceURI()
    {
        return m_resourceURI;
    }

    public void setResourceURI(IURI resourceURI)
    {
        m_resourceURI = resourceURI;
    }
    
    public boolean getRegister()
    {
        return m_register;
    }
    
    public void setRegister(boolean register)
    {
        m_register = register;
    }
}
