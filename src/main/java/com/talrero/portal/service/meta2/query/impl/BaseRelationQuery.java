/*
 * Looks up relations between things through stored procedures: the containers holding a thing, the
 * things related to it in either direction, and the things listed for a style. Paged lookups go
 * through ResultSetUtil, while the unpaged relation listing reads the rows itself into child
 * entries.
 */
package com.talrero.portal.service.meta2.query.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingRelationQuery;
import com.talrero.portal.service.meta2.thing.IThingChildEntry;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingChildEntry;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BaseRelationQuery implements IThingRelationQuery
{
	IMetaContext mc;
	
	public BaseRelationQuery(IMetaContext mc)
	{
		this.mc = mc;
	}
	
	
    @Override
    public
    IThingIDList getContainerIDs(
    	IThingID thingID, int relType, int startIndex, int endIndex, 
    	boolean includeDescendents) 
    throws MetaException
	{
		// includeDescendents only chooses which procedure runs. Both procedures receive the same
		// thing ID and relation type.
		return ResultSetUtil.basicPagedThingList(
			startIndex, endIndex, 
			new Object[] {
				thingID.getDbID(), new Integer(relType)
			}, includeDescendents?"spContainersOfChilds":"spContainers", mc);
	}


    public
	List<IThingChildEntry> getRelatedIDs(IThingID thingID, boolean from)
	throws MetaException
	{
    	// The direction flag is sent to the procedure as a Boolean after the thing's database ID.
    	Object[] rgo = {thingID.getDbID(), Boolean.valueOf(from)};
    	List<IThingChildEntry> results = new ArrayList<IThingChildEntry>();
    	try(ISqlWorker worker = this.mc.createWorker())
		{
    		ResultSet rs = worker.executeQueryProcResult("spRelatedItems", rgo);
    		while (rs.next())
    		{
				// Columns 1 and 2 both feed createValidThingId, and column 3 is the relation ID.
				// Each row becomes one entry, in result order.
				IThingID childID = Atomic.createValidThingId(rs.getInt(1), rs.getInt(2), this.mc);
				int relationID = rs.getInt(3);
        		ThingChildEntry entry = new ThingChildEntry(childID, relationID);

        		results.add(entry);
        	}
		}
        catch(SQLException e)
        {
            throw new MetaException(e);
        }
        return results;
	}


    @Override
    public
    IThingIDList getRelatedIDs(
    	IThingID thingID, boolean fFrom, int relType, int startIndex, int endIndex)
    throws MetaException
	{
    	// fFrom decides which of fromID and toID is set, and the other stays null and still passes
    	// through Atomic.getDbID. For example, fFrom true sends the thing's ID first and
    	// getDbID(null) second.
    	IThingID fromID = null;
    	IThingID toID = null;
    	if (fFrom)
    		fromID = thingID;
    	else
    		toID = thingID;
    	Object[] rgo = {
    		Atomic.getDbID(fromID), Atomic.getDbID(toID), new Integer(relType)
    	};
    	return ResultSetUtil.basicPagedThingList(startIndex, endIndex, rgo, "spRelatedThing", mc);
	}


    public IThingIDList 
    listStyledThings(IThingID styleID, int startIndex, int endIndex)
    throws MetaException
	{
    	// The style is the only argument, converted by Atomic.getDbID in the same way as the
    	// relation endpoints above.
    	return ResultSetUtil.basicPagedThingList(
            startIndex, endIndex, 
            new Object[] {Atomic.getDbID(styleID)}, "spStyleListIDs", mc);
	}
}
