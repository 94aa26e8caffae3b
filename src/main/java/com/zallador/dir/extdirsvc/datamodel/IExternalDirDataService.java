/*
 * Contract for an external directory backend that authenticates, searches, pages, counts and looks
 * up principals and their memberships. Each call selects the principal kind with an int type.
 * Configuration arrives as one string through setConfigData.
 */
package com.zallador.dir.extdirsvc.datamodel;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IPagingCookie;

import java.util.Collections;
import java.util.List;

public interface IExternalDirDataService {

	public boolean authenticateImpl(String uid, int type, Object credentials);
	public List<IPrincipalModel> search(int type, ISearchQuery query, IPagingCookie pagingCookie) throws PortalException;
	public IPrincipalModel lookupByID(int type, String id);
	public List<IPrincipalModel> getMembership(int type, boolean includeNested, String uid, int depth);
	public List<IPrincipalModel> listPrincipals(int type, int pageNumber, int pageSize);
	public int getTotalPrincipalCount(int type);
	public void setConfigData(String configData);

	default boolean supportsNestedGroups() {
		return false;
	}
	
	/**
	 * Unless overridden, the membership shortcut is reported as unsupported and
	 * getMembershipShortCut returns an immutable empty list.
	 */
	default boolean supportsMembershipShortCut() {
		return false;
	}
	
	default List<IPrincipalModel> getMembershipShortCut(int type, String uid) {
		return Collections.emptyList();
	}
	
	/**
	 * By default a backend reports itself as active and connected.
	 */
	default boolean isActive() {
		return true;
	}

	default boolean isConnected() {
		return true;
	}
	
}
