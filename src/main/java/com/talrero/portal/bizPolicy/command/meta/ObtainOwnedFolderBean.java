/*
 * Extends the create-child bean with the owned folder's numeric type and name, which
 * ObtainOwnedFolder passes to its lookup and creation.
 */
package com.talrero.portal.bizPolicy.command.meta;

public class ObtainOwnedFolderBean extends CreateChildCommandBean
{
    private static final long serialVersionUID = 2105123955053532587L;
    
    public void setName(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public void setType(int type)
    {
        m_type = type;
    }

    public int getType()
    {
        return m_type;
    }

    /**
     * Resets type to 0 and name to null before the base release, matching the field defaults.
     */
    public void release()
    {
        m_name = null;
        m_type = 0;
        super.release();
    }

    protected int m_type = 0;
    protected String m_name = null;
}
