/*
 * Keeps a workspace's template ID and processed flag in a WorkspaceInfo that is created on demand.
 * The info is read from the database on the first call to getTemplateID or getIsProcessed. Two
 * transient flags record whether the info was already loaded or was filled in memory by
 * putWorkspaceInfo, and either one prevents a database load. setWorkspaceInfo saves immediately
 * and then refreshes the thing. invalidate clears both flags so the next read loads again, and
 * extended-info loading, saving and ID changes are passed to the WorkspaceInfo as well as the
 * superclass.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IWorkspace;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;

public class Workspace extends Thing implements IWorkspace {
   private static final long serialVersionUID = 553623400678794674L;
   /**
    * Being transient, these flags are not kept through Java serialization, while workspaceInfo is,
    * so a deserialized workspace loads its info from the database again on the next read.
    */
   transient boolean hasWorkspaceInfo = false;
   transient boolean hasWorkspaceInfoPut = false;
   WorkspaceInfo workspaceInfo = null;

   public Workspace() {
   }

   public Workspace(IThingID id) {
      super(id);
   }

   public void removeReference(IThingID contained) throws MetaException {
      // The link is removed from the contained thing's side: after validating the ID, the
      // contained thing drops this workspace's ID from its containers.
      this.checkThingID(contained);
      IThing thing = contained.getThing();
      thing.removeFromContainer(this.thingID);
   }

   public void setReferences(IThingIDList referenceList) throws MetaException {
      try (ISqlWorker db = mc.createWorker()) {
         // Sends this workspace's database ID, the fixed integer 7 and the whole list flattened by
         // getThingString in a single stored-procedure call; an SQL failure is rethrown as
         // MetaException.
         db.executeUpdateProc("spContainerInsertList", new Object[]{this.getDbID(), new Integer(7), referenceList.getThingString()});
      } catch (SQLException e) {
         throw new MetaException(e);
      }
   }

   WorkspaceInfo getWorkspaceInfo() {
      // Creates the holder without touching the database, so putWorkspaceInfo and setWorkspaceInfo
      // can fill it before any load has happened.
      if (this.workspaceInfo == null) {
         this.workspaceInfo = new WorkspaceInfo(this.thingID);
      }

      return this.workspaceInfo;
   }

   WorkspaceInfo loadWorkspaceInfo() throws MetaException {
      // Loads at most once, and not at all after putWorkspaceInfo, so values set in memory are not
      // overwritten by stored ones until invalidate clears the flags.
      if (!this.hasWorkspaceInfo && !this.hasWorkspaceInfoPut) {
         this.getWorkspaceInfo().loadExtendedInfo();
         this.hasWorkspaceInfo = true;
      }

      return this.workspaceInfo;
   }

   public IThingID getTemplateID() throws MetaException {
      return this.loadWorkspaceInfo().getTemplateID();
   }

   public boolean getIsProcessed() throws MetaException {
      return this.loadWorkspaceInfo().getIsProcessed();
   }

   public void putWorkspaceInfo(IThingID templateID, boolean isProcessed) {
      // Sets the values in memory only and saves nothing; the put flag then blocks database loads.
      this.getWorkspaceInfo().putWorkspaceInfo(templateID, isProcessed);
      this.hasWorkspaceInfoPut = true;
   }

   public void setWorkspaceInfo(IThingID templateID, boolean isProcessed) throws MetaException {
      this.checkThingID(templateID);
      // Both flags are cleared before the save, so if saveExtendedInfo throws, the next read loads
      // from the database instead of trusting the values just assigned.
      this.hasWorkspaceInfo = false;
      this.hasWorkspaceInfoPut = false;
      this.getWorkspaceInfo().setWorkspaceInfo(templateID, isProcessed);
      this.hasWorkspaceInfo = true;
      // Only after the save succeeds is the thing refreshed through the thing service, with the
      // false argument passed as shown.
      mc.getThingService().refreshThing(this.thingID, false);
   }

   @Override
   protected void invalidate() {
      this.hasWorkspaceInfo = false;
      this.hasWorkspaceInfoPut = false;
      super.invalidate();
   }

   @Override
   public void loadExtendedInfo() throws MetaException {
      // Workspace fields are handled before the superclass's extended info, here and in
      // saveExtendedInfo.
      this.getWorkspaceInfo().loadExtendedInfo();
      super.loadExtendedInfo();
   }

   @Override
   public void saveExtendedInfo() throws MetaException {
      this.getWorkspaceInfo().saveExtendedInfo();
      super.saveExtendedInfo();
   }

   @Override
   protected void updateThingID(IThingID id) {
      super.updateThingID(id);
      // The info is updated only if it already exists; one created later takes the current thingID
      // in getWorkspaceInfo.
      if (this.workspaceInfo != null) {
         this.workspaceInfo.setThingID(id);
      }

   }
}
