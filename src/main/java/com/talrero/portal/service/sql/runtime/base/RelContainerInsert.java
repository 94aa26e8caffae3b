/*
 * Places the item in params[1] in the container in params[0] under relation params[2] by adding a
 * TBLREL_CONTAINER row that copies the item's TBLTHING flags. For relations 5 and 6 it also clears
 * the item's earlier 5 and 6 placements and writes tree data. All of these writes share one
 * transaction, which is rolled back on any exception.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RelContainerInsert extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        return "spRelContainerInsert";
    }

	@Override
    public String getPackageName() { 
        return null;
    }

	@SuppressWarnings("resource")
    @Override
	public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {
		Integer idThingCont = (Integer)params[0];
		Integer idThingItem = (Integer)params[1];
        Integer idThingRel = (Integer)params[2];
        // An item id missing from TBLTHING skips all the work, and the method returns 0.
        ResultSet rs = context.executeQuery("SELECT IDTYPE, IDTHINGXTYPE, ISVERSIONED, ISINACTIVE, ISDELETED FROM TBLTHING WHERE IDTHING = ?", 
        		new Object[] {idThingItem}, null);		
		if (rs.next()) 
		{
			// getInt and getBoolean give 0 and false for SQL NULL, so those values are what the
			// new row stores.
			Integer idType = new Integer(rs.getInt(1));
			Integer idXType = new Integer(rs.getInt(2));
			Boolean isVersioned = new Boolean(rs.getBoolean(3));
			Boolean isInactive = new Boolean(rs.getBoolean(4));
			Boolean isDeleted = new Boolean(rs.getBoolean(5));

			rs = context.executeQuery("SELECT IDCONTAIN FROM TBLREL_CONTAINER WHERE IDTHINGCONTAINER = ? AND IDTHINGITEM = ? AND IDTHINGREL = ?", 
					new Object[] {idThingCont, idThingItem, idThingRel}, null);		

			// An identical container, item and relation row already exists, so nothing is written.
			// This check runs before the transaction opens.
			if (rs.next()) {
				return 0;
			}
			context.beginTran();
			try 
			{
			if (idThingRel.intValue() == 5 || idThingRel.intValue() == 6)
			{
				rs = context.executeQuery("SELECT IDCONTAIN FROM TBLREL_CONTAINER WHERE IDTHINGITEM = ? AND (IDTHINGREL = 5 OR IDTHINGREL = 6)", 
						new Object[] { idThingItem }, null);
				// The ids are collected first so the cursor is read to the end before the deletes
				// run. Placing an item under relation 5 also drops its relation 6 rows, and the
				// reverse.
				List<Integer> idsToDelete = new ArrayList<Integer>(2);

				for (;rs.next();){
					int idContain = rs.getInt(1);
					idsToDelete.add(Integer.valueOf(idContain));
				}
				// delete the relations to thing after the loop
				for(Integer idContain:idsToDelete){
					context.executeUpdate("DELETE FROM TBLREL_CONTAINER WHERE IDCONTAIN = ?", new Object[] { idContain }, null);
				}
			}

			context.executeUpdate(" INSERT INTO TBLREL_CONTAINER( IDTHINGCONTAINER, IDTHINGITEM, IDTHINGXTYPEITEM, ISVERSIONEDITEM, ISINACTIVEITEM, ISDELETEDITEM, IDTHINGREL) VALUES(?,?,?,?,?,?,?)",
					new Object[]{idThingCont, idThingItem, idXType, isVersioned, isInactive, isDeleted, idThingRel}, (Object[])null);

			// Type 2 under relation 5, or type 3 under relation 6, goes to spAddUpdateTree with
			// the item, container and relation. Other items under 5 or 6 get one TBLTREE row with
			// SORTID 0 unless one already exists.
			if ((idThingRel.intValue() == 5 && idType.intValue() == 2) || (idThingRel.intValue() == 6 && idType.intValue() == 3))
			{
				// Add tree entries
				context.executeUpdateProc("spAddUpdateTree", new Object[] { idThingItem, idThingCont, idThingRel });							
			}
			else if (idThingRel.intValue() == 5 || idThingRel.intValue() == 6)
			{
				rs = context.executeQuery("SELECT IDTHING FROM TBLTREE WHERE IDTHING = ? AND IDTHINGREL = ?", 
						new Object[] { idThingItem, idThingRel }, null );
				if (!rs.next())
				{										
					context.executeUpdate("INSERT INTO TBLTREE (IDTHING, IDTHINGREL, SORTID) VALUES (?, ?, 0)", 
							new Object[] {idThingItem, idThingRel }, null);
				}
			}

			context.commitTran();

			} catch (Exception e) {
				context.rollbackTran();
				throwException(e);
			}
		}
		
		// Every normal return is 0, whether or not a row was inserted, so the count does not show
		// whether anything was added.
		return 0;
	}
}
