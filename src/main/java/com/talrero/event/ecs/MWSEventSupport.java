/*
 * Gathers the event container's support services behind one IEventContainerSupport object and
 * publishes that object as the global ECS instance. As an immediate OSGi component, it sets itself
 * in ECS when activated and sets ECS to null when deactivated. The constructor creates one
 * instance of each helper, and the getters return those same instances for the life of the object.
 * Whether the node is clustered is read from the portal's IClusterProvider on every call.
 */
package com.talrero.event.ecs;

import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.ECS;
import com.talrero.rtl.event.ecs.IEndpointSupport;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.event.ecs.IJMSSupport;
import com.talrero.rtl.event.ecs.ILogSupport;
import com.talrero.rtl.event.ecs.IObjectSupport;
import com.talrero.rtl.event.ecs.IPerfSupport;
import com.talrero.rtl.event.ecs.IShutdownSupport;
import com.talrero.rtl.event.ecs.IXMLSupport;
import com.talrero.rtl.util.ThreadUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link IEventContainerSupport} which provides the
 * implementation of the support operations of the Container Support Interface.
 * 
 */

@Component(service = IEventContainerSupport.class, immediate = true)
public class MWSEventSupport implements IEventContainerSupport {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private IJMSSupport jmsSupport;

    private ILogSupport logSupport;

    private IObjectSupport objectSupport;

    private IShutdownSupport shutdownSupport;

    private IXMLSupport xmlSupport;

    private IEndpointSupport endpointSupport;

    private IPerfSupport perfSupport;

    /**
     * Helpers are created eagerly here, so they exist before activation and even when the object
     * is built outside OSGi, as ECSInitializer does.
     */
    public MWSEventSupport() {
        jmsSupport = new JMSSupport();
        logSupport = new LogSupport();
        objectSupport = new ObjectSupport();
        shutdownSupport = new ShutdownSupport();
        xmlSupport = new XMLSupport();
        endpointSupport = new EndpointSupport();
        perfSupport = new PerfSupport();
    }
    
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service"); //$NON-NLS-1$
        }
        // Overwrites any instance already stored in ECS, including one installed by
        // ECSInitializer.
        ECS.setECS(this);
    }
    
    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service"); //$NON-NLS-1$
        }
        
        // Clears the global instance without checking that it is still this object.
        ECS.setECS(null);
    }
    
    /**
     * With the default cardinality this reference is mandatory, so Declarative Services activates
     * the component only once an IClusterProvider is available. The argument is not stored; other
     * code looks the provider up through PortalSystem.
     */
    @Reference
    protected void bindClusterProvider(IClusterProvider clusterProvider) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IClusterProvider");
        }
    }
    
    /**
     * Declarative Services finds this method as the unbind counterpart by its name; it only logs.
     */
    protected void unbindClusterProvider(IClusterProvider clusterProvider) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound IClusterProvider");
        }
    }
    
    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getJMS()
     */
    @Override
    public IJMSSupport getJMS() {
        return jmsSupport;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getLog()
     */
    @Override
    public ILogSupport getLog() {
        return logSupport;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getObject()
     */
    @Override
    public IObjectSupport getObject() {
        return objectSupport;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getShutdown()
     */
    @Override
    public IShutdownSupport getShutdown() {
        return shutdownSupport;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getThreadLocalStorage(java.lang.String)
     */
    @Override
    public Object getThreadLocalStorage(String key) {
        // No storage is kept in this object; each call goes to ThreadUtil for the current thread.
        return ThreadUtil.getThreadLocalStorage(key);
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getXML()
     */
    @Override
    public IXMLSupport getXML() {
        return xmlSupport;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getEndpoint()
     */
    @Override
    public IEndpointSupport getEndpoint() {
        return endpointSupport;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#isClustered()
     */
    @Override
    public boolean isClustered() {
        // When no cluster provider is registered, the node is reported as not clustered rather
        // than failing.
        boolean isClustered = false;
        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
        if (cp != null) {
            isClustered = cp.isClustered();
        }
        return isClustered;
    }
   
    /* (non-Javadoc)
     * @see com.talrero.rtl.event.ecs.IEventContainerSupport#getPerfSupport()
     */
    @Override
    public IPerfSupport getPerfSupport() {
        return perfSupport;
    }
}
