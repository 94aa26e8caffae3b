/*
 * Pairs an access control entry with the string returned by getCN.
 */
package com.talrero.portal.service.meta2.access;

public interface IAclItem {
	public IAce getAce();
	public String getCN();
}
