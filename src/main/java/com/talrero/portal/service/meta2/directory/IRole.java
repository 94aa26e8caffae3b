package com.talrero.portal.service.meta2.directory;

/*********************************************************************
* Represents a portal user role, which is a special kind of directory group.
* @exclude
 *********************************************************************/
public interface IRole extends IGroup {
}
