/*
 * Adds a step to presentation component initialization. After the inherited initComponent builds
 * the component, its component-data properties go through processComponentData before the
 * component is returned.
 */
package com.talrero.portal.framework.presentation.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

public class PresentationManagerIS extends PresentationManager
{
    /** {@inheritDoc} */
    @Override
    protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException
    {
        IComponent result = super.initComponent(componentData, phase);
        // The properties come from the returned component's data, not from the componentData
        // argument.
        Map<String, Object> properties = result.getComponentData().getProperties();
        processComponentData(properties);
        return result;
    }
}
