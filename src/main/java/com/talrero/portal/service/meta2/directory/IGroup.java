package com.talrero.portal.service.meta2.directory;

/*********************************************************************
* Represents a directory group.
* @exclude
 *********************************************************************/
public interface IGroup extends IPrincipal, IGroupInfo {
}
