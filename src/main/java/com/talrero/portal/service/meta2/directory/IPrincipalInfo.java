package com.talrero.portal.service.meta2.directory;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IURI;

/*********************************************************************
* Represents the directory information of a directory principal.
* @exclude
 *********************************************************************/
public interface IPrincipalInfo {
	/*********************************************************************
	 * Returns the user's primary email address.
	 * @return the email address
	 * @throws MetaException General exception
	 *********************************************************************/
	String getEmail() throws MetaException;

	/*********************************************************************
	 * Returns the URI which refers to this principal's (primary) directory.
	 * @return The directory URI
	 * @exception MetaException General exception
	 *********************************************************************/
	IURI getDirectoryURI() throws MetaException;
}
