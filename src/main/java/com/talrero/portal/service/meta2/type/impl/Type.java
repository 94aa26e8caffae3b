/*
 * Holds a thing type's ID, name and default xtype in memory. setDefaultXType also stores the
 * default through spTypeSetXtype and then fires a refresh event, while putDefaultXType and putName
 * only set the fields without touching the database.
 */
package com.talrero.portal.service.meta2.type.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;

public class Type implements IThingType
{
    IMetaContext mc;
    protected int m_xtypeID;
    protected String m_name;
    protected int m_typeID;

    public Type(int typeID, String name, IMetaContext mc)
    {
        super();
        this.mc = mc;
        m_typeID = typeID;
        m_name = name;
    }

    public int getDefaultXType()
    {
        return m_xtypeID;
    }

    public String getName()
    {
        return m_name;
    }

    public int getTypeID()
    {
        return m_typeID;
    }

    public void setDefaultXType(int xtypeID) throws MetaException
    {
        // The field is set before the save, so it keeps the new value even if the procedure
        // throws.
        m_xtypeID = xtypeID;
    	try
    	{
    	    try( ISqlWorker worker = mc.createWorker(); )
    	    {
                Object params[] = new Object[]{
                	new Integer(m_typeID),
                	xtypeID==0 ? ISqlWorker.INTEGER_NULL : new Integer(xtypeID)
                };
                worker.executeUpdateProc("spTypeSetXtype", params);
                // refresh event for the default xtype change
                mc.getMetaEventService().fireRefreshEvent(2);
    	    }
    	}
    	catch (SQLException e)
    	{
    	    throw new MetaException(e);
    	}
    }

    public void putDefaultXType(int xtypeID)
    {
        m_xtypeID = xtypeID;
    }

    public void putName(String name)
    {
        m_name = name;
    }
}
