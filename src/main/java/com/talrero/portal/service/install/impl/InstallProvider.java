/*
 * Keeps a registry of install services keyed by component key, filled and emptied at runtime as
 * OSGi binds and unbinds IInstallService instances. Binding hands each accepted service this
 * provider and stores it in m_components; unbinding removes it and clears the provider again.
 * getService and getServices read that registry back, while getComponentType and getOsType derive
 * a file type and a platform label from plain strings.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.install.IInstallProvider;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The InstallProvider manages installation related components.
 */
@Component(service = { IInstallProvider.class, IComponentProvider.class }, property = { "name:String=install",
        "configFile:String=config:/installServices.xml" }, immediate = true)
public class InstallProvider extends BaseProvider implements IInstallProvider {
    // Logger is per concrete class.
    private Logger         logger                = LoggerFactory.getLogger( this.getClass() );
    
    /**
     * Services node query string.
     */
    public static final String SERVICES_TAG          = "Services";
    public static final String SERVICE_TAG           = "Service";
    // Selects only services whose enabled attribute is 'true'.
    public static final String INSTALL_SERVICES_QUERY = "/" + SERVICES_TAG + "/" + "Category" + "/" + SERVICE_TAG
                                                            + "[@enabled='true']";
    
    // Runs initComponentsMap at construction, before any bind callback can write into
    // m_components.
    public InstallProvider() {
        super();
        initComponentsMap();
    }
    
    // With a dynamic, multiple reference, services can arrive and leave at any time after
    // activation. The raw Map cast lets an IInstallService be put into m_components whatever its
    // declared generic type is, and the suppression covers that cast.
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    protected void bindInstallService( IInstallService service, Map<String, Object> config ) {
        String componentName = ComponentUtil.constructComponentKey( config );
        if ( logger.isTraceEnabled() )
            logger.trace( "Bound IInstallService: {}", componentName );
        // Services with no key or disabled in configuration are ignored and never get this
        // provider.
        if ( ( componentName == null ) || ( !isComponentEnabled( componentName ) ) )
            return;
        
        service.setComponentProvider( this );
        ( (Map) m_components ).put( componentName, service );
    }
    
    protected void unbindInstallService( IInstallService service, Map<String, Object> config ) {
        String componentName = ComponentUtil.constructComponentKey( config );
        if ( logger.isTraceEnabled() )
            logger.trace( "Unbound IInstallService: {}", componentName );
        // The two-argument remove deletes the entry only while it still maps to this exact
        // service, so unbinding an older instance cannot drop a newer one bound under the same
        // key.
        if ( m_components != null )
            m_components.remove( componentName, service );
        // The provider is cleared even for services that bind skipped and never stored.
        service.setComponentProvider( null );
    }
    
    // Nothing is stored; as a static, mandatory reference it only makes activation wait until an
    // event system is available.
    @Reference
    protected void bindEventSystem( IEventContainerSupport eventSystem ) {
        if ( logger.isTraceEnabled() )
            logger.trace( "Bound IEventContainerSupport" );
    }
    
    @Override
    @Activate
    protected void activate( Map<String, Object> config ) throws InitializationException {
        super.activate( config );
    }
    
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    // Interface methods
    
    public IInstallService getService( String serviceName ) throws PortalException {
        return (IInstallService) getComponent( serviceName );
    }
    
    public Collection<IInstallService> getServices() throws PortalException {
        // Builds a snapshot at call time, so services bound or unbound later are not reflected in
        // the returned collection.
        List<IInstallService> list = new ArrayList<IInstallService>();
        Collection<? extends IComponent> values = getComponents().values();
        for ( IComponent iComponent : values ) {
            // Components that are not install services are skipped rather than failing the cast.
            if ( iComponent instanceof IInstallService )
                list.add( (IInstallService) iComponent );
        }
        return Collections.unmodifiableCollection( list );
    }
    
    public String getComponentType( String componentLocation ) throws PortalException {
        // Null or empty locations, and locations whose last segment is empty, both give null
        // instead of a type.
        if ( StringTools.isEmpty( componentLocation ) )
            return null;
        // The text after the last dot: "x.cdp" gives "cdp".
        String type = StringTools.getLastSegment( componentLocation, "." );
        if ( StringTools.isEmpty( type ) )
            return null;
        return type;
    }
    
    public String getOsType() throws PortalException {
        // Any OS other than Windows or exactly "AIX" is reported as "solaris".
        return ( System.getProperty( "os.name" ).toLowerCase().indexOf( "windows" ) > -1 ) ? "win32" : System
                .getProperty( "os.name" ).equals( "AIX" ) ? "aix" : "solaris";
    }
    
    // BaseProvider methods
    
    @Override
    public String getComponentQueryString() {
        // Expands to "/Services/Category/Service[@enabled='true']", the query for service entries
        // in the configured installServices.xml.
        return INSTALL_SERVICES_QUERY;
    }
    
    @Override
    protected IComponentData createComponentData( IInitializableComponentData initializableComponentData )
            throws InitializationException {
        // Each configured service gets component data tied to this provider.
        return new SimpleComponentData( initializableComponentData, this );
    }
}
