/*
 * Directory cache bound to a DirService, adding nothing to the inherited DirCache.
 */
package com.zallador.dir.extdirsvc;

import com.talrero.portal.service.dir.impl.DirCache;
import com.talrero.portal.service.dir.impl.DirService;

public class ExtDirCache extends DirCache {

	protected ExtDirCache(DirService dirService) {
		super(dirService);
	}
}
