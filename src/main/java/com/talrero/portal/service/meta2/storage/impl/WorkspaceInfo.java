/*
 * Holds a workspace's template ID and processed flag and moves them to and from the database
 * through stored procedures. loadExtendedInfo reads the row for this thing's database ID, and
 * saveExtendedInfo writes both fields. putWorkspaceInfo only assigns the fields, while
 * setWorkspaceInfo assigns them and saves at once. The getters return the fields as they are and
 * never load.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IWorkspaceInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkspaceInfo extends ThingInfoBase implements IWorkspaceInfo, Serializable {
   private static final long serialVersionUID = -5947111953243481371L;
   IThingID templateID;
   boolean isProcessed;

   public WorkspaceInfo(IThingID thingID) {
      super(thingID);
   }

   @Override
   public void loadExtendedInfo() throws MetaException {
      try (ISqlWorker db = mc.createWorker()) {
         ResultSet rs = db.executeQueryProcResult("spPageInfo", new Object[]{this.thingID.getDbID()});
         // With no row the fields keep their current values, which on a new object are a null
         // template and false. Column 1 gives the template, column 3 gives the flag, and column 2
         // is not read.
         if (rs.next()) {
            this.templateID = Atomic.createValidThingId(rs, 1, mc);
            this.isProcessed = rs.getBoolean(3);
         }
      } catch (SQLException e) {
         throw new MetaException(e);
      }
   }

   @Override
   public void saveExtendedInfo() throws MetaException {
      try (ISqlWorker db = mc.createWorker()) {
         // The flag is sent as the integer 1 or 0, and the template as the database ID obtained
         // through Atomic.getDbID.
         db.executeUpdateProc("spPageInfoAddUpdate", new Object[]{this.thingID.getDbID(), Atomic.getDbID(this.templateID), new Integer(this.isProcessed ? 1 : 0)});
      } catch (SQLException e) {
         throw new MetaException(e);
      }
   }

   public boolean getIsProcessed() throws MetaException {
      return this.isProcessed;
   }

   public IThingID getTemplateID() throws MetaException {
      return this.templateID;
   }

   public void putWorkspaceInfo(IThingID templateID, boolean isProcessed) {
      this.isProcessed = isProcessed;
      this.templateID = templateID;
   }

   public void setWorkspaceInfo(IThingID templateID, boolean isProcessed) throws MetaException {
      // Fields are assigned before the save so that it writes the new values; if the save throws,
      // the fields keep the new values anyway.
      this.isProcessed = isProcessed;
      this.templateID = templateID;
      this.saveExtendedInfo();
   }
}
