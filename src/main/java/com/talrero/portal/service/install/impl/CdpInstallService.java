/*
 * Installs and uninstalls a cdp component archive as an immediate OSGi service registered under
 * the name cdp. Every step works on one shared properties map. install runs these steps in order:
 * prePrepare, prepare, OSGi manifest generation, deploy, register, then a resource update. deploy
 * is skipped when prepare reports the archive as already deployed, and the resource update is
 * skipped for optimized installs. uninstall repeats the preparation and deploy steps, imports XML,
 * unregisters, and finally runs a database-specific uninstall.sql taken from the temp folder.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.caf.common.GenerateOSGiManifest;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IInstallService.class, property = { "name:String=cdp",
        "category:String=services" }, immediate = true)
public class CdpInstallService extends BaseInstallService {
    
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
    
    public void install( String componentLocation, Map<String, Object> properties ) throws PortalException {
        // The location goes into prePrepare before prepare runs, and prepare's boolean result
        // alone decides whether deploy is needed.
        prePrepare( componentLocation, properties );
        boolean preDeployed = prepare( properties );
        // The manifest is generated before deploy and register, from the component.archive and
        // server.home entries of the properties.
        generateOSGiManifest( properties );
        if ( !preDeployed )
            deploy( properties );
        register( properties );
        // Optimized installs, as decided by isOptimizedInstall, leave the resources untouched.
        if ( !isOptimizedInstall( properties ) )
            updateMwsResources( properties );
    }
    
    public void uninstall( String componentLocation, Map<String, Object> properties ) throws PortalException {
        prePrepare( componentLocation, properties );
        boolean preDeployed = prepare( properties );
        if ( !preDeployed )
            deploy( properties );
        // XML is imported before unregister, while the component is still registered.
        importXMLBeforeUninstall( properties );
        unregister( properties );
        
        String dbType = (String) properties.get( "db.type" );
        // The script path comes from db.type. For example, db.type "oracle" gives
        // temp.folder/db/oracle/uninstall.sql, and a missing db.type gives db/null/uninstall.sql.
        File sqlFile = new File( (String) properties.get( "temp.folder" ), String.format( "db/%s/uninstall.sql", dbType ) );
        runsqlscript( sqlFile );
        
    }
    
    // BaseInstallService methods
    @Override
    protected String getDefaultClassloaderContextName( Map<String, Object> properties ) {
        // The class loader context is named after the archive.name property.
        return (String) properties.get( "archive.name" );
    }
    
    @Override
    protected FilenameFilter getUnpackFilenameFilter() {
        return new FilenameFilter() {
            
            public boolean accept( File dir, String name ) {
                // Any entry whose path contains /classes/ or /lib/ anywhere is rejected. For
                // example, "WEB-INF/lib/a.jar" is left packed, while "ui/a.js" is unpacked.
                if ( name.contains( "/classes/" ) )
                    return false;
                if ( name.contains( "/lib/" ) )
                    return false;
                return true;
            }
        };
    }
    
    /**
     * Generates the OSGi manifest for the component archive, using the server's default cdp bnd file when present.
     */
    protected void generateOSGiManifest( Map<String, Object> properties ) throws PortalException {
        try {
            String defaultBndFile = null;
            File defaultManifestBnd = new File( (String) properties.get( "server.home" ), "config/default-cdp-manifest.bnd" );
            // The default bnd file is optional; when config/default-cdp-manifest.bnd is absent
            // under server.home, null is passed as defaultBndFile.
            if ( defaultManifestBnd.exists() )
                defaultBndFile = defaultManifestBnd.getPath();
            String componentLocation = (String) properties.get( "component.archive" );
            Map<String, Object> optionsMap = new HashMap<String, Object>();
            optionsMap.put( "defaultBndFile", defaultBndFile );
            optionsMap.put( "logger", logger );
            optionsMap.put( "resourceLocator", StreamLocatorFactory.getStreamLocatorFactory() );
            boolean forceManifestUpdate = false;
            GenerateOSGiManifest.doOSGiManifestGeneration( componentLocation, forceManifestUpdate, optionsMap );
        } catch ( Throwable t ) {
            // Every Throwable, including unchecked errors, is routed through
            // PortalException.reuseOrWrapException, so failures surface in a form this method can
            // throw.
            throw PortalException.reuseOrWrapException( t );
        }
    }
    
}
