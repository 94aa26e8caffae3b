/*
 * Deprecated FolderRenderer variant whose only change is overriding layoutHoboPortlets with an
 * empty body, so that step adds nothing to the page for the given folder.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.service.meta2.thing.IThingID;

@Deprecated
public class 
WebPageRenderer 
extends
FolderRenderer
{
    @Override
    protected void 
    layoutHoboPortlets(
        PageData page, 
        IThingID folderId, 
        IContext ctx
    )
    throws PortalException
    {}
}
