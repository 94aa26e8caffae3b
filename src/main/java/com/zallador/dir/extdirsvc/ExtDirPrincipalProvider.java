/*
 * Principal operations for the external directory, delegating to ExtDirService and its external
 * data service. Authentication and membership reads are supported. Create, delete and group add or
 * remove always throw a PortalException with a resource message key. Membership lookups use either
 * a shortcut from the data service or a walk through the inherited populateGroupMembership, and
 * only the walk's result is stored in the group cache.
 */
package com.zallador.dir.extdirsvc;

import com.zallador.dir.extdirsvc.datamodel.IExternalDirDataService;
import com.zallador.dir.extdirsvc.resources.ExtdirsvcResources;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.impl.GroupCache;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirPrincipalProvider;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.system.IURI;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExtDirPrincipalProvider extends DirPrincipalProvider {
	protected ExtDirPrincipalProvider(DirService dirService) {
		super(dirService);
	}

	/**
	 * The uid is taken from the user's DN and checked with the user's type and the credentials. A
	 * missing data service and a false answer end in the same PortalException; returning normally
	 * means success.
	 */
	protected void authenticateImpl(IDirUser idiruser, Object credentials)
			throws PortalException, AuthenticationException {

		String uid = DirectoryTools.getUID(idiruser.getDN());

		IExternalDirDataService dataS = ((ExtDirService) this.m_dirService).getDirDataService();
		if (dataS != null && dataS.authenticateImpl(uid, idiruser.getType(), credentials)) {
			return;
		}
		throw new PortalException(ExtdirsvcResources.class, "POP.012.0001.wm_xt_extdirsvc");
	}

	/**
	 * A null lookup, type 2 principals, and type 1 principals without nested-group support all get
	 * an empty list. With the membership shortcut, the result comes straight from
	 * queryGroupMembership and is not cached. Otherwise the set removes repeats from the walk, and
	 * the list is cached under the principal's directory ID with the default timeout.
	 */
	public IDirPrincipalList getGroupMembership(IURI principalURI) throws PortalException {
		IDirPrincipal dirPrincipal = this.m_dirService.getDirQueryProvider().lookup(principalURI);

		if (dirPrincipal != null && dirPrincipal.getType() != 2) {
			boolean nested_groups = ((ExtDirService) this.m_dirService).getDirDataService().supportsNestedGroups();
			if (1 == dirPrincipal.getType() && !nested_groups)
				return new DirPrincipalListView();

			if (1 == dirPrincipal.getType() && !nested_groups) {
				return new DirPrincipalListView();
			}

			if (((ExtDirService) this.m_dirService).getDirDataService().supportsMembershipShortCut()) {
				return queryGroupMembership(dirPrincipal);
			}

			Set membershipSet = new HashSet();
			populateGroupMembership(dirPrincipal, membershipSet);
			IDirPrincipalList dirPrincipalList = new DirPrincipalListView();
			for (Object p : membershipSet)
				dirPrincipalList.add((IDirPrincipal) p);

			GroupCache cache = getGroupCache();
			if (null != cache) {
				ICacheKey cacheKey = cache.createKey(dirPrincipal.getDirectoryPrincipalID());
				cache.put(cacheKey, cache.getDefaultCacheTimeout(), dirPrincipalList);
			}
			return dirPrincipalList;
		}

		return new DirPrincipalListView();
	}

	/**
	 * Type and DN come from the principal's URI. With the shortcut, the service answers directly;
	 * otherwise searchMembership runs with the flag true and -1 as its last argument.
	 */
	protected IDirPrincipalList queryGroupMembership(IDirPrincipal idirprincipal) throws PortalException {
		int type = DirectoryTools.getType(idirprincipal.getURI());
		String dn = DirectoryTools.getDN(idirprincipal.getURI());
		if (((ExtDirService) this.m_dirService).getDirDataService().supportsMembershipShortCut()) {
			return ((ExtDirService) this.m_dirService).getMembershipShortCut(type, dn);
		}

		IDirPrincipalList dirPrincipalList = ((ExtDirService) this.m_dirService).searchMembership(type, true, dn, -1);//true meaning membership search, false meaning members search
		return dirPrincipalList;
	}

	public IDirPrincipal createPrincipal(int type, String uid, Map properties) throws PortalException {

		throw new PortalException(ExtdirsvcResources.class, "POP.012.0002.wm_xt_extdirsvc");
	}

	public void deletePrincipal(IURI principalURI) throws PortalException {
		throw new PortalException(ExtdirsvcResources.class, "POP.012.0003.wm_xt_extdirsvc");
	}

	public void addPrincipalToGroup(IURI principalURI, IURI groupURI) throws PortalException {

		throw new PortalException(ExtdirsvcResources.class, "POP.012.0004.wm_xt_extdirsvc");
	}

	/**
	 * Uses the same message key as addPrincipalToGroup.
	 */
	public void removePrincipalFromGroup(IURI principalURI, IURI groupURI) throws PortalException {
		throw new PortalException(ExtdirsvcResources.class, "POP.012.0004.wm_xt_extdirsvc");
	}

	/**
	 * Runs the same service search as the non-shortcut membership path, but with the flag false,
	 * which marks a members search.
	 */
	public IDirPrincipalList getMembers(IURI iuri) throws PortalException {
		int type = DirectoryTools.getType(iuri);
		String dn = DirectoryTools.getDN(iuri);

		IDirPrincipalList dirPrincipalList = ((ExtDirService) this.m_dirService).searchMembership(type, false, dn, -1);

		return dirPrincipalList;
	}
}
