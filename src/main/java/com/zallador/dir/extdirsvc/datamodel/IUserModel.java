package com.zallador.dir.extdirsvc.datamodel;

// represents the default user for rendering and/or search.  Does NOT prevent
// additional user attributes from being added, but it does establish a minimum.
public interface IUserModel extends IPrincipalModel {
	/**
	 * Minimum attributes every user model must supply for rendering and search.
	 */
	public String getFirstName();
	public String getLastName();
	public String getFullName();
	public boolean isUserDisabled();
}
