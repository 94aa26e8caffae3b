/*
 * Returns paged thing ID lists from two stored procedures: one is called with no argument array
 * and the other with the current time.
 */
package com.talrero.portal.service.meta2.query.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IDeletionInfo;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.ResultSetUtil;

import java.math.BigDecimal;

public class DeletionInfo implements IDeletionInfo
{
	IMetaContext mc;
	
	public DeletionInfo(IMetaContext mc)
	{
		this.mc = mc;
	}
	
	public IThingIDList 
	listFailedDeletionIDs(int startIndex, int endIndex) 
	throws MetaException
    {
    	// No argument array is built, so null is handed to ResultSetUtil in its place.
    	return 
    		ResultSetUtil.basicPagedThingList(startIndex, endIndex,
    			null, "spThingGetUndestroyed", mc);
    }


	public IThingIDList 
	listScheduledDeletionIDs(int startIndex, int endIndex) 
	throws MetaException
    {
    	// The current time in epoch milliseconds is wrapped in a BigDecimal, which keeps the full
    	// long value as a decimal argument.
    	return ResultSetUtil.basicPagedThingList(
            startIndex, endIndex,
            new Object[] {BigDecimal.valueOf(System.currentTimeMillis())},
            "spThingGetSchedDel", mc);
    }
}
