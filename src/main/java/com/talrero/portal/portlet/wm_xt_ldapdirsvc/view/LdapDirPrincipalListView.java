/*
 * A principal list view that returns the map's principals sorted by name through
 * DirPrincipalComparator, with null names last.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.view;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LdapDirPrincipalListView
 */
public class LdapDirPrincipalListView extends DirPrincipalListView {

	private static final long serialVersionUID = 7179891499430816881L;

	/**
	 * Implement the getListView() method.
	 *
	 * @return A list (of type List).
	 */
	protected List<IDirPrincipal> getListView() {
		// The sorted list is built once and then reused, so later changes to m_map are not seen
		// while m_currentList is non-null.
		if (m_currentList == null) {
			m_currentList = new ArrayList(m_map.values());
			Collections.sort(m_currentList, new DirPrincipalComparator());
		}
		return m_currentList;
	}
}
