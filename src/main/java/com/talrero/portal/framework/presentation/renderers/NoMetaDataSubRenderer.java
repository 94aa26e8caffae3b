/*
 * Registers the "no-metadata" sub-renderer, a PortalPageSubRenderer that keeps all parent behavior
 * and sets m_suppressPageInfo to true once post-initialization has run.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * A PortalPageSubRenderer variant that suppresses the page info.
 */
@Component(service=ISubRenderer.class,
	property={"name:String=no-metadata"},
	immediate=true)
public class NoMetaDataSubRenderer extends PortalPageSubRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public void postInitialize() throws InitializationException
    {
        // The flag is set after the parent's postInitialize, so it replaces whatever value that
        // step leaves.
        super.postInitialize();
        m_suppressPageInfo = true;
    }
}
