/*
 * Answers ancestry and descent questions about things. Ancestor chains are built in memory by
 * following parent IDs, while the descendant check and the descendant listing run stored
 * procedures through the shared meta context.
 */
package com.talrero.portal.service.meta2.query.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseDescQuery implements IThingDescQuery
{
	IMetaContext mc;
	
	public BaseDescQuery(IMetaContext mc)
	{
		this.mc = mc;
	}


	@Override
	public IThingIDList
	getAncestors(IThingID thingID)
	throws MetaException
	{
		// Collects the thing and then each parent until a parent ID is null, then reverses the
		// list. The root ends up at index 0 and thingID itself is last, and a null thingID yields
		// an empty list.
		List<IThingID> list = new ArrayList<IThingID>();
		while (null != thingID)
		{
			list.add(thingID);
			IThing thing = thingID.getThing();
			thingID = thing.getParentID();
		}
		Collections.reverse(list);

		return new ThingIDList(list);
	}

	public IThingID
	getXTypeAncestor(IThingID thingID, int xtype)
	throws MetaException
	{
		IThingIDList l = getAncestors(thingID);
		if (null != l)
		{
			// walk up from the parent, skipping the thing itself
			int i = l.size() - 1;
			// For ancestors [root, a, b, thing] the size is 4, so the loop checks index 2, then 1,
			// then 0. It returns the nearest match, or null when no ancestor has that extended
			// type.
			while (i > 0)
			{
				IThingID id = l.getThingID(i-1);
				if (id.getXTypeID() == xtype)
					return id;

				--i;
			}
		}
		
		return null;
	}

	@Override
	public 
	boolean isDescendent(IThingID containerID, IThingID targetID, int relType)
	throws MetaException
	{
		try(ISqlWorker worker = this.mc.createWorker())
		{
			Object[] rgo = {
				containerID.getDbID(), targetID.getDbID(), new Integer(relType)
			};
			// The BIT output parameter is read back as element 0 of the returned array and
			// converted to a boolean.
			rgo = worker.executeQueryProcOut(
				"spGetContainerIsDesc", rgo, new int[]{Types.BIT});
			return Atomic.getBoolean(rgo[0]);
		}
		catch(SQLException e)
		{
			throw new MetaException(e);
		}	 
	}
	
	
	@Override
	public IThingIDList
	listAllDescendents(
		IThingID thingID, int relType, int xtype, 
		int startIndex, int endIndex, int depth, boolean inclDeleted)
	throws MetaException
	{
		// Arguments go in the order thing, relation type, depth, deleted flag. relType and depth
		// are passed as given, with no mapping of small values to null.
		return ResultSetUtil.basicPagedThingList(
			startIndex, endIndex, 
			new Object[] {
				thingID.getDbID(), new Integer(relType), new Integer(depth), 
				inclDeleted?(Boolean.TRUE):(Boolean.FALSE)
			}, "spContChildByDepth", mc);
	}
}
