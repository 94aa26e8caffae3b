package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.thing.IThing;

/*********************************************************************
* Represents an Intelliscope form thing - basically a collection of form item
* prototypes.
*
 **********************************************************************/
public interface IForm extends IThing, IFormInfo {
}
