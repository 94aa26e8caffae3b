/*
 * Registers an OSGi command that removes a dynamic portlet type identified by a URI. The command
 * framework passes a bean to handle, which reads the portlet URI and delegates to
 * unRegisterDynamicPortletType. That method fetches the dynamic-portlet install mechanics and asks
 * it to check that the current user may uninstall. It then unregisters the type and fires an
 * uninstall event, in that order.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.framework.mech.install.DynamicPortletInstallMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		immediate = true, 
		service = {ICommand.class},
		property = {
			"name:String=unRegisterDynamicPortletType",
			"category:String=install",
			"securityRealm:String=securityrealm.command.development",
			"axsrft:Boolean=true"
		}
	)
public class UnRegisterDynamicPortletType extends BaseInstallCommand
{
	public final static String UNREGISTER_DYNAMIC_PORTLET_TYPE = "unRegisterDynamicPortletType";
	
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
	
	public static class UnRegisterDynamicPortletTypeCommandBean extends CommandBean
	{
		private IURI portletURI;

		public IURI getPortletURI()
		{
			return portletURI;
		}

		public void setPortletURI(IURI portletURI)
		{
			this.portletURI = portletURI;
		}
	}
	
	// handle casts the incoming bean to this class, so the name returned here must name the same
	// type or that cast fails.
	@Override
	protected String getCommandBeanClassName()
	{
		return UnRegisterDynamicPortletTypeCommandBean.class.getName();
	}
	
	public Class<?> getReturnType()
	{
		return void.class;
	}
	
	// Returns null to match the void return type. The bean cast sits outside the try in the
	// delegated method, so a bean of another type raises ClassCastException unwrapped.
	public Object handle( IContext context, ICommandBean commandBean ) throws BizException
	{
		UnRegisterDynamicPortletTypeCommandBean bean = (UnRegisterDynamicPortletTypeCommandBean) commandBean;
		unRegisterDynamicPortletType(context, bean.getPortletURI());
		return null;
	}
	
	public void unRegisterDynamicPortletType(IContext context, IURI portletURI) throws BizException
    {
    	// The check runs before the unregister, so a refused uninstall leaves the type registered,
    	// and the event fires only after unregistering succeeds. Any exception, including a failed
    	// cast of the mechanics, is printed and rethrown as a BizException tagged with this
    	// component's name.
    	try
    	{
    		IMechanicsManager manager = PortalSystem.getComponentProvider( IMechanicsManager.class );
        	DynamicPortletInstallMechanics dpim = (DynamicPortletInstallMechanics)manager.getMechanics( "dynamicportletinstall" );
        	IThingID userID = context.getUserID();
        	dpim.checkUninstallComponent(portletURI, userID, null);
        
        	dpim.unRegisterDynamicPortletType(portletURI);
        
        	dpim.fireUninstallComponentEvent(userID, 512, portletURI, null);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		throw new BizException(e,this.getComponentName());
    	}
    }
	
	public boolean isWebServiceEnabled() throws PortalException
	{
		return false;
	}
}
