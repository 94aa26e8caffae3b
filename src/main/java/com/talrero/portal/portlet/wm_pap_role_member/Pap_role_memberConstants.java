/*
 * Holds the string aliases for the role-member attribute provider and its storage folder.
 */
package com.talrero.portal.portlet.wm_pap_role_member;

/**
 * 
 * Constants used throughout "typed" attributes portlet
 */
public class Pap_role_memberConstants {
		
	/**
	 * EditPrincipal resolves this alias with acquireURI to find the provider thing.
	 */
	public static final String ATTRIBUTE_PROVIDER_ALIAS = "pap.user.role.member";
	public static final String STORAGE_FOLDER_ALIAS = "folder.attribute.storage.role.member";
}
