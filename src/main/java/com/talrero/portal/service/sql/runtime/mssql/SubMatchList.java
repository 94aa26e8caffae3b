/*
 * Finds the subscriptions that match an event on a thing and returns the subscribing things and
 * their criterion things. executeQuery unpacks eight positional arguments and, when recursive is
 * set, first reads the source thing's tree key. It then runs QUERY with thirteen bound values
 * whose order must follow the placeholders in the SQL text, so reordering either one silently
 * shifts the filters.
 */
package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This Class implements the BaseStoredProcedure class for stored procedure
 * "spSub_Match_list".
 * 
 */
public class SubMatchList extends BaseStoredProcedure implements IStoredProcedure {
    /**
     * The inner union collects candidate subscriptions: global ones with no source, then by type,
     * by xtype and type, explicitly by thing, and, when recursive is 1, recursive subscriptions on
     * any other thing whose tree key prefixes the source's key. UNION drops rows found by more
     * than one branch. MORE_OPT then keeps a row when its relation matches (or the stored relation
     * is null, with a null direction also passing), the operation matches or none was given, and
     * the event status matches, equals 2047, or none was given.
     */
    static final String QUERY =
         "SELECT V.IDTHINGXTYPE, V.IDTHING, C.IDTHINGXTYPE, C.IDTHING FROM "
        +"( " 
        +"SELECT DISTINCT IDTHINGSUBSCRIPTION, IDTHINGCRIT, "
        +"CASE WHEN "
        +"        ( " 
        +"           (               IDTHINGREL = ? "  
        +" AND "
        +"             ( ISFROM     = ? "
        +" OR "
        +"ISFROM IS NULL ) "
        +"           ) "
        +"           OR IDTHINGREL IS NULL "
        +"         ) "
        +"         AND "
        +"         ( "
        +"            OPERATION = ? OR ? = 1    "
        +"       ) "
        +"          AND "
        +"          ( "
        +"             ? = EVENTSTATUS OR "
        +"             EVENTSTATUS  = 2047 "
        +" "
        +"      OR             ? = 1  "
        +"         ) "
        +"    THEN 1 "
        +"    ELSE 0 END MORE_OPT FROM "
        + " ( SELECT *           FROM "
        + "  TBLSUBSCRIPTION "
        +"           WHERE  ( "
        +"                 IDTHINGSOURCE      IS NULL  AND "
        +"                 IDTYPESOURCE       IS NULL  AND "
        +"                 IDTHINGXTYPESOURCE IS NULL "
        +"               ) "
        +"        UNION "
        + "        SELECT *           FROM "
        + "  TBLSUBSCRIPTION "
        +"           WHERE  "
        +"( "
        +"                 IDTHINGSOURCE      IS NULL AND "
        +"                 IDTHINGXTYPESOURCE IS NULL AND "
        +"                 IDTYPESOURCE       = ? "
        +"               ) "
        +"        UNION "
        +"        SELECT *           FROM "
        +"  TBLSUBSCRIPTION "
        +"           WHERE  "
        +"( "
        +"                 IDTHINGSOURCE      IS NULL "
        +"              AND "
        +"                 IDTHINGXTYPESOURCE = ? AND "
        +"                 IDTYPESOURCE       = ? "
        +"               ) "
        +"       UNION "
        // If object is subscribed to explicitely
        +"       SELECT * FROM TBLSUBSCRIPTION "
        +"          WHERE IDTHINGSOURCE = ? "
        +"       UNION "
        // If parent of object is subscribed to recursively
        +"       SELECT S.* FROM TBLSUBSCRIPTION S INNER JOIN TBLTREE T ON S.IDTHINGSOURCE = T.IDTHING "  
        +"         WHERE S.RECURSIVE = 1 AND (? LIKE (T.TREEKEY + ''%'')) AND S.IDTHINGSOURCE <> ? AND ? = 1 "
        +"     ) S "
        +") R "  
        +"  INNER JOIN TBLTHING V ON V.IDTHING = R.IDTHINGSUBSCRIPTION " 
        +"  LEFT OUTER JOIN TBLTHING C ON C.IDTHING = R.IDTHINGCRIT "
        +"WHERE R.MORE_OPT = 1";
 
	/**
	 * Implementation for method getName.
	 * 
	 * @see IStoredProcedure.getName
	 */
	public String getName() {
		return "spSub_Match_list";
	}

	/**
	 * Implementation for method getPackageName.
	 * 
	 * @see IStoredProcedure.getPackageName
	 */
	public String getPackageName() {
		return null;
	}

	/**
	 * Implementation for method executeQuery.
	 * 
	 * @param worker to work on
	 * @param args Arguments of the procedure
	 * @return ResultSet Result of the query
	 * @throws SQLException, ServerBusyException, DeadlockException
	 * @see IStoredProcedure.executeQuery
	 */
	public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) 
	    throws SQLException, ServerBusyException, DeadlockException {

		// 0 IdXTypeSource
		// 1 IdTypeSource 
		// 2 IdThingSource
		// 3 IdThingRel
		// 4 IsFrom
		// 5 Operation 
		// 6 EventStatus
		// 7 Recursive
	    
		 Integer idXTypeSource = (Integer) args[0];
		 // Casts follow the positional layout listed above; a value of another type throws
		 // ClassCastException here.
		 Integer idTypeSource = (Integer) args[1];
		 Integer idThingSource = (Integer) args[2];
		 Integer idThingRel = (Integer) args[3];
		 Boolean isFrom = (Boolean) args[4];
		 Integer operation = (Integer) args[5];
		 Integer eventStatus = (Integer) args[6];
		 // Unboxed below, so recursive must be non-null or a NullPointerException follows.
		 Boolean recursive = (Boolean) args[7];
		 
		 // find target tree for recursive subscriptions
		 String treeKey = "";
		 // Without recursion the key stays empty, and the recursive union branch is disabled by
		 // its own recursive = 1 test, so the key is not used.
		 if (recursive.booleanValue()) {
		     ResultSet rs =
		         worker.executeQuery("SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ?",
		              new Object[] {idThingSource}, null);
		     // Only the first row is read; a thing without a tree row leaves the key empty.
		     if (rs.next()) {
		         treeKey = rs.getString(1);
		     }
		 }

		 // The two null flags let the SQL "? = 1" tests accept any operation or status. For
		 // example, operation null binds flag true, so OPERATION = ? is bypassed. idTypeSource is
		 // bound twice and idThingSource twice because the text uses each in two branches.
		 ResultSet rs = worker.executeQuery(QUERY, new Object[] { idThingRel,
		                                                          isFrom,
		                                                          operation,
		                                                          Boolean.valueOf(operation == null),
		                                                          eventStatus,
		                                                          Boolean.valueOf(eventStatus == null),
		                                                          idTypeSource,
		                                                          idXTypeSource,
		                                                          idTypeSource,
		                                                          idThingSource,
                                                                  treeKey,
                                                                  idThingSource,
                                                                  recursive },
		                                      new Object[] {});
         // Columns are subscriber xtype and id, then criterion xtype and id; the latter two are
         // null when the left join finds no criterion thing.
         return rs;
	}
}
