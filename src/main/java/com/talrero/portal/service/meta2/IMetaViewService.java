/*
 * Creates new thing list views and paging cookies; neither factory method declares a checked
 * exception.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.view.IThingListView;
import com.talrero.portal.service.view.IPagingCookie;

public interface IMetaViewService extends IMetaComponent
{
    IThingListView createThingListView();

    IPagingCookie createCookie();
}
