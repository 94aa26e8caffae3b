package com.talrero.portal.service.meta2.directory;

/*********************************************************************
* Represents the directory information of a directory group.
* @exclude
 *********************************************************************/
public interface IGroupInfo {
}
