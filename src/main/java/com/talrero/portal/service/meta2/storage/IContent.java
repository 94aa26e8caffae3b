package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.thing.IThing;

/*********************************************************************
* Represents an Intelliscope item which has content.
 **********************************************************************/
public interface IContent extends IThing, IContentInfo {
	// Used to indicate that the content is an Intelliscope Item 
	// offloaded to the file system.
	String CONTENT_REF_PREFIX = "CONTENT_REF:";
}
