/*
 * Answers directory queries for the external directory by forwarding them to ExtDirService:
 * listing, lookup by ID or DN, structured search and raw text search. Raw text queries are
 * normalized here first. The paged text search slices the full result in memory according to the
 * paging cookie.
 */
package com.zallador.dir.extdirsvc;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirQueryProvider;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

public class ExtDirQueryProvider extends DirQueryProvider {

	public ExtDirQueryProvider(DirService dirService) {
		super(dirService);
	}

	public IDirPrincipalList getMemberShipShortCut(String s) throws PortalException {
		throw PortalException.notImplemented("getMemberShipShortCut");
	}

	public IDirPrincipalList listPrincipals(int type, int start, int end) throws PortalException {
		IDirPrincipalList listView = ((ExtDirService) m_dirService).listPrincipals(type, start, end);

		return listView;
	}

	public IDirPrincipalList listPrincipals(int type, IPagingCookie pagingCookie) throws PortalException {
		return ((ExtDirService) m_dirService).listPrincipals(type, pagingCookie);
	}

	/**
	 * @see com.talrero.portal.service.dir.impl.DirQueryProvider#search(
	 *      int, java.lang.String)
	 */
	@Override
	public IDirPrincipalList search(int principalType, String query) throws PortalException {
		return searchRaw(principalType, query);
	}

	/**
	 * Passes a null cookie to the ISearchQuery overload below, not the String one.
	 */
	public IDirPrincipalList search(int principalType, ISearchQuery isearchquery) throws PortalException {
		return search(principalType, isearchquery, null);
	}

	/**
	 * The cookie must not be null; it is read as 1-based, and the full result is fetched before
	 * slicing. Example with 25 hits and page size 10: start 0 becomes 1, end is min(10, 25) = 10
	 * and subList(0, 10) is returned, while start 21 gives end min(30, 25) = 25 and subList(20,
	 * 25). On an empty result only the total is set.
	 */
	public IDirPrincipalList search(int type, String query, IPagingCookie ipagingcookie) throws PortalException {
		IDirPrincipalList list = searchRaw(type, query);

		ipagingcookie.setTotal(list.size());

		if (list.size() == 0) {
			return list;
		}

		ipagingcookie.setStart(Math.max(1, ipagingcookie.getStart()));

		ipagingcookie.setEnd(Math.min(ipagingcookie.getStart() - 1 + ipagingcookie.getPageSize(), list.size()));

		IDirPrincipalList subList = (IDirPrincipalList) list.subList(ipagingcookie.getStart() - 1,
				ipagingcookie.getEnd());
		subList.setCookie(ipagingcookie);

		return subList;
	}

	public IDirPrincipal lookup(IURI iuri) throws PortalException {
		return super.lookup(iuri);
	}

	/**
	 * A null DN, or a DN from which no uid can be taken, returns null without calling the service.
	 */
	public IDirPrincipal lookupByDN(int type, String dn) throws PortalException {
		if (dn == null)
			return null;
		String uid = DirectoryTools.getUID(dn);
		if (uid != null) {
			return lookupByID(type, uid);
		}

		return null;
	}

	public IDirPrincipal lookupByID(int type, String uid) throws PortalException {
		return ((ExtDirService) m_dirService).lookupByID(type, uid);
	}

	/**
	 * Always passes true as the last argument to the service search.
	 */
	public IDirPrincipalList search(int type, ISearchQuery query, IPagingCookie pagingCookie) throws PortalException {
		return ((ExtDirService) m_dirService).search(type, query, pagingCookie, true);
	}

	public IDirPrincipalList searchRaw(int type, String query) throws PortalException {
		return searchRaw(type, query, true, -1);
	}

	/**
	 * A null query or "*" becomes the empty string, and double quotes are removed, so "\"smith\""
	 * is passed on as smith. useCache and maxResults go through unchanged.
	 */
	protected IDirPrincipalList searchRaw(int type, String query, boolean useCache, int maxResults)
			throws PortalException {
		if (query == null || query.compareTo("*") == 0) {
			query = "";
		}

		query = StringTools.removeChars(query, "\"");

		return ((ExtDirService) m_dirService).searchRaw(type, query, useCache, maxResults);
	}

}
