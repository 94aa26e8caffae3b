/*
 * Behaves exactly like PortalItemModel, adding only a type that marks the item as a container.
 */
package com.talrero.caf.faces.data.portal;

import com.talrero.portal.system.IURI;

/**
 * A portal container (folder) item.
 */
public class PortalContainerModel extends PortalItemModel
{
    private static final long serialVersionUID = 1L;

    public PortalContainerModel()
    {
    }

    public PortalContainerModel(IURI uri)
    {
        super(uri);
    }
}
