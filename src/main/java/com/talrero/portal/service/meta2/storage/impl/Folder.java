/*
 * Extends Container with an integer folder type that is loaded lazily through spGetFolderInfo and
 * written through spAddUpdateFolderInfo. The transient hasFolderType flag caches the value, so a
 * deserialized folder, or one that has been invalidated, reads the type again on first access.
 * Folder info is handled before the inherited data on both load and save. After each folder-type
 * write the thing service refreshes this thing, and setFolderType also refreshes the owner's
 * thing.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

public class Folder extends Container implements IFolder {
	private static final long serialVersionUID = 6944320923501331387L;	
	protected transient boolean hasFolderType = false;
    protected int folderType = 0;
    
    public Folder() {
    }
    
    public Folder(IThingID thingID) {
        super(thingID);
    }
    
    /**
     * Produces a copy by flushing the cached thing and reloading it through onLoad. It then resets
     * the folder type, stamps both dates with the current time and saves under the new parent and
     * owner through onSave, returning the id that onSave gives back.
     */
    public IThingID copy(IThingID idParent, IThingID idOwner, IMetaContext mc) throws MetaException {
        // this is used to create folder copies
        idOwner = checkUserID(idOwner);
        
        // reload and recreate
        mc.getThingService().flushCache(thingID);
        onLoad();
        // The copy starts with folder type 0 marked as not loaded, rather than carrying over the
        // source folder's type.
        hasFolderType = false;
        folderType = 0;
        Time now = new Time(System.currentTimeMillis());
        putDates(now, now);
        return onSave(idParent, idOwner, mc);
    }
    
    public int getFolderType() throws MetaException {
        loadFolderInfo();
        return folderType;
    }

    /**
     * After the value is written, the thing owned by this folder's owner is refreshed with true,
     * in addition to the refresh of this thing inside saveFolderInfo.
     */
    public void setFolderType(int folderType) throws MetaException {
        loadFolderInfo();
        this.folderType = folderType;
        saveFolderInfo();
        mc.getThingService().refreshThing(getOwnerID(), true);
    }

    protected void loadFolderInfo() throws MetaException {
        // Only the first successful read goes to the database. A failed read leaves the flag
        // false, so the next call tries again.
        if (hasFolderType)
            return;
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] data = new Object[] {getDbID(), };
				int[] outtypes = new int[] { Types.INTEGER };
				data = sql.executeQueryProcOut("spGetFolderInfo", data, outtypes);
				folderType = Atomic.getInt(data[0]);
			}
        } catch (SQLException e) {
            hasFolderType = false;
            throw new MetaException(e);
        }
        hasFolderType = true;
    }

    /**
     * The refresh in the finally block runs even when the write fails. The flag becomes true only
     * when the write succeeds, since the in-memory value then matches the stored one.
     */
    protected void saveFolderInfo() throws MetaException {
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] data = new Object[] {getDbID(), new Integer(folderType) };
				sql.executeUpdateProc("spAddUpdateFolderInfo", data);
			}
        } catch (SQLException e) {
            hasFolderType = false;
            throw new MetaException(e);
        }
        finally
        {
        	mc.getThingService().refreshThing(thingID, false);
        }
        hasFolderType = true;
    }

    public void loadExtendedInfo() throws MetaException {
        loadFolderInfo();
        super.loadExtendedInfo();
    }

    public void saveExtendedInfo() throws MetaException {
        saveFolderInfo();
        super.saveExtendedInfo();
    }

    /**
     * Clearing the flag makes the next getFolderType read the type from the database again.
     */
    protected void invalidate() {
        hasFolderType = false;
        super.invalidate();
    }
}
