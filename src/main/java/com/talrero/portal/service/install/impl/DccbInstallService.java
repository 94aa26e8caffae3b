/*
 * Installs a dccb archive, which bundles other component archives. It prepares and deploys the
 * archive, then passes each listed inner component to the install business policy; it is
 * registered as the dccb install service. The overridden prepare reads dccb.component.xml from the
 * temp folder and stores the component list, the class loader context name, and the failonerror,
 * register and shareclassloader settings into the properties map, where install and uninstall read
 * them back. Uninstall always continues past per-component failures. The file name mapper is given
 * an empty target context.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.IFileNameMapper;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Component(service = IInstallService.class, property = { "name:String=dccb",
        "category:String=services" }, immediate = true)
public class DccbInstallService extends BaseInstallService {
    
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
        prePrepare( componentLocation, properties );
        boolean preDeployed = prepare( properties );
        // The dccb archive itself is deployed before any of its inner components are installed.
        if ( !preDeployed )
            deploy( properties );
        
        Map<String, Object> params = new HashMap<String, Object>();
        
        String componentClasses = (String) properties.get( "component.classes" );
        // The dccb's name is passed as the class loader context only when prepare marked the
        // classes as shared; otherwise the context gets empty params.
        if ( "shared".equals( componentClasses ) )
            params.put( "classloader.context.name", properties.get( "classloader.context.name" ) );
        // prepare defaults register to "true", so only an explicit other value in the XML disables
        // registration.
        boolean register = "true".equals( properties.get( "component.deploy.components.register" ) );
        IContext context = ContextFactory.acquireContext( params );
        // Every component install below runs in this one context carrying the workflow re-entry
        // traits.
        context.setTraits( Traits.WORKFLOW_REENTRY_TRAITS );
        IBizPolicyManager bpm = PortalSystem.getComponentProvider( IBizPolicyManager.class );
        IInstallPolicy installPolicy = (IInstallPolicy) bpm.getComponent( "install" );
        // This is the list built by prepare, stored as File objects under temp.folder.
        List<File> componentList = (List<File>) properties.get( "component.list" );
        
        boolean failOnError = "true".equals( properties.get( "component.deploy.components.failonerror" ) );
        if ( failOnError ) {
            // With failonerror on, which is the default, the first failing component's exception
            // propagates and later components are not attempted; components already installed stay
            // installed.
            for ( File file : componentList ) {
                installPolicy.installComponent( context, file.getAbsolutePath(), register );
            }
        } else {
            // Otherwise each failure is logged and the remaining components are still installed,
            // since the try is inside the loop.
            for ( File file : componentList ) {
                try {
                    installPolicy.installComponent( context, file.getAbsolutePath(), register );
                } catch ( Throwable t ) {
                    // The message stays generic; the cause travels as the Throwable passed to
                    // warn.
                    String message = "[installcomponent] Got error, but continue...";
                    logger.warn( message, t );
                }
            }
        }
    }
    
    public void uninstall( String componentLocation, Map<String, Object> properties ) throws PortalException {
        prePrepare( componentLocation, properties );
        boolean preDeployed = prepare( properties );
        if ( !preDeployed )
            deploy( properties );
        Map<String, Object> params = new HashMap<String, Object>();
        String componentClasses = (String) properties.get( "component.classes" );
        if ( "shared".equals( componentClasses ) )
            params.put( "classloader.context.name", properties.get( "classloader.context.name" ) );
        boolean register = "true".equals( properties.get( "component.deploy.components.register" ) );
        List<File> componentList = (List<File>) properties.get( "component.list" );
        IContext context = ContextFactory.acquireContext( params );
        context.setTraits( Traits.WORKFLOW_REENTRY_TRAITS );
        IBizPolicyManager bpm = PortalSystem.getComponentProvider( IBizPolicyManager.class );
        IInstallPolicy installPolicy = (IInstallPolicy) bpm.getComponent( "install" );
        // Unlike install, uninstall ignores failonerror and always logs and continues, so one bad
        // component cannot block the rest.
        for ( File file : componentList ) {
            try {
                installPolicy.uninstallComponent( context, file.getAbsolutePath(), register );
            } catch ( Throwable t ) {
                String message = "[uninstallcomponent] Got error, but continue...";
                logger.warn( message, t );
            }
        }
    }
    
    // BaseInstallService methods
    
    protected boolean prepare( Map<String, Object> properties ) throws PortalException {
        // The base result is returned unchanged at the end; the rest only adds dccb entries to the
        // properties map.
        boolean preDeployed = super.prepare( properties );
        
        // component list
        File componentListFile = new File( (String) properties.get( "temp.folder" ), "dccb.component.xml" );
        List<File> componentList = new ArrayList<File>();
        Element root = XMLUtil.loadDocument( componentListFile.getAbsolutePath() ).getDocumentElement();
        // The lowercased literal gives the XPath "components/component", evaluated relative to the
        // root element.
        NodeList components = XMLUtil.selectNodeList( root, new String( "Components/Component" ).toLowerCase() );
        // A null or empty node list leaves component.list empty, so install and uninstall then
        // process no components.
        if ( components != null && components.getLength() > 0 ) {
            for ( int i = 0; i < components.getLength(); i++ ) {
                // Each entry resolves to temp.folder/<name>.<type>; for example, name "orders"
                // with type "cdp" gives temp.folder/orders.cdp.
                File componentFile = new File( (String) properties.get( "temp.folder" ),
                        String.format( "%s.%s", XMLUtil.getAttributeEx( (Element) components.item( i ), "name" ),
                                XMLUtil.getAttributeEx( (Element) components.item( i ), "type" ) ) );
                componentList.add( componentFile );
            }
        }
        if ( logger.isDebugEnabled() )
            logger.debug( "Set component list as component.list : " + componentList );
        properties.put( "component.list", componentList );
        
        // classloader
        String componentName = root.getAttribute( "name" );
        // This is the root element's name attribute; install uses it as the class loader context
        // when classes are shared.
        properties.put( "classloader.context.name", componentName );
        
        // failonerror
        String failonerror = XMLUtil.getNodeTextByXPath( root, "/component/deploy/components/failonerror" );
        // Each setting below is read by an absolute XPath, and a null result falls back to a
        // default: failonerror true, register true, shareclassloader false.
        if ( failonerror == null )
            failonerror = "true";
        properties.put( "component.deploy.components.failonerror", failonerror );
        
        // register
        String register = XMLUtil.getNodeTextByXPath( root, "/component/deploy/components/register" );
        if ( register == null )
            register = "true";
        properties.put( "component.deploy.components.register", register );
        
        // shareclassloader
        String shareclassloader = XMLUtil.getNodeTextByXPath( root, "/component/deploy/components/shareclassloader" );
        if ( shareclassloader == null )
            shareclassloader = "false";
        properties.put( "component.deploy.components.shareclassloader", shareclassloader );
        
        String componentClasses = null;
        // Only the exact text "true" selects a shared class loader; any other value gives
        // "separate".
        if ( "true".equals( shareclassloader ) )
            componentClasses = "shared";
        else
            componentClasses = "separate";
        
        properties.put( "component.classes", componentClasses );
        
        return preDeployed;
    }
    
    protected IFileNameMapper createComponentFileNameMapper( Map<String, Object> properties ) {
        IFileNameMapper fileNameMapper = super.createComponentFileNameMapper( properties );
        // The empty target replaces whatever class loader context the base mapper was given.
        fileNameMapper.setTo( "" );
        return fileNameMapper;
    }
}
