/*
 * Installs a jar archive as an immediate OSGi service registered under the name jar. Unlike the
 * other install services, it registers the archive path directly with the bundle manager and skips
 * the prepare and deploy steps. Uninstall identifies the bundle by the name property instead of
 * the location.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IInstallService.class, property = { "name:String=jar",
        "category:String=services" }, immediate = true)
public class JarInstallService extends BaseInstallService {
    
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
    
    // IInstallService methods
    
    /*
     * Registers the archive directly as a bundle, without unpacking it.
     */
    public void install( String componentLocation, Map<String, Object> properties ) throws PortalException {
        IBundleManager bundleManager = PortalSystem.getComponentProvider( IBundleManager.class );
        // The properties map is not consulted here; only the archive location and a null second
        // argument reach the bundle manager.
        bundleManager.registerBundleByFilePath( componentLocation, null );
    }
    
    public void uninstall( String componentLocation, Map<String, Object> properties ) throws PortalException {
        IBundleManager bundleManager = PortalSystem.getComponentProvider( IBundleManager.class );
        // componentLocation is ignored; the bundle is found by the file name stored under "name".
        bundleManager.unregisterBundleByFileName( (String) properties.get( "name" ) );
    }
    
}
