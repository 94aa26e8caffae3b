/*
 * Holds the integer sort position of one thing in the tree. setSortID saves at once through
 * spTreeSetSort, while putSortInfo changes memory only. loadExtendedInfo reads the position back
 * through spTreeGetSort as text and parses it into an int.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.ISortInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Types;

public class SortInfo extends ThingInfoBase implements ISortInfo {
    protected int sortID = 0;
    
    public SortInfo(IThingID thingID) {
        super(thingID);
    }
    
    public int getSortID() throws MetaException {
        return sortID;
    }

    public void setSortID(int sortID) throws MetaException {
        this.sortID = sortID;
        saveExtendedInfo();
    }

    public void putSortInfo(int sortID) {
        this.sortID = sortID;
    }
    
    public void saveExtendedInfo() throws MetaException {
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] args = new Object[] {thingID.getDbID(), new Integer(sortID)};
				sql.executeUpdateProc("spTreeSetSort", args);
			}
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }

    public void loadExtendedInfo() throws MetaException {
        try {
            try (ISqlWorker sql = mc.createWorker()) {
				Object[] data = new Object[]{thingID.getDbID()};
				int[] outtypes = new int[]{Types.VARCHAR};
				data = sql.executeQueryProcOut("spTreeGetSort", data, outtypes);
				// A null result becomes "0", and the text is trimmed before parsing, so " 12 "
				// gives 12. Text that is not a number throws NumberFormatException, which is not
				// wrapped in a MetaException.
				sortID = Integer.parseInt(Atomic.getString(data[0], "0").trim());
			}
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }    
}
