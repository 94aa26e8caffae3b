/*
 * Retires the xtype named by the component's "xtypeName" property. It finds the default xtype of
 * the xtype's base type and repoints rows in three tables from the old ID to that default. It then
 * flushes the thing cache and deletes the DBO records stored under the xtype's thing. A name that
 * resolves to no xtype ends the run quietly; a PortalException becomes an InitializationException
 * with code 1.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.sql.SQLException;

public class RemoveXType implements IInitializable {

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			String xtypeName = (String) data.getProperties().get("xtypeName");
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IXTypeService xts = mm.getDefaultContext().getXTypeService();
			IXType xtype = xts.getXType(xtypeName);
			if (xtype == null) {
				return;
			}
			
			int xtypeID = xtype.getID();
			
			int typeID = xts.getXTypeTypeID(xtypeID);

			// Example: xtype 57 of type 3 whose default xtype is 12, so every reference to 57
			// below becomes 12.
			int defaultXtypeID = mm.getDefaultContext().getTypeService().getTypeFromID(typeID).getDefaultXType();
			
			ISqlWorker w = null;
			try {
				w = DataManager.createWorker();
				// Each statement binds the default ID first and the old ID second, matching the
				// SET and WHERE placeholders.
				w.executeUpdate("UPDATE TBLTHING SET IDTHINGXTYPE = ? WHERE IDTHINGXTYPE = ?", new Object[] {defaultXtypeID, xtypeID}, null);
				w.executeUpdate("UPDATE TBLREL_CONTAINER SET IDTHINGXTYPEITEM = ? WHERE IDTHINGXTYPEITEM = ?", new Object[] {defaultXtypeID, xtypeID}, null);
				w.executeUpdate("UPDATE TBLSUBSCRIPTION SET IDTHINGXTYPESOURCE = ? WHERE IDTHINGXTYPESOURCE = ?", new Object[] {defaultXtypeID, xtypeID}, null);
			} catch (SQLException e) {
				throw new PortalException(e);
			} finally {
				// The worker is released even when an update fails; the SQLException is rethrown
				// as a PortalException and reaches the outer catch.
				if (w != null) {
					w.release();
				}
			}
			
			// Runs after the updates so cached things do not keep the old xtype ID.
			mm.getDefaultContext().getThingService().flushCacheAll(false);

			IDBOStorageService dbosvc = mm.getDefaultContext().getDBOStorageService();
			// Deleted last, once no table row refers to the old xtype.
			dbosvc.deleteAllRecords(xtype.getThingID());

		} catch (PortalException e) {
			throw new InitializationException(e, 1);
		}
	}

	@Override
	public void shutdown() {
		//no-op
	}

}
