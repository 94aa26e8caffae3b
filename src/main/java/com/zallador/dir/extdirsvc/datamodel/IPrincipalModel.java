package com.zallador.dir.extdirsvc.datamodel;

// consider renaming to IIdentity and changing child classes accordingly.
public interface IPrincipalModel {
	/**
	 * Minimal identity shared by users and groups; getType() distinguishes the kind of principal.
	 */
	public String getName();
	public String getUid();
	public String getDn();
	public String getEmail();
	public int getType();
	// consider adding id representation here
}
