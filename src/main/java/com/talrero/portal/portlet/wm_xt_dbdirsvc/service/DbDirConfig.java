/*
 * Reads a DB-backed directory service's settings once, at construction, from its DbdirsvcThing and
 * keeps them with no setters: query texts for user and group lookup, search, authentication and
 * membership, attribute names for principal properties, the datasource and the auth handler URI.
 * Nothing reads the thing again, so changed settings take effect only in a new DbDirConfig.
 * getCommonUserAttributeMap merges the user attribute names into the parent's common map.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.service;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.DbdirsvcThing;
import com.talrero.portal.service.dir.impl.DirConfig;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;
import java.util.regex.Pattern;

public class DbDirConfig extends DirConfig {

	//////////////////////////////////////////////////////////////////////////
	// Fields
	//////////////////////////////////////////////////////////////////////////
	private boolean m_serviceEnabled;
	/**
	 * Query texts, one per lookup, search, authentication or membership operation.
	 */
	private String	m_queryLookupUserByID;
	private String	m_queryLookupUserByDN;
	private String	m_querySearchUsers;
	private String	m_queryAuthenticate;
	private String	m_queryLookupGroupByID;
	private String	m_queryLookupGroupByDN;
	private String	m_querySearchGroups;
	private String	m_queryUserMembership;
	private String  m_queryGroupMembership;
	private String  m_queryMembersGroup; 
	private String  m_queryMembersUser; 
	private String	m_datasource;
	private IURI    m_authHandler;
	private String	m_userID;
	/**
	 * Configured attribute names for user and group properties.
	 */
	private String	m_firstName;
	private String	m_lastName;
	private String	m_fullName;
	private String	m_userEmail;
	private String	m_groupID;
	private String	m_groupName;
	private String	m_groupEmail;
	private String	m_groupDN;
	private String	m_userDN;
	/**
	 * The disabled-flag attribute name and the compiled pattern for its value; both are only
	 * stored and returned here.
	 */
	private String  m_userDisabled;
	private Pattern	m_userDisabledValueRegex;
	
	//////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////

	public DbDirConfig(DirService dirService) throws Exception {
		// The super call comes first because it sets up the inherited DirConfig state, including
		// m_dirService, which the next line reads.
		super(dirService);
		
		// Any thing type other than DbdirsvcThing throws ClassCastException here, which propagates
		// through the constructor's throws clause.
		DbdirsvcThing thing = (DbdirsvcThing)m_dirService.getDirectoryServiceThing();
	
		m_serviceEnabled = thing.getServiceEnabled();
		m_userID = thing.getAttributeUserID();
		m_firstName = thing.getAttributeUserFirstName();
		m_lastName = thing.getAttributeUserLastName();
		m_fullName = thing.getAttributeUserFullName();
		m_userEmail = thing.getAttributeUserEmail();
		m_groupID = thing.getAttributeGroupID();
		m_groupName = thing.getAttributeGroupName();
		m_groupEmail = thing.getAttributeGroupEmail();
		m_groupDN = thing.getAttributeGroupDN();
		m_userDN = thing.getAttributeUserDN();
		m_userDisabled = thing.getAttributeUserDisabled();
		// The pattern is compiled once. A null or empty setting leaves the field null, so callers
		// of getUserDisabledValueRegex must handle null. An invalid expression throws
		// PatternSyntaxException and aborts construction.
		String userDisabledRegex = thing.getUserDisabledRegex();
		if (StringTools.notEmpty(userDisabledRegex)) {
			m_userDisabledValueRegex = Pattern.compile(userDisabledRegex);
		}
		// Query texts are stored as given; DbDirPrincipalProvider replaces {uid} and {dn} in them
		// and returns an empty list when a membership or member query is empty.
		m_queryLookupUserByID = thing.getLookUserByID();
		m_queryLookupUserByDN = thing.getLookUserByDN();
		m_querySearchUsers = thing.getSearchUsers();
		m_queryAuthenticate = thing.getAuthenticate();
		m_queryLookupGroupByID = thing.getLookGroupByID();
		m_queryLookupGroupByDN = thing.getLookGroupByDN();
		m_querySearchGroups = thing.getSearchGroups();
		m_queryUserMembership = thing.getUsrMembership();
		m_queryGroupMembership = thing.getGrpMembership();
		m_queryMembersGroup = thing.getMembersGroup();
		m_queryMembersUser = thing.getMembersUser();
		m_datasource = thing.getDatasource();
		// The handler string is resolved to an IURI once, through the portal system, and
		// getAuthHandler returns that stored value.
		m_authHandler = PortalSystem.getPortalSystem().acquireURI(thing.getAuthHandler());
	}

	//////////////////////////////////////////////////////////////////////////
	// Operations
	//////////////////////////////////////////////////////////////////////////
	public boolean getServiceEnabled() {
		return m_serviceEnabled;
	}
	
	public String getQueryLookupUserByID() {
		return m_queryLookupUserByID;
	}

	public String getQueryLookupUserByDN() {
		return m_queryLookupUserByDN;
	}

	public String getQuerySearchUsers() {
		return m_querySearchUsers;
	}

	public String getQueryAuthenticate() {
		return m_queryAuthenticate;
	}

	public String getQueryLookupGroupByID() {
		return m_queryLookupGroupByID;
	}

	public String getQueryLookupGroupByDN() {
		return m_queryLookupGroupByDN;
	}

	public String getQuerySearchGroups() {
		return m_querySearchGroups;
	}

	public String getQueryUserMembership() {
		return m_queryUserMembership;
	}

	/**
	 * Members queries list a group's members, while membership queries list the groups a principal
	 * belongs to.
	 */
	public String getQueryMembersGroup() {
		return m_queryMembersGroup;
	}

	public String getUserID() {
		return m_userID;
	}

	public String getFirstName() {
		return m_firstName;
	}

	public String getLastName() {
		return m_lastName;
	}

	public String getFullName() {
		return m_fullName;
	}

	public String getUserEmail() {
		return m_userEmail;
	}

	public String getGroupID() {
		return m_groupID;
	}

	public String getGroupName() {
		return m_groupName;
	}

	public String getGroupEmail() {
		return m_groupEmail;
	}

	public String getGroupDN() {
		return m_groupDN;
	}

	public String getUserDN() {
		return m_userDN;
	}

	public String getDatasource() {
		return m_datasource;
	}

	public IURI getAuthHandler() {
		return m_authHandler;
	}

	public String getQueryGroupMembership() {
		return m_queryGroupMembership;
	}

	public String getQueryMembersUser() {
		return m_queryMembersUser;
	}

	public String getUserDisabled() {
		return m_userDisabled;
	}
	
	public Pattern getUserDisabledValueRegex() {
		return m_userDisabledValueRegex;
	}

	/**
	 * Starts from the parent's map and puts this directory's attribute names under name, email,
	 * firstName, lastName, fullName and disabled. Put replaces any parent value for those keys,
	 * and a missing setting is stored as null.
	 */
	public Map getCommonUserAttributeMap() throws PortalException {
		
		Map map = super.getCommonUserAttributeMap();

		map.put("name", getUserID());
		map.put("email", getUserEmail());
		map.put("firstName", getFirstName());
		map.put("lastName", getLastName());
		map.put("fullName", getFullName());
		map.put("disabled", getUserDisabled());
		
		return map;		
	}
	
}  // End DbDirConfig class
