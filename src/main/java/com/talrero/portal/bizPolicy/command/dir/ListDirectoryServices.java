/*
 * Lists directory services for the calling user as a command that takes no input bean.
 * listDirectoryServices fetches the directory-system mechanics, asks them for the services of the
 * context's user ID, runs fireEvents on the result and returns the ID list. Any PortalException is
 * rethrown as a BizException named after the command.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as an ICommand under the listDirectoryServices name, in the dir category and the
 * public command security realm, and activated immediately.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=" + ListDirectoryServices.COMMAND_NAME,
				"category:String=dir",
				"securityRealm:String=securityrealm.command.public"
		},
		immediate = true
)
public class ListDirectoryServices extends Command
{
	public static final String COMMAND_NAME = "listDirectoryServices";

	public ListDirectoryServices()
	{
	}

	@Override
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// --------------------------------------------------
	// Command Implementation
	// --------------------------------------------------
	@Override
	protected String getCommandBeanClassName()
	{
		// No bean class is named, and handle never reads its bean argument, so the context is the
		// only input.
		return null;
	}

	@Override
	public Class<?> getReturnType()
	{
		return IThingIDList.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		return listDirectoryServices(context);
	}

	public IThingIDList listDirectoryServices(IContext context) throws BizException
	{
		try
		{
			// The cast assumes the component registered under the directorysystem name implements
			// IDirSystemMechanics.
			IDirSystemMechanics mechanics = (IDirSystemMechanics)getMechanics("directorysystem");

			IThingIDList thingIDList = _listDirectoryServices(context, mechanics);

			// --- Fire events ---
			fireEvents(context, mechanics, thingIDList);

			return thingIDList;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}

	protected IThingIDList _listDirectoryServices(IContext context, IDirSystemMechanics mechanics)
		throws PortalException
	{
		// The context's user ID is the only argument, so any scoping of the list to the caller is
		// left to the mechanics.
		return mechanics.listDirectoryServices(context.getUserID());
	}


	protected void fireEvents(
		IContext context,
		IDirSystemMechanics mechanics,
		IThingIDList thingIDList
		)
		throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{

		}
	}


}	// ListDirectoryServices
