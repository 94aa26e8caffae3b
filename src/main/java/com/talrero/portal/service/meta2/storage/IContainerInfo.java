/*
 * Exposes stored container figures through getters that may throw MetaException, plus
 * putContainerInfo, which loads all three values in one call and declares no checked exception.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;

/*********************************************************************
* Represents the information stored for a container.
 **********************************************************************/
public interface IContainerInfo {
	int getCount() throws MetaException;
	int getDepth() throws MetaException;
	boolean hasSubContainers() throws MetaException;
	/**
	 * The argument order matches the getters: count, then depth, then the sub-container flag.
	 */
	void putContainerInfo(int count, int depth, boolean hasSubContainers);
}
