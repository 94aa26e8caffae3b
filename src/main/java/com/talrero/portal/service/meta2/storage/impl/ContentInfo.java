/*
 * Holds the content metadata of one stored thing: length, MIME type, content URI, the second URI
 * kept in insoURI, original file name, imported flag and link target. It reads and writes this
 * data through stored procedures, using the meta context `mc` and `thingID` inherited from
 * ThingInfoBase. Each set* method changes one field and then calls saveExtendedInfo, which writes
 * every field at once. The put* methods change memory only, so a caller can make several puts and
 * follow them with a single saveExtendedInfo. loadExtendedInfo replaces every field with the
 * values the database returns.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IContentInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IURI;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public class ContentInfo extends ThingInfoBase implements IContentInfo, Serializable {
	private static final long serialVersionUID = 3890470062048533473L;
		
    IURI contentURI;
    long contentLength;
    IURI insoURI;
    boolean isImported;
    String mimeType;
    String origFileName;
    String linkTarget;
    
    public ContentInfo(IThingID thingID) {
        super(thingID);
    }
    
    public long getContentLength() throws MetaException {
        return contentLength;
    }

    public IURI getInsoURI() throws MetaException {
        return insoURI;
    }

    public boolean getIsImported() throws MetaException {
        return isImported;
    }

    public String getMimeType() throws MetaException {
        return mimeType;
    }

    public String getOrigFileName() throws MetaException {
        return origFileName;
    }
    
    public String getLinkTarget() throws MetaException {
        return linkTarget;
    }    
    
    /**
     * Saving writes the whole record, so any values changed earlier through put* are stored here
     * as well.
     */
    public void setLinkTarget(String target) throws MetaException {
    	linkTarget = target;
    	saveExtendedInfo();
    }    
    
    public IURI getContentURI() throws MetaException {
        return contentURI;
    }

    public void setContentURI(IURI uri) throws MetaException {
        contentURI = uri;
        saveExtendedInfo();
    }
    
    public void setInsoURI(IURI insoUri) throws MetaException {
        putInsoURI(insoUri);
        saveExtendedInfo();
    }

    /**
     * Stores the given reference as it is, with no copy and no database write, unlike
     * putContentInfo, which clones the content URI.
     */
    public void putInsoURI(IURI insoUri) throws MetaException {
        insoURI = insoUri;
    }

    /**
     * The URI is cloned so that later changes to the caller's object do not alter the stored
     * value. If clone throws CloneNotSupportedException, contentURI keeps whatever value it had
     * before the call.
     */
    public void putContentInfo(long contentLength, String origFileName, String mimeType, boolean isImported, IURI contentUri) {
        this.contentLength = contentLength;
        this.origFileName = origFileName;
        this.mimeType = mimeType;
        this.isImported = isImported;
        if (contentUri == null) {
            contentURI = null;
        } else {
            try {
                contentURI = (IURI) contentUri.clone();
            } catch (CloneNotSupportedException e) {
            }
        }
    }

    public void setContentInfo(long contentLength, String origFileName, String mimeType, boolean isImported, IURI contentUri) throws MetaException {
        putContentInfo(contentLength, origFileName, mimeType, isImported, contentUri);
        saveExtendedInfo();
    }
    
    /**
     * Sends all eight values in a fixed order to spAddUpdateContent: database id, length as a
     * BigDecimal, MIME type, both URIs as strings, file name, flag, link target. The worker is
     * closed by try-with-resources, and an SQLException reaches the caller as a MetaException.
     */
    public void saveExtendedInfo() throws MetaException {
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] args = new Object[] {
				        thingID.getDbID(), 
				        BigDecimal.valueOf(contentLength), 
				        mimeType, 
				        Atomic.getToString(contentURI), 
				        Atomic.getToString(insoURI), 
				        origFileName, 
				        new Boolean(isImported),
				        linkTarget
				    };
				
				sql.executeUpdateProc("spAddUpdateContent", args);
			}
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }

    public void loadExtendedInfo() throws MetaException {
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] data = new Object[] {thingID.getDbID()};
				// The output types line up with the data indices read below: 0 is the numeric
				// length, 1 to 4 are the MIME type, both URIs and the file name, 5 is the bit flag
				// and 6 is the link target. This is the save order with the id left out.
				int[] outtypes = new int[] {Types.NUMERIC, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BIT, Types.VARCHAR};
				data = sql.executeQueryProcOut("spGetContentInfo", data, outtypes);
				
				contentLength = Atomic.getLong(data[0]);
				mimeType = Atomic.getString(data[1]);
				contentURI = Atomic.getURI(data[2]);
				insoURI = Atomic.getURI(data[3]);
				origFileName = Atomic.getString(data[4]);
				// A null flag from the database is read as false.
				isImported = Atomic.getBoolean(data[5], false);		
				linkTarget = Atomic.getString(data[6]);
			}
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }
}
