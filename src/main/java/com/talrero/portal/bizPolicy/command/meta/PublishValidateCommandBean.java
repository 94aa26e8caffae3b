/*
 * Holds the inputs of the publish check: the target container, the xtype name to resolve, and the
 * proposed child name.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class PublishValidateCommandBean extends CommandBean
{
    private static final long serialVersionUID = -3590424753428181691L;

    public String getXtype()
    {
        return m_xtype;
    }

    public void setXtype(String xtype)
    {
        m_xtype = xtype;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * The container being published into, which PublishValidateCommand uses to find its mechanics.
     */
    public IThingID getResourceURI()
    {
        return m_resourceURI;
    }

    public void setResourceURI(IThingID resourceURI)
    {
        m_resourceURI = resourceURI;
    }

    /**
     * Nulls all three inputs before the base release, so a released bean carries no target, name
     * or xtype.
     */
    public void release()
    {
        m_resourceURI = null;
        m_name = null;
        m_xtype =null;
        super.release();
    }

    /**
     * All fields start null, so an unset xtype or name reaches the command as null.
     */
    protected IThingID m_resourceURI = null;
    protected String m_name = null;
    protected String m_xtype = null;

}
