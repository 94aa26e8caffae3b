/*
 * Uninstalls an installed component found either by a file location or by its resource URI,
 * optionally unregistering it and firing events. handle takes the location path when one is given,
 * else the URI path. The URI overloads resolve the deployed location and feed the four-argument
 * location overload, which does all the work while holding the lock on InstallPolicy. There it
 * reads the component's properties and URI from the install mechanics, checks permission and
 * uninstalls, then fires events, unregisters, and releases the install context on every exit.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.install.impl.InstallPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.install.InstallationWarningException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		immediate = true, 
		service = {ICommand.class},
		property = {
			"name:String=uninstallComponent",
			"category:String=install",
			"securityRealm:String=securityrealm.command.development",
			"axsrft:Boolean=true",
			"allowedResultSerializers=true"
		}
	)
public class UninstallComponent extends BaseInstallCommand
{
	// Property key added with value "false" when no component URI is found and the uninstall runs
	// as a cleanup.
	private static final String TRACE_EXCEPTIONS_AS_WARNINGS = "traceExceptionsAsWarnings";

	public final static String UNINSTALL_COMPONENT = "uninstallComponent";
	

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	
	public Object handle( IContext context, ICommandBean commandBean ) throws BizException
	{
		// A non-empty location wins over the resource URI, and the bean's register flag becomes
		// the unregister argument. With neither value an IllegalArgumentException is thrown.
		InstallBean installBean = (InstallBean) commandBean;
		
		if ( StringTools.notEmpty(installBean.getComponentLocation()) )
		{
			uninstallComponent(context, installBean.getComponentLocation(), installBean.getRegister(), true);
		}
		
		else if( installBean.getResourceURI() != null )
		{
			uninstallComponent(context, installBean.getResourceURI(), installBean.getRegister());
		}
		
		else
		{
			throw new IllegalArgumentException("Missing the component location or the resource URI did not resolve to an existing component to uninstall.");
		}
		
		return null;
	}
	
	public void uninstallComponent(IContext context, String location) throws BizException
    {
		uninstallComponent(context, location, true, true);
    }
	
	public void uninstallComponent(IContext context, String location, boolean unregister) throws BizException
    {
		uninstallComponent(context, location, unregister, true);
    }
	
	public void uninstallComponent(IContext context, String location, boolean unregister, boolean fireEvents) throws BizException
    {
		// Normalising to forward slashes first means the same path string is used for lookup,
		// uninstall and release.
		location = PathUtil.ensureForwardSlashes(location);
		
        IInstallMechanics im = null;
        
        synchronized (InstallPolicy.class) // sync with install policy to ensure we get a valid "IURI componentURI" from "im"
        {
            try
            {
                im = getInstallMechanics(location);
                
                IThingID userID = context.getUserID();
                // Request-scope attributes with String keys seed the properties. They survive only
                // if reading the component's own properties fails, since a successful read
                // replaces the map.
                Map<String, Object> properties = new HashMap<String, Object>();
                
                @SuppressWarnings("unchecked")
				Map<Object, Object> attributes = context.getAttributes(IContext.SCOPE_REQUEST);
                for( Object key : attributes.keySet() )
                {
                    if( key instanceof String )
                    {
                        properties.put((String)key, attributes.get(key));
                    }
                }
    
                // If the properties cannot be read, the name stays "unknown". During an upgrade
                // the method then returns at once; otherwise it carries on and looks up a URI for
                // that name.
                String componentName = "unknown";
                try
                {
                    properties = im.getComponentProperties(location);
                    componentName = (String)properties.get("name");
                }
                catch(Throwable e)
                {
                	if (BuildVersion.isUpgrade())
                	{
                		return;
                	}
                }
                
                IURI componentUri = im.getComponentURI(componentName);
                
                // A missing URI also ends the call during an upgrade. Outside an upgrade it
                // switches to cleanup mode, which skips the permission check and the undeploy
                // event and uninstalls at the given location.
                if (componentUri == null)
                {
                	if (BuildVersion.isUpgrade())
                	{
                		return;
                	}
                }
                
                boolean cleanupUninstall = false;
                if (componentUri == null)
                {
                	cleanupUninstall = true;
                }
                
                // The context held for the given path is released before location is replaced by
                // the deployed location, because the finally block only releases whatever location
                // holds at the end.
                if( ! cleanupUninstall )
                {
	                // check that this component can be uninstalled
	                im.checkUninstallComponent(componentUri, userID, null);
	                im.releaseInstallContext(location);
	               
	                // get the deployed location and properties of the component
    				location = im.getComponentLocation(componentUri);
    				properties = im.getComponentProperties(location);
    				componentName = (String)properties.get("name");
                }
                else
                {
                	properties.put(UninstallComponent.TRACE_EXCEPTIONS_AS_WARNINGS, "false");
                }
                
				// perform the actual uninstallation
				PortalException originalException = null;
				try
				{
					im.uninstallComponent(location, userID, properties);
					
				}
				catch (PortalException pe) // throw the exception after the component is unregistered
				{
					originalException = pe;
				}
	
				if (originalException == null || originalException instanceof InstallationWarningException) // no failure, or only installation warnings
				{
					// fire undeploy event if so instructed
					if ( fireEvents && ! cleanupUninstall )
					{
						im.fireUndeployComponentEvent(userID, componentName, location);
					}

					// unregister the component if so instructed
					if ( unregister )
					{
						im.unregisterComponent(componentName);
					}

					// The uninstall event, with the fixed code 512, fires only when the URI is an
					// IThingID, and it targets the parent of the component's thing.
					if (componentUri instanceof IThingID)
					{
						im.fireUninstallComponentEvent(userID, 512, componentUri, 
							((IThingID)componentUri).getThing().getParentID() /* fire event on parent context of component */);
					}
				}
	
				// The held exception is rethrown only when fireEvents is true, and the catch below
				// then wraps it in a BizException. With fireEvents false the failure is not
				// reported to the caller.
				if ( originalException != null ) {
					if (fireEvents) {
						throw originalException;
					}
				}
            }
            catch(PortalException e)
            {
                throw new BizException(e, this.getComponentName());
            }
            finally
            {
                // im is null only when getInstallMechanics threw, so there is no context to
                // release.
                if (im != null)
                {
                    im.releaseInstallContext(location);
                }
            }
        }
    }
	
	public void uninstallComponent( IContext context, IURI componentUri ) throws BizException
	{
		uninstallComponent(context, componentUri, true);
	}
	
	// Resolves the deployed location from the URI and runs the location overload with events on.
	// The finally here releases that location again after the inner call has already done so.
	public void uninstallComponent( IContext context, IURI componentUri, boolean unregister ) throws BizException
    {
        IInstallMechanics im = null;
        String location = null;
        
        try
        {
            im = getInstallMechanics(componentUri);
            location = im.getComponentLocation(componentUri);
            uninstallComponent(context, location, unregister, true);
        }
        catch(PortalException e)
        {
            throw new BizException(e, this.getComponentName());
        }
        finally
        {
            if (im != null)
            {
                im.releaseInstallContext(location);
            }
        }
    }
}
