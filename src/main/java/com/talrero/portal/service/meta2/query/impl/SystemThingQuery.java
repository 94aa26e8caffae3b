/*
 * Counts and lists things across the whole system by owner, type or extended type. Each count
 * method passes a one-element argument array to queryCount, which runs the named procedure and
 * reads a single integer output. Each list method hands its arguments to ResultSetUtil for paging.
 */
package com.talrero.portal.service.meta2.query.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.ISystemThingQuery;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Types;

public class SystemThingQuery implements ISystemThingQuery
{
	IMetaContext mc;
	
	public SystemThingQuery(IMetaContext mc)
	{
		this.mc = mc;
	}
	
	/**
	 * Opens a worker, runs sp with one declared INTEGER output and returns element 0 of the
	 * returned array. An SQLException becomes a MetaException, and the worker is closed either
	 * way.
	 */
	private int 
	queryCount(String sp, Object[] rgo) 
	throws MetaException
	{
		try(ISqlWorker worker = this.mc.createWorker())
        {
            rgo = worker.executeQueryProcOut(sp, rgo, new int[]{Types.INTEGER});
            return Atomic.getInt(rgo[0]);
        }
        catch(SQLException e)
        {
            throw new MetaException(e);
        }
	}

    public int countThingsByOwner(IThingID ownerID) 
    throws MetaException
	{
    	return this.queryCount(
    		"spThingCountOwned",
            new Object[]{ownerID.getDbID()});
	}

    
	public int countThingsByType(int typeID)
	throws MetaException
	{
    	return this.queryCount(
    		"spThingCountOfType",
			new Object[]{new Integer(typeID)});
	}


	public int countThingsByXType(int xtypeID)
	throws MetaException
	{
		return this.queryCount("spThingCountOfXtype", new Object[]{new Integer(xtypeID)});
	}


	public IThingIDList listThingsByOwner(IThingID ownerID, int startIndex, int endIndex) 
	throws MetaException
	{
		// Unlike the owner count, the owner listing adds a second argument, INTEGER_NULL, after
		// the owner's database ID.
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex,
			new Object[]{ownerID.getDbID(), ISqlWorker.INTEGER_NULL}, "spThingListOwned", this.mc);
	}


	@Override
	public
	IThingIDList listThingsByType(int typeID, int startIndex, int endIndex)
	throws MetaException
	{
		// Type IDs are passed unchanged, so zero or negative values reach the procedure as numbers
		// rather than as null.
		return ResultSetUtil.basicPagedThingList(
			startIndex, endIndex,
			new Object[]{new Integer(typeID)}, "spThingListOfType", this.mc);
	}


	@Override
	public
	IThingIDList listThingsByXType(int xtypeID, int startIndex, int endIndex)
	throws MetaException
	{
		return ResultSetUtil.basicPagedThingList(
			startIndex, endIndex,
			new Object[]{new Integer(xtypeID)}, "spThingListOfXType", this.mc);
	}
}
