/*
 * Hands versioning requests to the default version service, which is fetched from the portal
 * component provider on every call, so nothing is held between calls. The session methods choose
 * the service overload with or without a meta context, depending on whether one is supplied. The
 * admin variants use the credential-free getSession calls. listVersions and viewVersion each open
 * an admin session, look versions up by id there, and wrap each result in a ViewableVersion bound
 * to that same session's version service.
 */
package com.talrero.portal.mech.version.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.version.IVersionServiceMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.IVersionProvider;
import com.talrero.portal.service.version.IVersionService;
import com.talrero.portal.service.version.IVersionSession;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.service.view.version.IViewableVersion;
import com.talrero.portal.service.view.version.impl.ViewableVersion;
import com.talrero.portal.system.PortalSystem;

import java.util.Iterator;
import java.util.List;

/**
 * The default implementation of versioning service mechanics.
 */
public class VersionServiceMechanics extends Mechanics implements IVersionServiceMechanics {

	public IVersionSession getSession(String sUser, String sPassword) throws PortalException {
		return getDefaultService().getSession(sUser, sPassword);
	}

	public IVersionSession getSession(String sUser, String sPassword, IMetaContext mc) throws PortalException {
		// A null context falls back to the two-argument call instead of being passed on.
		return (mc == null) ? getDefaultService().getSession(sUser, sPassword) : getDefaultService().getSession(sUser, sPassword, mc);
	}

	public IVersionSession getAdminSession() throws PortalException {
		return getDefaultService().getSession();
	}

	public IVersionSession getAdminSession(IMetaContext mc) throws PortalException {
		return (mc == null) ? getDefaultService().getSession() : getDefaultService().getSession(mc);
	}

	public IListView<IView> listVersions(String sBranchId, String sVersionId) throws PortalException {
		// Lookups go through an admin session rather than one opened with a user's credentials.
		IVersionSession verSession = getAdminSession();
		
		IBranch verBranch = verSession.getBranchById(sBranchId);
		IVersion verVersion = verSession.getVersionById(sVersionId);
		
		// The version's resource, not the version itself, selects which history the branch
		// returns; 0 and -1 are passed as the range arguments.
		List<IVersion> versionsList = verBranch.getAllVersionsFor(verVersion.getResource(), 0, -1);
		
		SimpleListView<IView> lv = new SimpleListView<IView>();
		for (Iterator<IVersion> it = versionsList.iterator(); it.hasNext();) {
			IVersion version = it.next();
			// Entries keep the order in which getAllVersionsFor returned them.
			lv.add(new ViewableVersion(verSession.getVersionService(), version));
		}
		return lv;
	}
	
	public IViewableVersion viewVersion(String sVersionId) throws PortalException {
		IVersionSession verSession = getAdminSession();
		IVersion version = verSession.getVersionById(sVersionId);
		return new ViewableVersion(verSession.getVersionService(), version);

	}

	/**
	 * Returns the default version service, or null if no version provider is available.
	 */
	protected IVersionService getDefaultService() throws PortalException {
		// The provider is looked up again on every call, so each session method and listing asks
		// it afresh.
		IVersionProvider provider = PortalSystem.getComponentProvider(IVersionProvider.class);
		if (provider != null) {
			return provider.getDefaultService();
		}
		return null;
	}

}
