/*
 * Gives OSGi-managed and provider-managed components a shared lifecycle. Activation wraps the OSGi
 * configuration map as component data and runs init in the "services" phase, and deactivation runs
 * shutdown. init sets the component data and the initialized flag, and shutdown clears both and
 * also drops the cached URI so the next getURI rebuilds it. The component's name comes from the
 * "name" property of its component data, and its URI joins the provider's name and its own. The
 * global provider comes from the OSGi reference when bound, otherwise from a PortalSystem lookup.
 */
package com.talrero.portal.system;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseComponent implements IComponent, IConstants
{
    /**
     * Created for the runtime class, so subclasses log under their own class name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    protected IComponentData      m_componentData;
    protected IComponentProvider  m_componentProvider;
    protected boolean  m_isInitialized = false;
    protected IURI m_uri;
    private IGlobalProvider gp;

    @Activate
    protected void activate(final Map<String, Object> config) throws InitializationException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Activating service");
        }
        // The config map is wrapped together with this component and handed to init, which stores
        // the wrapper as the component data.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
        init(data, "services");
    }
    
    @Deactivate
    protected void deactivate()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Deactivating service");
        }
        shutdown();
    }
    
    /**
     * A subclass overriding init has to call this or set the data and flag itself, since
     * getComponentName and isInitialized rely on them.
     */
    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException
    {
        m_componentData = componentData;
        m_isInitialized = true;
    }

    @Override
    public void shutdown()
    {
        m_componentData = null;
        m_isInitialized = false;
        m_uri = null;
    }

    /**
     * The phase is ignored: once init has run, the component reports itself initialized for every
     * phase until shutdown.
     */
    @Override
    public boolean isInitialized(int phase)
    {
        return m_isInitialized;
    }

    @Override
    public String getComponentName()
    {
        String name = null;

        try
        {
            // Returns null with a warning when the data or its properties are missing; a name that
            // is not a String, or properties that throw, end in the catch below and also give
            // null.
            if(getComponentData() != null && getComponentData().getProperties() != null)
            {
            	name = (String)getComponentData().getProperties().get("name");
            }
            else
            {
                StringBuilder error = new StringBuilder();
                error.append("Unable to get ComponentName for " + this.toString() + " because ");
                if(null == getComponentData())
                    error.append(" componentData is null");
                else if(null == getComponentData().getProperties())
                    error.append(" componentData properties is null");
                logger.warn(error.toString());
            }
        }
        catch(Exception e)
        {
            logger.error("Unable to get ComponentName", e);
        }
        return name;
    }

    @Override
    public IComponentData getComponentData()
    {
        return m_componentData;
    }

    @Override
    public void setComponentData(IComponentData componentData)
    {
        m_componentData = componentData;
    }

    @Override
    public IComponentProvider getComponentProvider()
    {
        return m_componentProvider;
    }

    @Override
    public void setComponentProvider(IComponentProvider componentProvider)
    {
        m_componentProvider = componentProvider;
    }

    /**
     * Built once and cached: with a provider named "meta" and a component named "default" the URI
     * string is "meta/default", and without a provider it is just "default". The cached value
     * stays until shutdown, even if the provider or component data changes later.
     */
    @Override
    public IURI getURI()
    {
        if(m_uri == null)
        {
            StringBuffer uriString = new StringBuffer(47);
            if(m_componentProvider != null)
            {
                uriString.append(m_componentProvider.getComponentName());
                uriString.append('/');
            }
            uriString.append(getComponentName());
            m_uri = new URI(uriString.toString());
        }
        return m_uri;
    }
    
    @Reference
    protected void bindGlobalProvider(IGlobalProvider globalProvider)
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Bound IGlobalProvider");
        }
        gp = globalProvider;
    }
    
    /**
     * Whatever the lookup returns is cached, so a null result is looked up again on the next call.
     */
    protected IGlobalProvider getGlobalProvider()
    {
        if(gp == null)
        {
            // not bound yet: look it up from the portal system
            gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        }
        return gp;
    }
}
