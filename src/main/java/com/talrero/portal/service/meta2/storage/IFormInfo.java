package com.talrero.portal.service.meta2.storage;

/*********************************************************************
* Represents the information stored for a form thing.
*
 **********************************************************************/
public interface IFormInfo {
}
