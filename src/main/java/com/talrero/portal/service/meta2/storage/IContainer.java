/*
 * Combines the thing contract with stored container information and adds a single path lookup that
 * takes a prefix string and a download flag.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;

/*********************************************************************
* Represents any passive one-to-many parent/child relationship among things.
 **********************************************************************/
public interface IContainer extends IThing, IContainerInfo {
	/**
	 * Marked deprecated. Both arguments are required, and failures surface as MetaException.
	 */
	@Deprecated String getPath(String actualPathPrefix, boolean forDownload) throws MetaException;
}
