/*
 * Deletes one TBLTHING row for good inside a transaction. When the type in args[1] is 5,
 * updateUserItems first gives every non-deleted thing owned by that id to the owner id in args[2],
 * stamping args[3] as the modification time. A failure in either step rolls back both.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ThingDestroy extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingDestroy";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeUpdate ---------------------------------------------------------
  public int executeUpdate(ISqlWorker worker, Object[] args) 
      throws SQLException, ServerBusyException, DeadlockException
  {
    int updated = 0;
    Integer     idThing       = (Integer)args[0];
    Number     idType        = (Number)args[1];
    
      worker.beginTran();
      try 
      {
          // User
          if(idType.intValue() == 5)
          {            
              updateUserItems(worker, args);
          }
          
          // This statement removes only the row with this id and touches no other rows that refer
          // to it.
          worker.executeUpdate("DELETE FROM TBLTHING WHERE IDTHING = ?", new Object[]{idThing}, null);
          worker.commitTran();
      } 
      catch (Exception e)
      {
          worker.rollbackTran();
          throwException(e);
      }
    return updated;
  }

  protected void updateUserItems(ISqlWorker worker, Object[] args)
  throws SQLException, ServerBusyException, DeadlockException 
  {
  	Integer idThing = (Integer)args[0];
  	Integer deletedItemsUser = (Integer) args[2];
  	Number dateTime= (Number) args[3];

	// Things that are already flagged deleted keep their current owner.
	worker.executeUpdate("UPDATE TBLTHING SET IDTHINGOWNER = ?, MODIFIED = ? WHERE IDTHINGOWNER = ? AND ISDELETED = 0", new Object[]{deletedItemsUser,dateTime,idThing}, null);
  }
}
