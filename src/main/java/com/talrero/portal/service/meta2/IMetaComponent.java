/*
 * Gives a metadata component a settable link to its IMetaContext, so the context it works through
 * can be assigned after construction.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.system.IComponent;

public interface IMetaComponent extends IComponent
{
    IMetaContext getMetaContext();

    void setMetaContext(IMetaContext context);
}
