package com.talrero.portal.service.meta2.directory;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;

/*********************************************************************
* Represents a directory principal.
* @exclude
 *********************************************************************/
public interface IPrincipal extends IThing, IPrincipalInfo {
	/*********************************************************************
	 * Returns the full path of the principal in the archive.
	 * 
	 * @return The full path of the principal
	 * @exception MetaException General exception
	 * @deprecated
	 *********************************************************************/
	@Deprecated String getArchivedURI() throws MetaException;
}
