/*
 * Shared base for the data source admin commands. hasAccess resolves the admin portlet alias to a
 * URI and checks the caller's right on it. GetDataSource, ListDataSources, RegisterDataSource and
 * UnregisterDataSource all call hasAccess before they touch the connection manager mechanics.
 * getMechanicsManager fetches the mechanics manager on first use and keeps it in the instance.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public abstract class DataSourceCommandBase extends Command {
	
	public static final String DATA_SOURCE_PORTLET_ALAIS = "webm.apps.config.data.source.admin";

	/**
	 * Starts null and is filled by getMechanicsManager on its first call.
	 */
	private IMechanicsManager m_mechMgr;

	@Override
	public void hasAccess(IContext context) throws PortalException, PortalAccessException, BizException {
		IURI dataSourceAdminView = PortalSystem.getPortalSystem().acquireURI(DATA_SOURCE_PORTLET_ALAIS);
		checkAccess(context, dataSourceAdminView);
	}

	/**
	 * Looks the provider up once and reuses it for later calls on this instance.
	 */
	protected IMechanicsManager getMechanicsManager() {
		if (m_mechMgr == null) {
			m_mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
		}
		return m_mechMgr;
	}

	/**
	 * No check runs when the context's traits turn access checks off or when the target is not an
	 * IThingID. Otherwise checkAccessEx judges the user from the context against a right set
	 * holding the single value 0.
	 */
	protected void checkAccess(IContext context, IURI target) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess() && target instanceof IThingID) {
			IAccessMechanics accessMechanics = (IAccessMechanics)getMechanics(target);
			accessMechanics.checkAccessEx((IThingID)target, context.getUserID(), new RightSet(new int[] { 0 }));
		}
	}
}
