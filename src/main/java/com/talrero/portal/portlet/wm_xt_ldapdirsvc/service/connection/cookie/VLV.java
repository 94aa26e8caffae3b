/*
 * Pages through an LDAP directory search with a virtual list view control, the only custom control
 * this subclass adds to the control-based paging of ControlBased. On the first search it creates
 * the control and places it in the custom slot of the inherited page control array. Each query
 * holder then resets the control's window from its start and end indexes. The server's content
 * count from the response becomes the total, and the paging cookie is marked ended once the result
 * list reaches that total.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.QueryHolder;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.controls.LDAPVirtualListControl;
import netscape.ldap.controls.LDAPVirtualListResponse;

public class VLV extends ControlBased {

	/**
	 * Exists only after a first search has run initializeQuery; release sets it back to null.
	 */
	protected LDAPVirtualListControl m_virtualListControl;

	protected VLV(IThingID directoryServiceID) {
		super(directoryServiceID);
	}

	@Override
	public String getCacheKey(int type) {
		// The "vlv:" prefix keeps these cache keys apart from the unprefixed keys that the parent
		// class builds for the same type.
		return "vlv:" + super.getCacheKey(type);
	}

	@Override
	public void release() {
		// Cleared before the parent releases, so a reused instance cannot keep a window from an
		// earlier search.
		m_virtualListControl = null;
		super.release();
	}

	@Override
	protected void initializeQuery(LdapDirService ldapDirService, String query, int type, boolean isFirstSearch) throws PortalException {
		super.initializeQuery(ldapDirService, query, type, isFirstSearch);
		// Later searches keep the same control object, and only its range changes through
		// setVLVRange.
		if (isFirstSearch) {
			// Both the before and after counts start at zero, and generateQueryHolder sets the
			// real window before a page is fetched.
			m_virtualListControl = new LDAPVirtualListControl(query, 0, 0);
			m_pageControls[getCustomControlIndex()] = m_virtualListControl;
		}
	}

	@Override
	protected QueryHolder generateQueryHolder(LdapDirService ldapDirService, int type) throws PortalException {
		QueryHolder queryHolder = super.generateQueryHolder(ldapDirService, type);
		// The holder has to exist before its indexes can set the range. This call needs the
		// control from a first search, or it throws NullPointerException.
		setVLVRange(queryHolder.getStartIndex(), queryHolder.getEndIndex());
		return queryHolder;
	}

	/**
	 * Reset vlv control range
	 */
	private void setVLVRange(int start, int end) {
		// Turns the end bound into a count, so that the window covers start up to end minus one.
		// For start 20 and end 30 the count is 10, giving an after count of 9.
		end -= start;
		int afterCount = end - 1;
		// An empty or inverted window (end at or below start) still asks for just the target
		// entry.
		if (afterCount < 0) {
			afterCount = 0;
		}

		if (start < 0) {
			start = 0;
		}

		// Zero entries before the target; the page runs forward from start.
		m_virtualListControl.setRange(start, 0, afterCount);
	}

	@Override
	public void setResult(
			LdapConnectionHolder ldapConnectionHolder,
			LdapDirService ldapDirService,
			LDAPSearchResults ldapSearchResults,
			IDirPrincipalList dirPrincipalList,
			QueryHolder queryHolder,
			boolean isRawSearch) throws PortalException {

		super.setResult(ldapConnectionHolder, ldapDirService, ldapSearchResults, dirPrincipalList, queryHolder, isRawSearch);

		// m_total holds the content count last read from the server's response. When the list
		// holds every entry, no later page is requested.
		if (dirPrincipalList.size() == m_total) {
			ldapConnectionHolder.getPagingCookie().setEndOfSearch(true);
		}
	}

	@Override
	protected void updateResult(LDAPControl ldapControl, IDirPrincipalList dirPrincipalList, QueryHolder queryHolder) {
		// A missing response control raises IllegalArgumentException wrapping a portal message
		// with the service name. If reading that name fails, the MetaException is wrapped instead.
		if (null == ldapControl) {
			try {
				throw new IllegalArgumentException(new PortalException(Service.class, "POP.004.0086", new Object [] { m_directoryServiceID.getThing().getName()} ));
			} catch (MetaException e) {
				throw new IllegalArgumentException(e);
			}
		}
		// The cast is valid because isTargetControl accepts only this response type.
		LDAPVirtualListResponse ldapVirtualListResponse = (LDAPVirtualListResponse)ldapControl;
		m_total = ldapVirtualListResponse.getContentCount();
	}


	@Override
	protected boolean isTargetControl(LDAPControl ldapControl) {
		return ldapControl instanceof LDAPVirtualListResponse;
	}
}
