package com.talrero.portal.service.meta2.portlet;

import com.talrero.portal.service.meta2.thing.IThing;

/*********************************************************************
* Represents a portlet.
 *********************************************************************/
public interface IPortlet extends IThing {
}
