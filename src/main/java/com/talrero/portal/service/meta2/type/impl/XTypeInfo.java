/*
 * Holds an xtype's base thing type, factory name and destroy procedure. The values come either
 * from putXTypeInfo or from spXTypeGetInfo in loadExtendedInfo, and the getters return the fields
 * without loading anything. saveExtendedInfo has an empty body, so nothing is written back from
 * this class. mc and thingID come from ThingInfoBase.
 */
package com.talrero.portal.service.meta2.type.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.type.IXTypeInfo;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

public class XTypeInfo extends ThingInfoBase implements IXTypeInfo, Serializable
{
    private static final long serialVersionUID = -8960426400630115223L;
    int baseThingType;
    String destroyProc;
    String factoryName;


    public XTypeInfo(IThingID thingID)
    {
        super(thingID);
    }

    public int getBaseThingType() throws MetaException
    {
        return baseThingType;
    }

    public String getDestroyProc() throws MetaException
    {
        return destroyProc;
    }

    public String getFactoryName() throws MetaException
    {
        return factoryName;
    }

    public void putXTypeInfo(int baseThingType, String factoryName, String destroyProc)
    {
        this.baseThingType = baseThingType;
        this.destroyProc = destroyProc;
        this.factoryName = factoryName;
    }

    public void loadExtendedInfo() throws MetaException
    {
        try
        {
            try(ISqlWorker worker = mc.createWorker(); )
            {
                Object params[] = new Object[] {thingID.getDbID()};
                // Three out-value types in read order: base thing type as an integer, then factory
                // name and destroy procedure as strings.
                int types[] = new int[]{Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
                params = worker.executeQueryProcOut("spXTypeGetInfo", params, types);
                // The fields are assigned only after the procedure returns, so a failing call
                // leaves all three unchanged.
                baseThingType = Atomic.getInt(params[0]);
                factoryName = Atomic.getString(params[1]);
                destroyProc = Atomic.getString(params[2]);            
            }
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }
    }

    public void saveExtendedInfo() throws MetaException
    {
    }
}
