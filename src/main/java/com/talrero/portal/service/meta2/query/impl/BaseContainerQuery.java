/*
 * Answers container queries by running stored procedures, each through a worker opened from the
 * shared meta context and closed by try-with-resources. Some methods read result rows into thing
 * IDs themselves, paged methods hand argument arrays to ResultSetUtil, and the count method reads
 * one integer output parameter. Any SQLException is wrapped in MetaException.
 */
package com.talrero.portal.service.meta2.query.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.MetaSystem;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.thing.IThingChildList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingChildList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.rtl.util.PerfUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class BaseContainerQuery implements IThingContainerQuery
{
	IMetaContext mc;
	
	public BaseContainerQuery(IMetaContext mc)
	{
		this.mc = mc;
	}
	
    @Override
    public
    IThingChildList listChilds(IThingID containerID)
    throws MetaException
    {
    	ThingChildList result = new ThingChildList(containerID);

    	try(ISqlWorker worker = this.mc.createWorker())
        {
        	ResultSet rs = worker.executeQueryProcResult("spContChildFullList", new Object[] {containerID.getDbID()});
        	while (rs.next())
        	{
        		// Column 1 feeds the thing ID and column 3 holds the relation type. Rows for which
        		// createValidThingId yields null are skipped, so the list can hold fewer entries
        		// than the result set has rows.
        		IThingID itemID = Atomic.createValidThingId(rs, 1, this.mc);
        		if (null != itemID)
        		{
        			int relType = rs.getInt(3);
        			result.add(itemID, relType);
        		}
            }
        }
        catch(SQLException e)
        {
            throw new MetaException(e);
        }

        return result;
    }

    
    @Override
    public
    IThingIDList getChildrenByName(
    	IThingID thingID, String name, int relType, int xtypeID, 
		int startIndex, int endIndex)
    throws MetaException
    {
    	// Filters that are zero or negative are sent as the worker's typed INTEGER_NULL instead of
    	// a number. For example, an xtypeID of 0 becomes INTEGER_NULL while 7 is sent as 7.
    	return ResultSetUtil.basicPagedThingList(startIndex, endIndex,
			new Object[]
			{
				thingID.getDbID(), name, 
				(xtypeID > 0) ? new Integer(xtypeID) : ISqlWorker.INTEGER_NULL, 
				(relType > 0) ? new Integer(relType) : ISqlWorker.INTEGER_NULL
			}, "spContGetChildByName", mc);
    }

    
    public
    IThingIDList searchChildrenByName(
    	IThingID thingID, String query, int relType, int xtypeID, 
		int startIndex, int endIndex)
    throws MetaException
    {
    	// Uses the same argument layout as getChildrenByName, but a non-positive filter is passed
    	// as plain Java null rather than INTEGER_NULL.
    	return ResultSetUtil.basicPagedThingList(startIndex, endIndex,
			new Object[]
			{
				thingID.getDbID(), query, 
				(xtypeID > 0) ? new Integer(xtypeID) : null, 
				(relType > 0) ? new Integer(relType) : null
			}, "spContSearchChildByName", mc);
    }


	public
	int getCount(
		IThingID thingID, int relType, int typeID, int xtypeID) 
	throws MetaException
	{
		try(ISqlWorker worker = this.mc.createWorker())
		{
			// Arguments go in the order container, type, extended type, relation type. Each filter
			// below 1 becomes INTEGER_NULL.
			Object [] rgo = {
				thingID.getDbID(),
				(typeID < 1)  ? ISqlWorker.INTEGER_NULL : new Integer(typeID),
				(xtypeID < 1) ? ISqlWorker.INTEGER_NULL : new Integer(xtypeID),
				(relType < 1) ? ISqlWorker.INTEGER_NULL : new Integer(relType)
			};
			// The one declared INTEGER output comes back as element 0 of the returned array, which
			// replaces the input array.
			rgo = worker.executeQueryProcOut("spContainerCount", rgo, new int[] {Types.INTEGER});
			return Atomic.getInt(rgo[0]);
		}
		catch(SQLException e)
		{
			throw new MetaException(e);
		}
	}


	@Override
	public
	IThingIDList listIDs(IThingID thingID, int startIndex, int endIndex) 
	throws MetaException
	{
		// Delegates with typeID -1, which listIDsByType sends to the procedure as the number -1,
		// not as INTEGER_NULL.
		return listIDsByType(thingID, startIndex, endIndex, -1);
	}


	@Override
	public
	IThingIDList listIDsByType(IThingID thingID, int startIndex, int endIndex, int typeID) 
	throws MetaException
	{
		// Timing runs from here to the finally block, so it is ended even when the query throws or
		// returns null early.
		PerfUtil.actionStart(MetaSystem.perf_Thing_List);
		try
		{
			// The ID array is sized from the page bounds first. If that returns null, the call
			// returns null before any worker is opened.
			IThingIDList thingIDs = ResultSetUtil.createThingIDArray(startIndex, endIndex, this.mc);
			if (null == thingIDs)
				return null;
			try(ISqlWorker worker = this.mc.createWorker())
			{
				Object [] rgo = {
					thingID.getDbID(),
					new Integer(typeID),
					new Integer(0)
				};
				ResultSet rs = worker.executeQueryProcResult("spContChild", rgo);
				// The rows must be consumed here, inside the try block, because the worker is
				// closed as soon as the block exits.
				return ResultSetUtil.populateThingIDArrayWDel(thingIDs, startIndex, endIndex, rs, this.mc);
			}
			catch(SQLException e)
			{
				throw new MetaException(e);
			}
		}
		finally
		{
			PerfUtil.actionEnd(MetaSystem.perf_Thing_List);
		}
	}


	public
	IThingIDList listIDsByXType(IThingID thingID, int startIndex, int endIndex, int xtypeID) 
	throws MetaException
	{
		// Follows the same flow as listIDsByType but without timing. An extended type below 1 is
		// sent as INTEGER_NULL, and only two arguments are passed.
		IThingIDList thingIDs = ResultSetUtil.createThingIDArray(startIndex, endIndex, this.mc);
		if (null == thingIDs)
			return null;
		try(ISqlWorker worker = this.mc.createWorker())
		{
			Object [] rgo = {
				thingID.getDbID(),
				(xtypeID < 1) ? ISqlWorker.INTEGER_NULL : new Integer(xtypeID)
			};
			ResultSet rs = worker.executeQueryProcResult("spContChildX", rgo);
			return ResultSetUtil.populateThingIDArrayWDel(thingIDs, startIndex, endIndex, rs, this.mc);
		}
		catch(SQLException e)
		{
			throw new MetaException(e);
		}
	}
}
