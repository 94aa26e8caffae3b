package com.talrero.portal.bizPolicy.command.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Will lookup the URI (if any) of a installed component.
 */
@Component(
	service = ICommand.class,
	property = {
			"name:String=lookupComponent",
			"category:String=install",
			"securityRealm:String=securityrealm.command.development"
	},
	immediate = true
)
public class LookupComponent extends BaseInstallCommand
{
	/**
	 * Name of this command.
	 */
	public static final String LOOKUP_COMPONENT = "lookupComponent";

	
	@Activate
	@Override protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Deactivate
	@Override protected void deactivate()
	{
		super.deactivate();
	}


	// The bean must be an InstallBean; any other type fails the cast.
	@Override public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// Cast to the install bean.
		InstallBean installBean = (InstallBean) commandBean;
		
		// Delegate to the lookup method.
		return lookupComponent(
			context, installBean.getComponentLocation());
	}


	@Override public Class<?> getReturnType()
	{
		// Declares the type of the value handle returns.
		return IURI.class;
	}


	/**
	 * Looks up the URI of the installed component for the given component file,
	 * or null if it is not installed.
	 */
	public IURI lookupComponent(IContext context, String componentLocation) throws BizException
	{
		try
		{
			// Normalize separators first, so mechanics selection, property reading and the name
			// lookup all see the same forward-slash form of the path.
			componentLocation = PathUtil.ensureForwardSlashes(componentLocation);

			// Obtain install mechanics for the component type.
			IInstallMechanics mech = getInstallMechanics(componentLocation);

			Map<String, Object> props = mech.getComponentProperties(componentLocation);

			// The cast fails with a ClassCastException, uncaught here, if the "name" property
			// holds a non-String.
			String componentName = (String)props.get("name");
			
			IURI existingComponentURI = mech.getComponentURI(componentName);

			return existingComponentURI;
			
		}
		catch (PortalException e)
		{
			// Only PortalException from the mechanics is wrapped; cast failures above propagate
			// unchanged.
			throw new BizException(e, getComponentName());
		}
	}
}
