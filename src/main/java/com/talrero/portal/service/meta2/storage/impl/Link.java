/*
 * Extends Thing with a URL and a link target that are loaded lazily through spGetLinkInfo and
 * written together through spAddUpdateLink. The transient hasLinkInfo flag caches both values, but
 * the inherited loadAll flag forces a fresh read. The set* methods load, change one value and
 * save. The put* methods change memory only.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.ILink;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Types;

public class Link extends Thing implements ILink {
	private static final long serialVersionUID = -8239967993667740470L;
	transient boolean hasLinkInfo = false;
	protected String linkURL = null;
    protected String linkTarget = null;
    
	public Link() {
	}
    
    public Link(IThingID thingID) {
        super(thingID);
    }
    
    public String getLinkTarget() throws MetaException {
    	loadLinkInfo();
        return linkTarget;
    }
    
    /**
     * Loading first matters because saveLinkInfo writes both values. Without it, a URL that was
     * never loaded would be saved as null.
     */
    public void setLinkTarget(String linkTarget) throws MetaException {
    	loadLinkInfo();
        this.linkTarget = linkTarget;
        saveLinkInfo();
    }
    
    /**
     * Makes no database call. A later load can overwrite this value when the cache flag is false
     * or loadAll is true.
     */
    public void putLinkTarget(String linkTarget) {
    	this.linkTarget = linkTarget;
    }

    public String getURL() throws MetaException {
        loadLinkInfo();
        return linkURL;
    }
    
    public void setURL(String url) throws MetaException {
        loadLinkInfo();
        this.linkURL = url;
        saveLinkInfo();
    }
    
    public void putURL(String URL) {
    	linkURL = URL;
    }

    public void loadExtendedInfo() throws MetaException {
        super.loadExtendedInfo();
        loadLinkInfo();
    }

    private void loadLinkInfo() throws MetaException {
        // The query is skipped when the values are already cached, unless loadAll requests a fresh
        // read.
        if (hasLinkInfo && loadAll == false)
            return;
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] data = new Object[] {thingID.getDbID()};
				int[] outtypes = new int[] {Types.VARCHAR, Types.VARCHAR};
				data = sql.executeQueryProcOut("spGetLinkInfo", data, outtypes);
				linkURL = Atomic.getString(data[0]);
				linkTarget = Atomic.getString(data[1]);
				hasLinkInfo = true;
			}
        } catch (SQLException e) {
            hasLinkInfo = false;
            throw new MetaException(e);
        }
    }
    
    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        saveLinkInfo();
    }

    private void saveLinkInfo() throws MetaException {
        // The flag is cleared before the write, so if the write fails the next read goes to the
        // database. The refresh in the finally block runs either way.
        hasLinkInfo = false;
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] data = new Object[] {getDbID(), linkURL, linkTarget};
				sql.executeUpdateProc("spAddUpdateLink", data);
			}
            } catch (SQLException e) {
    	    throw new MetaException(e);
        }
        finally
        {
        	mc.getThingService().refreshThing(thingID, false);
        }
        hasLinkInfo = true;
    }
    
    /**
     * Clearing the flag makes the next getter read both values from the database again.
     */
    protected void invalidate() {
        hasLinkInfo = false;
        super.invalidate();
    }
}
