/*
 * MySQL version of the thing-destroy procedure: it gathers every thing to remove into a temporary
 * table and builds the list of per-id delete statements. populateList works level by level. Rows
 * at DONE = n are the parents of that pass, and the children it finds are inserted with DONE = n +
 * 1 until a pass finds nothing new. Subscriptions whose source was collected are added last.
 * getDeleteListQueries appends fixed MySQL statements and per-xtype statements from the default
 * meta context to the inherited list. updateUserItems hands the destroyed thing's live items to
 * another user.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  MySQL specific variant of the destroy SP.
 *  
 *  The objects to be deleted are identified by populating the temporary table 
 *  TMP_DESTROY_CHILD.
 */
public class ThingDestroy extends com.talrero.portal.service.sql.runtime.oracle.ThingDestroy  {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * In MySQL a temporary table is visible only to the current connection and is dropped when the
	 * session ends, so concurrent destroys do not see each other's rows.
	 */
	@Override
	protected String getCreateTableDDL() {
		return "CREATE TEMPORARY TABLE ";
	}

	/**
	 * Every query in this class builds its SQL from this name, so changing it here redirects all
	 * of them.
	 */
	@Override
	protected String getTempTable() {
		return "TMP_DESTROY_CHILD";
	}
	
	/**
	 * Each statement binds a single id parameter, so the same thing id is used as IDTHING or as
	 * TASK_ID.
	 */
	static String[] MYSQL_DELETE_LIST_QUERIES  = new String[] {
			"DELETE FROM TBLINFO WHERE IDTHING = ?",
			"DELETE FROM TBLTHINGNAME WHERE IDTHING = ?",
			"DELETE FROM TBLVERSION WHERE IDTHING = ?",
			"DELETE FROM T_TASK WHERE TASK_ID = ?",
			"DELETE FROM T_TASK_AUDIT WHERE TASK_ID = ?",
			"DELETE FROM T_TASK_DATA WHERE TASK_ID = ?",
			"DELETE FROM T_TASK_INBOX WHERE TASK_ID = ?",
		};
	
	/**
	 * The result holds the inherited statements first, then the MySQL ones, then one statement per
	 * xtype for which the storage service returns non-empty SQL.
	 */
	protected String[] getDeleteListQueries() {
		String[] result = super.getDeleteListQueries();
		// The list is copied into an ArrayList because the list from Arrays.asList has a fixed
		// size, and addAll on it would throw UnsupportedOperationException.
		List<String> list = new ArrayList<String>(Arrays.asList(result));
		list.addAll(Arrays.asList(MYSQL_DELETE_LIST_QUERIES));
		
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext =  mm.getDefaultContext();

		IXTypeService xtypeService = metaContext.getXTypeService();
		IDBOStorageService dboService = metaContext.getDBOStorageService();
		
		Collection<IXType> xtypes = xtypeService.getXTypes();
		
		for(IXType xtype : xtypes){
			// A failure for one xtype is logged and skipped, so the remaining types still
			// contribute their delete statements.
			try {
				String deleteSql = dboService.getDeleteSql(xtype.getThingID());
				if(StringTools.notEmpty(deleteSql))
					list.add(deleteSql);
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
		}
		
		return list.toArray(new String[0]);
	}
	/**
	 * The table must already hold the starting rows with DONE = 0. Each pass reads one level and
	 * writes the next. For example, pass 0 finds the children of the roots and stores them with
	 * DONE = 1, and pass 1 reads DONE = 1.
	 */
	protected void populateList(ISqlWorker worker) throws SQLException, ServerBusyException, DeadlockException {
		
		int    done     = 0;
		List<Integer>  allIds     = new ArrayList<Integer>();
		List<Integer>  ids        = new ArrayList<Integer>();
		List<Integer>  types      = new ArrayList<Integer>();
		List<Integer>  xtypes      = new ArrayList<Integer>();
		ResultSet rs;
		int id;
		int type;
		int xtype;

		// The per-pass lists are cleared so they hold only the ids new in this pass. allIds keeps
		// growing across passes.
		do {
			ids .clear();
			types .clear();
			xtypes.clear();
			//select ids for relations that have the current parents as container
			rs = worker.executeQuery( " SELECT DISTINCT IDTHINGITEM, T.IDTYPE, B.IDTHINGXTYPEITEM FROM " + getTempTable() + " A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER INNER JOIN TBLTHING T ON B.IDTHINGITEM = T.IDTHING WHERE A.DONE = ? AND IDTHINGREL IN (5,6)", new Object[]{done}, null);
			// Only container relations of kind 5 or 6 count as children here.
			loadIds(rs, allIds, ids, types, xtypes);
			
			//select ids for items whose owner is the current parent AND that are deleted
			rs = worker.executeQuery("SELECT DISTINCT T.IDTHING, T.IDTYPE, T.IDTHINGXTYPE FROM " + getTempTable() + " A INNER JOIN TBLTHING T ON A.ID = T.IDTHINGOWNER WHERE A.DONE = ? AND T.ISDELETED = 1", new Object[]{done}, null);
			// Owned items are collected only if they are already flagged ISDELETED = 1. Live owned
			// items are handled by updateUserItems.
			loadIds(rs, allIds, ids, types, xtypes);
			
			//select ids for items that have xthings as parents
			rs = worker.executeQuery("SELECT DISTINCT T.IDTHING, T.IDTYPE, T.IDTHINGXTYPE FROM " + getTempTable() + " A INNER JOIN TBLTHING T ON A.ID = T.IDTHINGXTYPE WHERE A.DONE = ?", new Object[]{done}, null);
			loadIds(rs, allIds, ids, types, xtypes);
			
			// The counter is advanced before the inserts, so new rows get the next level's value
			// and are read by the next pass, not the current one.
			done++;
				
			for (int i = 0; i < ids.size(); i++) {
				id    = ids  .get(i);
				type  = types.get(i);
				xtype = xtypes.get(i);
					
				worker.executeUpdate("INSERT INTO " + getTempTable() + " (ID, IDTYPE, XTYPE, DONE) VALUES (?,?,?,?)", new Object[]{id, type, xtype, done}, null);
				
			}
		} while (ids.size() != 0);

		
		try{
			// When this block runs, ids is empty because of the loop's exit condition, so the
			// lists below hold only the subscriptions. Any exception, including SQLException, goes
			// to throwException.
			IMetaContext mc =  PortalSystem.getComponentProvider(IMetaManager.class, "meta").getDefaultContext();
			IThingType thingType = mc.getTypeService().getTypeFromName("subscription");
			
			// The subquery covers every level in the table. The subscription type's id and default
			// xtype fill the {0} and {1} columns from the third argument.
			rs = worker.executeQuery( " SELECT DISTINCT IDTHINGSUBSCRIPTION, {0}, {1} FROM TBLSUBSCRIPTION WHERE IDTHINGSOURCE IN (SELECT ID FROM " + getTempTable() + ")", null, new Object[]{thingType.getTypeID(), thingType.getDefaultXType()});
			loadIds(rs, allIds, ids, types, xtypes);
			
			for (int i = 0; i < ids.size(); i++) {
				id    = ids  .get(i);
				type  = types.get(i);
				xtype = xtypes.get(i);
					
				// Subscription rows take the final DONE value, which no pass reads, so nothing
				// below a subscription is collected.
				worker.executeUpdate("INSERT INTO " + getTempTable() + " (ID, IDTYPE, XTYPE, DONE) VALUES (?,?,?,?)", new Object[]{id, type, xtype, done}, null);
				
			}
		}
		catch(Exception e){
			throwException(e);
		}
	}	



	
	/**
	 * update idthingowner to deleted user for the items of the thing
	 * that are not deleted
	 */
	protected void updateUserItems(ISqlWorker worker, Object[] args) throws SQLException, 
			ServerBusyException, DeadlockException {
		// args[1] is not read. args[0] is the destroyed thing, args[2] the user who receives its
		// items, and args[3] the new MODIFIED value.
		Integer idThing = (Integer)args[0];
		Integer deletedItemsUser = (Integer)args[2];
		Number dateTime = (Number)args[3];
		
		worker.executeUpdate("UPDATE TBLTHING SET IDTHINGOWNER = " 
				+ deletedItemsUser + ", MODIFIED = " + dateTime + " WHERE IDTHINGOWNER = " + idThing + " AND ISDELETED = 0" );
				
	}
	
	
	
	/**
	 * Reads the first three columns of rs as id, type and xtype. The three output lists stay
	 * aligned by index. An id already in allIds is dropped, which also removes duplicates across
	 * the three queries of one pass.
	 */
	private static void loadIds(ResultSet rs, List<Integer> allIds, List<Integer> ids, List<Integer> types, List<Integer> xtypes) throws SQLException {
		int id;
		int type;
		int xtype;
		while (rs.next()) {
			id    = rs.getInt(1);
			type  = rs.getInt(2);
			xtype = rs.getInt(3);
		
			if (allIds.contains(id)) continue;
				
			allIds.add(id);
			ids   .add(id);
			types .add(type);
			xtypes.add(xtype);
		}
	}	
	
	
	
	
}
