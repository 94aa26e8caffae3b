package com.talrero.portal.service.meta2.storage;

/*********************************************************************
* Represents an Intelliscope topic thing.
 **********************************************************************/
public interface ITopic extends IContainer {
}
