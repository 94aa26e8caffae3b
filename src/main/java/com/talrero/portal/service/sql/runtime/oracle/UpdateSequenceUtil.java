package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utility methods for bringing a database sequence back in sync with the maximum id of its table.
 */
public class UpdateSequenceUtil {

   private static Logger logger = LoggerFactory.getLogger(UpdateSequenceUtil.class);
   private static final String SELECT_SEQ_ORACLE = "SELECT %s.NEXTVAL FROM DUAL";
   private static final String SELECT_SEQ_POSTGRESQL = "SELECT nextval('%s')";
   
   /**
    * Always returns -1, whether or not the sequence was moved.
    */
   public static int updateSequence(ISqlWorker worker, String tableName, String sequenceName, String columnName)
      throws ServerBusyException, DeadlockException, SQLException {
   
     int result = -1; 
     ResultSet rs = worker.executeQuery(String.format("SELECT MAX(%s) FROM %s", columnName, tableName));
     if (rs.next()) {
         int maxThingID = rs.getInt(1);
 
         // current sequence value is the next value minus one
         int currentSeqVal = getNextValue(worker, sequenceName)-1;
         if (currentSeqVal == -1) {
             logger.warn("Could not get current value for sequence: " + sequenceName);
             return result;
         }       
 
         // update the increment of the sequence to be maxId - nextSeqVal
         setThingSequenceIncrement(worker, maxThingID - currentSeqVal - 1, sequenceName);
                 
         // roll the sequence by getting the next sequence val
         int rolledTo = getNextValue(worker, sequenceName);
         logger.debug("{} rolled to " + rolledTo, sequenceName);
 
         // set the sequence increment to 1
         setThingSequenceIncrement(worker, 1, sequenceName);
     }
     return result;
  }     

   private static int getNextValue(ISqlWorker worker, String sequenceName) throws ServerBusyException, DeadlockException, SQLException {            
      // server type 2 is Oracle
      String sql = String.format((worker.getServerType() == ISqlWorker.SERVERTYPE_ORACLE) ? SELECT_SEQ_ORACLE : SELECT_SEQ_POSTGRESQL, sequenceName);
      ResultSet rs = worker.executeQuery(sql);
      // Returns 0 when the query gives no row.
      return (rs.next() ? rs.getInt(1) : 0);
   }
   
   private static int setThingSequenceIncrement(ISqlWorker worker, int value, String sequenceName)
      throws ServerBusyException, DeadlockException, SQLException {
      logger.debug("Setting {} increment to " + value, sequenceName);
      String sql = String.format("ALTER SEQUENCE %s INCREMENT BY %d",sequenceName, value);
      return worker.executeUpdate(sql);
   }
}
